package com.obnonex.client;

import com.obnonex.core.HallucinationTuning;
import com.obnonex.core.HorrorState;
import com.obnonex.core.JumpscareSequence;

import java.util.Locale;

/**
 * Entrada de los efectos de terror: reparte los tipos que llegan del servidor entre sus
 * clientes y deja el resto a las alucinaciones.
 */
public final class HorrorFx {

    private HorrorFx() {
    }

    /** Tipo que fija la tensión ambiental. */
    public static final String TENSION = "tension";

    /** Pide la alucinación indicada por nombre; devuelve si se abrió. */
    public static boolean trigger(String type, float intensity) {
        return trigger(HallucinationTuning.Hallucination.parse(type), intensity);
    }

    public static boolean trigger(HallucinationTuning.Hallucination type, float intensity) {
        // Pasa por el reloj común (ver HallucinationClient#request).
        return HallucinationClient.request(type, intensity, HallucinationTuning.Source.SERVER);
    }

    /** Despacha un efecto enviado por el servidor según su tipo. */
    public static boolean fromServer(String type, float intensity) {
        // Tension is matched first, ignoring case and surrounding spaces. A NaN intensity becomes
        // 0.
        if (type != null && TENSION.equalsIgnoreCase(type.trim())) {
            HorrorState.setTension(Float.isNaN(intensity) ? 0f : intensity);
            return true;
        }
        // dread_*: DreadClient
        if (type != null && type.trim().toLowerCase(Locale.ROOT).startsWith("dread_")) {
            // DreadClient receives the trimmed, lowercased type. LightFx below receives the type
            // exactly as it arrived.
            return DreadClient.fromServer(type.trim().toLowerCase(Locale.ROOT), intensity);
        }
        // lights_*: LightFx
        if (type != null && type.trim().toLowerCase(Locale.ROOT).startsWith("lights_")) {
            return LightFx.fromServer(type, Float.isNaN(intensity) ? 0.5f : intensity);
        }
        // Caras de jumpscare
        JumpscareSequence.Face face = JumpscareSequence.Face.fromFx(type);
        if (face != null) {
            // Por debajo de 0.9 el susto lleva preludio
            ScareChoreoClient.preludeNext = !Float.isNaN(intensity) && intensity < 0.9f;
            return ScareChoreoClient.jumpscare(face, null, "jumpscare " + face.id + " (servidor)");
        }
        // Parpadeo a negro
        String t = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
        if (t.equals("blink_dark")) {
            ScareChoreoClient.blinkNow();
            return true;
        }
        // Sustos inesperados:
        //   unx_unr_<nombre>  UnreliableClient
        //   unx_amb_*         TomAmbushClient
        //   unx_*             UnexpectedClient, el resto
        if (t.startsWith("unx_unr_")) {
            // The more specific unx_unr_ and unx_amb_ must be tested before plain unx_.
            // UnreliableClient receives only the name after the prefix.
            return UnreliableClient.force(t.substring("unx_unr_".length()));
        }
        if (t.startsWith("unx_amb_")) {
            return TomAmbushClient.play(t);
        }
        if (t.startsWith("unx_")) {
            return UnexpectedClient.arm(t);
        }
        // Anything unmatched goes to the shared clock as a SERVER request with the original type.
        return trigger(type, intensity);
    }

    /** Alucinación forzada: se aplaza hasta que pueda abrirse. */
    public static boolean force(HallucinationTuning.Hallucination type, float intensity) {
        // Forced requests skip the hallucinations setting and every other check until onTick can
        // start them.
        return HallucinationClient.request(type, intensity, HallucinationTuning.Source.FORCED);
    }
}
