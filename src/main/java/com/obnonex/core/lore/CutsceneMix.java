package com.obnonex.core.lore;

/**
 * The sound mix during a cutscene: voices and the player's own sounds stay untouched, scene
 * effects play quieter and duck under spoken lines, and our other sounds and the world are
 * turned down by the mix amount.
 */
public final class CutsceneMix {

    private CutsceneMix() {}

    /** How a sound is treated in the mix. */
    public enum Kind { VOICE, SCENE_FX, PENUMBRA, WORLD, PLAYER }

    /**
     * The kind of a sound: in our namespace, voice lines are VOICE, cutscene sounds SCENE_FX and
     * the rest PENUMBRA; outside it, the players and master categories are PLAYER, the rest WORLD.
     */
    public static Kind classify(String namespace, String id, String category) {
        if (!"penumbra".equals(namespace)) {
            return "players".equals(category) || "master".equals(category) ? Kind.PLAYER : Kind.WORLD;
        }
        // These speaker prefixes must be tested before the plain c2_ below, or these voice lines
        // would be classed as SCENE_FX.
        if (id.startsWith("voice_") || id.startsWith("c2_kev_") || id.startsWith("c2_dean_")
                || id.startsWith("c2_both_")) return Kind.VOICE;
        if (id.startsWith("cut_") || id.startsWith("cut2_") || id.startsWith("c2_")) return Kind.SCENE_FX;
        return Kind.PENUMBRA;
    }

    /** Scene effects level, in dB. */
    public static final double FX_DB = -10.0;

    /** Extra attenuation of scene effects under a spoken line, in dB. */
    public static final double DUCK_DB = -10.0;

    /** The lowest gain the world is turned down to. */
    public static final double WORLD = 0.2;

    /** Duck ramp lengths in ticks, before a line and after it. */
    public static final int DUCK_ATTACK = 6, DUCK_RELEASE = 12;

    /** Fade lengths in ticks. */
    public static final int FADE_IN = 20, FADE_OUT = 40;

    /** The duck (0..1) at a tick: the highest over all cues with a line, full during the line and
     *  ramping linearly before and after it. */
    public static double duck(double tick) { return duck(ReunionCutscene.SCRIPT, tick); }

    public static double duck(CutsceneScript script, double tick) {
        double v = 0;
        for (ReunionCutscene.Cue cue : script.cues()) {
            if (cue.line() == null) continue;
            // The release starts 8 ticks before the line ends. A cue at 100 with 40 line ticks
            // ducks fully from 100 to 132, ramps in from 94 and ramps out until 144.
            double on = cue.tick(), off = cue.tick() + cue.lineTicks() - 8;
            double d = tick >= on && tick <= off ? 1
                    : tick < on ? 1 - (on - tick) / DUCK_ATTACK : 1 - (tick - off) / DUCK_RELEASE;
            // Overlapping lines take the larger duck, never the sum.
            v = Math.max(v, Math.max(0, Math.min(1, d)));
        }
        return v;
    }

    /** The scene effects gain at a tick. */
    public static double fxGain(double tick) { return fxGain(ReunionCutscene.SCRIPT, tick); }

    public static double fxGain(CutsceneScript script, double tick) {
        // −10 dB ≈ 0.32 unducked and −20 dB = 0.1 fully ducked.
        return db(FX_DB + DUCK_DB * duck(script, tick));
    }

    /** Decibels to a linear gain. */
    public static double db(double db) { return Math.pow(10, db / 20.0); }

    /** One sound's gain this tick for its kind and the mix amount. */
    public static double gain(Kind kind, double amount, double tick) {
        return gain(ReunionCutscene.SCRIPT, kind, amount, tick);
    }

    public static double gain(CutsceneScript script, Kind kind, double amount, double tick) {
        // With no mix every kind plays at full gain, scene effects included.
        if (amount <= 0) return 1;
        return switch (kind) {
            case VOICE, PLAYER -> 1;
            // Scene effects ignore the amount once it is above zero.
            case SCENE_FX -> fxGain(script, tick);
            case PENUMBRA -> 1 - amount;
            // Amount 1 gives 0.2, and 0.5 gives 0.6.
            case WORLD -> 1 - (1 - WORLD) * amount;
        };
    }
}
