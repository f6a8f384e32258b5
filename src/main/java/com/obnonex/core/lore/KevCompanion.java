package com.obnonex.core.lore;

import java.util.List;
import java.util.Locale;

/**
 * Kev the companion: his affection, read from the memory bits, the cues of the scene
 * where he is found, and the timer that decides when he calls, warns or chatters.
 * Pure and testable.
 */
public final class KevCompanion {

    public KevCompanion() {
    }

    // ---- The tie ----

    /** Highest affection; at this Kev sits on the shoulder. */
    public static final int MAX_AFFECTION = 3;

    /** At {@link #MAX_AFFECTION} he lives on the shoulder and does not call anyone. */
    public static boolean onShoulder(int affection) {
        return affection >= MAX_AFFECTION;
    }

    /** How much warmth he has, 0..3: the set bits among bits 0-2 of the memory bits. */
    public static int affection(int memoryBits) {
        // Only bits 0-2 count, so 0b1011 gives 0b011, which is affection 2.
        return Integer.bitCount(memoryBits & 0b111);
    }

    // ---- The found scene ----

    /** One cue of the found scene: at {@code at} seconds, {@code event} plays. */
    public record Cue(double at, String event) {
    }

    public static final List<Cue> FOUND = List.of(
            new Cue(0.0, "kev_reveal_wall"),
            new Cue(0.15, "kev_v_gasp"),
            new Cue(0.80, Chapter2Sounds.kev(1)),
            new Cue(3.40, "kev_v_hup"),
            new Cue(4.00, Chapter2Sounds.kev(2)),
            new Cue(7.60, "map_given"),
            new Cue(8.00, Chapter2Sounds.kev(3)));

    /** Seconds before the first call. */
    public static final double FIRST_CALL = 45.0;

    /** The cues whose moment falls inside {@code (fromT, toT]}. */
    public static List<Cue> foundCues(double fromT, double toT) {
        // Half-open windows let consecutive (prev, now] calls fire each cue exactly once. The cue
        // at 0.0 fires only when fromT is below zero.
        return FOUND.stream().filter(c -> c.at() > fromT && c.at() <= toT).toList();
    }

    // ---- The gap ----

    /** Per affection 0-2: range of seconds between calls, hostiles and passives brought. */
    static final double[][] GAP = {{55, 85}, {85, 125}, {125, 175}};
    /**
     * Rows are indexed by affection 0-2, and GAP, HOSTILES and PASSIVES must keep the same row
     * count. Higher affection means longer gaps and fewer mobs.
     */
    static final int[][] HOSTILES = {{3, 4}, {2, 3}, {1, 2}};
    static final int[][] PASSIVES = {{3, 5}, {2, 3}, {1, 2}};

    /** Retry delay when a due call cannot happen. */
    public static final double POSTPONE = 20.0;
    /** At or below this health no call is made. */
    public static final double LOW_HEALTH = 8.0;
    /** Minimum wait for the next call after being caught. */
    public static final double AFTER_CATCH = 40.0;

    public static final double CALL_NEAR = 18.0;

    public static final double CALL_FAR = 72.0;

    /** Range of seconds between idle lines. */
    public static final double CHATTER_MIN = 35.0, CHATTER_MAX = 70.0;

    /** Seconds between warnings near the dean. */
    public static final double WARN_GAP = 30.0;

    /** Seconds between lava warnings. */
    public static final double LAVA_GAP = 120.0;

    /** Seconds between hints about an unseen memory. */
    public static final double MEMORY_GAP = 90.0;

    /** Distance at which the dean counts as near. */
    public static final double DEAN_NEAR = 18.0;

    /** Seconds after being caught before the apology line. */
    public static final double SORRY_AFTER = 3.0;

