package com.obnonex.core;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

/**
 * Tom at home: pure rules and clocks for the home scenes. This covers what
 * counts as a base, which window to use, per-scene cooldowns, door and chest
 * timing, and small geometry helpers. There are no Minecraft imports here.
 */
public final class TomHome {

    private TomHome() {}

    /**
     * Counts of home features around the player; {@link TomHome#score} turns
     * them into a lived-in score.
     */
    public static final class Count {
        public int beds, chests, doors, tables, furnaces, placed;
        public Count() {}
        public Count(int beds, int chests, int doors, int tables, int furnaces, int placed) {
            this.beds = beds; this.chests = chests; this.doors = doors; this.tables = tables; this.furnaces = furnaces; this.placed = placed;
        }

        @Override public String toString() {
            return String.format(java.util.Locale.ROOT,
                "camas %d, baús %d, portas %d, mesas %d, fornos %d, construídos %d (nota %d)",
                beds, chests, doors, tables, furnaces, placed, score(this));
        }
    }

    /** <b>Minimum score</b> for a place to count as a base. */
    public static final int BASE_SCORE = 6;

    /**
     * The lived-in score: beds, chests, doors, tables and furnaces each add
     * up to a cap; placed blocks add up to 6 more.
     */
    public static int score(Count c) {
        // A null count scores 0, so isBase(null) is false.
        if (c == null) return 0;
        // Caps: beds give up to 8 points, chests and doors 6 each, tables and furnaces 4 each,
        // placed blocks 6 (48 or more). Example: one bed and one chest give 4 + 2 = 6, exactly
        // BASE_SCORE; 15 placed blocks alone give 15 / 8 = 1.
        return Math.min(2, c.beds) * 4
             + Math.min(3, c.chests) * 2
             + Math.min(3, c.doors) * 2
             + Math.min(2, c.tables) * 2
             + Math.min(2, c.furnaces) * 2
             + Math.min(6, c.placed / 8);
    }

    public static boolean isBase(Count c) { return score(c) >= BASE_SCORE; }

    /**
     * Utility for the counter: does the block look built by hand? (planks,
     * bricks, glass, wool, crafting tables, bookshelves, etc). Ores and
     * infested blocks never count.
     */
    public static boolean built(String path) {
        if (path == null) return false;
        // Locale.ROOT keeps the lower-casing independent of the default locale.
        String p = path.toLowerCase(java.util.Locale.ROOT);
        // This rejection must run first, since some infested names would match below, as
        // "infested_stone_bricks" contains "brick".
        if (p.endsWith("_ore") || p.contains("infested")) return false;
        return p.endsWith("_planks") || p.contains("brick") || p.contains("glass")
            || p.equals("cobblestone") || p.endsWith("_wool") || p.endsWith("_concrete")
            || p.endsWith("_slab") || p.endsWith("_stairs") || p.endsWith("_fence")
            || p.endsWith("_wall") || p.startsWith("polished_") || p.startsWith("smooth_")
            || p.startsWith("stripped_") || p.equals("crafting_table") || p.equals("bookshelf");
    }

    // ===================================================================
    // WHERE: a VALID window
    // ===================================================================

    /** A candidate window pane as seen from the player. */
    public record Pane(double dist, double angle, boolean outsideFree,
                       boolean outsideDark, boolean playerInside) { }

    public static final double WINDOW_MIN = 3.0, WINDOW_MAX = 14.0;
    public static final double WINDOW_ANGLE = 35.0;
    public static final double WINDOW_GONE = 3.0;

    /**
     * Picks the BEST window for Tom, or -1. A valid window has the player
     * inside, a free and dark outside, a distance of 3–14 and an angle of at
     * most 35°. Closest to 6 blocks and most central wins.
     */
    public static int chooseWindow(java.util.List<Pane> panes) {
        int best = -1; double bs = Double.MAX_VALUE;
        for (int i = 0; i < panes.size(); i++) {
            Pane p = panes.get(i);
            if (!p.playerInside() || !p.outsideFree() || !p.outsideDark()) continue;
            if (p.dist() < WINDOW_MIN || p.dist() > WINDOW_MAX) continue;
            if (p.angle() > WINDOW_ANGLE) continue;
            // Lower is better. Example: a pane at 6 blocks and 20° scores 3.0, the same as one at
            // 9 blocks and 0°; on equal scores the strict < keeps the earlier index. An empty list
            // gives -1.
            double s = Math.abs(p.dist() - 6.0) + p.angle() * 0.15;
            if (s < bs) { bs = s; best = i; }
        }
        return best;
    }

    // ===================================================================
    // THE CLOCK
    // ===================================================================

