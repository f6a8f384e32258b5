/*
 * Keeps the live atmosphere state as static fields: difficulty, sanity pressure, tension, a hunted
 * signal and a block-light dip. Each time-based value is stored as a level plus a timestamp, and
 * readers work out decay from a given time in seconds, either passed in or taken from the
 * monotonic clock. Setters that compare or write several fields are synchronized, while readers
 * only read volatile fields. reset clears every value back to its idle state.
 */
package com.obnonex.core;

import java.util.Random;

/**
 * Estado vivo da atmosfera: dificuldade, pressão de sanidade, tensão,
 * sinal de caça e tremulação da luz de bloco.
 *
 * <p>As variantes com tempo INJETADO ({@code now} em segundos) são
 * determinísticas; as demais leem o relógio monotônico.
 */
public final class HorrorState {
    private HorrorState() {}

    /** Afinação viva da atmosfera. */
    public static final AtmosphereTuning ATMOSPHERE =
            new AtmosphereTuning(new java.util.Random());

    /**
     * Seconds from System.nanoTime; only differences between two readings mean anything, so
     * injected times must use the same base.
     */
    private static double clock() {
        return System.nanoTime() / 1E09;
    }

    // ─── Dificuldade ─────────────────────────────────────────────────

    private static volatile PenumbraDifficulty difficulty;

    /** Define a dificuldade vigente. */
    public static void setDifficulty(PenumbraDifficulty d) {
        difficulty = d;
    }

    /** Dificuldade vigente (senão o fallback, senão Normal). */
    public static PenumbraDifficulty difficulty(PenumbraDifficulty fallback) {
        PenumbraDifficulty d = difficulty;
        // Priority is stored value, then the caller's fallback, then NORMAL.
        return d != null ? d : (fallback == null ? PenumbraDifficulty.NORMAL : fallback);
    }

    // ─── Pressão de sanidade ─────────────────────────────────────────

    private static volatile float sanityPressure;

    public static void setSanityPressure(float p) {
        // clamp turns NaN into 0 and keeps the value within [0, 1].
        sanityPressure = clamp(p);
    }

    public static float sanityPressure() {
        return sanityPressure;
    }

    // ─── Tensão ──────────────────────────────────────────────────────

    private static volatile float tensionLevel;
    /**
     * Negative infinity makes the first tension read fall to -infinity, which clamps to 0.
     */
    private static volatile double tensionAt = Double.NEGATIVE_INFINITY;
    /** Segundos de tensão plena antes de começar a cair. */
    static final double TENSION_HOLD = 1.5;
    static final double TENSION_FADE_PER_SEC = 0.10;

    public static void setTension(float tension) {
        setTension(tension, clock());
    }

    public static synchronized void setTension(float tension, double nowSec) {
        float t = clamp(tension);
        // A weaker tension is ignored until the current one has faded below it. Example: 0.8 set
        // at t=0; at t=3.5 it reads 0.8-2.0*0.1=0.6, so 0.5 is dropped but 0.7 replaces it.
        if (t >= tension(nowSec)) {
            tensionLevel = t;
            tensionAt = nowSec;
        }
    }

    public static float tension() {
        return tension(clock());
    }

    public static float tension(double nowSec) {
        double since = (nowSec - tensionAt) - TENSION_HOLD;
        // Inside the hold window the full level comes back with no fade.
        if (since <= 0) return tensionLevel;
        return clamp((float) (tensionLevel - since * TENSION_FADE_PER_SEC));
    }

    // ─── Sinal de caça ───────────────────────────────────────────────

    private static volatile float huntedLevel;
    private static volatile double huntedUntil = Double.NEGATIVE_INFINITY;
    static final double HUNTED_FADE_SEC = 2.0;

    public static void setHunted(float intensity, int durationTicks) {
        setHunted(intensity, durationTicks, clock());
    }

    public static synchronized void setHunted(
            float intensity, int durationTicks, double nowSec) {
        float i = clamp(intensity);
        if (i <= 0f || durationTicks <= 0) return;
        // Ticks become seconds at 0.05 s each, capped at 2400 ticks (120 s).
        double until = nowSec + Math.min(durationTicks, 2400) * 0.05;
        // Accepted when stronger or longer; the level never drops below one still in force and the
        // end time never moves earlier.
        if (i >= hunted(nowSec) || until > huntedUntil) {
            huntedLevel = Math.max(i, nowSec < huntedUntil ? huntedLevel : 0f);
            huntedUntil = Math.max(until, huntedUntil);
        }
    }

    public static float hunted() {
        return hunted(clock());
    }

    public static float hunted(double nowSec) {
        double after = nowSec - huntedUntil;
        if (after <= 0) return huntedLevel;
        if (after >= HUNTED_FADE_SEC) return 0f;
        // Linear fade over HUNTED_FADE_SEC after the end time: level 0.8, one second later gives
        // 0.4.
        return clamp((float) (huntedLevel * (1.0 - after / HUNTED_FADE_SEC)));
    }

    // ─── Tremulação de luz de bloco ──────────────────────────────────

    static final float MAX_DIP = 0.7f;
    private static volatile double dipStart = Double.NEGATIVE_INFINITY;
    private static volatile double dipEnd = Double.NEGATIVE_INFINITY;
    private static volatile float dipDepth;
    private static volatile double dipPhase;

    public static void dimBlockLight(float depth, double seconds) {
        dimBlockLight(depth, seconds, clock());
    }

    public static synchronized void dimBlockLight(
            float depth, double seconds, double nowSec) {
        // Depth capped at MAX_DIP and length at 4 s; a new call replaces any dip in progress.
        float d = Math.min(MAX_DIP, clamp(depth));
        if (d <= 0f || seconds <= 0) return;
        dipStart = nowSec;
        dipEnd = nowSec + Math.min(seconds, 4.0);
        dipDepth = d;
        // Phase comes from the start time, so separate dips flicker differently.
        dipPhase = (nowSec * 7.31) % 6.283;
    }

    public static float blockLightDip() {
        return blockLightDip(clock());
    }

    public static float blockLightDip(double nowSec) {
        double s = dipStart, e = dipEnd;
        // Outside the window the multiplier is 1, meaning no dimming.
        if (nowSec < s || nowSec >= e) return 1f;
        double u = (nowSec - s) / (e - s);
        // Envelope sqrt(sin(pi*u)) is 0 at both ends and 1 at the midpoint.
        double env = Math.sqrt(Math.sin(Math.PI * u));
        double t = nowSec - s;
        double ph = dipPhase;
        double n = 0.5 * Math.sin(t * 23.0 + ph)
                + 0.3 * Math.sin(t * 37.0 + ph * 1.7)
                + 0.2 * Math.sin(t * 9.0 + ph * 0.6);
        // |n| is at most 1, so flick stays in [0.55, 1.0]; the result never falls below 1-0.7=0.3.
        double flick = 0.55 + 0.45 * Math.abs(n);
        return clamp((float) (1f - dipDepth * env * flick));
    }

    // ─── Reset ───────────────────────────────────────────────────────

    public static synchronized void reset() {
        dipEnd = Double.NEGATIVE_INFINITY;
        dipStart = Double.NEGATIVE_INFINITY;
        difficulty = null;
        sanityPressure = 0f;
        huntedLevel = 0f;
        tensionLevel = 0f;
        huntedUntil = Double.NEGATIVE_INFINITY;
        tensionAt = Double.NEGATIVE_INFINITY;
    }

    private static float clamp(float v) {
        return Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v));
    }
}
