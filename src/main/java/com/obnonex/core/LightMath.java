/*
 * Integer sky-light math: a darkening amount from sky angle and weather, a night test on it, and
 * block light combined with darkened sky light.
 */
package com.obnonex.core;

public final class LightMath {
    private LightMath() {
    }

    public static int skyDarkening(float skyAngle, float rain, float thunder) {
        double d = 1.0 - rain * 5.0 / 16.0;
        d *= 1.0 - thunder * 5.0 / 16.0;
        // For example, clear weather at angle 0 gives e 1 and darkening 0, while angle 0.5 gives
        // 11.
        double e = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(skyAngle * Math.PI * 2.0)));
        return (int) ((1.0 - e * d) * 11.0);
    }

    public static boolean isNight(int skyDarkening) {
        return skyDarkening >= 7;
    }

    public static int visible(int blockLight, int skyLight, int skyDarkening) {
        return Math.max(0, Math.max(blockLight, skyLight - skyDarkening));
    }
}
