package com.obnonex.core;

import java.util.Locale;
import java.util.Random;

/**
 * Pure decision model for glimpses: does one start right now, and is it visual or sound-only.
 *
 * <p>This class only decides <em>whether</em> and <em>how</em>; placing, showing and resolving
 * the glimpse is the caller's business, which reports back through {@link #outcome}.
 *
 * <p>Pacing: a random check every {@link #CHECK_EVERY} seconds, scaled by the place
 * ({@link EnvContext}), sanity, difficulty and an optional boost; an irregular cooldown
 * ({@link IrregularIntervals}) with a floor; a decaying heat value that lengthens cooldowns after
 * recent glimpses; a per-day limit that grows as sanity drops; a slowly refilling budget; a
 * relief period after a seen glimpse; warm-up at session start and no glimpses on day 0 while
 * sanity is above {@link #SANITY_GATE}.
 *
 * <p>No Minecraft types.
 */
public final class GlimpseDirector {

    /** Seconds between two checks. */
    public static final double CHECK_EVERY = 2.0;
    /** Cooldown draw range between two glimpses (minutes), and its floor in seconds. */
    public static final double CD_MIN = 3.0;
    public static final double CD_TYPICAL = 6.0;
    public static final double CD_MAX = 15.0;
    public static final double CD_FLOOR_SEC = 150;
    /** Relief period after a seen glimpse, seconds. */
    public static final double RELIEF_MIN = 180, RELIEF_MAX = 300;
    /** Heat half-life in seconds. */
    public static final double HEAT_HALF_LIFE = 1200;
    /** Seconds to refill one unit of budget. */
    public static final double BUDGET_REFILL_SEC = 1800;
    /** Cooldown after a no-spot outcome, seconds. */
    public static final double NO_SPOT_RETRY_MIN = 20, NO_SPOT_RETRY_MAX = 60;
    /** A decided glimpse holds the director against parallel starts for this long. */
    public static final double PENDING_TIMEOUT = 8;
    /** Length of a rate boost (seconds) and its multiplier. */
    public static final double BOOST_SEC = 60;
    public static final double BOOST = 2.0;
    /** Sanity above which day 0 is blocked and sound-only is more likely. */
    public static final double SANITY_GATE = 50;
    /** Minimum place weight to consider a glimpse at all. */
    public static final double PLACE_MIN = 0.015;

    /** Difficulty: rate and cooldown multipliers, budget, warm-up and sanity-loss multiplier. */
    public enum Difficulty {
        LEVE(0.6, 1.5, 3, 6, 0.6),
        NORMAL(1.0, 1.0, 5, 4, 1.0),
        PESADELO(1.5, 0.65, 8, 2.5, 1.5);

        public final double rate, cooldown;
        public final int budget;
        /** Minutes of session start with no glimpses. */
        public final double warmupMin;
        /** Sanity-loss multiplier. */
        public final double loss;

        Difficulty(double rate, double cooldown, int budget, double warmupMin, double loss) {
            this.rate = rate;
            this.cooldown = cooldown;
            this.budget = budget;
            this.warmupMin = warmupMin;
            this.loss = loss;
        }

        public static Difficulty parse(String s) {
            if (s != null) {
                // Only exact constant names, ignoring case; null or unknown gives NORMAL.
                for (Difficulty d : values()) if (d.name().equalsIgnoreCase(s.trim())) return d;
            }
            return NORMAL;
        }
    }

    /** What a passing check decided to do. */
    public enum Decision { NONE, VISUAL, SOUND }

    /** How a decided glimpse played out (see {@link #outcome}). */
    public enum Outcome {
        SEEN, MISSED, SOUND_ONLY, NO_SPOT;

        public static Outcome of(int i) {
            Outcome[] v = values();
            // Unknown ordinals map to NO_SPOT, the outcome that costs nothing.
            return i >= 0 && i < v.length ? v[i] : NO_SPOT;
        }
    }

    /** Why a check declined — for the debug line ({@link #gate}). */
    public enum Block { NONE, DISABLED, WARMUP, TOO_EARLY, PENDING, RELIEF, COOLDOWN, BUDGET, DAY_LIMIT, PLACE, CHANCE }

    /** Per-decision snapshot. Callers may reuse one instance ({@link #reset}). */
    public static final class Inputs {
        public boolean enabled = true;
        public double sanity = 100.0;
        /** Game day. */
        public long day;
        /** {@link EnvContext} bitmask. */
        public int contextFlags;
        public boolean night;
        public boolean skyVisible;
        public int playerLight;
        /** Nearby villagers; two or more nearly close the place. */
        public int villagers;
        public Difficulty difficulty = Difficulty.NORMAL;
        /** The player is in the Nether. */
        public boolean nether;

