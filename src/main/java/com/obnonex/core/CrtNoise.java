package com.obnonex.core;

import java.util.Random;

/**
 * Textura de ruído do CRT: 256x256, pixels em ABGR, gerada a partir de
 * uma semente. R = grão (média de dois sorteios), G, B e A = ruído
 * uniforme.
 */
public final class CrtNoise {

    public static final int SIZE = 256;

    private CrtNoise() {}

    public static int[] abgr(long seed) {
        Random r = new Random(seed);
        int[] px = new int[SIZE * SIZE];
        for (int i = 0; i < px.length; i++) {
            // The average of two uniform draws gives a triangular distribution peaking near 127,
            // softer than the other channels. The same seed always yields the same texture.
            int grain = (r.nextInt(256) + r.nextInt(256)) >> 1;
            int g = r.nextInt(256);
            int b = r.nextInt(256);
            int a = r.nextInt(256);
            // Red sits in the low byte, so this packing is ABGR.
            px[i] = (a << 24) | (b << 16) | (g << 8) | grain;
        }
        return px;
    }
}
