package com.obnonex.mixin;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Server-side accessor for the entity tracker map, keyed by entity id.
 */
@Mixin(class_3898.class)
public interface EntityTrackersAccessor {

    /**
     * Only a getter is generated, so the map itself cannot be replaced.
     */
    @Accessor("entityTrackers")
    Int2ObjectMap<?> penumbra$trackers();
}
