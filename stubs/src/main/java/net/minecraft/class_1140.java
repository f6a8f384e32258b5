// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/SoundSystem); not Minecraft itself.
package net.minecraft;

/** The sound engine behind the sound manager; audio output is not rebuilt here. */
public class class_1140 {
    /** The sound's own volume, kept within 0..1 (CutsceneMixerMixin target). */
    private float method_4853(class_1113 sound) { // getAdjustedVolume
        return Math.max(0.0F, Math.min(1.0F, sound.method_4781()));
    }

    /** Starts a sound (CutsceneMixerMixin target); nothing is played here. */
    public void method_4854(class_1113 sound) { // play
    }
}
