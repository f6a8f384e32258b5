package com.obnonex.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The CRAWLER's sounds: the crawl loop while it moves, sparse bone cracks,
 * the faint warning before it is seen and the shriek. Pure logic:
 * {@link #tick}, {@link #warning} and {@link #shriek} return cues for
 * {@link ContextSoundScheduler}.
 */
public final class CrawlerSounds {
    public static final String CRAWL = "penumbra:crawler_crawl";
    public static final String CRACK = "penumbra:crawler_crack";
    public static final String SHRIEK = "penumbra:crawler_shriek";

    /** Distance compression: real distances up to {@link #KEEP} stay as they are, {@link #REAL_FAR} and beyond map to {@link #AUDIBLE_FAR}. */
    public static final double KEEP = 4.0;
    public static final double AUDIBLE_FAR = 9.5;
    public static final double REAL_FAR = 48.0;

    /** At most {@link #CRACKS_PER_SECOND} cracks per 20 ticks, spaced {@link #CRACK_MIN}–{@link #CRACK_MAX} ticks apart. */
    public static final int CRACKS_PER_SECOND = 2;
    public static final int CRACK_MIN = 8, CRACK_MAX = 30;
    /** Speed above which the crawler counts as moving. */
    public static final double MOVING = 0.02;
    /** Volume falls linearly from {@link #VOLUME_NEAR} at {@link #NEAR} to {@link #VOLUME_FAR} at {@link #FAR}. */
    public static final float VOLUME_NEAR = 1.0f, VOLUME_FAR = 0.22f;
    public static final double NEAR = KEEP, FAR = 40.0;
    private final Random rnd;
    /** Tick until which the current crawl cue is still playing. */
    private long crawlBusyUntil = Long.MIN_VALUE >> 1;
    private long nextCrack;
    /** Ticks of the last {@link #CRACKS_PER_SECOND} cracks. */
    private final long[] cracks = new long[CRACKS_PER_SECOND];
    private int crackIdx;

    public CrawlerSounds(Random rnd) {
        this.rnd = rnd;
        // Same half-minimum as crawlBusyUntil, so allowCrack sees every slot as older than 20
        // ticks until two real cracks are stored.
        Arrays.fill(cracks, Long.MIN_VALUE >> 1);
    }

    /**
     * Audible distance for a real distance: 1:1 up to {@link #KEEP}, then linear
     * up to {@link #AUDIBLE_FAR} at {@link #REAL_FAR}, and flat beyond that.
     */
    public static double audibleDistance(double distance) {
        // Worked example: 26 blocks gives 4 + 22 * 5.5 / 44 = 6.75. Anything at 48 or beyond gives
        // 9.5.
        if (distance <= KEEP) return distance;
        return KEEP + (Math.min(distance, REAL_FAR) - KEEP) * (AUDIBLE_FAR - KEEP) / (REAL_FAR - KEEP);
    }

    /** Volume for a real distance. */
    public static float volumeAt(double distance) {
        // The distance is clamped to NEAR..FAR first. For example, 22 blocks gives t = 18 / 36 =
        // 0.5 and a volume of 0.61.
        double t = Math.max(0.0, Math.min(1.0, (distance - NEAR) / (FAR - NEAR)));
        return (float) (VOLUME_NEAR + (VOLUME_FAR - VOLUME_NEAR) * t);
    }

    /** Pitch for a real distance: 1.05 near, 0.80 far. */
    public static float pitchAt(double distance) {
        double t = Math.max(0.0, Math.min(1.0, (distance - NEAR) / (FAR - NEAR)));
        // Uses the same t as volumeAt, so 22 blocks gives a pitch of 0.925. Distances up to 4 give
        // 1.05, and 40 or more give 0.80.
        return (float) (1.05 + (0.80 - 1.05) * t);
    }

    /**
     * Cues for this tick, for a crawler at offset (dx, dy, dz) moving with (vx, vy, vz):
     * a new crawl whenever the previous one is about to end, and cracks at random
     * intervals (shorter while dashing or climbing).
     */
    public List<ContextSoundScheduler.Cue> tick(long tick, double dx, double dy, double dz,
                                                double vx, double vy, double vz, boolean dashing, boolean climbing) {
        List<ContextSoundScheduler.Cue> out = new ArrayList<>(2);
        double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        boolean moving = speed > MOVING;
        // the crawl moves along with the crawler for the length of the sound
        if (moving && tick >= crawlBusyUntil) {
            float pitch = jitter(pitchAt(d));
            int len = SoundLengths.ticksOr(CRAWL, pitch, 29);
            // The end point extrapolates the current velocity over the sound's length, so the
            // crawl travels with the crawler. It plays at 85% of the distance volume, with a
            // fade-out of at least 4 ticks.
            out.add(cue("crawler_crawl", CRAWL, volumeAt(d) * 0.85f, pitch,
                    dx, dy, dz, dx + vx * len, dy + vy * len, dz + vz * len,
                    0, 3, len, Math.max(4, len / 4), ContextSoundScheduler.Kind.LAYER));
            crawlBusyUntil = tick + len - 2;   // next crawl starts two ticks before this one ends
        }
        // cracks: mostly while moving, rarely while standing still
        if (tick >= nextCrack && (moving || rnd.nextDouble() < 0.004)) {
            // With a minimum spacing of 8 ticks, three cracks could fit into 20 ticks (0, 8, 16).
            // This cap refuses the third one.
            if (allowCrack(tick)) {
                float pitch = jitter(pitchAt(d) * (0.95f + 0.1f * rnd.nextFloat()));
                int len = SoundLengths.ticksOr(CRACK, pitch, 16);
                out.add(cue("crawler_crack", CRACK, volumeAt(d) * (0.7f + 0.25f * rnd.nextFloat()), pitch,
                        dx, dy + 0.2, dz, dx, dy + 0.2, dz, 0, 1, len, Math.max(3, len / 3),
                        ContextSoundScheduler.Kind.LAYER));
                cracks[crackIdx] = tick;
                crackIdx = (crackIdx + 1) % cracks.length;
            }
            // next crack interval; shorter while dashing or climbing
            int min = CRACK_MIN, max = CRACK_MAX;
            if (dashing || climbing) max = 15;
            // The interval is rescheduled even when allowCrack refused, so a refused crack is
            // skipped and not retried on the next tick.
            nextCrack = tick + min + rnd.nextInt(max - min + 1);
        }
        if (!moving) crawlBusyUntil = Math.min(crawlBusyUntil, tick);  // a new crawl may start as soon as it moves again
        return out;
    }

    /** True if fewer than {@link #CRACKS_PER_SECOND} cracks happened in the last 20 ticks. */
    private boolean allowCrack(long tick) {
        // The ring holds only the last CRACKS_PER_SECOND ticks, so one slot 20 or more ticks old
        // means fewer than that many cracks fall in the window.
        for (long t : cracks) if (tick - t >= 20L) return true;
        return false;
    }

    // ---------------- warning ----------------

    /** Faint warning from 9 blocks away in the given direction: a quiet crawl and a delayed crack. */
    public static List<ContextSoundScheduler.Cue> warning(Random rnd, double dirX, double dirZ) {
        // The 1e-6 floor keeps a zero direction from dividing by zero. Such a direction places
        // both cues directly below the listener.
        double l = Math.max(1e-6, Math.sqrt(dirX * dirX + dirZ * dirZ));
        // The 9-block offset is compressed by audible() to about 4.6 audible blocks. The end point
        // at 0.95 creeps slightly closer.
        double x = dirX / l * 9, z = dirZ / l * 9, y = -0.5;
        List<ContextSoundScheduler.Cue> out = new ArrayList<>(2);
        // the warning is the crawl sound, quieter and at a lower pitch, fading towards its end
        float p = 0.75f + 0.05f * rnd.nextFloat();
        int len = SoundLengths.ticksOr(CRAWL, p, 39);
        out.add(cue("crawler_warn", CRAWL, 0.30f, p,
                x, y, z, x * 0.95, y, z * 0.95,
                0, 12, len, len / 2, 0.60f, ContextSoundScheduler.Kind.MAIN));
        // one faint crack 20–40 ticks later
        float pc = 0.70f + 0.08f * rnd.nextFloat();
        int lc = SoundLengths.ticksOr(CRACK, pc, 23);
        out.add(cue("crawler_warn_crack", CRACK, 0.25f, pc,
                x * 0.9, y, z * 0.9, x * 0.9, y, z * 0.9,
                20 + rnd.nextInt(21), 1, lc, lc / 3, ContextSoundScheduler.Kind.TAIL));
        return out;
    }

    // ---------------- shriek ----------------

    /** The shriek, plus a crack when it strikes. */
    public static List<ContextSoundScheduler.Cue> shriek(Random rnd, double dx, double dy, double dz,
                                                         boolean strike) {
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        List<ContextSoundScheduler.Cue> out = new ArrayList<>(2);
        // strike: full volume, pitch 0.80–0.95; otherwise volume follows the distance, pitch at least 0.9
        float p = strike ? 0.80f + 0.15f * rnd.nextFloat()
                         : jitter(rnd, Math.max(0.9f, pitchAt(d)));
        int len = SoundLengths.ticksOr(SHRIEK, p, 40);
        // Without a strike, the volume is lifted by 0.15 but capped at 0.85. For example, 22
        // blocks gives 0.76.
        float vol = strike ? 1.0f : Math.min(0.85f, volumeAt(d) + 0.15f);
        out.add(cue("crawler_shriek", SHRIEK, vol, p,
                dx, dy, dz, dx, dy, dz, 0, 1, len, Math.max(6, len / 4),
                ContextSoundScheduler.Kind.MAIN));
        if (strike) {
            // a loud crack two ticks after the shriek
            float pc = 0.85f + 0.1f * rnd.nextFloat();
            out.add(cue("crawler_strike_crack", CRACK, 0.9f, pc,
                    dx, dy, dz, dx, dy, dz, 2, 0, SoundLengths.ticksOr(CRACK, pc, 16),
                    4, ContextSoundScheduler.Kind.LAYER));
        }
        return out;
    }

    private float jitter(float p) { return jitter(rnd, p); }

    /** Pitch ±5%, clamped to 0.5–2.0. */
    static float jitter(Random rnd, float p) {
        return Math.max(0.5f, Math.min(2.0f, p * (0.95f + 0.1f * rnd.nextFloat())));
    }

    // ---------------- helpers ----------------

    private static ContextSoundScheduler.Cue cue(String key, String id, float vol, float pitch,
            double x, double y, double z, double ex, double ey, double ez,
            int delay, int fadeIn, int len, int fadeOut,
            ContextSoundScheduler.Kind kind) {
        return cue(key, id, vol, pitch, x, y, z, ex, ey, ez, delay, fadeIn, len, fadeOut, 1.0f, kind);
    }

    /** Cue moving from (x, y, z) to (ex, ey, ez), both mapped to audible distances; endGain is the gain at its end. */
    private static ContextSoundScheduler.Cue cue(String key, String id, float vol, float pitch,
            double x, double y, double z, double ex, double ey, double ez,
            int delay, int fadeIn, int len, int fadeOut, float endGain,
            ContextSoundScheduler.Kind kind) {
        double[] from = audible(x, y, z), to = audible(ex, ey, ez);
        // The volume is clamped to 0..1 here, so callers may pass scaled values. The start and end
        // points are compressed separately.
        return new ContextSoundScheduler.Cue(key, id, true, Math.min(1.0f, Math.max(0.0f, vol)), pitch,
                from[0], from[1], from[2], delay, false, kind,
                fadeIn, len, fadeOut, endGain, to[0], to[1], to[2],
                SoundSequencer.PRIO_HIGH);
    }

    /** Scales an offset along its direction to {@link #audibleDistance}. */
    static double[] audible(double x, double y, double z) {
        double d = Math.sqrt(x * x + y * y + z * z);
        // Offsets of near-zero length are returned unchanged instead of being divided by their
        // length.
        if (d < 1e-6) return new double[]{x, y, z};
        double k = audibleDistance(d) / d;
        return new double[]{x * k, y * k, z * k};
    }
}
