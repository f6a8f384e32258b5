// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/SoundSystem); not Minecraft itself.
package net.minecraft;

/** The sound engine behind the sound manager (CutsceneMixerMixin target); audio output is not rebuilt here. */
public class class_1140 {
}
