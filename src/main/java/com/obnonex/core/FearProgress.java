package com.obnonex.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Per-player fear progress: play time, glimpse and hunt counters, pending deadlines and the
 * state of the current night.
 *
 * <p>Deadlines use NaN for "not rolled yet" in memory and are stored as −1; loading clamps
 * counters to sane ranges and replaces non-finite times with their defaults.
 */
public final class FearProgress {

    /** Accumulated play time in seconds. */
    public double playSeconds;
    /** Glimpses the player saw; never more than {@link #glimpsesShown}. */
    public int glimpsesSeen;
    /** Glimpses shown to the player. */
    public int glimpsesShown;
    /** Lifetime count of hunts. */
    public int hunts;
    /** Lifetime count of hunts survived; never more than {@link #hunts}. */
    public int huntsSurvived;
    /** Nights survived. */
    public int nightsSurvived;
    /** Hunts since the last ready deadline. */
    public int huntsSinceReady;

    /** Last glimpse time, −1 when never. */
    public double lastGlimpseAt = -1;
    /** Last hunt end, −1 when never. */
    public double lastHuntEndAt = -1;

    // ---- persisted deadlines (NaN = not rolled yet) ---------------------------------------

    /** No creature trigger before this play-second. */
    public double breathUntil;
    /** Hunt deadline, NaN = not rolled. */
    public double huntForceAt = Double.NaN;
    /** Glimpse deadline, NaN = not rolled. */
    public double glimpseDueAt = Double.NaN;

    // ---- tonight so far -------------------------------------------------------------------

    public long nightDay = -1;
    public double nightSeconds;
    public boolean nightClean = true;

    // ---- special beats --------------------------------------------------------------------

    /** Special beat deadline, NaN = not rolled. */
    public double specialDueAt = Double.NaN;
    /** Last special beat, −1 when never. */
    public double lastSpecialAt = -1;
    /** Special beats so far. */
    public int specials;
    /** Whether a Nether visit has been recorded. */
    public boolean netherVisit;

    /** A copy, independent of this object. */
    public FearProgress copy() {
        // Every field is listed by hand; a new field must be added here, in of() and in a codec.
        FearProgress p = new FearProgress();
        p.playSeconds = playSeconds;
        p.glimpsesSeen = glimpsesSeen;
        p.glimpsesShown = glimpsesShown;
        p.hunts = hunts;
        p.huntsSurvived = huntsSurvived;
        p.nightsSurvived = nightsSurvived;
        p.huntsSinceReady = huntsSinceReady;
        p.lastGlimpseAt = lastGlimpseAt;
        p.lastHuntEndAt = lastHuntEndAt;
        p.breathUntil = breathUntil;
        p.huntForceAt = huntForceAt;
        p.glimpseDueAt = glimpseDueAt;
        p.nightDay = nightDay;
        p.nightSeconds = nightSeconds;
        p.nightClean = nightClean;
        p.specialDueAt = specialDueAt;
        p.lastSpecialAt = lastSpecialAt;
        p.specials = specials;
        p.netherVisit = netherVisit;
        return p;
    }

    /**
     * NaN and infinities take the fallback; finite values, negatives included, pass through.
     */
    private static double finite(double v, double fallback) {
        return Double.isFinite(v) ? v : fallback;
    }

