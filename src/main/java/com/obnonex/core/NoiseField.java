/*
 * Builds square greyscale byte textures with side size. frame gives seeded static with occasional
 * bright horizontal streaks, vignette gives a radial edge mask, and scanlineProfile gives a fixed
 * three-step row pattern. Stored bytes stand for 0..255, and unsigned reads them back as ints.
 */
package com.obnonex.core;

import java.util.Random;

public final class NoiseField {
    public static final int DEFAULT_SIZE = 256;

    public static final double CENTER = 0.4;

    public static final double STREAK_CHANCE = 0.025;

    private NoiseField() {
    }

    public static byte[] frame(int size, long seed) {
        Random rnd = new Random(seed);
        byte[] out = new byte[size * size];
        for (int y = 0; y < size; y++) {
            double rowBias = 0;
            int streakStart = 0, streakEnd = 0;
            // Each row has a 2.5% chance of a streak that adds 0.10..0.22 over a run of size/4 to
            // just under 3·size/4 pixels.
            if (rnd.nextDouble() < STREAK_CHANCE) {
                rowBias = 0.10 + rnd.nextDouble() * 0.12;
                streakStart = rnd.nextInt(size);
                streakEnd = streakStart + size / 4 + rnd.nextInt(size / 2);
            }
            for (int x = 0; x < size; x++) {
                // The mean of three uniforms clusters near 0.5; scaled by 1.6 around CENTER, it
                // spans −0.4 to 1.2 before clamping.
                double m = (rnd.nextDouble() + rnd.nextDouble() + rnd.nextDouble()) / 3.0;
                double v = CENTER + (m - 0.5) * 1.6;
                // Pixels left of the start are shifted by size, so a streak that runs past the
                // right edge continues from x 0.
                int wrapped = x < streakStart ? x + size : x;
                if (rowBias > 0 && wrapped >= streakStart && wrapped < streakEnd) v += rowBias;
                int b = (int) Math.round(Math.max(0, Math.min(1, v)) * 255.0);
                out[y * size + x] = (byte) b;
            }
        }
        return out;
    }

    public static byte[] vignette(int size) {
        byte[] out = new byte[size * size];
        double c = (size - 1) / 2.0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double dx = (x - c) / c;
                double dy = (y - c) / c;
                // Normalised so the centre is 0 and the corners are 1; the mask stays 0 inside
                // 0.35 and eases up to 255 at the corners.
                double d = Math.sqrt(dx * dx + dy * dy) / Math.sqrt(2.0);
                double t = smoothstep(0.35, 1.0, d);
                out[y * size + x] = (byte) (int) Math.round(t * 255.0);
            }
        }
        return out;
    }

    public static byte[] scanlineProfile() {
        return new byte[]{(byte) 255, 70, 0};
    }

    static double smoothstep(double e0, double e1, double x) {
        double t = Math.max(0.0, Math.min(1.0, (x - e0) / (e1 - e0)));
        return t * t * (3.0 - 2.0 * t);
    }

    public static int unsigned(byte b) {
        return b & 0xFF;
    }
}
