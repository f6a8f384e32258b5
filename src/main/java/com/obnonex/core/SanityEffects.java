/*
 * Decides, tick by tick, which sanity effects fire and returns them as a bitmask indexed by effect
 * ordinal. Effects with a positive mean are periodic: each arms when its band and its enabled bit
 * allow it, waits out a first silence, then fires on randomized intervals that shorten as pressure
 * rises. LOW_SANITY, MONSTER_MAY_APPEAR and TINNITUS follow their own rules. Per-effect schedules
 * persist in nextAt and armed between calls, and strong effects share a relief window.
 */
package com.obnonex.core;

import java.util.Random;

public final class SanityEffects {
    public enum Effect {
        HEARTBEAT(SanityBand.DISTURBED, 150, false),
        WHISPER_CALL(SanityBand.DISTURBED, 260, true),
        TV_GLITCH(SanityBand.DISTURBED, 120, false),
        HUM(SanityBand.DISTURBED, 480, true),
        FOOTSTEPS(SanityBand.HAUNTED, 300, true),
        TINNITUS(SanityBand.HAUNTED, 0, false),
        LOW_SANITY(SanityBand.HAUNTED, 0, false),
        MONSTER_MAY_APPEAR(SanityBand.BROKEN, 0, false);

        public final SanityBand band;
        public final double meanSec;
        public final boolean strong;

        Effect(SanityBand band, double meanSec, boolean strong) {
            this.band = band;
            this.meanSec = meanSec;
            this.strong = strong;
        }

        /**
         * There are eight effects, so bits 0 to 7 are used, and all() returns 255.
         */
        public int bit() { return 1 << ordinal(); }

        /**
         * Allowed in its own band and in every worse one.
         */
        public boolean allowedIn(SanityBand b) { return b.ordinal() >= band.ordinal(); }
    }

    public static final double FIRST_SILENCE_MIN = 20, FIRST_SILENCE_MAX = 90;
    public static final double RELIEF_MIN = 45, RELIEF_MAX = 120;

    public static final double MONSTER_MIN = 30, MONSTER_MAX = 90;
    public static final double TINNITUS_DELAY_MIN = 1.0, TINNITUS_DELAY_MAX = 2.0;

    private final Random rnd;
    private final double[] nextAt = new double[Effect.values().length];
    private final boolean[] armed = new boolean[Effect.values().length];
    private double reliefUntil = Double.NEGATIVE_INFINITY;
    private SanityBand lastBand = SanityBand.CALM;
    private int lastScare = Integer.MIN_VALUE;
    private double tinnitusAt = Double.NaN;

    public SanityEffects(Random rnd) { this.rnd = rnd; }

    public int tick(double now, double sanity, SanityBand band, int enabledMask, int scareCount) {
        double p = SanityBand.pressure(sanity);
        int out = 0;

        // Only a move to a worse band counts as entering, so LOW_SANITY fires once per descent
        // into HAUNTED or BROKEN.
        boolean entered = band.ordinal() > lastBand.ordinal();

        if (entered && band.ordinal() >= SanityBand.HAUNTED.ordinal() && (enabledMask & Effect.LOW_SANITY.bit()) != 0) {
            out |= Effect.LOW_SANITY.bit();
        }
        lastBand = band;

        for (Effect e : Effect.values()) {
            int i = e.ordinal();
            // Effects with no mean are handled outside the periodic loop.
            if (e.meanSec <= 0) continue;

            if (!e.allowedIn(band) || (enabledMask & e.bit()) == 0) {
                // Disarming means re-entry starts a fresh first silence.
                armed[i] = false;
                continue;
            }
            if (!armed[i]) {
                armed[i] = true;
                nextAt[i] = now + lerp(FIRST_SILENCE_MIN, FIRST_SILENCE_MAX, rnd.nextDouble());
                continue;
            }
            if (now < nextAt[i]) continue;
            // The next time is set before the relief and chance checks, so a suppressed effect
            // still waits a full interval.
            nextAt[i] = now + interval(e, p);

            if (e.strong && now < reliefUntil) continue;
            // The chance to fire is 0.5 + 0.4·pressure, so 0.5 at pressure 0 and 0.9 at pressure
            // 1.
            if (rnd.nextDouble() > 0.5 + 0.4 * p) continue;

            out |= e.bit();
            if (e.strong) {
                // A strong effect blocks all strong effects for 45 to 120.
                reliefUntil = now + lerp(RELIEF_MIN, RELIEF_MAX, rnd.nextDouble());
            }
        }

        int m = Effect.MONSTER_MAY_APPEAR.ordinal();
        // The monster fires only in BROKEN. Arming sets a 30 to 90 wait without firing, and each
        // firing schedules the next.
        if (band == SanityBand.BROKEN && (enabledMask & Effect.MONSTER_MAY_APPEAR.bit()) != 0) {
            if (!armed[m]) {
                armed[m] = true;
                nextAt[m] = now + lerp(MONSTER_MIN, MONSTER_MAX, rnd.nextDouble());
            } else if (now >= nextAt[m]) {
                nextAt[m] = now + lerp(MONSTER_MIN, MONSTER_MAX, rnd.nextDouble());
                out |= Effect.MONSTER_MAY_APPEAR.bit();
            }
        } else {
            armed[m] = false;
        }

        if (scareCount != lastScare) {
            // The first observed scareCount only records a baseline. A later change may schedule
            // tinnitus 1 to 2 later, and a newer scale replaces any pending time.
            boolean first = lastScare == Integer.MIN_VALUE;
            lastScare = scareCount;
            if (!first && Effect.TINNITUS.allowedIn(band) && (enabledMask & Effect.TINNITUS.bit()) != 0) {
                if (rnd.nextDouble() < 0.55 + 0.35 * p) {
                    tinnitusAt = now + lerp(TINNITUS_DELAY_MIN, TINNITUS_DELAY_MAX, rnd.nextDouble());
                }
            }
        }
        if (!Double.isNaN(tinnitusAt) && now >= tinnitusAt) {
            tinnitusAt = Double.NaN;
            out |= Effect.TINNITUS.bit();
        }

        return out;
    }

    /**
     * Relief can only be extended, never shortened.
     */
    public void relief(double until) {
        reliefUntil = Math.max(reliefUntil, until);
    }

    double interval(Effect e, double pressure) {
        // The mean scales from 1.4× at pressure 0 to 0.45× at pressure 1: HEARTBEAT at 0.5 gives
        // 150 × 0.925 = 138.75. The jittered value is kept within 0.3× to 3× that mean.
        double mean = e.meanSec * (1.4 - 0.95 * clamp01(pressure));
        // log-normal jitter around the mean
        double f = Math.exp(rnd.nextGaussian() * 0.55);
        return Math.max(mean * 0.3, Math.min(mean * 3.0, mean * f));
    }

    public static int all() {
        int b = 0;
        for (Effect e : Effect.values()) b |= e.bit();
        return b;
    }

    static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    static double clamp01(double v) { return Math.max(0, Math.min(1, v)); }
}
