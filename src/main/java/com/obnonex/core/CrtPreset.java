/*
 * Three fixed CRT parameter sets, from lightest to strongest, plus a lenient parser that maps user
 * text onto one of them. CrtModel reads the fields and scales most of them by its global intensity
 * before writing shader values.
 */
package com.obnonex.core;

import java.util.Locale;

/**
 * Os três níveis do CRT portável. {@code medio} é o padrão para valores
 * nulos ou desconhecidos, {@code sutil} o mais leve e {@code vhs_forte}
 * o mais forte.
 */
public enum CrtPreset {
    /**
     * Arguments follow the constructor order; the zeros leave ghost, head switch, hum and dropouts
     * off entirely at this level.
     */
    SUTIL(0.020F, 0.16F, 360, 0.060F, 0.05F, 2.0F, 1.0F, 0.93F,
        0.000F, 0.020F, 0.012F, 0.15F, 0.000F, 0.0F, 0.004F, 0.00F, 0, 0.10F, 0.0F, 0.6F),
    MEDIO(0.032F, 0.28F, 300, 0.120F, 0.09F, 4.0F, 2.0F, 0.85F,
        0.035F, 0.035F, 0.025F, 0.35F, 0.010F, 6.0F, 0.008F, 0.022F, 0.00005F, 0.18F, 0.6F, 1.1F),
    VHS_FORTE(0.050F, 0.40F, 240, 0.200F, 0.14F, 7.0F, 4.0F, 0.72F,
        0.080F, 0.060F, 0.050F, 0.90F, 0.022F, 14.0F, 0.014F, 0.045F, 0.0003F, 0.28F, 1.4F, 2.0F);

    public final float curvature;
    public final float scanDepth;
    /**
     * Scanline count; CrtModel divides the source height by it, with a minimum period of 2 pixels.
     */
    public final int lines;
    public final float mask;
    public final float halation;
    public final float chromaBlurPx;
    public final float chromaShiftPx;
    public final float saturation;
    public final float ghost;
    public final float lumaNoise;
    public final float chromaNoise;
    public final float jitterPx;
    public final float headSwitchHeight;
    public final float headSwitchPx;
    public final float flicker;
    public final float hum;
    public final float dropouts;
    public final float sharpen;
    public final float lumaBlurPx;
    public final float convergencePx;

    CrtPreset(float curvature, float scanDepth, int lines, float mask, float halation,
              float chromaBlurPx, float chromaShiftPx, float saturation, float ghost,
              float lumaNoise, float chromaNoise, float jitterPx,
              float headSwitchHeight, float headSwitchPx, float flicker, float hum, float dropouts, float sharpen, float lumaBlurPx, float convergencePx) {
        this.curvature = curvature;
        this.scanDepth = scanDepth;
        this.lines = lines;
        this.mask = mask;
        this.halation = halation;
        this.chromaBlurPx = chromaBlurPx;
        this.chromaShiftPx = chromaShiftPx;
        this.saturation = saturation;
        this.ghost = ghost;
        this.lumaNoise = lumaNoise;
        this.chromaNoise = chromaNoise;
        this.jitterPx = jitterPx;
        this.headSwitchHeight = headSwitchHeight;
        this.headSwitchPx = headSwitchPx;
        this.flicker = flicker;
        this.hum = hum;
        this.dropouts = dropouts;
        this.sharpen = sharpen;
        this.lumaBlurPx = lumaBlurPx;
        this.convergencePx = convergencePx;
    }

    /**
     * Lower-case enum name ("sutil", "medio", "vhs_forte"); parse maps each of these back to the
     * same constant.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static CrtPreset parse(String s) {
        if (s == null) return MEDIO;
        // Normalises case, accent, spaces and hyphens first, so "VHS Forte" and "vhs-forte" both
        // become "vhs_forte".
        String k = s.trim().toLowerCase(Locale.ROOT).replace('é', 'e').replace(' ', '_').replace('-', '_');
        return switch (k) {
            case "sutil", "subtle", "low" -> SUTIL;
            case "vhs_forte", "forte", "vhs", "strong", "high" -> VHS_FORTE;
            // Anything unrecognised, including "medio" itself and an empty string, falls back to
            // MEDIO.
            default -> MEDIO;
        };
    }
}
