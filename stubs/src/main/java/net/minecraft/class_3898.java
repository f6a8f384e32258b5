// Stand-in for Minecraft 1.21.1 (net/minecraft/server/world/ServerChunkLoadingManager); not Minecraft itself.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

public class class_3898 {
    /** Players see an entity they are tracking within this many blocks. */
    private static final double TRACK_RANGE = 128.0;

    private final class_3218 world;
    // EntityTrackersAccessor target "entityTrackers".
    private final Int2ObjectMap<class_3898.class_3208> field_18242 = new Int2ObjectOpenHashMap<>(); // entityTrackers

    public class_3898(class_3218 world) {
        this.world = world;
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
        private final java.util.Set<java.util.UUID> listeners = new java.util.HashSet<>();

        class_3208(class_1297 entity) {
            this.entity = entity;
        }

        /** The player starts seeing the entity when near it in the same world, and stops otherwise. */
        public void method_18736(class_3222 player) { // updateTrackedStatus (EntityTrackerInvoker target)
            if (player == entity) return;
            if (player.method_37908() == world && !entity.method_31481() && player.method_5858(entity) <= TRACK_RANGE * TRACK_RANGE) {
                listeners.add(player.method_5667());
            } else {
                listeners.remove(player.method_5667());
            }
        }
    }
}
