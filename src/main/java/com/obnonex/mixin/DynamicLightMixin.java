package com.obnonex.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.obnonex.client.LightFx;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Block light adjusted per position. Hooks the return of
 * {@code WorldRenderer.getLightmapCoordinates} and hands the block-light part to
 * {@link LightFx#adjustBlock}; the sky-light part is kept.
 *
 * Packed 15728880 (0xF000F0, full bright) is passed through untouched.
 */
@Mixin(class_761.class)
public abstract class DynamicLightMixin {

    @ModifyReturnValue(method = "getLightmapCoordinates(Lnet/minecraft/world/BlockRenderView;Lnet/minecraft/block/BlockState;Lnet/minecraft/util/math/BlockPos;)I",
            at = @At("RETURN"))
    private static int penumbra$dynamicLight(int packed, class_1920 world, class_2680 state, class_2338 pos) {
        if (packed == 15728880) return packed;          // full-bright — leave it
        // The packed value holds block light in its low field and sky light in its high one.
        // 15728880 is 15 << 20 | 15 << 4, which is block 15 and sky 15.
        int block = class_765.method_24186(packed);
        int b = LightFx.adjustBlock(block, pos);
        // Returning the original keeps the value bit for bit instead of rebuilding it.
        if (b == block) return packed;                  // unchanged → same packed
        // Only the block part is replaced, and the original sky part is kept.
        return class_765.method_23687(b, class_765.method_24187(packed));
    }
}