        public Inputs reset() {
            enabled = true;
            sanity = 100.0;
            day = 0;
            contextFlags = 0;
            skyVisible = false;
            night = false;
            playerLight = 0;
            villagers = 0;
            difficulty = Difficulty.NORMAL;
            nether = false;
            return this;
        }
    }

    private final Random rnd;

    // session / cooldown / relief clocks (play seconds)
    private final IrregularIntervals cooldowns = new IrregularIntervals(CD_MIN, CD_TYPICAL, CD_MAX, 0.08, 0.2);
    private double sessionStart = Double.NaN;
    private double cooldownUntil = Double.NEGATIVE_INFINITY;
    private double reliefUntil = Double.NEGATIVE_INFINITY;
    private double pendingUntil = Double.NEGATIVE_INFINITY;
    private double boostUntil = Double.NEGATIVE_INFINITY;

    // heat (decays with elapsed time)
    private double heat, heatAt;

    // budget
    private double budget = -1, budgetAt;

    // per-day limit
    private long dayIndex = Long.MIN_VALUE;
    private int dayCount;

    private int appearances;
    private double lastCooldown;

    public GlimpseDirector(Random rnd) {
        this.rnd = rnd;
    }

    /**
     * One periodic decision step. Returns what to do; on anything but NONE a decision was
     * taken and the director is held until {@link #outcome}.
     */
    public Decision check(double now, Inputs in) {
        if (gate(now, in) != Block.NONE) return Decision.NONE;

        double rate = ratePerMinute(now, in);
        // Turns the per-minute rate into a chance per 2 s check, treating arrivals as a Poisson
        // process. At 0.10/min, p = 1 − e^(−0.0033) ≈ 0.33%; at 2.64/min, p ≈ 8.4%.
        double p = 1.0 - Math.exp(-rate * CHECK_EVERY / 60.0);
        if (rnd.nextDouble() >= p) return Decision.NONE;
        return start(now, in);
    }

    /** A forced glimpse. Bypasses the gates and the random chance, but sets
     *  {@code pendingUntil} like a normal decision so {@link #gate} returns
     *  {@link Block#PENDING} until {@link #outcome} resolves it. */
    public Decision force(double now, Inputs in, boolean soundOnly) {
        touch(now, in);
        // The hold lapses after PENDING_TIMEOUT (8 s) if outcome is never reported. Budget is
        // spent only in outcome.
        pendingUntil = now + PENDING_TIMEOUT;
        return soundOnly ? Decision.SOUND : Decision.VISUAL;
    }

    /** Decide visual vs sound; holds against parallel starts until {@link #outcome}.
     *  Sound-only is a bit more likely while sanity is above {@link #SANITY_GATE}. */
    private Decision start(double now, Inputs in) {
        pendingUntil = now + PENDING_TIMEOUT;
        double soundShare = in.sanity > SANITY_GATE ? 0.4 : 0.3;
        return rnd.nextDouble() < soundShare ? Decision.SOUND : Decision.VISUAL;
    }

    /** The reason {@link #check} would decline, without rolling (also drives the debug line). */
    public Block gate(double now, Inputs in) {
        // touch runs before any test, so budget refill, the day reset and the session start are
        // current. The first call sets sessionStart, so it returns WARMUP unless warmupMin is 0.
        touch(now, in);
        if (!in.enabled) return Block.DISABLED;
        if (now - sessionStart < in.difficulty.warmupMin * 60) return Block.WARMUP;
        if (in.day < 1 && in.sanity > SANITY_GATE) return Block.TOO_EARLY;
        if (now < pendingUntil) return Block.PENDING;
        if (now < reliefUntil) return Block.RELIEF;
        if (now < cooldownUntil) return Block.COOLDOWN;
        if (budget < 1) return Block.BUDGET;
        if (dayCount >= dayLimit(in.sanity)) return Block.DAY_LIMIT;
        if (placeWeight(in) < PLACE_MIN) return Block.PLACE;
        return Block.NONE;
    }

