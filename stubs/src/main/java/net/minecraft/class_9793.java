// Stand-in for Minecraft 1.21.1 (net/minecraft/block/jukebox/JukeboxSong); not Minecraft itself.
package net.minecraft;

public class class_9793 {
    private final class_6880<class_3414> soundEvent;

    public class_9793(class_6880<class_3414> soundEvent, class_2561 description, float lengthInSeconds, int comparatorOutput) {
        this.soundEvent = soundEvent;
    }

    /** The song of a music disc stack ({@code minecraft:music_disc_<name>} plays song {@code minecraft:<name>}). */
    public static java.util.Optional<class_6880<class_9793>> method_60753(class_7225.class_7874 registries, class_1799 stack) { // getSongEntryFromStack
        if (stack == null || stack.method_7960() || !(registries instanceof class_5455 drm)) return java.util.Optional.empty();
        // The song is found from the item's id here, while Minecraft reads it from the stack's
        // jukebox_playable component.
        class_2960 item = class_7923.field_41178.method_10221(stack.method_7909());
        if (item == null || !item.method_12832().startsWith("music_disc_")) return java.util.Optional.empty();
        class_2378<class_9793> songs = drm == class_5455.INSTANCE ? class_9796.registry() : drm.method_30530(class_7924.field_52176);
        return songs.method_40264(class_5321.method_29179(class_7924.field_52176,
                class_2960.method_60655(item.method_12836(), item.method_12832().substring("music_disc_".length()))));
    }
    public class_6880<class_3414> comp_2835() { return soundEvent; } // soundEvent
}
