// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/WeightedSoundSet); not Minecraft itself.
package net.minecraft;

import java.util.List;

/** The entries of one sound event; each play picks one by weight (an entry naming another event picks from that). */
public class class_1146 {
    private final class_1144 manager;
    private final List<class_1111> sounds;

    public class_1146(class_1144 manager, List<class_1111> sounds) {
        this.manager = manager;
        this.sounds = List.copyOf(sounds);
    }

    public class_1111 method_4887(class_5819 p0) { // getSound
        int total = 0;
        for (class_1111 s : sounds) total += s.weight();
        if (total <= 0) return class_1144.MISSING_SOUND;
        int pick = p0.method_43048(total);
        for (class_1111 s : sounds) {
            if ((pick -= s.weight()) >= 0) continue;
            if (s.registrationType() == class_1111.class_1112.field_5474) return s;
            class_1146 other = manager.method_4869(s.method_4767());
            return other == null || other == this ? class_1144.MISSING_SOUND : other.method_4887(p0);
        }
        return class_1144.MISSING_SOUND;
    }
}
