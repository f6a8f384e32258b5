// Stand-in for Minecraft 1.21.1 (net/minecraft/block/jukebox/JukeboxSongs); not Minecraft itself.
package net.minecraft;

public class class_9796 {
    public static final class_5321<class_9793> field_52047 = class_5321.method_29179(class_7924.field_52176, class_2960.method_60656("11")); // ELEVEN

    static {
        registry();
    }

    /** The game's song registry, holding the vanilla songs src names. */
    static synchronized class_2378<class_9793> registry() {
        class_2378<class_9793> songs = class_5455.INSTANCE.method_30530(class_7924.field_52176);
        if (songs.method_40264(field_52047).isEmpty()) {
            songs.register(field_52047.method_29177(), new class_9793(class_6880.method_40223(class_3414.method_47908(class_2960.method_60656("music_disc.11"))),
                    class_2561.method_43471("jukebox_song.minecraft.11"), 71.0F, 11));
        }
        return songs;
    }
}