    /** Seconds until the next call, by affection; infinite on the shoulder. */
    public static double callGap(int affection, double roll) {
        // On the shoulder he never calls.
        if (onShoulder(affection)) {
            return Double.POSITIVE_INFINITY;
        }
        double[] g = GAP[clampAff(affection)];
        // Affection 1 with roll 0.5 gives 85 + 0.5 * 40 = 105 s.
        return g[0] + clamp01(roll) * (g[1] - g[0]);
    }

    /** Hostile mobs brought on a call; 0 on the shoulder. */
    public static int hostiles(int affection, double roll) {
        return onShoulder(affection) ? 0 : pick(HOSTILES[clampAff(affection)], roll);
    }

    public static int passives(int affection, double roll) {
        return onShoulder(affection) ? 0 : pick(PASSIVES[clampAff(affection)], roll);
    }

    private static int pick(int[] range, double roll) {
        // Both ends are inclusive. A roll of 1.0 would floor to one past the top, so min caps it
        // there. For {3, 4}, a roll below 0.5 gives 3 and anything else gives 4.
        return range[0] + (int) Math.min(range[1] - range[0],
                Math.floor(clamp01(roll) * (range[1] - range[0] + 1)));
    }

    private static int clampAff(int a) {
        // Affection is clamped by the length of HOSTILES, which is 3 rows, so it stays between 0
        // and 2.
        return Math.max(0, Math.min(HOSTILES.length - 1, a));
    }

    // ---- The timer ----

    /** What he sees this tick. */
    public static final class Inputs {
        /** Affection, 0-3. */
        public int affection;
        /** Blocks to the dean. */
        public double deanDistance = 999;
        /** A memory not yet seen is nearby. */
        public boolean nearUnseenMemory;
        /** Lava is nearby. */
        public boolean nearLava;
        /** Nothing happens while busy. */
        public boolean busy;
        /** When set, a due call is postponed. */
        public boolean peace;
        /** Health, as the mob sees it. */
        public float health = 20;
        /** He was caught this tick. */
        public boolean caught;
        /** A misc roll for the numbers, so the method stays testable. */
        public double roll = 0.5;
        /** A second roll for the picks. */
        public double roll2 = 0.5;
    }

    public static final class Out {
        public int hostiles;
        public int passives;
        /** The line to say, or null. */
        public String say;

        public boolean calls() {
            // On the shoulder both counts are 0, so this is never true there.
            return hostiles + passives > 0;
        }
    }

    private double callIn = FIRST_CALL;
    private double chatterIn = CHATTER_MIN;
    private double warnIn;
    /**
     * warnIn and memoryIn start at 0, so the first warning or hint can play immediately. The first
     * lava warning waits 20 s.
     */
    private double lavaIn = 20.0;
    private double memoryIn;
    /**
     * -1 means no apology is pending.
     */
    private double sorryIn = -1;
    private boolean deanWasNear;
    private boolean readySaid;

    /** Back to the starting timers. */
    public void reset() {
        // These values must match the field initializers.
        callIn = FIRST_CALL;
        chatterIn = CHATTER_MIN;
        warnIn = 0;
        lavaIn = 20.0;
        memoryIn = 0;
        sorryIn = -1;
        readySaid = false;
        deanWasNear = false;
    }

    /** Makes the next call due now. */
    public void callSoon() {
        callIn = 0;
    }

    /** Seconds until the next call. */
    public double callIn() {
        return callIn;
    }

