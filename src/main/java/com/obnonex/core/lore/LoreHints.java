package com.obnonex.core.lore;

import java.util.Locale;

/**
 * When the mod offers a hint, decided from plain data about the player.
 *
 * <p>Kept free of {@code net.minecraft}: the world gathers the {@link Inputs},
 * and this class only decides.</p>
 */
public final class LoreHints {

    private LoreHints() {}

    /** The situations a hint can answer. */
    public enum Situation {
        /**
         * NONE is never answered: step returns before comparing its time.
         */
        NONE(Double.MAX_VALUE),
        /**
         * Twenty minutes: 20 * 60 = 1200 seconds.
         */
        KEV_NO_NETHER(20 * 60),
        NETHER_NO_KEV(15 * 60),
        KEV_NO_MEMORY(15 * 60),
        PORTAL_LOST(30 * 60),
        END_NO_OBSERVATORY(10 * 60),
        END_NO_MEMORIES(15 * 60);

        /** Seconds the player must stay in a situation before we answer. */
        public final double after;
        Situation(double after) { this.after = after; }

        public String key(int variant) {
            // floorMod keeps any variant, even a negative one, in 0..VARIANTS-1. The key ends in 1
            // or 2, so variant 3 gives ".2".
            return "penumbra.hint." + name().toLowerCase(Locale.ROOT) + "." + ((Math.floorMod(variant, VARIANTS)) + 1);
        }
    }

    /** Seconds we insist on between two hints, whatever the situation. */
    public static final double MIN_GAP = 10 * 60;

    /** Variants per situation, so an answer does not read identical twice. */
    public static final int VARIANTS = 2;

    /** Everything we are allowed to see, gathered where the world is. */
    public static final class Inputs {
        public LoreStage stage = LoreStage.TOM;
        public int seen;
        public boolean inNether;
        /** Kev is standing next to the player. */
        public boolean kevWithThem;
        /** Carrying a lore frame. */
        public boolean hasFrame;
        public boolean nearStronghold;
        public boolean inEnd;
    }

    public static Situation situation(Inputs in) {
        // e holds the effective journal bits; each mask below picks one note.
        int e = Journal.effective(in.stage, in.seen);
        return switch (in.stage) {
            // Without note 0x8, being in the Nether or having note 0x10 means NETHER_NO_KEV. Once
            // 0x8 is known, a missing 0x80 only matters while Kev is beside the player.
            case KEV -> (e & 0x8) == 0
                ? (in.inNether || (e & 0x10) != 0 ? Situation.NETHER_NO_KEV : Situation.KEV_NO_NETHER)
                : (e & 0x80) == 0
                    ? (in.kevWithThem ? Situation.KEV_NO_MEMORY : Situation.NONE)
                    : Situation.NONE;
            case PORTAL -> !in.hasFrame
                ? Situation.NONE
                : (in.nearStronghold ? Situation.NONE : Situation.PORTAL_LOST);
            case END -> {
                if (!in.inEnd) yield Situation.NONE;
                if ((e & 0x200) == 0) yield Situation.END_NO_OBSERVATORY;
                // Three bits (10, 11 and 12). All of them must be set before the End stops
                // hinting.
                int memories = 0x1C00;
                yield (e & memories) != memories ? Situation.END_NO_MEMORIES : Situation.NONE;
            }
            default -> Situation.NONE;
        };
    }

    /**
     * When we last spoke and in which situation, kept together because the
     * gap between two hints is measured from the last of either kind.
     */
    public static final class Clock {
        private Situation current = Situation.NONE;
        private double inSituation;
        /**
         * Starts at the full gap, so the first hint waits only for its situation's time.
         */
        private double sinceHint = MIN_GAP;
        private int said;

        /**
         * Advances one frame and returns the situation to answer, if any.
         * Changing situation starts the count over.
         */
        public Situation step(Situation s, double dt) {
            // Counts even while in NONE, so the gap keeps running between situations.
            sinceHint += dt;
            if (s != current) {
                current = s;
                inSituation = 0;
            }
            if (s == Situation.NONE) return null;
            inSituation += dt;
            if (inSituation < s.after || sinceHint < MIN_GAP) return null;
            // Both counts restart, so the same situation repeats only after both `after` and
            // MIN_GAP pass again.
            inSituation = 0;
            sinceHint = 0;
            said++;
            return s;
        }

        public int variant() {
            // 0 before and after the first hint, then 1, 2 and so on. The key wraps this with
            // floorMod.
            return Math.max(0, said - 1);
        }

        public Situation current() { return current; }
        public double inSituation() { return inSituation; }
        public double sinceHint() { return sinceHint; }
    }
}
