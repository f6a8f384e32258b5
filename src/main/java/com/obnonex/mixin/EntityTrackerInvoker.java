package com.obnonex.mixin;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Server-side invoker on one entity's tracker (package-private, so targeted by name): re-checks
 * whether a player should see the entity, after a scene audience changed.
 */
@Mixin(targets = "net.minecraft.class_3898$class_3208")
public interface EntityTrackerInvoker {

    @Invoker("updateTrackedStatus")
    void penumbra$update(class_3222 player);
}
