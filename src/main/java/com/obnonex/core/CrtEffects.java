/*
 * Keeps up to eight short signal-loss envelopes in fixed static slots: pulse writes one into the
 * slot that is currently weakest, sample returns the strongest envelope at a given time, and clear
 * silences every slot. Each method is synchronized on the class, so pulses and samples from
 * different threads see whole slot writes.
 */
package com.obnonex.core;

/**
 * Short receiver-driven VHS events layered over the continuous CRT preset.
 * The shader receives their strongest envelope through the signal loss
 * value.
 */
public final class CrtEffects {

    private static final int SLOTS = 8;
    static final double TICK = 0.05;
    static final double ATTACK = 0.06;

    private static final double[] start = new double[SLOTS];
    private static final double[] length = new double[SLOTS];
    private static final float[] strength = new float[SLOTS];

    private CrtEffects() {}

    public static void pulse(float strength, int durationTicks) {
        pulse(strength, durationTicks, System.nanoTime() / 1e9);
    }

    public static synchronized void pulse(float s, int durationTicks, double now) {
        // The negated test also rejects NaN strengths, which a plain s <= 0 would let through.
        if (!(s > 0) || durationTicks <= 0) return;
        s = Math.min(1.0F, s);
        // Durations are capped at 1200 ticks, so an event never runs longer than 60 seconds.
        double len = Math.min(durationTicks, 1200) * TICK;
        int slot = 0;
        double weakest = Double.MAX_VALUE;
        for (int i = 0; i < SLOTS; i++) {
            double w = envelope(i, now);
            // Expired or cleared slots score 0, so they are reused first; the strict comparison
            // picks the lowest index among ties.
            if (w < weakest) {
                weakest = w;
                slot = i;
            }
        }
        start[slot] = now;
        length[slot] = len;
        strength[slot] = s;
    }

    public static synchronized float sample(double now) {
        double m = 0;
        for (int i = 0; i < SLOTS; i++) m = Math.max(m, envelope(i, now));
        return (float) m;
    }

    public static synchronized void clear() {
        for (int i = 0; i < SLOTS; i++) strength[i] = 0.0F;
    }

    private static double envelope(int i, double now) {
        float s = strength[i];
        if (s <= 0.0F) return 0;
        double t = now - start[i];
        double len = length[i];
        if (t < 0 || t >= len) return 0;

        // Example for a 20-tick pulse (len 1.0 s): attack 0.06 s, release 0.35 s, so at t=0.03 the
        // envelope is 0.5 and at t=0.8 it is 0.2/0.35, about 0.57, times the strength.
        double atk = Math.min(ATTACK, len * 0.3);
        double rel = len * 0.35;
        double e = t < atk ? t / atk : t > len - rel ? (len - t) / rel : 1.0;
        return s * Math.max(0.0, Math.min(1.0, e));
    }
}