    /** One tick of his head. */
    public Out step(Inputs in, double dt) {
        Out out = new Out();
        // The cooldowns decay even while he is busy. The call, apology and chatter timers do not.
        warnIn = Math.max(0, warnIn - dt);
        lavaIn = Math.max(0, lavaIn - dt);
        memoryIn = Math.max(0, memoryIn - dt);
        if (in.caught) {
            // being caught delays the next call and queues the apology
            callIn = Math.max(callIn, AFTER_CATCH);
            sorryIn = SORRY_AFTER;
        }
        if (in.busy) {
            return out;
        }

        // 1. the call — never once he is on the shoulder
        if (!onShoulder(in.affection)) {
            // The call timer is frozen on the shoulder and while busy.
            callIn -= dt;
        }
        if (!onShoulder(in.affection) && callIn <= 0) {
            // Peace, or health at 8 or below, postpones the call by 20 s instead of skipping it.
            if (!in.peace && in.health > LOW_HEALTH) {
                // roll sets both the hostile count and the next gap, so more hostiles come with a
                // longer wait. roll2 sets both the passives and the line.
                out.hostiles = hostiles(in.affection, in.roll);
                out.passives = passives(in.affection, in.roll2);
                out.say = in.roll2 < 0.5 ? Chapter2Sounds.kev(4) : Chapter2Sounds.kev(5);
                callIn = callGap(in.affection, in.roll);
                return out;
            }
            // cannot call now, so try again soon
            callIn = POSTPONE;
        }

        // the apology after being caught
        if (sorryIn >= 0 && (sorryIn -= dt) < 0) {
            // This is reached once per catch. After sorryIn drops below zero, the guard stops it
            // from counting until the next catch.
            out.say = Chapter2Sounds.kev(7);
            return out;
        }

        // near the dean: said once per approach on the shoulder, otherwise a throttled warning
        boolean near = in.deanDistance <= DEAN_NEAR;
        // readySaid resets only when he goes from not near to near, so the line plays once per
        // approach. While busy, deanWasNear is not updated.
        if (near && !deanWasNear) {
            readySaid = false;
        }
        deanWasNear = near;
        if (near) {
            if (onShoulder(in.affection)) {
                if (!readySaid) {
                    readySaid = true;
                    out.say = Chapter2Sounds.kev(16);
                    return out;
                }
            } else if (in.affection >= 1 && warnIn <= 0) {
                // At affection 0 he never warns. Otherwise the warning repeats at most every 30 s.
                warnIn = WARN_GAP;
                out.say = in.roll < 0.6 ? Chapter2Sounds.kev(6) : "kev_v_shh";
                return out;
            }
        }

        // Priority order is call, apology, dean, memory, lava, then chatter. Only one line is said
        // per tick.
        if (in.nearUnseenMemory && memoryIn <= 0) {
            memoryIn = MEMORY_GAP;
            out.say = Chapter2Sounds.kev(9);
            return out;
        }
        if (in.nearLava && lavaIn <= 0) {
            lavaIn = LAVA_GAP;
            out.say = Chapter2Sounds.kev(17);
            return out;
        }

        // 2. the chatter
        chatterIn -= dt;
        // The chatter timer counts only on ticks that reach this point, so any earlier line pauses
        // it.
        if (chatterIn <= 0) {
            // The next chatter comes after 35-70 s.
            chatterIn = CHATTER_MIN + clamp01(in.roll) * (CHATTER_MAX - CHATTER_MIN);
            out.say = idle(in.affection, in.roll2);
        }
        return out;
    }

    /** The idle line for an affection level. */
    public static String idle(int affection, double roll) {
        // Values outside 0-3 are clamped, and the default case covers affection 3.
        return switch (Math.max(0, Math.min(MAX_AFFECTION, affection))) {
            case 0 -> roll < 0.5 ? Chapter2Sounds.kev(8) : "kev_v_giggle";
            case 1 -> roll < 0.4 ? Chapter2Sounds.kev(13) : "kev_v_giggle";
            case 2 -> roll < 0.4 ? Chapter2Sounds.kev(14)
                    : roll < 0.7 ? "kev_v_giggle" : "kev_v_chirp";
            default -> roll < 0.5 ? "kev_v_hum" : "kev_v_chirp";
        };
    }

    /** One line on what the timer is doing. */
    public String describe() {
        return String.format(java.util.Locale.ROOT, "chama em %.0fs", callIn);
    }

    static double clamp01(double v) {
        // NaN is returned unchanged.
        return v < 0 ? 0 : v > 1 ? 1 : v;
    }
}
