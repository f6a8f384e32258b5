/*
 * Decides how the menu looks. Mode is parsed from config text, and effective turns FULL into
 * REDUCED when distortion is essentially off. crtConfig fills a separate PenumbraConfig for the
 * menu CRT pass from the user's settings, scaled by mode and by whether this is the title screen.
 */
package com.obnonex.core;

import java.util.Locale;

public final class MenuLook {
    private MenuLook() {
    }

    public enum Mode {
        FULL,
        REDUCED,
        OFF;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Mode parse(String s) {
            // Null or unknown text falls back to FULL; several aliases are accepted, ignoring case
            // and surrounding spaces.
            if (s == null) return FULL;
            return switch (s.trim().toLowerCase(Locale.ROOT)) {
                case "reduced", "reduzido", "low" -> REDUCED;
                case "off", "desligado", "none" -> OFF;
                default -> FULL;
            };
        }
    }

    public static Mode effective(PenumbraConfig c, double distortionScale) {
        Mode m = Mode.parse(c.menuEffects);
        // A distortion scale at or below 0.01 turns FULL into REDUCED; REDUCED and OFF pass
        // through unchanged.
        if (m == Mode.FULL && distortionScale <= 0.01) return Mode.REDUCED;
        return m;
    }

    public static boolean flashes(PenumbraConfig c, boolean hideLightningFlashes) {
        return c.menuFlashes && !hideLightningFlashes;
    }

    public static boolean crtConfig(PenumbraConfig user, Mode mode, boolean title, PenumbraConfig out) {
        // Writes into out and returns true only if mode is not OFF and the user has both visuals
        // and the CRT shader on; when it returns false, out is left as it was.
        if (mode == Mode.OFF || !user.visualsEnabled || !user.crtShader) return false;

        boolean full = mode == Mode.FULL;

        out.visualsEnabled = true;
        out.crtShader = true;

        out.crtPreset = full ? CrtPreset.VHS_FORTE.id() : CrtPreset.MEDIO.id();
        // The title screen is stronger: 1.35 against 1.0 in FULL, and 0.8 against 0.65 otherwise.
        out.crtStrength = full ? (title ? 1.35f : 1.0f) : (title ? 0.8f : 0.65f);

        // Darkening and pulses are forced off. The other user toggles are copied, except jitter,
        // flicker and the rolling band, which also require FULL.
        out.darken = 0f;
        out.haze = full ? 0.10f : 0.06f;
        out.vignette = full ? 0.50f : 0.35f;

        out.grainSize = user.grainSize;
        out.staticEnabled = user.staticEnabled;
        out.pulses = false;
        out.pulseStrength = 0f;

        out.rollingBand = full && user.rollingBand;
        out.rollStrength = title ? 0.24f : 0.16f;

        out.crtCurvature = user.crtCurvature;
        out.crtScanlines = user.crtScanlines;
        out.crtMask = user.crtMask;
        out.crtHalation = user.crtHalation;
        out.crtChroma = user.crtChroma;
        out.crtGhosting = user.crtGhosting;
        out.crtConvergence = user.crtConvergence;
        out.crtNoise = user.crtNoise;

        out.crtJitter = full && user.crtJitter;
        out.crtHeadSwitch = user.crtHeadSwitch;
        out.crtHumBar = user.crtHumBar;
        out.crtFlicker = full && user.crtFlicker;

        out.crtDropouts = user.crtDropouts;
        out.crtSignalLoss = user.crtSignalLoss;
        return true;
    }

    public static float panoramaDarken(Mode mode) {
        // With effects OFF, the panorama is darkened less and gets no haze.
        return mode == Mode.OFF ? 0.25f : 0.50f;
    }

    public static float panoramaHaze(Mode mode) {
        return mode == Mode.OFF ? 0.0f : 0.22f;
    }

    public static final int SPLASH_COUNT = 22;
    public static final int GLITCH_COUNT = 8;
}
