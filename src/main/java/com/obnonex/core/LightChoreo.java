/*
 * Pure static helpers that turn distance, time and an intensity in 0..1 into brightness
 * multipliers and integer light levels on a 0..15 scale. proximity eases an effect in between FAR
 * and NEAR. flicker and blackout give multipliers that never drop below FLOOR. waveDelays,
 * waveLength and waveOff stage a lights-out wave that spreads from an origin at WAVE_SPEED.
 * handLevel and adjust turn these into integer levels. No state is kept, so each result depends
 * only on the arguments.
 */
package com.obnonex.core;

public final class LightChoreo {
    public static final float FLOOR = 0.04f;
    public static final double FAR = 24.0;
    public static final double NEAR = 4.0;
    public static final double BLACKOUT_MIN = 0.5;
    public static final double BLACKOUT_MAX = 1.5;
    public static final double WAVE_SPEED = 9.0;
    public static final double WAVE_HOLD = 0.7;
    public static final int LIGHT_STRIDE = 4;
    public static final int ZONE_STRIDE = 5;

    private LightChoreo() {
    }

    public static float proximity(double distance) {
        if (Double.isNaN(distance) || distance >= FAR) return 0f;
        if (distance <= NEAR) return 1f;
        // u is 0 at FAR and 1 at NEAR, and u²(3−2u) eases between them; for example, distance 14
        // gives u 0.5 and a result of 0.5.
        double u = (FAR - distance) / (FAR - NEAR);
        return (float) (u * u * (3.0 - 2.0 * u));
    }

    public static float flicker(double t, float intensity, double phase) {
        float i = clamp01(intensity);
        // Near-zero intensity returns full brightness, with no flicker.
        if (i <= 0.001f) return 1f;
        // Three sines at unrelated rates whose weights sum to 1, so |n| stays within 1; phase
        // shifts each light's pattern.
        double n = 0.50 * Math.sin(t * 21.0 + phase)
                + 0.30 * Math.sin(t * 34.7 + phase * 1.9)
                + 0.20 * Math.sin(t * 7.3 + phase * 0.7);
        double flick = Math.abs(n);
        // Depth runs from 0.12 to 0.67 as intensity rises, so full intensity with |n| at 1 gives m
        // of 0.33.
        double depth = 0.12 + 0.55 * i;
        double m = 1.0 - depth * flick;
        if (i > 0.5f) {
            // Above half intensity, time is cut into 1/8 s slots, and each slot hashes to a fixed
            // value, so a dropout lasts the whole slot and repeats for the same t and phase; the
            // odds reach 0.35 at intensity 1, and m then falls to 0.08..0.28.
            long slot = (long) Math.floor(t * 8.0 + phase);
            double r = hash01(slot);
            if (r < (i - 0.5) * 0.7) {
                m = Math.min(m, 0.08 + 0.20 * hash01(slot * 31L + 7L));
            }
        }
        return clampMul(m);
    }

    /**
     * Maps intensity linearly onto 0.5..1.5 s; NaN counts as 0.
     */
    public static double blackoutSeconds(float intensity) {
        return BLACKOUT_MIN + (BLACKOUT_MAX - BLACKOUT_MIN) * clamp01(intensity);
    }

    /**
     * Scripted stutter with flashes in the first 0.17 s and the last 0.25 s and FLOOR between
     * them; outside [0, duration) the light is untouched. The opening steps are checked first, so
     * they win when the two overlap.
     */
    public static float blackout(double since, double duration) {
        if (since < 0.0 || since >= duration) return 1f;
        if (since < 0.05) return 0.25f;
        if (since < 0.09) return 0.85f;
        if (since < 0.14) return 0.15f;
        if (since < 0.17) return 0.60f;
        double back = duration - since;
        if (back < 0.25) {
            if (back < 0.06) return 0.90f;
            if (back < 0.12) return 0.20f;
            if (back < 0.18) return 0.70f;
            return FLOOR;
        }
        return FLOOR;
    }

