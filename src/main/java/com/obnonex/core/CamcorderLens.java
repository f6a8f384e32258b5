package com.obnonex.core;

/**
 * The homemade-video look: lens distortion, colour fringing, vignette, exposure, motion blur,
 * sharpening and a slow breathing of the grade. Values are computed here and published in the
 * {@link #CAM}, {@link #LENS}, {@link #METER} and {@link #GRADE} arrays for the renderer.
 */
public final class CamcorderLens {

    private CamcorderLens() {
    }

    // ------------------------------------------------------------------- strengths at full amount
    public static final double BARREL = 0.060;
    public static final double FRINGE = 0.0045;
    public static final double VIGNETTE = 0.32;
    public static final double SHARPEN = 0.35;
    public static final double EXPOSURE = 1.0;

    /** Shutter time in seconds used to turn rotation speed into smear. */
    public static final double SHUTTER = 0.008;

    /** The largest smear drawn, in pixels at 1080p; scaled with the screen height. */
    public static final double MAX_BLUR_1080 = 22.0;

    /** Time constant, seconds, of the exposure meter's rise rate. */
    public static final double IRIS_UP = 1.6;

    /** Time constant, seconds, of the exposure meter's fall rate. */
    public static final double IRIS_DOWN = 1.1;

    /** Most blur taps ever drawn. */
    public static final int MAX_TAPS = 8;

    // ------------------------------------------------------------------- CPU-side computation

    /**
     * The motion blur for a rotation speed.
     *
     * @return {dx, dy} smear vector as fractions of the screen width and height
     */
    public static double[] blur(double yawRate, double pitchRate, double fov, int w, int h) {
        // The FOV is clamped to 10..150, and a non-finite value falls back to 70.
        double f = Math.max(10, Math.min(150, Double.isFinite(fov) ? fov : 70));
        // This is the focal length in pixels from the vertical FOV. For example, h = 1080 at 70
        // gives about 771 px.
        double focal = (h * 0.5) / Math.tan(Math.toRadians(f * 0.5));
        // Smear = angular rate * shutter * focal. For example, 180 per second at 771 px gives
        // about 19.4 px.
        double sx = Math.toRadians(Double.isFinite(yawRate) ? yawRate : 0) * SHUTTER * focal;
        double sy = Math.toRadians(Double.isFinite(pitchRate) ? pitchRate : 0) * SHUTTER * focal;
        double len = Math.hypot(sx, sy);
        // The cap is 22 px at 1080 and 11 px at 540.
        double cap = MAX_BLUR_1080 * h / 1080.0;
        if (len > cap) {
            sx *= cap / len;
            sy *= cap / len;
        }
        // This tests the length before capping; any capped smear is at least the cap.
        if (len < 0.75) {
            // Under a pixel of smear is not worth drawing.
            sx = 0;
            sy = 0;
        }
        return new double[] {sx / w, sy / h};
    }

    /** Taps the smear needs: one per 3 pixels, between 2 and {@link #MAX_TAPS}. */
    public static int taps(double px) {
        // For example, 10 px gives ceil(3.33) + 1 = 5 taps.
        return (int) Math.max(2, Math.min(MAX_TAPS, Math.ceil(px / 3.0) + 1));
    }

    /** The mip level the exposure meter samples from: three levels above the largest one that
     * fits the given size, and never below 0. */
    public static float meterLod(int sw, int sh) {
        int m = Math.max(sw, sh);
        int lv = 0;
        while ((1 << (lv + 1)) <= m) lv++; // floor(log2(m))
        // For example, 960 gives level 9, so the meter samples level 6.
        return Math.max(0, lv - 3);
    }

