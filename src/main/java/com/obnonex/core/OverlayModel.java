package com.obnonex.core;

import com.obnonex.core.lore.ClearVision;

import java.util.Random;

/**
 * The degraded-television look: a darkening plate, a cold haze, a vignette and an animated grain
 * layer, plus the rolling band and the brief pulses.
 */
public final class OverlayModel {

    /** Grain frame rate. */
    public static final double NOISE_FPS = 24.0;

    /**
     * Number of grain tiles. It must be at least 2, because frame() calls nextInt(NOISE_FRAMES -
     * 1), and a bound of 0 throws.
     */
    public static final int NOISE_FRAMES = 6;

    /** What to draw at one instant. Alphas are 0..1, offsets are in pixels; bandY is NaN without a band. */
    public record Frame(float darkAlpha, float hazeAlpha, float vignetteAlpha,
                        float grainAlpha, float scanAlpha,
                        int noiseIndex, float noiseU, float noiseV,
                        float jitterPx, float scanOffsetPx,
                        float bandY, float bandAlpha) {

        public static final Frame NONE = new Frame(0f, 0f, 0f, 0f, 0f, 0, 0f, 0f, 0f, 0f, Float.NaN, 0f);
    }

    private final Random rnd;
    private final StaticPulses pulses;
    private final RollingBand band;

    /** Step the grain only when a fresh tile is due. */
    private long lastNoiseStep = Long.MIN_VALUE;
    /** Never the same tile twice in a row. */
    private int noiseIndex;
    private float noiseU;
    private float noiseV;
    /** A slowly drifting brightness: the whole picture breathes, never sits at one value. */
    private double breath;

    /**
     * The same Random feeds the pulses, the band and the grain, so one seed reproduces the whole
     * sequence.
     */
    public OverlayModel(Random rnd) {
        this.rnd = rnd;
        this.pulses = new StaticPulses(rnd);
        this.band = new RollingBand(rnd);
    }

    public Frame frame(PenumbraConfig c, double now, boolean inCave) {
        // Returns before the grain step, so the tile, offsets and breath stay frozen while visuals
        // are off.
        if (!c.visualsEnabled) return Frame.NONE;

        // Example: now = 1.5 s gives step 36. Every call within the same 1/24 s reuses the tile.
        // Because lastNoiseStep starts at Long.MIN_VALUE, the first call always steps.
        long step = (long) Math.floor(now * NOISE_FPS);
        if (step != lastNoiseStep) {
            lastNoiseStep = step;
            // Pick from the other tiles only, so the new tile always differs from the current one.
            int next = rnd.nextInt(NOISE_FRAMES - 1);
            // Example with NOISE_FRAMES 6 and current tile 2: next is drawn from 0..4, and 2 maps
            // to 3, 4 to 5, 1 stays 1. The result covers 0..5 and never repeats 2.
            noiseIndex = next >= noiseIndex ? next + 1 : next;
            noiseU = rnd.nextFloat();
            noiseV = rnd.nextFloat();
            // Slow random walk: the picture breathes instead of holding one level.
            breath = Math.max(-1.0, Math.min(1.0, breath + (rnd.nextDouble() - 0.5) * 0.30));
        }

        // Horror atmosphere and the shader darkness state add to the darkening plate.
        AtmosphereTuning atm = HorrorState.ATMOSPHERE;
        float mood = atm.peripheral * 0.35F + atm.heartbeat(now) * 0.25F + atm.desaturation * 0.05F
                + (1.0F - ShaderDark.NOW.dim) * 0.60F + ShaderDark.NOW.curve * 0.08F;
        // breath shifts the configured darken by at most ±12%. The sum is capped at 0.25 below,
        // which is above sanitize's 0.20 cap on darken and leaves room for mood and sanity.
        float dark = (float) (c.darken * (1.0 + 0.12 * breath) * ClearVision.darken()) + SanityVisuals.darken() + mood;

        float grain = 0f;
        float scan = 0f;
        float bandAlpha = 0f;
        float jitter = 0f;
        float bandY = Float.NaN;

        if (c.staticEnabled) {
            double p = c.pulses ? pulses.sample(now, inCave) : 0;
            // Take the stronger of the overlay pulse and the CRT burst instead of adding them.
            p = Math.max(p, CrtEffects.sample(now) * Math.min(1.0, 0.6 / Math.max(0.05, c.pulseStrength)));
            // Example: staticStrength 0.05 plus a full pulse at pulseStrength 0.20 gives 0.25,
            // before atm.grain and the 0.9 cap.
            grain = (float) (c.staticStrength + p * c.pulseStrength) + atm.grain;
            scan = c.scanlines;

            // Any active pulse shakes the picture in proportion to its strength.
            if (p > 0) jitter = (float) ((rnd.nextDouble() - 0.5) * 6.0 * p);

            if (c.rollingBand) {
                double y = band.position(now);
                if (!Double.isNaN(y)) {
                    bandY = (float) y;
                    bandAlpha = c.rollStrength;
                    jitter += (float) ((rnd.nextDouble() - 0.5) * 2.0);
                }
            }
        }

        // Sanity tremor rides on top of everything.
        jitter += (float) ((rnd.nextDouble() - 0.5) * 2.0 * SanityVisuals.tremorPx());
        jitter += (float) ((rnd.nextDouble() - 0.5) * 2.0 * SanityVisuals.tremorPx());

        // Slow vertical drift even without a roll.
        float scanOffset = (float) ((now * 9.0) % 3.0);

        // Every alpha is clamped here, so out-of-range inputs from the atmosphere or sanity layers
        // cannot reach the renderer.
        return new Frame(
                clamp(dark, 0f, 0.25f),
                clamp(c.haze * ClearVision.haze(), 0f, 0.20f),
                clamp(c.vignette * ClearVision.vignette() + SanityVisuals.vignette()
                        + atm.vignette + atm.peripheral * 0.5F + atm.heartbeat(now), 0f, 0.8f),
                clamp(grain, 0f, 0.9f),
                clamp(scan, 0f, 0.30f),
                noiseIndex, noiseU, noiseV,
                jitter, scanOffset,
                bandY, clamp(bandAlpha, 0f, 0.4f)
        );
    }

    /** Starts a static pulse burst. */
    public void triggerPulse(double now) {
        pulses.trigger(now);
    }

    /** The sweeping noise bar. */
    public void triggerRoll(double now) {
        band.trigger(now);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
