package com.obnonex.core;

/**
 * The screen-effect knobs and their ceilings, with no OpenGL and no Minecraft classes. Every
 * value written through {@link #set} is clamped to its ceiling; NaN becomes 0.
 */
public final class CameraLook {

    private CameraLook() {
    }

    /**
     * These ceilings are separate from AtmosphereTuning's. For example, chroma may reach 10 px
     * here.
     */
    public static final float MAX_VIGNETTE = 0.45f;
    public static final float MAX_DESAT = 0.60f;
    public static final float MAX_CHROMA_PX = 10.0f;
    public static final float MAX_WARP = 0.025f;

    // Written by the effect logic, read when drawing.
    public static volatile float vignette;
    public static volatile float desaturation;
    public static volatile float chromaPx;
    public static volatile float warp;

    /**
     * Each knob is clamped on its own, and negative values become 0.
     */
    public static void set(double vignette, double desaturation, double chromaPx, double warp) {
        CameraLook.vignette = cap(vignette, MAX_VIGNETTE);
        CameraLook.desaturation = cap(desaturation, MAX_DESAT);
        CameraLook.chromaPx = cap(chromaPx, MAX_CHROMA_PX);
        CameraLook.warp = cap(warp, MAX_WARP);
    }

    /** Every knob back to zero. */
    public static void clear() {
        // This writes zeros directly, bypassing cap.
        vignette = desaturation = chromaPx = warp = 0;
    }

    private static float cap(double v, float hi) {
        // The NaN check comes first because Math.max and Math.min pass NaN through.
        return Double.isNaN(v) ? 0 : (float) Math.max(0, Math.min(hi, v));
    }
}
