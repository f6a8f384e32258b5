// Stand-in for Minecraft 1.21.1 (net/minecraft/world/Heightmap); not Minecraft itself.
package net.minecraft;

import java.util.function.Predicate;

public class class_2902 {
    public enum class_2903 implements class_3542 { // net/minecraft/world/Heightmap$Type
        field_13194("WORLD_SURFACE_WG", s -> !s.method_26215()), // WORLD_SURFACE_WG
        field_13195("OCEAN_FLOOR_WG", class_2680::method_51366), // OCEAN_FLOOR_WG
        field_13197("MOTION_BLOCKING", s -> s.method_51366() || !s.method_26227().method_15769()), // MOTION_BLOCKING
        field_13203("MOTION_BLOCKING_NO_LEAVES", s -> (s.method_51366() || !s.method_26227().method_15769()) && !s.method_26164(class_3481.field_15503)); // MOTION_BLOCKING_NO_LEAVES

        private final String name;
        private final Predicate<class_2680> blocks;

        class_2903(String name, Predicate<class_2680> blocks) {
            this.name = name;
            this.blocks = blocks;
        }
        public String method_15434() { return name; } // asString
        /** Whether a state counts as the surface for this heightmap. */
        public Predicate<class_2680> method_16402() { return blocks; } // getBlockPredicate
    }
}
