// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/Sound); not Minecraft itself.
package net.minecraft;

import java.util.function.Function;

/** One entry of a sound event: a file (or another event), its volume and pitch per play, its weight. */
public class class_1111 {
    private final class_2960 id;
    private final Function<class_5819, Float> volume;
    private final Function<class_5819, Float> pitch;
    private final int weight;
    private final class_1111.class_1112 registrationType;
    /**
     * Kept with no getters here, unlike Minecraft's isStreamed, isPreloaded and getAttenuation.
     */
    private final boolean stream;
    private final boolean preload;
    private final int attenuation;

    // volume and pitch: per-play suppliers (Minecraft's own supplier type is stood in by a Function of the random)
    public class_1111(class_2960 id, Function<class_5819, Float> volume, Function<class_5819, Float> pitch, int weight,
            class_1111.class_1112 registrationType, boolean stream, boolean preload, int attenuation) {
        this.id = id;
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.registrationType = registrationType;
        this.stream = stream;
        this.preload = preload;
        this.attenuation = attenuation;
    }

    public class_2960 method_4767() { return id; } // getIdentifier
    public float volume(class_5819 random) { return volume.apply(random); }
    public float pitch(class_5819 random) { return pitch.apply(random); }
    public int weight() { return weight; }
    public class_1111.class_1112 registrationType() { return registrationType; }

    public enum class_1112 { // net/minecraft/client/sound/Sound$RegistrationType
        field_5474, // FILE
        field_5473; // SOUND_EVENT
    }
}
