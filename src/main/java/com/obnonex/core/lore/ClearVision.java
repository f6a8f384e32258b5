package com.obnonex.core.lore;

/**
 * A client-side toggle that softens the visual effects. While on, each effect reads a
 * multiplier below 1; while off, every multiplier is exactly 1.
 */
public final class ClearVision {

    private ClearVision() {}

    /** Effect multipliers while on. */
    public static final float CRT = 0.6F, DARKEN = 0.4F, HAZE = 0.3F, VIGNETTE = 0.7F;

    /** Sanity effect multiplier while on. */
    public static final float SANITY_BOOST = 0.5F;

    /** How far saturation is pulled back toward full while on. */
    public static final float SATURATION_BACK = 0.6F;

    /**
     * volatile, so a toggle set on one thread is seen by the next read on another. Each getter
     * reads it separately.
     */
    private static volatile boolean on;

    public static void set(boolean value) { on = value; }

    public static boolean on() { return on; }

    public static float crt() { return on ? CRT : 1F; }

    public static float darken() { return on ? DARKEN : 1F; }

    public static float haze() { return on ? HAZE : 1F; }

    public static float vignette() { return on ? VIGNETTE : 1F; }

    /** The sanity effect scale. */
    public static float sanityBoost() { return on ? SANITY_BOOST : 1F; }

    /** Lifts a saturation toward full: {@code base + (1 - base) × SATURATION_BACK}. */
    public static float saturation(float base) {
        // A base of 0.5 becomes 0.8, and 1 stays 1.
        return on ? base + (1F - base) * SATURATION_BACK : base;
    }
}