    /**
     * Each row of sources is x, y, z. Each delay is the distance beyond the nearest source divided
     * by WAVE_SPEED, so the nearest source goes out at 0; for example, distances 3 and 12 give 0
     * and 1 s. An empty array gives an empty result.
     */
    public static double[] waveDelays(double[][] sources, double ox, double oy, double oz) {
        double[] d = new double[sources.length];
        double min = Double.MAX_VALUE;
        for (int i = 0; i < sources.length; i++) {
            double dx = sources[i][0] - ox;
            double dy = sources[i][1] - oy;
            double dz = sources[i][2] - oz;
            d[i] = Math.sqrt(dx * dx + dy * dy + dz * dz);
            min = Math.min(min, d[i]);
        }
        for (int i = 0; i < d.length; i++) d[i] = (d[i] - min) / WAVE_SPEED;
        return d;
    }

    public static double waveLength(double[] delays) {
        double max = -1.0;
        for (double v : delays) max = Math.max(max, v);
        // The -1 start means empty input gives length 0; otherwise the last light stays off for
        // WAVE_HOLD seconds.
        return max < 0 ? 0 : max + WAVE_HOLD;
    }

    public static boolean waveOff(double[] delays, int i, double since) {
        // Light i is off from its own delay until the whole wave ends, so all lights return
        // together; waveLength is recomputed on each call.
        return since >= delays[i] && since < waveLength(delays);
    }

    public static int handBase(int luminance) {
        if (luminance <= 0) return 0;
        // Subtracts 2 and caps the result at 13: 5 gives 3, 1 gives 0, 20 gives 13.
        return Math.max(0, Math.min(13, luminance - 2));
    }

    public static int handLevel(int luminance, float intensity, double t, double phase) {
        int base = handBase(luminance);
        if (base == 0) return 0;
        float m = flicker(t, intensity, phase);
        // At intensity 0.9 or above, a deep flicker dip switches the light fully off instead of
        // dimming it.
        if (intensity >= 0.9f && m < 0.30f) return 0;
        // Rounds base times the multiplier and never goes above base; for example, base 10 with m
        // 0.47 gives 5.
        return Math.max(0, Math.min(base, Math.round(base * m)));
    }

    /**
     * zones packs x, y, z, reach and dim factor in 5 floats each, and lights packs x, y, z and
     * level in 4 floats each; a trailing partial group is ignored.
     */
    public static int adjust(int block, double x, double y, double z, float[] lights, float[] zones) {
        int b = block;
        if (zones != null && zones.length >= ZONE_STRIDE && b > 0) {
            double maxC = 0.0;
            double dimC = 0.0;
            for (int i = 0; i + ZONE_STRIDE <= zones.length; i += ZONE_STRIDE) {
                double man = Math.abs(x - zones[i]) + Math.abs(y - zones[i + 1]) + Math.abs(z - zones[i + 2]);
                // Zone reach falls by one per whole block of Manhattan distance, so c is the reach
                // left at this point.
                double c = zones[i + 3] - Math.floor(man);
                if (c <= 0) continue;
                maxC = Math.max(maxC, c);
                dimC = Math.max(dimC, c * zones[i + 4]);
            }
            // Only levels no brighter than the strongest coverage are dimmed, to the rounded
            // largest coverage times factor; for example, block 6 with reach 8 at distance 2 (c 6)
            // and factor 0.5 becomes 3.
            if (maxC > 0 && b <= maxC) b = (int) Math.min(b, Math.round(dimC));
        }
        if (lights != null) {
            for (int i = 0; i + LIGHT_STRIDE <= lights.length; i += LIGHT_STRIDE) {
                double dx = x - lights[i];
                double dy = y - lights[i + 1];
                double dz = z - lights[i + 2];
                // Point lights fade with Euclidean distance and can only raise the level, capped
                // at 15. They run after the zones, so a light can lift a dimmed spot.
                double c = lights[i + 3] - Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (c > b) b = (int) Math.min(15, Math.round(c));
            }
        }
        return Math.max(0, Math.min(15, b));
    }

    static double hash01(long v) {
        // Deterministic bit mixer; the top 53 bits of the result are scaled into [0, 1).
        long h = v * -7046029254386353131L;
        h ^= h >>> 31;
        h *= -4658895280553007687L;
        h ^= h >>> 29;
        return (h >>> 11) * 1.1102230246251565e-16;
    }

    private static float clamp01(float v) {
        return Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v));
    }

    private static float clampMul(double m) {
        // Keeps every multiplier between FLOOR and 1.
        return (float) Math.max(FLOOR, Math.min(1.0, m));
    }
}
