package com.obnonex.core;

import java.util.Locale;
import java.util.Random;

/**
 * The dread hallucinations that mimic real Minecraft hazards: a creeper behind
 * the player, a spider on the ceiling, a zombie out of the dark, an arrow in the
 * open, an enderman staring them down.
 *
 * <p>Pure logic, no engine dependency: the world facts a mob needs are passed in
 * as a {@link Where}, and every trigger on the player's behaviour is a small
 * method over plain numbers.</p>
 */
public final class FakeMobs {

    private FakeMobs() {}

    // ---- Tuning (named, tuneable) ----

    /** Creeper distance behind the player, blocks. */
    public static final double CREEPER_BEHIND = 1.7;
    /** Yaw tolerance, degrees, within which the player counts as turned toward a mob. */
    public static final double TURN_DEG = 70;
    /** Stare half-angle: the player is judged to be looking AT a mob within this
     *  many degrees of yaw. */
    public static final double STARE_DEG = 12;
    /** Enderman distance band. */
    public static final double ENDER_MIN = 16, ENDER_MAX = 34;
    /** Enderman offset band. */
    public static final double ENDER_OFF_MIN = 30, ENDER_OFF_MAX = 46;
    /** Ticks a spider must have been seen. */
    public static final int SPIDER_SEEN_TICKS = 12;
    /** Range of zombie footfall steps. */
    public static final int ZOMBIE_STEPS_MIN = 5, ZOMBIE_STEPS_MAX = 8;
    /** Gap between zombie footfalls, in ticks. */
    public static final int ZOMBIE_GAP = 13;
    /** Zombie staging distance, then the close range it steps in to. */
    public static final double ZOMBIE_FROM = 9, ZOMBIE_TO = 3.5;
    /** Tick budget of a fake mob. */
    public static final int MAX_TICKS = 400;

    // ---- Kinds ----

    /**
     * One mimicked hazard. {@link #fx} ties it to its hallucination kind;
     * {@link #weight} is the spawn draw weight.
     */
    public enum Mob {
        CREEPER(HallucinationTuning.Hallucination.FAKE_CREEPER, 4),
        SPIDER(HallucinationTuning.Hallucination.FAKE_SPIDER, 3),
        ZOMBIE(HallucinationTuning.Hallucination.FAKE_ZOMBIE, 3),
        ARROW(HallucinationTuning.Hallucination.FAKE_ARROW, 3),
        ENDERMAN(HallucinationTuning.Hallucination.FAKE_ENDERMAN, 2);

        public final HallucinationTuning.Hallucination fx;
        public final int weight;

        Mob(HallucinationTuning.Hallucination fx, int weight) {
            this.fx = fx;
            this.weight = weight;
        }

        public String id() {
            // Locale.ROOT keeps the id independent of the default locale, for example Turkish
            // dotted and dotless i.
            return name().toLowerCase(Locale.ROOT);
        }

        /** The mob serving a given kind, or {@code null} if none. */
        public static Mob of(HallucinationTuning.Hallucination h) {
            // Returns the first mob whose kind matches.
            for (Mob m : values()) if (m.fx == h) return m;
            return null;
        }
    }

    // ---- World geometry the wiring layer reads and passes in ----

    /**
     * The facts about where the player stands that choose which mob fits.
     * Plain data so {@link #viable} is testable on its own.
     */
    public static final class Where {
        public boolean overworld = true, nether, end;
        /** No sky overhead (underground). */
        public boolean cave;
        /** Night. */
        public boolean night;
        /** Light level 0..15 at the player. */
        public int light = 15;
        /** Solid overhead (a ceiling to drop from). */
        public boolean ceiling = true;
        /** Floor behind the player. */
        public boolean floorBehind = true;
        /** Open ground to the side. */
        public boolean openSide = true;

        /** True when the scene reads dark enough for the classic hazards. */
        public boolean dark() {
            // Light 7 or less counts as dark even outside caves and nights.
            return cave || night || light <= 7;
        }
    }

