package com.obnonex.core;

/**
 * Darkening curve applied as a multiplier on a vanilla lightmap texel.
 * Every output is a multiplier in [MIN_MULT, 1.0]: the curve can only darken.
 */
public final class DarknessTuning {
    private DarknessTuning() {}

    /** Darkening parameters for one difficulty and strength. */
    public record Params(float gammaCap, float blockFalloff, float nightSky, float caveFloor, float pockets) {
        /** Neutral parameters: no darkening, as at strength 0. */
        public static final Params VANILLA = new Params(1.0f, 1.0f, 1.0f, 1.0f, 0.0f);
    }

    // Base profiles at strength 1. Interpolated against VANILLA by the slider.
    private static final Params LEVE = new Params(0.60f, 1.15f, 0.85f, 0.80f, 0.10f);
    private static final Params NORMAL = new Params(0.40f, 1.25f, 0.78f, 0.60f, 0.25f);
    private static final Params PESADELO = new Params(0.36f, 1.45f, 0.72f, 0.40f, 0.52f);

    public static final float MIN_MULT = 0.1f;
    public static final float MAX_STRENGTH = 1.5f;

    public static Params base(PenumbraDifficulty difficulty) {
        // A null difficulty uses the NORMAL profile.
        return switch (difficulty == null ? PenumbraDifficulty.NORMAL : difficulty) {
            case LEVE -> LEVE;
            case NORMAL -> NORMAL;
            case PESADELO -> PESADELO;
        };
    }

    /** 0 -> vanilla, 1 -> difficulty profile, 1.5 -> overdrive. */
    public static Params of(PenumbraDifficulty difficulty, float strength) {
        // NaN strength means vanilla. Above 1 the lerp extrapolates past the profile, so each
        // field is clamped; for example, PESADELO caveFloor at 1.5 gives 0.1, held at 0.15.
        float s = Float.isNaN(strength) ? 0.0f : Math.max(0.0f, Math.min(MAX_STRENGTH, strength));
        Params base = base(difficulty);
        Params v = Params.VANILLA;
        return new Params(
            clamp(lerp(v.gammaCap, base.gammaCap, s), 0.0f, 1.0f),
            clamp(lerp(v.blockFalloff, base.blockFalloff, s), 1.0f, 2.4f),
            clamp(lerp(v.nightSky, base.nightSky, s), 0.20f, 1.0f),
            clamp(lerp(v.caveFloor, base.caveFloor, s), 0.15f, 1.0f),
            clamp(lerp(v.pockets, base.pockets, s), 0.0f, 0.8f));
    }

    /** Caps the gamma setting at the profile's ceiling; NaN falls back to the cap. */
    public static double cappedGamma(double currentGamma, Params params) {
        if (Double.isNaN(currentGamma)) {
            return params.gammaCap;
        }
        return Math.min(currentGamma, params.gammaCap);
    }

    /** Brightness curve in closed form: f/(4-3f) with f = level/15, curve(0)=0, curve(15)=1. */
    public static float curve(int level) {
        // Out-of-range levels are clamped. Level 5 gives f = 1/3 and a curve of 0.111, and the
        // midpoint level 7.5 gives only 0.2.
        int l = Math.max(0, Math.min(15, level));
        float f = l / 15.0f;
        return f / (4.0f - 3.0f * f);
    }

    /**
     * Darkening multiplier for one lightmap texel from its block and sky level
     * and the current sky brightness.
     */
    public static float multiplier(Params params, int block, int sky, float skyBrightness) {
        // NaN sky brightness counts as full day.
        float sb = Float.isNaN(skyBrightness) ? 1.0f : clamp(skyBrightness, 0.0f, 1.0f);
        // Night-ness: 0 at full sky brightness, 1 at 0.2 and below.
        float night = clamp((1.0f - sb) / 0.80f, 0.0f, 1.0f);
        // Sky light keeps 5% even at zero sky brightness.
        float skyGain = sb * 0.95f + 0.05f;

        float b = curve(block);
        float s = curve(sky) * skyGain;              // effective sky from the raw texel
        float vanillaMax = Math.max(b, s);
        // With blockFalloff at least 1 and nightSky at most 1, as of() ensures, the tuned max
        // never exceeds vanilla, so the ratio stays at or below 1.
        float tunedMax = Math.max((float) Math.pow(b, params.blockFalloff),
            s * lerp(1.0f, params.nightSky, night));

        // Ratio of tuned to vanilla brightness.
        float mult = vanillaMax > 1.0e-4f ? tunedMax / vanillaMax : 1.0f;

        // Extra darkening where vanilla brightness is weak.
        float weak = 1.0f - smooth(0.0f, 0.22f, vanillaMax);
        // Full caveFloor applies at zero vanilla brightness and fades out by 0.22.
        mult *= lerp(1.0f, params.caveFloor, weak);

        // Darker pockets without sky light and with little block light.
        if (sky == 0 && block <= 4) {
            // Block 0 takes the whole pocket strength and block 4 a fifth of it; NORMAL at block 0
            // gives ×0.75.
            mult *= 1.0f - params.pockets * (1.0f - block / 5.0f);
        }
        return clamp(mult, MIN_MULT, 1.0f);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static float smooth(float edge0, float edge1, float x) {
        float t = clamp((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    private static float clamp(float value, float lower, float upper) {
        // NaN maps to the lower bound.
        return Float.isNaN(value) ? lower : Math.max(lower, Math.min(upper, value));
    }
}
