package com.obnonex.core;

import java.util.Arrays;

/**
 * The decision logic for Kev, who perches on a dark ceiling, drops onto the player standing
 * beneath him, clings while the player spins to shake him off, and flees when looked at.
 * These are the pure rules (when, how long, how many spins, how often), kept free of the engine
 * so they can be reasoned about and tested.
 */
public final class KevClingRules {

    private KevClingRules() {}

    /** Tuning per horror profile. */
    public record Tuning(
        /** Base cooldown between two visits, in seconds. */
        double cooldownS,
        /** Cooldown used when the visit ended without a proper release. */
        double fledCooldownS,
        /** How often a visit is attempted, in seconds. */
        double tryEveryS,
        /** Chance that an attempt actually spawns him. */
        double chance,
        /** The range of how long he clings, in seconds. */
        double holdMinS, double holdMaxS,
        /** Spins needed to throw him off. */
        int spins,
        int hostiles,
        double sanityShock,
        /** Sanity drained per second while he clings. */
        double sanityPerS) {
    }

    /** The four profiles, from mildest to harshest. */
    public static Tuning of(HorrorProfile preset) {
        // A null preset falls back to NORMAL. For NORMAL, he clings 8 to 12 s and three spins
        // throw him off.
        return switch (preset == null ? HorrorProfile.NORMAL : preset) {
            case LEVE -> new Tuning(480.0, 240.0, 4.0, 0.20, 8.0, 10.0, 2, 1, 4.0, 0.2);
            case NORMAL -> new Tuning(330.0, 160.0, 3.0, 0.30, 8.0, 12.0, 3, 2, 6.0, 0.3);
            case PESADELO -> new Tuning(220.0, 110.0, 2.0, 0.40, 9.0, 14.0, 3, 3, 9.0, 0.4);
            case ALEM -> new Tuning(160.0, 80.0, 2.0, 0.50, 10.0, 15.0, 4, 4, 11.0, 0.5);
        };
    }

    /** Map a roll in 0..1 onto how long he clings, in seconds. */
    public static double holdSeconds(Tuning t, double roll) {
        // NaN maps to the middle of the range. For example, NORMAL with roll 0.25 gives 8 + 4 *
        // 0.25 = 9 s.
        double r = Double.isNaN(roll) ? 0.5 : Math.max(0.0, Math.min(1.0, roll));
        return t.holdMinS() + (t.holdMaxS() - t.holdMinS()) * r;
    }

    /**
     * Maximum block light at a perch spot.
     */
    public static final int PERCH_MAX_LIGHT = 3;
    /** Maximum light at the player for him to perch or drop. */
    public static final int PLAYER_MAX_LIGHT = 6;
    /**
     * He flees only when the light is strictly above 7.
     */
    public static final int FLEE_LIGHT = 7;
    public static final double CEIL_MIN = 2.5, CEIL_MAX = 8.0;
    public static final double AHEAD_MIN = 6.0, AHEAD_MAX = 15.0;
    public static final double UNDER_RADIUS = 1.4, UNDER_DEPTH = 8.0;
    public static final double SHY_WAIT_S = 0.8;
    public static final int DROP_TICKS = 6;
    public static final double SEEN_ANGLE = 9.0, SEEN_RANGE = 20.0, SEEN_S = 1.1;
    public static final double PERCH_LIFE_S = 100.0, PERCH_FAR = 48.0;
    public static final double SPIN_GRACE_S = 1.0;
    public static final double CALL_AT_S = 1.4;
    public static final double CALLED_FOR_S = 30.0;
    public static final int FLEE_TICKS = 34;

    /** Everything perch eligibility depends on. */
    public static final class Situation {
        /** A story is playing. */
        public boolean story = true;
        /** The feature is switched on. */
        public boolean enabled = true;
        /** A quiet period is on — stay quiet. */
        public boolean quiet = false;
        /** Survival gameplay. */
        public boolean survival = true;
        /** He is already around — one of him at a time. */
        public boolean alreadyHasKev = false;
        /** There is a ceiling above the player. */
        public boolean covered = false;
        /** Light level at the player (15 = full). */
        public int light = 15;
        /** Scheduler clock now, seconds. */
        public double now = 0;
        /** Earliest time he may try again. */
        public double readyAt = 0;
    }

    /** Only under cover, in the dark, and outside a story. */
    public static boolean mayPerch(Situation s) {
        // A default Situation never passes, because story starts true and covered starts false. A
        // null situation is also refused.
        return s != null && !s.story && s.enabled && !s.quiet && s.survival && !s.alreadyHasKev
            && s.now >= s.readyAt && s.covered && s.light <= PLAYER_MAX_LIGHT;
    }

    /** A perch spot must be dark, under cover, and under a ceiling of the right height. */
    public static boolean spotOk(int blockLight, boolean skyVisible, double ceilingHeight) {
        return !skyVisible && blockLight <= PERCH_MAX_LIGHT
            && ceilingHeight >= CEIL_MIN && ceilingHeight <= CEIL_MAX;
    }