    /**
     * Whether {@code mob} can appear here. A null {@code w} allows every mob.
     */
    public static boolean viable(Mob mob, Where w) {
        if (w == null) return true;
        return switch (mob) {
            // floor-level, rear-attack: overworld ground, somewhere to settle, dim.
            case CREEPER -> w.overworld && w.floorBehind && w.dark();
            // overhead drop: dark overworld or nether with a ceiling to come from.
            case SPIDER -> (w.overworld || w.nether) && w.ceiling && w.dark();
            // footfalls out of the dark on overworld ground.
            case ZOMBIE -> w.overworld && w.floorBehind && w.dark();
            // needs open ground to the side.
            case ARROW -> (w.overworld || w.nether) && w.openSide && w.dark();
            // dark overworld, or anywhere in the End.
            case ENDERMAN -> (w.overworld || w.end) && (w.dark() || w.end);
        };
    }

    /** Pick a viable mob by weight; {@code null} when none fits (caller fails safe). */
    public static Mob pick(Random r, Where w) {
        int total = 0;
        for (Mob m : Mob.values()) if (viable(m, w)) total += m.weight;
        if (total <= 0) return null;
        // k falls in [0, total), and the weights are subtracted in the same order they were
        // summed. With all mobs viable (total 15): k 0-3 creeper, 4-6 spider, 7-9 zombie, 10-12
        // arrow, 13-14 enderman.
        int k = r.nextInt(total);
        for (Mob m : Mob.values()) {
            if (!viable(m, w)) continue;
            k -= m.weight;
            if (k < 0) return m;
        }
        return null;
    }

    // ---- Pure trigger math ----

    /** Unsigned angle between two yaws in [0,180]. */
    public static double angle(double lookYaw, double dirYaw) {
        // Java % keeps the sign, so +540 makes the value positive before mapping into [-180, 180).
        // Look 350 with direction 10: (-340+540)%360-180 = 20.
        double d = ((dirYaw - lookYaw) % 360 + 540) % 360 - 180;
        return Math.abs(d);
    }

    /** Yaw a horizontal vector {@code (dx, dz)} faces (no roll). */
    public static double yawOf(double dx, double dz) {
        // Yaw 0 faces +Z and yaw 90 faces -X. For (dx=-1, dz=0), atan2(1, 0) gives 90.
        return Math.toDegrees(Math.atan2(-dx, dz));
    }

    /** Is the player's look yaw within {@link #TURN_DEG} of the direction {@code (dx,dz)}? */
    public static boolean turnedToward(double lookYaw, double dx, double dz) {
        return angle(lookYaw, yawOf(dx, dz)) <= TURN_DEG;
    }

    /** Are they staring at {@code (dx, dy, dz)} within the gaze cone (yaw and pitch)? */
    public static boolean stared(double lookYaw, double lookPitch, double dx, double dy, double dz) {
        double h = Math.sqrt(dx * dx + dz * dz);
        // Upward offsets give negative pitch, matching a look pitch where negative looks up. Pitch
        // tolerance is a fixed 18 degrees.
        double pitch = -Math.toDegrees(Math.atan2(dy, h));
        return angle(lookYaw, yawOf(dx, dz)) <= STARE_DEG
                && Math.abs(pitch - lookPitch) <= 18;
    }

    /** Distance of zombie step {@code i} of {@code n}, moving from ZOMBIE_FROM to ZOMBIE_TO. */
    public static double zombieDistance(int i, int n) {
        // Linear interpolation with the step fraction clamped, so never below ZOMBIE_TO.
        if (n <= 1) return ZOMBIE_TO;
        // n<=1 is handled above to avoid dividing by zero. For n=5: step 0 is 9, step 2 is 6.25,
        // step 4 is 3.5.
        double u = Math.max(0, Math.min(1, i / (double) (n - 1)));
        return ZOMBIE_FROM + (ZOMBIE_TO - ZOMBIE_FROM) * u;
    }

    /** Whether footfall {@code i} is a dragging step: odd steps drag. */
    public static boolean zombieDrag(int i) {
        // Steps count from 0, so the second, fourth and later even-numbered footfalls drag.
        return i % 2 == 1;
    }
}