    /**
     * The exposure multiplier from current and average log luminance: soft-limited, with a
     * smaller reach downwards than upwards, scaled by {@code k}.
     */
    public static double exposure(double logNow, double logAvg, double k) {
        double ev = 0.55 * (logNow - logAvg);
        // The EV swing is limited to -0.38..+0.56. At k = 1 the multiplier stays between about
        // 0.68 and 1.75.
        ev = ev > 0 ? 0.56 * Math.tanh(ev / 0.56) : 0.38 * Math.tanh(ev / 0.38);
        return Math.exp(ev * k);
    }

    // ------------------------------------------------------------------- the state block

    /** {barrel, fringe, vignette, exposure}. */
    public static final float[] CAM = new float[4];
    /** {blurX, blurY, taps, sharpen}. */
    public static final float[] LENS = new float[] {0, 0, 2, 0};

    /** {riseRate, fallRate, mipLod, firstFrameFlag}. */
    public static final float[] METER = new float[4];

    /** {tape, breathe, unused, unused}: the tape amount and a slow noise-driven grade breathing. */
    public static final float[] GRADE = new float[] {0, 1, 0, 0};

    public static final double BREATHE = 0.045;
    public static final double BREATHE_RATE = 0.45;

    private static boolean wasOn;
    private static double breatheT;

    /**
     * Re-assert the whole look for this frame. An amount under 0.001 clears it.
     */
    public static void set(
        double amount,
        double yawRate,
        double pitchRate,
        double fov,
        int w,
        int h,
        double dt
    ) {
        // Only barrel, fringe and vignette use amounts above 1. Every other term is capped at 1.
        double k = Double.isFinite(amount) ? Math.max(0, Math.min(1.2, amount)) : 0;
        if (k < 0.001) {
            clear();
            return;
        }
        w = Math.max(1, w);
        h = Math.max(1, h);

        CAM[0] = (float) (BARREL * k);
        CAM[1] = (float) (FRINGE * k);
        CAM[2] = (float) (VIGNETTE * k);
        CAM[3] = (float) (EXPOSURE * Math.min(1, k));

        double[] b = blur(yawRate, pitchRate, fov, w, h);
        LENS[0] = (float) (b[0] * Math.min(1, k));
        LENS[1] = (float) (b[1] * Math.min(1, k));
        // This is computed from the already-scaled smear, so the tap count follows the amount.
        double px = Math.hypot(LENS[0] * w, LENS[1] * h);
        LENS[2] = taps(px);
        LENS[3] = (float) (SHARPEN * Math.min(1, k));

        double d = Math.max(0, Math.min(0.25, dt));
        // These are per-frame blend coefficients. At dt = 1/60, the rise coefficient is about
        // 0.0104.
        METER[0] = (float) (1 - Math.exp(-d / IRIS_UP));
        METER[1] = (float) (1 - Math.exp(-d / IRIS_DOWN));
        // The meter samples a half-resolution target, so its size is rounded up by halving.
        METER[2] = meterLod((w + 1) / 2, (h + 1) / 2);
        // Flag the first frame after the look was off, so the meter can start from the scene.
        METER[3] = wasOn ? 0 : 1;
        wasOn = true;

        // The breathing clock only advances while the look is on.
        breatheT += d * BREATHE_RATE;
        GRADE[0] = (float) Math.min(1, k);
        GRADE[1] = (float) (1 + BREATHE * Math.min(1, k) * HandheldCamera.fbm(breatheT, 97));
    }

    public static double tape() {
        return GRADE[0];
    }

    public static void clear() {
        CAM[3] = CAM[2] = CAM[1] = CAM[0] = 0;
        LENS[3] = LENS[1] = LENS[0] = 0;
        // Two taps is the floor taps() ever returns, matching the initial LENS.
        LENS[2] = 2;
        METER[3] = METER[1] = METER[0] = 0;
        GRADE[0] = 0;
        GRADE[1] = 1;
        wasOn = false;
    }

    public static boolean on() {
        // CAM[3] is positive whenever the amount passed the 0.001 cut, so it serves as the on
        // flag.
        return CAM[3] > 0;
    }
}