    private void touch(double now, Inputs in) {
        if (Double.isNaN(sessionStart)) {
            sessionStart = now;
            budgetAt = now;
            heatAt = now;
        }
        int max = in.difficulty.budget;
        // The -1 sentinel fills the budget to the current difficulty's maximum on first use.
        if (budget < 0) budget = max;
        // Refill is fractional, one unit per 1800 s. A lower-budget difficulty clamps it down, and
        // a backward clock adds nothing. Example: 0.4 needs 1080 s to pass budget < 1.
        budget = Math.min(max, budget + Math.max(0, now - budgetAt) / BUDGET_REFILL_SEC);
        budgetAt = now;
        // Any change of day resets the count, backward ones included.
        if (in.day != dayIndex) {
            dayIndex = in.day;
            dayCount = 0;
        }
    }

    /** Report how the glimpse resolved; schedules cooldown/relief and decrements budgets. */
    public void outcome(double now, Outcome o, Inputs in) {
        touch(now, in);
        pendingUntil = Double.NEGATIVE_INFINITY;
        // No spot costs no budget, day count or heat; it only retries after 20–60 s. The max keeps
        // any longer cooldown already set.
        if (o == Outcome.NO_SPOT) {
            cooldownUntil = Math.max(cooldownUntil, now + lerp(NO_SPOT_RETRY_MIN, NO_SPOT_RETRY_MAX, rnd.nextDouble()));
            return;
        }
        appearances++;
        budget = Math.max(0, budget - 1);
        // Sound-only still costs budget and half a heat unit but does not count toward the day
        // limit.
        if (o != Outcome.SOUND_ONLY) dayCount++;
        // Heat is decayed to now before adding, then heatAt restarts, so decay never counts twice.
        heat = heat(now) + (o == Outcome.SOUND_ONLY ? 0.5 : 1.0);
        heatAt = now;

        // Example: a 6 min draw gives 360 s × 1.0 (NORMAL) × 1.0 (sanity 100) × 1.6 (heat 1) = 576
        // s before jitter. Sanity 0 cuts the sanity factor to 0.6.
        double cd = cooldowns.next(rnd) * 60.0
                * in.difficulty.cooldown
                * (0.6 + 0.4 * clamp01(in.sanity / 100.0))
                * (1.0 + 0.6 * heat);
        if (o == Outcome.SOUND_ONLY) cd *= 0.6;
        // ±10% jitter so nothing paces metronomically.
        cd *= 0.9 + 0.2 * rnd.nextDouble();
        // The floor is itself random, 150–195 s, so short draws do not all land on one value.
        cd = Math.max(CD_FLOOR_SEC * (1 + 0.3 * rnd.nextDouble()), cd);
        lastCooldown = cd;
        cooldownUntil = now + cd;
        // Relief follows only SEEN and runs alongside the cooldown; gate waits for whichever ends
        // later.
        if (o == Outcome.SEEN) reliefUntil = now + lerp(RELIEF_MIN, RELIEF_MAX, rnd.nextDouble());
    }

    /** Doubles the rate for the next {@link #BOOST_SEC} seconds. */
    public void boost(double now) {
        // Calling again restarts the 60 s from now; boosts do not stack.
        boostUntil = now + BOOST_SEC;
    }

    public double heat(double now) {
        // Example: heat 2 decays to 1 after 1200 s and to 0.5 after 2400 s.
        return heat * Math.pow(0.5, Math.max(0, now - heatAt) / HEAT_HALF_LIFE);
    }

    /** Current effective rate (per minute). */
    public double ratePerMinute(double now, Inputs in) {
        return baseRate(in.sanity) * placeWeight(in) * in.difficulty.rate
                * (now < boostUntil ? BOOST : 1.0);
    }

    /** Piecewise-linear base rate by sanity; flat from 70 up. */
    public static double baseRate(double sanity) {
        // Example: sanity 40 lies between (30, 0.30) and (50, 0.18), t = 0.5 → 0.24/min.
        double[][] pts = {{0, 0.55}, {10, 0.45}, {30, 0.30}, {50, 0.18}, {70, 0.10}, {100, 0.10}};
        double s = Math.max(0, Math.min(100, sanity));
        for (int i = 1; i < pts.length; i++) {
            if (s <= pts[i][0]) {
                double t = (s - pts[i - 1][0]) / (pts[i][0] - pts[i - 1][0]);
                return lerp(pts[i - 1][1], pts[i][1], t);
            }
        }
        // Only reached when sanity is NaN, since NaN fails every comparison above.
        return pts[pts.length - 1][1];
    }

    /** Per-day limit by sanity — lower sanity allows more glimpses. */
    public static int dayLimit(double sanity) {
        // Boundaries: 30 gives 3 and 10 gives 4.
        return sanity > 30 ? 2 : sanity > 10 ? 3 : 4;
    }

