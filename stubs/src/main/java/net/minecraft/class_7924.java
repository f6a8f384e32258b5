// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/RegistryKeys); not Minecraft itself.
package net.minecraft;

public final class class_7924 {
    private class_7924() {
    }

    private static <T> class_5321<class_2378<T>> of(String id) {
        return class_5321.method_29180(class_2960.method_60656(id));
    }

    public static final class_5321<class_2378<class_2248>> field_41254 = of("block"); // BLOCK
    public static final class_5321<class_2378<class_1792>> field_41197 = of("item"); // ITEM
    public static final class_5321<class_2378<class_3611>> field_41270 = of("fluid"); // FLUID
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = of("entity_type"); // ENTITY_TYPE
    public static final class_5321<class_2378<class_1959>> field_41236 = of("worldgen/biome"); // BIOME
    public static final class_5321<class_2378<class_8110>> field_42534 = of("damage_type"); // DAMAGE_TYPE
    public static final class_5321<class_2378<class_3414>> SOUND_EVENT = of("sound_event");
    public static final class_5321<class_2378<class_2396<?>>> PARTICLE_TYPE = of("particle_type");
    public static final class_5321<class_2378<class_1291>> STATUS_EFFECT = of("mob_effect");
    public static final class_5321<class_2378<class_1842>> POTION = of("potion");
    public static final class_5321<class_2378<class_1320>> ATTRIBUTE = of("attribute");
    public static final class_5321<class_2378<class_3448<?>>> STAT_TYPE = of("stat_type");
    public static final class_5321<class_2378<class_2960>> CUSTOM_STAT = of("custom_stat");
    public static final class_5321<class_2378<class_3773>> STRUCTURE_PIECE = of("worldgen/structure_piece");
    public static final class_5321<class_2378<class_7151<?>>> STRUCTURE_TYPE = of("worldgen/structure_type");
    public static final class_5321<class_2378<class_9331<?>>> DATA_COMPONENT_TYPE = of("data_component_type");
    public static final class_5321<class_2378<class_1535>> field_41209 = of("painting_variant"); // PAINTING_VARIANT (minecraft:painting_variant)
    public static final class_5321<class_2378<class_1937>> field_41223 = of("dimension"); // WORLD (minecraft:dimension)
    public static final class_5321<class_2378<class_3195>> field_41246 = of("worldgen/structure"); // STRUCTURE (minecraft:worldgen/structure)
    public static final class_5321<class_2378<class_52>> field_50079 = of("loot_table"); // LOOT_TABLE (minecraft:loot_table)
    public static final class_5321<class_2378<class_9793>> field_52176 = of("jukebox_song"); // JUKEBOX_SONG (minecraft:jukebox_song)
}