    /**
     * The home scenes, each with its own cooldown in seconds. DOOR has no
     * cooldown here; its timing is {@link DoorClock}'s.
     */
    public enum Kind {
        WINDOW("janela",         300.0),
        CHEST ("baú",            240.0),
        /**
         * With a 0 cooldown, Clock.ready for DOOR only waits for ANY_GAP.
         */
        DOOR  ("porta",          0.0),
        BED   ("cama",           600.0),
        /** Tom at the end of a corridor. */
        CORRIDOR("fim do corredor", 300.0),
        /** A still presence behind you in a reflection. */
        REFLECT("reflexo",       420.0);

        public final String pt; public final double cooldownS;
        Kind(String pt, double cooldownS) { this.pt = pt; this.cooldownS = cooldownS; }

        /** Lower-case identifier of the scene. */
        public String id() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    // --- per profile chances, indexed by row() ---
    static final double[] CHEST_CHANCE  = {0.04, 0.08, 0.16, 0.22};
    static final double[] BED_CHANCE    = {0.05, 0.10, 0.20, 0.25};
    static final double[] LOOK_CHANCE   = {0.010, 0.025, 0.050, 0.065};

    /** Table row of a profile: its ordinal capped at 3; no profile counts as row 1. */
    static int row(HorrorProfile p) {
        // Ordinals above 3 share the last row, so each chance table needs exactly four entries.
        return p == null ? 1 : Math.min(3, p.ordinal());
    }

    public static double chestChance(HorrorProfile p, boolean night) {
        // daytime chests get a third of the night chance
        double dayFactor = night ? 1.0 : 0.33;
        // Example: row 2 by day gives 0.16 * 0.33 = 0.0528.
        return CHEST_CHANCE[row(p)] * dayFactor;
    }
    public static double bedChance(HorrorProfile p)   { return BED_CHANCE[row(p)]; }
    public static double lookChance(HorrorProfile p)  { return LOOK_CHANCE[row(p)]; }

    /**
     * Per-scene cooldowns, kept in memory. Nothing fires until at least
     * {@link #ANY_GAP} s have passed since the last scene of any kind.
     */
    public static final class Clock {
        /** Global gap between any two scenes, in seconds. */
        public static final double ANY_GAP = 90.0;
        private final Map<Kind, Double> last = new EnumMap<>(Kind.class);
        /**
         * Negative infinity makes the first gap check pass, since now minus it is positive
         * infinity.
         */
        private double lastAny = Double.NEGATIVE_INFINITY;

        public boolean ready(Kind k, HorrorProfile p, double now) {
            if (now - lastAny < ANY_GAP) return false;
            Double l = last.get(k);
            // A kind that never fired is ready. The cooldown scales with the profile: BED with a
            // scale of 0.5 waits 300 s.
            return l == null || now - l >= k.cooldownS * (p == null ? 1.0 : p.scareCooldownScale());
        }
        public void fired(Kind k, double now) {
            last.put(k, now); lastAny = now;
        }

        /** Gives the permission back when a scene was rolled but did not happen. */
        public void refund(Kind k) { last.remove(k); lastAny = Double.NEGATIVE_INFINITY; }
    }

    /**
     * The door scare clock. The first chance comes 480–1200 s into play;
     * after a scare the next one waits another 1200–2400 s, and two scares
     * never come on consecutive openings.
     */
    public static final class DoorClock {
        public static final double FIRST_MIN = 480.0;
        public static final double CHANCE = 0.3;
        private final Random rnd;
        private double next = Double.NaN;
        private boolean lastWasScare;
        private boolean sure;

        public DoorClock(Random rnd) {
            this.rnd = rnd;
        }

        /** Called when the player opens a door; true if this opening scares. */
        public boolean onOpen(double playS, boolean profileAllows) {
            // next stays NaN until the first opening, then lands 480–1200 s into play, counted
            // from zero and not from that opening. It is set even when the profile forbids scares.
            if (Double.isNaN(next)) {
                next = FIRST_MIN + rnd.nextDouble() * 720.0;
            }
            // A forbidden opening returns before the lastWasScare reset, so the skip after a scare
            // carries over to the next allowed opening.
            if (!profileAllows) return false;
            // The opening right after a scare never scares; it only clears the flag.
            if (lastWasScare) {
                lastWasScare = false;
                return false;
            }
            // sure skips both the time check and the 30% roll; otherwise both must pass.
            if (!sure && (playS < next || rnd.nextDouble() >= CHANCE)) return false;
            sure = false;
            lastWasScare = true;
            // The next chance is measured from this opening.
            next = playS + HorrorProfile.DOOR_SCARE_MIN_S + rnd.nextDouble() * 1200.0;
            return true;
        }

        public void refund(double playS) {
            lastWasScare = false;
            // After a refund the time check passes at once, but the next opening still rolls
            // CHANCE unless allowNow is called. The earlier next is not restored.
            next = playS;
        }

