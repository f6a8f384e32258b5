/*
 * Computes a dark-sight level from view angle, distance and light, eases a running level toward it
 * over time, and maps that level to rim, eye, tint, silhouette and body-light adjustments. Each
 * mapping clamps the level to [0, 1] first.
 */
package com.obnonex.core;

/**
 * Dark-sight: a near, in-view response that eases in and out and drives the rim/eye
 * gain, the cold rim tint, the silhouette colour and the body light floor in the dark.
 */
public final class DarkSight {
    private DarkSight() {}

    public static final double CONE_IN = 10.0;
    public static final double CONE_OUT = 28.0;
    public static final double RISE_S = 0.7;
    public static final double FALL_S = 0.35;

    public static final float RIM_GAIN = 1.5f;
    public static final float EYE_GAIN = 0.7f;
    public static final int BODY_FLOOR = 4;

    /**
     * Product of three factors: full within 10 degrees and zero by 28, full at light 3 or below
     * and zero by 8, and a distance band rising over 3 to 8 and falling over 34 to 48. Example:
     * angle 0, light 0, distance 20 gives 1.
     */
    public static double target(double angleDeg, double dist, int light, boolean seen) {
        return seen && !Double.isNaN(angleDeg) && !Double.isNaN(dist)
            ? clamp01(
                (1.0 - smooth(CONE_IN, CONE_OUT, angleDeg))
                    * (1.0 - smooth(3.0, 8.0, light))
                    * (smooth(3.0, 8.0, dist)
                    * (1.0 - smooth(34.0, 48.0, dist))))
            : 0.0;
    }

    public static double ease(double cur, double target, double dt) {
        cur = Double.isNaN(cur) ? 0.0 : cur;
        dt = Math.max(0.0, Math.min(0.5, dt));
        // Steps by at most dt/RISE_S up or dt/FALL_S down without overshooting, so 0 to 1 takes
        // 0.7 s and 1 to 0 takes 0.35 s.
        return target > cur ? Math.min(target, cur + dt / RISE_S) : Math.max(target, cur - dt / FALL_S);
    }

    public static float rimMul(double e) {
        return 1.0f + RIM_GAIN * (float) clamp01(e);
    }

    public static float eyeMul(double e) {
        return 1.0f + EYE_GAIN * (float) clamp01(e);
    }

    /** Cold rim tint: scaled by rimMul, red pulled down, green slightly down, blue up. */
    public static int coldRim(int argb, double e) {
        e = clamp01(e);
        float m = rimMul(e);
        int r = argb >> 16 & 255, g = argb >> 8 & 255, b = argb & 255;
        // At e = 1, m = 2.5, so red 100 becomes round(100 * 2.5 * 0.82) = 205, capped at 255.
        r = Math.min(255, Math.round(r * m * (float) (1.0 - 0.18 * e)));
        g = Math.min(255, Math.round(g * m * (float) (1.0 - 0.04 * e)));
        b = Math.min(255, Math.round(b * m * (float) (1.0 + 0.22 * e)));
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** Solid near-black silhouette, faint cold lift. */
    public static int silhouette(double e) {
        e = clamp01(e);
        int r = (int) Math.round(30 * e), g = (int) Math.round(34 * e), b = (int) Math.round(44 * e);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public static int bodyLight(int packed, double e) {
        int floor = (int) Math.round(BODY_FLOOR * clamp01(e));
        int block = (packed & 0xFFFF) >> 4, sky = packed >> 20 & 15;
        // Below the floor, block light is raised to it, sky bits kept and all other bits dropped.
        // At e = 1 the floor is 4.
        return block >= floor ? packed : sky << 20 | floor << 4;
    }

    static double smooth(double a, double b, double t) {
        double u = clamp01((t - a) / (b - a));
        return u * u * (3.0 - 2.0 * u);
    }

    static double clamp01(double v) {
        return Double.isNaN(v) ? 0.0 : Math.max(0.0, Math.min(1.0, v));
    }
}
