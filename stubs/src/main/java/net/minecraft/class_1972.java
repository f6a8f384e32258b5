// Stand-in for Minecraft 1.21.1 (net/minecraft/world/biome/BiomeKeys); not Minecraft itself.
package net.minecraft;

public final class class_1972 {
    private class_1972() {
    }

    public static final class_5321<class_1959> field_28107 = key("dripstone_caves"); // minecraft:dripstone_caves
    static final class_5321<class_1959> PLAINS = key("plains");
    static final class_5321<class_1959> NETHER_WASTES = key("nether_wastes");
    static final class_5321<class_1959> THE_END = key("the_end");

    private static class_5321<class_1959> key(String path) {
        return class_5321.method_29179(class_7924.field_41236, class_2960.method_60656(path));
    }

    /** The biome of a dimension's whole terrain, registered in the dynamic registry on first use. */
    static synchronized class_6880<class_1959> of(class_5321<class_1937> world) {
        // Each dimension gets a single biome here: nether wastes, the end, or plains for any other
        // world. In Minecraft, a world's biome source picks many biomes by position.
        class_5321<class_1959> key = world == class_1937.field_25180 ? NETHER_WASTES : world == class_1937.field_25181 ? THE_END : PLAINS;
        class_2378<class_1959> biomes = class_5455.INSTANCE.method_30530(class_7924.field_41236);
        return biomes.method_40264(key).orElseGet(() -> {
            class_1959 biome = create(key);
            // the biome tags worldgen files name (a structure's "biomes")
            class_6862.method_40092(class_7924.field_41236, class_2960.method_60656(key == NETHER_WASTES ? "is_nether" : key == THE_END ? "is_end" : "is_overworld")).add(biome);
            return biomes.register(key.method_29177(), biome);
        });
    }

    private static class_1959 create(class_5321<class_1959> key) {
        class_5483 s = new class_5483();
        if (key == NETHER_WASTES) s.with(class_1311.field_6302, "minecraft:ghast 50 4 4", "minecraft:zombified_piglin 100 4 4",
                "minecraft:magma_cube 2 4 4", "minecraft:enderman 1 4 4", "minecraft:piglin 15 4 4");
        else if (key == THE_END) s.with(class_1311.field_6302, "minecraft:enderman 10 4 4");
        else s.with(class_1311.field_6302, "minecraft:spider 100 4 4", "minecraft:zombie 95 4 4", "minecraft:zombie_villager 5 1 1",
                "minecraft:skeleton 100 4 4", "minecraft:creeper 100 4 4", "minecraft:slime 100 4 4", "minecraft:enderman 10 1 4",
                "minecraft:witch 5 1 1");
        return new class_1959(s);
    }
}
