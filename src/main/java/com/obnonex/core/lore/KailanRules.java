package com.obnonex.core.lore;

import java.util.Random;

/**
 * The terms and numbers of Kailan's rule — pure, testable functions (the entity
 * applies them).
 *
 * Her ONLY move is to vanish and reappear close around — ALWAYS OUT OF SIGHT.
 */
public final class KailanRules {

    private KailanRules() {
    }

    /** Within 70 degrees of the gaze counts as "in front". */
    public static final double MIN_AWAY_DEG = 70.0;
    /** Blinks land 5-12 blocks away, always out of sight. */
    public static final double MIN_DIST = 5.0;
    public static final double MAX_DIST = 12.0;
    public static final double BLINK_MIN = 3.0;
    public static final double BLINK_MAX = 6.0;
    /** Interval between calls (15-25 s). */
    public static final double CALL_MIN = 15.0;
    public static final double CALL_MAX = 25.0;
    public static final double CALL_RANGE = 32.0;
    /** Damage per hit. */
    public static final float DAMAGE = 6.0f;
    public static final float SAFE_FLOOR = 1.0f;
    public static final float SAFE_ABOVE = 6.0f;

    /**
     * Angle (deg) between the gaze and the direction to the entity, in the horizontal
     * plane.
     */
    public static double angle(double lookX, double lookZ, double toX, double toZ) {
        double ll = Math.hypot(lookX, lookZ);
        double tl = Math.hypot(toX, toZ);
        // A zero-length gaze or offset returns 180°, so outOfSight treats it as out of sight.
        if (ll < 1e-9 || tl < 1e-9) {
            return 180.0;
        }
        double c = (lookX * toX + lookZ * toZ) / (ll * tl);
        // Rounding can push the cosine slightly past ±1, which would make acos return NaN. The
        // clamp prevents that.
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, c))));
    }

    /**
     * The random offset for a blink: lands 75-180 degrees away from the front of the
     * gaze, on either side.
     */
    public static double[] blinkOffset(double lookX, double lookZ, java.util.Random rnd) {
        double base = Math.atan2(lookZ, lookX); // angle of the gaze
        // The 75° minimum keeps every landing at least 5° beyond MIN_AWAY_DEG.
        double away = Math.toRadians(75 + rnd.nextDouble() * 105); // 75-180 off the front
        double a = base + (rnd.nextBoolean() ? away : -away);
        // The 5 and 7 here are literals. MIN_DIST and MAX_DIST do not feed into this line, so
        // changing them has no effect here.
        double d = 5 + rnd.nextDouble() * 7; // 5-12 blocks
        return new double[]{Math.cos(a) * d, Math.sin(a) * d};
    }

    /** True if the point lies OUT of sight (at least 70° off the gaze). */
    public static boolean outOfSight(double lookX, double lookZ, double dx, double dz) {
        return angle(lookX, lookZ, dx, dz) >= MIN_AWAY_DEG;
    }

    /** Next blink interval (3-6 s). */
    public static double nextBlink(java.util.Random rnd) {
        return BLINK_MIN + rnd.nextDouble() * (BLINK_MAX - BLINK_MIN);
    }

    /** Next call (15-25 s). */
    public static double nextCall(java.util.Random rnd) {
        return CALL_MIN + rnd.nextDouble() * (CALL_MAX - CALL_MIN);
    }

    /** Damage she deals. 6 = 3 hearts; above 6 health it never drops the target below 1. */
    public static float damage(float health) {
        if (health > DAMAGE) {
            // Above 6 health, one point is always left. For example, at 6.5 health the hit is
            // min(6, 5.5) = 5.5. At 6 or below, the full 6 is dealt.
            return Math.min(DAMAGE, health - SAFE_FLOOR);
        }
        return DAMAGE;
    }
}
