package com.obnonex.client;

import com.obnonex.core.lore.CutsceneMix;
import com.obnonex.core.lore.TerrorSpeech;

import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3419;

/**
 * Eases the cutscene mix {@code amount} in and out each tick and folds it, with the other ducks,
 * into each sound's gain.
 */
public final class CutsceneMixer {
    private CutsceneMixer() {}

    private static double amount;
    private static boolean ducked;
    private static boolean wasTense;

    /** Fades in over 20 ticks and back out over 40. */
    public static void onTick(class_310 mc) {
        double before = amount;
        // +0.05 a tick fades in over 20 ticks and −0.025 fades out over 40; amount stays within
        // 0..1.
        if (CutsceneClient.active()) amount = Math.min(1, amount + 0.05);
        else                         amount = Math.max(0, amount - 0.025);
        boolean tense = CameraFx.soundActive() || TensionAmbience.hushing();
        // Re-apply the category volume while any duck is active or has just ended, so the gains settle.
        if (amount > 0 || before > 0 || JumpscareClient.ducking() || ducked || tense || wasTense) {
            // Updated only while re-applying; once everything is idle, nothing is re-applied.
            wasTense = tense;
            ducked = JumpscareClient.ducking();
            mc.method_1483().method_4865(class_3419.field_15256,
                mc.field_1690.method_1630(class_3419.field_15256));
        }
    }

    public static void refresh(class_310 mc) {
        // Also makes the next tick re-apply the volume.
        ducked = true;
        mc.method_1483().method_4865(class_3419.field_15256,
            mc.field_1690.method_1630(class_3419.field_15256));
    }

    /**
     * The jumpscare, camera and tension ducks combined, times the cutscene's per-kind gain while the
     * cutscene mix is active.
     */
    public static float gain(class_1113 sound) {
        float k = JumpscareClient.duck(sound) * CameraFx.gain(sound) * TensionAmbience.worldGain(sound);
        // With no cutscene mix or a null sound, only the three ducks apply.
        if (amount <= 0 || sound == null) return k;
        CutsceneMix.Kind kind = CutsceneMix.classify(sound.method_4775().method_12836(),
            sound.method_4775().method_12832(), sound.method_4774().method_14840());
        return k * (float) CutsceneMix.gain(CutsceneClient.script(), kind, amount,
            CutsceneClient.rawTime(0f));
    }

    /** Whether the current mode silences this sound. */
    public static boolean silenced(class_1113 sound) {
        return sound != null && TerrorSpeech.silenced(ModeClient.mode(),
            sound.method_4775().method_12836(), sound.method_4775().method_12832());
    }

    /**
     * Stays true through the whole 40-tick fade-out.
     */
    public static boolean muting() { return amount > 0; }
}