    /** Whether the player stands right below him. */
    public static boolean under(double dx, double dz, double eyesBelow) {
        // A horizontal circle of radius 1.4. The eyes must be strictly below him and no more than
        // 8 below.
        return dx * dx + dz * dz <= UNDER_RADIUS * UNDER_RADIUS
            && eyesBelow > 0 && eyesBelow <= UNDER_DEPTH;
    }

    /** He drops on a player below him in the dark; when shy, only after the player has stayed there a while. */
    public static boolean drops(boolean under, int playerLight, boolean shy, double underSeconds) {
        return under && playerLight <= PLAYER_MAX_LIGHT
            && (!shy || underSeconds >= SHY_WAIT_S);
    }

    /** He flees once seen long enough or lit too brightly. */
    public static boolean flees(double seenSeconds, int lightAtHim) {
        // Either condition alone is enough.
        return seenSeconds >= SEEN_S || lightAtHim > FLEE_LIGHT;
    }

    /** Whether the player is looking at him: close enough, nearly dead ahead, and in line of sight. */
    public static boolean looking(double angleDeg, double distance, boolean lineOfSight) {
        return lineOfSight && distance <= SEEN_RANGE && angleDeg <= SEEN_ANGLE;
    }

    /**
     * HOLD means keep clinging. The others say why the cling ended.
     */
    public enum Release { HOLD, SPUN, TIME, WATER, GONE }

    /** Why a cling is ending, or {@link Release#HOLD} to keep clinging. Checked in order. */
    public static Release release(Tuning t, double clingS, double holdS, int spins,
                                  boolean inWater, boolean victimOk) {
        // The order decides the reported reason. Reaching the spin count while in water reports
        // WATER, not SPUN.
        if (!victimOk) return Release.GONE;
        if (inWater) return Release.WATER;
        if (spins >= t.spins()) return Release.SPUN;
        if (clingS >= holdS) return Release.TIME;
        return Release.HOLD;
    }

    /** The cooldown after a cling: the full one after a proper release, the shorter one otherwise. */
    public static double cooldownAfter(Tuning t, Release how) {
        // SPUN, TIME and WATER all get the full cooldown. For NORMAL that is 330 s, against 160 s
        // after HOLD or GONE.
        return how == Release.HOLD || how == Release.GONE ? t.fledCooldownS() : t.cooldownS();
    }

    /** Sanity drained over {@code dt} seconds of clinging. */
    public static double drain(Tuning t, double dt) {
        // A negative dt drains nothing.
        return t.sanityPerS() * Math.max(0, dt);
    }

    /**
     * Counts the player's spins from per-frame yaw. A spin is a sweep of at least {@link #SWEEP}
     * degrees over the last {@link #WINDOW} steps; after one, the view must settle (a step below
     * {@link #REARM}) before the next can count.
     */
    public static final class Spins {
        /** Sweep over the window, in degrees, that counts as one spin. */
        public static final double SWEEP = 75.0;
        /** Steps above this (a teleport or respawn) count as zero. */
        public static final double SNAP = 170.0;
        /** Number of recent steps summed. */
        public static final int WINDOW = 6;
        /** A step below this counts as the view settled, so the next spin can count. */
        public static final double REARM = 6.0;

        /**
         * Ring buffer of the last WINDOW absolute yaw steps. n is the write position.
         */
        private final double[] steps = new double[WINDOW];
        /**
         * NaN means no yaw has been seen yet.
         */
        private double prev = Double.NaN;
        private int n, count;
        private boolean armed = true;

        /** Feed the camera yaw each frame; {@code true} on the frame a spin completes. */
        public boolean feed(double yawDeg) {
            // The first frame only records the yaw.
            if (Double.isNaN(prev)) { prev = yawDeg; return false; }
            double d = Math.abs(CameraMotion.wrap(yawDeg - prev));
            prev = yawDeg;
            // A jump is zeroed rather than dropped, so it still takes a slot in the window.
            if (d > SNAP) d = 0;                 // a teleport, not a turn
            steps[n % WINDOW] = d;
            n++;
            if (!armed) {                        // wait for the view to settle, then re-arm
                // Clearing the buffer on re-arm stops the sweep that just counted from counting
                // again.
                if (d < REARM) { armed = true; Arrays.fill(steps, 0); }
                return false;
            }
            double sweep = 0;
            for (double s : steps) sweep += s;
            // For example, six steps of 12.5 degrees make 75. Steps are summed as absolute values,
            // so shaking back and forth also counts.
            if (sweep >= SWEEP) { armed = false; count++; return true; }
            return false;
        }

        public int count() { return count; }

        /**
         * Returns to the state of a new counter.
         */
        public void reset() { prev = Double.NaN; count = 0; n = 0; armed = true; Arrays.fill(steps, 0); }
    }
}
