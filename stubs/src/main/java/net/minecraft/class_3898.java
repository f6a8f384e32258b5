// Stand-in for Minecraft 1.21.1 (net/minecraft/server/world/ServerChunkLoadingManager); not Minecraft itself.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

public class class_3898 {
    // EntityTrackersAccessor target "entityTrackers".
    private final Int2ObjectMap<class_3898.class_3208> field_18242 = new Int2ObjectOpenHashMap<>(); // entityTrackers

    public class_3898(class_3218 world) {
    }

    void track(class_1297 entity) {
        field_18242.put(entity.method_5628(), new class_3208(entity));
    }

    void untrack(class_1297 entity) {
        field_18242.remove(entity.method_5628());
    }

    // Package-private as in the game: mixins reach it by name (net.minecraft.class_3898$class_3208).
    class class_3208 { // net/minecraft/server/world/ServerChunkLoadingManager$EntityTracker
        private final class_1297 entity;

        class_3208(class_1297 entity) {
            this.entity = entity;
        }
    }
}
