package com.obnonex.mixin.screen;

import com.google.common.collect.ImmutableList;

import net.minecraft.class_8087;
import net.minecraft.class_8089;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** exposes the built tabs so Penumbra's nav can operate on vanilla's actual widgets */
@Mixin(class_8089.class)
public interface TabNavigationWidgetAccessor {
    /**
     * The name must match the field in class_8089 under the runtime mapping, or the accessor fails
     * to apply.
     */
    @Accessor("tabs")
    ImmutableList<class_8087> penumbra$tabs();
}
