package com.obnonex.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.obnonex.client.LightFx;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Entities take block light by the same rules as blocks: the RETURN of
 * {@code EntityRenderer.getBlockLight} goes through {@link LightFx#adjustBlock}. */
@Mixin(class_897.class)
public abstract class EntityLightMixin {
    @ModifyReturnValue(method = "getBlockLight", at = @At("RETURN"))
    private int penumbra$entityLight(int block, class_1297 entity, class_2338 pos) {
        // The value here is the plain block-light level, not a packed pair, so it goes straight
        // through.
        return LightFx.adjustBlock(block, pos);
    }
}
