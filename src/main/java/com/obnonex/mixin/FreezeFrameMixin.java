package com.obnonex.mixin;

import com.obnonex.client.HallucinationClient;
import com.obnonex.client.JumpscareClient;

import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Frozen frames: when a hallucination or a jumpscare spends one, the whole game render
 * is skipped, so the window shows the last frame again.
 */
@Mixin(class_757.class)
public abstract class FreezeFrameMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void penumbra$freeze(class_9779 tickCounter, boolean tick, CallbackInfo ci) {
        if (HallucinationClient.consumeFreezeFrame() || JumpscareClient.consumeFreezeFrame()) ci.cancel();
    }
}