    // Codec limit is 16 fields; the special-beat counters ride in a nested record.
    record Extra(double specialDue, double lastSpecial, int specials, boolean netherVisit) {
        static final Extra NONE = new Extra(-1, -1, 0, false);
        static Extra of(FearProgress p) {
            // Only the deadline goes through orMinus; lastSpecialAt is written as held and made
            // finite on load.
            return new Extra(orMinus(p.specialDueAt), p.lastSpecialAt, p.specials, p.netherVisit);
        }
        static final Codec<Extra> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.optionalFieldOf("specialDue", -1.0).forGetter(Extra::specialDue),
                Codec.DOUBLE.optionalFieldOf("lastSpecial", -1.0).forGetter(Extra::lastSpecial),
                Codec.INT.optionalFieldOf("specials", 0).forGetter(Extra::specials),
                Codec.BOOL.optionalFieldOf("netherVisit", false).forGetter(Extra::netherVisit)
        ).apply(i, Extra::new));
    }

    /**
     * NaN and both infinities become -1, the stored "not rolled" sentinel.
     */
    private static double orMinus(double v) {
        return Double.isFinite(v) ? v : -1;
    }

    /**
     * Clamps run in field order on purpose. glimpsesShown is raised to the already clamped
     * glimpsesSeen (seen 5, shown 3 → shown 5), and huntsSurvived is capped by the clamped hunts
     * (hunts 2, survived 4 → 2).
     */
    private static FearProgress of(double play, int seen, int shown, int hunts, int survived, int nights,
                                   int sinceReady, double lastGlimpse, double lastHunt, double breath, double force,
                                   double due, long nightDay, double nightSeconds, boolean nightClean, Extra extra) {
        FearProgress p = new FearProgress();
        // NaN, infinite or negative play time loads as 0.
        p.playSeconds = Math.max(0, finite(play, 0));
        p.glimpsesSeen = Math.max(0, seen);
        p.glimpsesShown = Math.max(p.glimpsesSeen, shown);
        p.hunts = Math.max(0, hunts);
        p.huntsSurvived = Math.max(0, Math.min(p.hunts, survived));
        p.nightsSurvived = Math.max(0, nights);
        p.huntsSinceReady = Math.max(0, sinceReady);
        p.lastGlimpseAt = finite(lastGlimpse, -1);
        p.lastHuntEndAt = finite(lastHunt, -1);
        p.breathUntil = finite(breath, 0);
        // A NaN input also stays NaN here, because NaN < 0 is false.
        p.huntForceAt = force < 0 ? Double.NaN : force;      // -1 sentinel → not rolled
        p.glimpseDueAt = due < 0 ? Double.NaN : due;
        p.nightDay = nightDay;
        // nightDay is kept as stored, but nightSeconds is forced finite and non-negative.
        p.nightSeconds = Math.max(0, finite(nightSeconds, 0));
        p.nightClean = nightClean;
        p.specialDueAt = extra.specialDue < 0 ? Double.NaN : extra.specialDue;
        p.lastSpecialAt = finite(extra.lastSpecial, -1);
        p.specials = Math.max(0, extra.specials);
        p.netherVisit = extra.netherVisit;
        return p;
    }

    /**
     * This group holds 16 fields, the most RecordCodecBuilder accepts, so any new field must go
     * into Extra. Deadline getters write NaN as -1, and loading turns any negative deadline back
     * into NaN, so NaN → -1 → NaN round-trips.
     */
    public static final Codec<FearProgress> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.optionalFieldOf("play", 0.0).forGetter(p -> p.playSeconds),
            Codec.INT.optionalFieldOf("glimpsesSeen", 0).forGetter(p -> p.glimpsesSeen),
            Codec.INT.optionalFieldOf("glimpsesShown", 0).forGetter(p -> p.glimpsesShown),
            Codec.INT.optionalFieldOf("hunts", 0).forGetter(p -> p.hunts),
            Codec.INT.optionalFieldOf("huntsSurvived", 0).forGetter(p -> p.huntsSurvived),
            Codec.INT.optionalFieldOf("nights", 0).forGetter(p -> p.nightsSurvived),
            Codec.INT.optionalFieldOf("sinceReady", 0).forGetter(p -> p.huntsSinceReady),
            Codec.DOUBLE.optionalFieldOf("lastGlimpse", -1.0).forGetter(p -> p.lastGlimpseAt),
            Codec.DOUBLE.optionalFieldOf("lastHunt", -1.0).forGetter(p -> p.lastHuntEndAt),
            Codec.DOUBLE.optionalFieldOf("breath", 0.0).forGetter(p -> p.breathUntil),
            Codec.DOUBLE.optionalFieldOf("huntForce", -1.0).forGetter(p -> orMinus(p.huntForceAt)),
            Codec.DOUBLE.optionalFieldOf("glimpseDue", -1.0).forGetter(p -> orMinus(p.glimpseDueAt)),
            Codec.LONG.optionalFieldOf("nightDay", -1L).forGetter(p -> p.nightDay),
            Codec.DOUBLE.optionalFieldOf("nightSeconds", 0.0).forGetter(p -> p.nightSeconds),
            Codec.BOOL.optionalFieldOf("nightClean", true).forGetter(p -> p.nightClean),
            Extra.CODEC.optionalFieldOf("extra", Extra.NONE).forGetter(Extra::of)
    ).apply(i, FearProgress::of));
}
