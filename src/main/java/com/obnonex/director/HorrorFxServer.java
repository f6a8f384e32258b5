/*
 * Sends named horror effects to a player's client as one payload holding an effect id and an
 * intensity. normalize turns a loose type name into a canonical id: five fixed constants, ids
 * starting with "unx_" or "dread_", a jumpscare face, or a hallucination; any other name yields
 * null, and send then refuses. The typed overloads all route through the string send.
 */
package com.obnonex.director;

import com.obnonex.core.HallucinationTuning;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.net.PenumbraPayloads;

import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class HorrorFxServer {

    public static final String TENSION = "tension";
    public static final String LIGHTS_FLICKER = "lights_flicker";
    public static final String LIGHTS_BLACKOUT = "lights_blackout";
    public static final String LIGHTS_WAVE = "lights_wave";
    public static final String BLINK_DARK = "blink_dark";

    private HorrorFxServer() {}

    /** @param intensity limitada a 0.0–1.0; NaN vira 0.5. */
    public static boolean send(class_3222 player, String type, float intensity) {
        String id = normalize(type);
        if (id == null || player == null) return false;
        // Returns false without sending when the client cannot receive this payload.
        if (!ServerPlayNetworking.canSend(player, PenumbraPayloads.HorrorFxPayload.ID)) {
            return false;
        }
        // Out-of-range values are clamped, so 1.7 is sent as 1.0 and -0.2 as 0.0.
        float i = Float.isNaN(intensity) ? 0.5f : Math.max(0.0f, Math.min(1.0f, intensity));
        ServerPlayNetworking.send(player, new PenumbraPayloads.HorrorFxPayload(id, i));
        // The check runs after sending and on the normalized id, so only delivered jumpscare
        // effects notify SurviveServer.
        if (id.startsWith("jumpscare_")) SurviveServer.onJumpscare(player);
        return true;
    }

    public static boolean send(class_3222 player, HallucinationTuning.Hallucination type,
                               float intensity) {
        return type != null && send(player, type.id, intensity);
    }

    public static boolean sendBlackout(class_3222 player, float intensity) {
        return send(player, LIGHTS_BLACKOUT, intensity);
    }

    public static boolean sendTension(class_3222 player, float tension) {
        return send(player, TENSION, tension);
    }

    public static String normalize(String type) {
        if (type == null) return null;
        String t = type.trim().toLowerCase(java.util.Locale.ROOT);
        if (TENSION.equals(t)) return TENSION;
        if (LIGHTS_FLICKER.equals(t)) return LIGHTS_FLICKER;
        if (LIGHTS_BLACKOUT.equals(t)) return LIGHTS_BLACKOUT;
        if (LIGHTS_WAVE.equals(t)) return LIGHTS_WAVE;
        if (BLINK_DARK.equals(t)) return BLINK_DARK;
        // Prefixed ids pass through trimmed and lowercased, with no further check.
        if (t.startsWith("unx_")) return t;
        if (t.startsWith("dread_")) return t;
        // These lookups get the raw type, not the trimmed lowercased text.
        JumpscareSequence.Face face = JumpscareSequence.Face.fromFx(type);
        if (face != null) return face.fxType();
        HallucinationTuning.Hallucination h = HallucinationTuning.Hallucination.parse(type);
        return h == null ? null : h.id;
    }
}
