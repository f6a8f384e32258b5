package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dean hunting Kevin once the trail opens.
 *
 * <p>He appears in a spot roughly in front of Kevin, moves to a new spot every so often while Kevin
 * has lost him, and leaves (goes quiet for a while) after a catch, after too many relocations, or
 * when the chase runs too long. {@link #pickAhead} keeps a relocation in Kevin's line of sight;
 * {@link #frontCells} turns that line into candidate spawn cells. All pure; the caller performs the
 * spawn/catch and supplies the rolls.
 */
public final class DeanChase {

    /**
     * Compared with <= before the chase cap is checked, so a catch on the same tick the cap runs
     * out still wins.
     */
    public static final double CATCH_REACH    = 1.6;   // Dean within this -> he gets Kevin
    public static final double APPEAR_MIN     = 9.0;
    public static final double APPEAR_MAX     = 14.0;
    public static final double RELOCATE_MIN   = 4.5;   // nearest distance of a new spot
    public static final double RELOCATE_EVERY_MIN = 5.0, RELOCATE_EVERY_MAX = 8.0; // relocation cadence (s)
    /** Beyond this distance Kevin counts as having lost Dean, which allows a relocation. */
    public static final double LOST_DIST = 13.0;
    /**
     * This check runs when a fifth move falls due, so he relocates at most four times before
     * leaving.
     */
    public static final int    MAX_RELOCATIONS = 4;     // then he gives up the hunt
    public static final double CHASE_MAX      = 55.0;  // single-chase cap (s)
    public static final double FIRST_MIN      = 25.0;  // first window after entering the nether (s)
    public static final double FIRST_MAX      = 45.0;
    public static final double EARLY_RATE     = 0.5;   // timer ticks at half speed outside chapter 2
    static final double[]      AFTER_CATCH     = {80.0, 130.0}; // quiet time after a catch (s)
    static final double[]      AFTER_GIVE_UP   = {35.0, 60.0};
    public static final double FORTRESS_HASTE = 0.7;   // timer runs 1/0.7 times as fast inside a fortress
    public static final float  CATCH_DAMAGE   = 8.0f;
    public static final float  SPARE_HEALTH   = 6.0f;
    public static final double SIGH_MIN       = 3.0;   // gap between sighs while stalking (s)
    public static final double SIGH_MAX       = 6.5;

    public enum State { AWAY, STALK, GONE }
    public enum Action { NONE, APPEAR, RELOCATE, CATCH, VANISH }

    /** Per-tick inputs, assembled by the caller from world/player state. */
    public static final class Inputs {
        public boolean  allowed;           // the hunt may run right now
        public boolean  present;           // Dean's entity is actually spawned right now
        /**
         * The defaults read as far away and in view: an unset distance never catches, and 99 >
         * LOST_DIST counts as lost.
         */
        public double   distance = 99.0;   // distance between Kevin and Dean
        public boolean  visible = true;    // Kevin can still see Dean
        public boolean  chapter2;          // full-rate timer
        public boolean  inFortress;        // timer runs faster
        public double   roll = 0.5;        // entropy for picks
    }

    private State state = State.AWAY;
    /**
     * The first appearance is 25 timer seconds out. At EARLY_RATE outside chapter 2 that is 50
     * real seconds, unless enterNether moves it.
     */
    private double timer = 25.0;     // countdown to next appearance
    private double chase;            // seconds since he appeared
    private double relocateIn = 8.0; // countdown to next spot change
    private int    relocations;
    private boolean first = true;
    // Countdown to the next sigh while stalking.
    private double  sighIn = 2.0;

    public State  state()         { return state; }
    /**
     * Returns the chase clock while stalking and the countdown otherwise.
     */
    public double timer()         { return state == State.STALK ? chase : timer; }
    public int    relocations()   { return relocations; }

    /** Makes him appear on the next step. */
    public void comeNow() { state = State.AWAY; timer = 0; }

    /** Marks a successful spawn: starts the pursuit and the relocation clock. */
    public void appeared() {
        // The first move always waits a fixed 8 s, and later gaps come from the roll in relocated.
        // Clearing first stops enterNether from adding its 20 s spread.
        state = State.STALK; chase = 0; relocations = 0; relocateIn = 8; sighIn = 1.0;
        first = false;
    }

    /** No usable spot right now — try again shortly. */
    public void noSpot() { timer = 4.0; }

    /** Counts a completed relocation and schedules the next one. */
    public void relocated(double roll) {
        relocations++;
        // With roll 0.5 the next move is 5.0 + 0.5 * 3.0 = 6.5 s away.
        relocateIn = RELOCATE_EVERY_MIN + clamp01(roll) * (RELOCATE_EVERY_MAX - RELOCATE_EVERY_MIN);
    }

    /** Dean caught Kevin: he goes away for a long stretch. */
    public void caught(double roll) { state = State.GONE; timer = between(AFTER_CATCH, roll); }

    /** Distance band for the next spot; the far edge shrinks with each relocation. */
    public double[] relocateBand() {
        // The far edge is 9.0 with no relocations, 7.5 after one, and 6.0 from then on, so later
        // spots land closer.
        double every = Math.max(6.0, 9.0 - 1.5 * relocations);
        return new double[] {RELOCATE_MIN, every};
    }

    /** One game tick. Mutates internal timers and returns the action for the caller. */
    public Action step(Inputs in, double dt) {
        switch (state) {
            case GONE, AWAY -> {
                // While the hunt is disallowed the countdown freezes rather than resetting.
                if (!in.allowed) return Action.NONE;
                double rate = in.chapter2 ? 1.0 : EARLY_RATE;
                // The two factors multiply: outside chapter 2 and inside a fortress the timer
                // drops 0.5 / 0.7 ≈ 0.71 s per second.
                timer -= dt * (in.inFortress ? 1.0 / FORTRESS_HASTE : 1.0) * rate;
                // APPEAR repeats every tick until the caller reports appeared() or noSpot().
                // noSpot only rearms the timer for 4 s and leaves the state as it is.
                return timer > 0 ? Action.NONE : Action.APPEAR;
            }
            case STALK -> {
                // Losing permission or the entity ends the chase. VANISH is asked for only when
                // there is an entity left to remove.
                if (!in.allowed || !in.present) { leave(AFTER_GIVE_UP, in.roll); return in.present ? Action.VANISH : Action.NONE; }
                chase += dt;
                // CATCH leaves the state at STALK, so it is returned again each tick until the
                // caller calls caught().
                if (in.distance <= CATCH_REACH) return Action.CATCH;
                if (chase >= CHASE_MAX) { leave(AFTER_GIVE_UP, in.roll); return Action.VANISH; }
                relocateIn -= dt;
                // A move needs the clock elapsed and Kevin out of contact, either beyond LOST_DIST
                // or unable to see Dean. RELOCATE repeats until relocated() resets the clock.
                if (relocateIn <= 0 && (in.distance > LOST_DIST || !in.visible)) {
                    if (relocations >= MAX_RELOCATIONS) { leave(AFTER_GIVE_UP, in.roll); return Action.VANISH; }
                    return Action.RELOCATE;
                }
                if (relocateIn <= 0) relocateIn = 1.0; // hold until he's lost to be relocated again
                return Action.NONE;
            }
        }
        return Action.NONE;
    }

    /** True when a sigh should play while stalking; gaps vary with the roll. */
    public boolean sigh(double dt, double roll) {
        if (state != State.STALK) return false;
        sighIn -= dt;
        if (sighIn > 0) return false;
        sighIn = 3.0 + clamp01(roll) * 3.5; // between SIGH_MIN and SIGH_MAX
        return true;
    }

    private void leave(double[] band, double roll) {
        state = State.GONE; timer = between(band, roll);
    }

    /** Called on entering the nether: pushes the timer out to at least the first window. */
    public void enterNether(double roll) {
        if (state == State.STALK) return;
        // Only the very first window is spread as 25 + roll * 20. After any appearance it is just
        // a floor of 25 s, and Math.max keeps a longer pending countdown.
        double lo = FIRST_MIN, span = first ? 20.0 : 0.0;
        timer = Math.max(timer, lo + clamp01(roll) * span);
    }

    private static double between(double[] band, double roll) {
        return band[0] + clamp01(roll) * (band[1] - band[0]);
    }

    /** Which sigh sound family to play. {@code memory}: 0 workshop, 1 bedroom, 2 balcony; any other
     *  value falls through to the rare, Kevin, near and far families. */
    public static String sighFamily(double distance, boolean kevOnBack, int memory,
                                    boolean rareLeft, double roll) {
        // A set memory overrides distance, roll and kevOnBack.
        if (memory == 0) return "dean_sigh_memory_workshop";
        if (memory == 1) return "dean_sigh_memory_bedroom";
        if (memory == 2) return "dean_sigh_memory_balcony";
        // rare and kev share one roll. Below 0.05 goes to rare while one is left, and the rest of
        // 0..0.45 goes to kev.
        if (rareLeft && roll < 0.05) return "dean_sigh_rare";
        if (kevOnBack && roll < 0.45) return "dean_sigh_kev";
        return distance < 7.0 ? "dean_sigh_near" : "dean_sigh_far";
    }

    // ---- pure spot picking ---------------------------------------------------------------

    /** Half-angle (degrees) of the cone in front of Kevin that spots must lie in. */
    public static final double FRONT_HALF = 45.0;

    /** Returns the index of the chosen spot, or {@code -1} if none lies within the distance band and
     *  the front cone. {@code lookX/Z} need not be normalized. */
    public static int pickAhead(double px, double pz, double lookX, double lookZ,
                                List<double[]> spots, double distMin, double distMax) {
        double ll = Math.hypot(lookX, lookZ);
        // A zero-length look has no direction, so nothing is picked.
        if (ll < 1e-6) return -1;
        lookX /= ll; lookZ /= ll;
        double mid = (distMin + distMax) / 2.0;
        int best = -1; double bestScore = Double.MAX_VALUE;
        for (int i = 0; i < spots.size(); i++) {
            double dx = spots.get(i)[0] - px, dz = spots.get(i)[1] - pz;
            double d = Math.hypot(dx, dz);
            if (d < distMin || d > distMax) continue;
            // The cosine is clamped to [-1, 1] because rounding can push it just past that range,
            // where acos returns NaN.
            double ang = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, (dx * lookX + dz * lookZ) / d))));
            if (ang > FRONT_HALF) continue;
            // Prefer a tighter angle, then closeness to the middle of the band.
            double score = ang / FRONT_HALF + Math.abs(d - mid) / Math.max(1.0, distMax - distMin);
            // With band 4.5..9 (mid 6.75, width 4.5), a spot 20° off at distance 8 scores 20/45 +
            // 1.25/4.5 ≈ 0.72. Strict < keeps the earlier index on a tie.
            if (score < bestScore) { bestScore = score; best = i; }
        }
        return best;
    }

    /** Is (x, floorY, z) a standable cell flanked by solid blocks on both sides of one axis, at foot
     *  and head level? */
    public static boolean gap(ScenePlanner.Terrain t, int x, int floorY, int z) {
        if (Double.isNaN(t.feet(x, floorY, z))) return false; // nowhere to stand
        boolean alongX = t.solid(x - 1, floorY, z) && t.solid(x + 1, floorY, z)
                       && t.solid(x - 1, floorY + 1, z) && t.solid(x + 1, floorY + 1, z);
        boolean alongZ = t.solid(x, floorY, z - 1) && t.solid(x, floorY, z + 1)
                       && t.solid(x, floorY + 1, z - 1) && t.solid(x, floorY + 1, z + 1);
        return alongX || alongZ;
    }

    /** Candidate cell offsets in a forward fan from Kevin: ±40° in 10° steps, one per block of
     *  distance between the bounds, without duplicates. */
    public static List<int[]> frontCells(double lookX, double lookZ, double distMin, double distMax) {
        List<int[]> out = new ArrayList<>();
        double ll = Math.hypot(lookX, lookZ);
        if (ll < 1e-6) return out;
        lookX /= ll; lookZ /= ll;
        // Straight ahead comes first and the fan widens outward. When cells collide, the one from
        // the narrower angle is kept, and the list runs from the centre to the edges.
        double[] angles = {0, 10, -10, 20, -20, 30, -30, 40, -40};
        for (double a : angles) {
            double r = Math.toRadians(a);
            // Rotates the unit look vector by a in the XZ plane.
            double ax = lookX * Math.cos(r) - lookZ * Math.sin(r);
            double az = lookX * Math.sin(r) + lookZ * Math.cos(r);
            // Steps of 1 from distMin may stop short of distMax: 4.5..9 gives 4.5, 5.5, …, 8.5.
            for (double d = distMin; d <= distMax; d += 1.0) {
                // Offsets are relative to Kevin. Math.round rounds halves up, so look (1, 0) at
                // distance 4.5 gives (5, 0).
                int[] c = {(int) Math.round(ax * d), (int) Math.round(az * d)};
                boolean dup = false;
                for (int[] o : out) dup |= o[0] == c[0] && o[1] == c[1];
                if (!dup) out.add(c);
            }
        }
        return out;
    }

    /** One-line state summary. */
    public String describe() {
        // Locale.ROOT keeps the lower-casing and number format the same in every locale.
        return String.format(Locale.ROOT, "%s %.0fs%s", state.name().toLowerCase(Locale.ROOT),
                timer(), state == State.STALK ? " (" + relocations + " voltas)" : "");
    }

    static double clamp01(double v) { return v < 0 ? 0 : v > 1 ? 1 : v; }
}