    /**
     * Place weight: dark underground and forest-at-night places score highest; unclassified
     * places depend on darkness and night; bright light and villagers scale it down.
     */
    public static double placeWeight(Inputs in) {
        // In the Nether only light counts; context flags, the light penalty and villagers are
        // skipped.
        if (in.nether) {
            return in.playerLight <= 1 ? 1.2 : in.playerLight <= 9 ? 0.7 : 0.3;
        }
        int f = in.contextFlags;
        // The highest matching flag wins; weights are not summed.
        double w = -1;
        if ((f & EnvContext.DEEP_DARK.bit()) != 0) w = Math.max(w, 1.6);
        if ((f & EnvContext.FOREST_NIGHT.bit()) != 0) w = Math.max(w, 1.5);
        if ((f & EnvContext.MINESHAFT.bit()) != 0) w = Math.max(w, 1.4);
        if ((f & EnvContext.mask(EnvContext.ABYSS, EnvContext.RAVINE)) != 0) w = Math.max(w, 1.3);
        if ((f & EnvContext.LARGE_CAVE.bit()) != 0) w = Math.max(w, 1.1);
        if ((f & EnvContext.mask(EnvContext.CAVE, EnvContext.TIGHT_TUNNEL, EnvContext.UNDERGROUND_WATER)) != 0)
            w = Math.max(w, 1.0);
        if (w < 0) {
            // Only with no flags at all. A set flag not listed above falls to the night/day
            // values.
            if (!in.skyVisible && in.playerLight <= 6 && f == 0) w = 1.0;    // unclassified dark
            else w = in.night ? 0.35 : 0.02;
        }
        if (in.playerLight >= 10) w *= 0.12;     // brightly lit
        else if (in.playerLight >= 7) w *= 0.45;
        // Example: unclassified dark 1.0 × 0.12 (light ≥ 10) × 0.03 = 0.0036, below PLACE_MIN. A
        // daytime 0.02 at light 7 gives 0.009, also blocked.
        if (in.villagers >= 2) w *= 0.03;        // witnesses nearby
        return w;
    }

    /**
     * Sanity lost for a glimpse resolved with the given outcome: seeing costs most, a no-spot
     * outcome costs nothing; scaled by difficulty and a random factor.
     */
    public static double sanityLoss(Outcome o, Difficulty d, Random rnd) {
        double base = switch (o) {
            case SEEN -> 4.0;
            case MISSED -> 1.5;
            case SOUND_ONLY -> 0.8;
            case NO_SPOT -> 0.0;
        };
        // Random factor 0.7–1.3; SEEN on NORMAL costs 2.8–5.2.
        return base * d.loss * (0.7 + 0.6 * rnd.nextDouble());
    }

    public double cooldownLeft(double now) {
        return Math.max(0, cooldownUntil - now);
    }

    public double reliefLeft(double now) {
        return Math.max(0, reliefUntil - now);
    }

    public double warmupLeft(double now, Inputs in) {
        // Before the first touch the full warm-up is reported.
        return Double.isNaN(sessionStart) ? in.difficulty.warmupMin * 60
                : Math.max(0, in.difficulty.warmupMin * 60 - (now - sessionStart));
    }

    /** Budget remaining (whole glimpses). */
    public double budget() {
        return budget;
    }

    public int dayCount() {
        return dayCount;
    }

    public int appearances() {
        return appearances;
    }

    public double lastCooldown() {
        return lastCooldown;
    }

    public boolean pending(double now) {
        return now < pendingUntil;
    }

    /** One-line state dump for debugging. */
    public String describe(double now, Inputs in) {
        // gate calls touch, so describing also refills the budget and can start the session clock.
        Block b = gate(now, in);
        return String.format(java.util.Locale.ROOT,
                "block=%s sanity=%.1f day=%d place=%.2f rate=%.2f/min cooldown=%.0fs relief=%.0fs warmup=%.0fs budget=%.1f/%d today=%d/%d heat=%.2f",
                b.name().toLowerCase(java.util.Locale.ROOT), in.sanity, in.day, placeWeight(in), ratePerMinute(now, in),
                cooldownLeft(now), reliefLeft(now), warmupLeft(now, in),
                budget, in.difficulty.budget, dayCount, dayLimit(in.sanity), heat(now));
    }

    static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    static double clamp01(double v) {
        return Math.max(0, Math.min(1, v));
    }
}
