// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/Sound); not Minecraft itself.
package net.minecraft;

import java.util.function.Function;

public class class_1111 {
    // volume and pitch: per-play suppliers (Minecraft's own supplier type is stood in by a Function of the random)
    public class_1111(class_2960 id, Function<class_5819, Float> volume, Function<class_5819, Float> pitch, int weight,
            class_1111.class_1112 registrationType, boolean stream, boolean preload, int attenuation) {
        throw new UnsupportedOperationException("TODO");
    }

    public class_2960 method_4767() { throw new UnsupportedOperationException("TODO"); } // getIdentifier
    public enum class_1112 { // net/minecraft/client/sound/Sound$RegistrationType
        field_5474, // FILE
        field_5473; // SOUND_EVENT
    }
}
