// Stand-in for Minecraft 1.21.1 (net/minecraft/network/packet/s2c/play/StopSoundS2CPacket); not Minecraft itself.
package net.minecraft;

/** Stops a sound (null id = every sound) in a category (null = every category). */
public class class_2770 implements class_2596 {
    private final class_2960 sound;

    public class_2770(class_2960 sound, class_3419 category) {
        this.sound = sound;
    }

    public class_2960 method_12145() { return sound; } // getSoundId
}