        public double next() {
            return next;
        }

        /** Makes the next opening scare for sure. */
        public void allowNow(double playS) {
            next = playS;
            lastWasScare = false;
            sure = true;
        }
    }

    /**
     * The chest peek, one step per tick: wait for the chest screen to open,
     * place Tom, reveal him once it closes, then jump or vanish after
     * {@link #hold()} ticks. Gives up if the screen does not open or close in time.
     */
    public static final class ChestPeek {
        public static final int OPEN_WAIT = 60;
        public static final int CLOSE_WAIT = 1200;
        private final boolean jump;
        private final int hold;
        private int phase;
        private int ticks;

        public enum Step {
            NONE,
            PLACE,
            REVEAL,
            JUMP,
            VANISH,
            GIVE_UP
        }

        public ChestPeek(boolean jump, Random rnd) {
            this.jump = jump;
            // hold is 10–20 ticks inclusive.
            hold = 10 + rnd.nextInt(11);
        }

        public int hold() {
            return hold;
        }

        public Step tick(boolean screenOpen) {
            // ticks counts before the phase check, so GIVE_UP comes on the 61st tick without the
            // screen, and the first tick after a phase change counts as 1.
            ticks++;
            switch (phase) {
                case 0:
                    if (screenOpen) {
                        phase = 1;
                        ticks = 0;
                        return Step.PLACE;
                    }
                    return ticks > OPEN_WAIT ? end(Step.GIVE_UP) : Step.NONE;
                case 1:
                    if (!screenOpen) {
                        phase = 2;
                        ticks = 0;
                        return Step.REVEAL;
                    }
                    return ticks > CLOSE_WAIT ? end(Step.GIVE_UP) : Step.NONE;
                case 2:
                    // With hold 10, JUMP or VANISH comes on the 10th tick after REVEAL.
                    if (ticks >= hold) {
                        return end(jump ? Step.JUMP : Step.VANISH);
                    }
                    return Step.NONE;
                // Phase 3 is final: every later tick returns NONE and over() stays true.
                default:
                    return Step.NONE;
            }
        }

        private Step end(Step s) {
            phase = 3;
            return s;
        }

        public boolean over() {
            return phase == 3;
        }
    }

    // ===================================================================
    // GEOMETRY helpers
    // ===================================================================

    /**
     * A point {@code dist} blocks behind someone looking along
     * ({@code lookX}, {@code lookZ}), as an offset. With no horizontal look
     * it falls back to {0, -dist}.
     */
    public static double[] behind(double lookX, double lookZ, double dist) {
        double h = Math.sqrt(lookX * lookX + lookZ * lookZ);
        if (h < 1.0e-6) return new double[] { 0.0, -dist };
        // Example: look (3, 4) with dist 2 gives h = 5 and the offset (-1.2, -1.6).
        return new double[] { -lookX / h * dist, -lookZ / h * dist };
    }

    /**
     * Unit step along the largest absolute component of the delta, integer.
     * Ties go to X; a zero component steps negative.
     */
    public static int[] outsideStep(double targetDX, double targetDZ) {
        // Example: (2, -2) is a tie and gives {1, 0}; (0, 0) gives {-1, 0}.
        if (Math.abs(targetDX) >= Math.abs(targetDZ)) {
            return new int[] { targetDX > 0 ? 1 : -1, 0 };
        }
        return new int[] { 0, targetDZ > 0 ? 1 : -1 };
    }

    /**
     * Mirrors a point across the plane at {@code threshold}, perpendicular
     * to X ({@code axis} 0) or to Z (any other axis).
     */
    public static double[] mirror(double x, double z, int axis, double threshold) {
        // Example: x = 3 mirrored across threshold 5 gives 7.
        return axis == 0 ? new double[] { 2.0 * threshold - x, z }
                         : new double[] { x, 2.0 * threshold - z };
    }

    /**
     * Picks a night scene by weight: window 5 (only inside), corridor 3,
     * reflection 2 (only inside). Null by day or when nothing fits.
     */
    public static Kind chooseLook(boolean night, boolean inside, boolean window, boolean corridor,
                                  boolean darkGlass, Random rnd) {
        if (!night) return null;
        int w = window && inside ? 5 : 0;
        int c = corridor ? 3 : 0;
        int r = darkGlass && inside ? 2 : 0;
        int total = w + c + r;
        // rnd.nextInt needs a positive bound, so the all-zero case must return here.
        if (total == 0) return null;
        // Example with everything available: total 10, k 0–4 is WINDOW, 5–7 CORRIDOR, 8–9 REFLECT.
        // Outside, only CORRIDOR can come.
        int k = rnd.nextInt(total);
        if (k < w) return Kind.WINDOW;
        if (k < w + c) return Kind.CORRIDOR;
        return Kind.REFLECT;
    }

}
