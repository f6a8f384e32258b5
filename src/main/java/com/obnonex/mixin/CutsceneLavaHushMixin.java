package com.obnonex.mixin;

import com.obnonex.client.CutsceneClient;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3610;
import net.minecraft.class_3616;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hushes lava: its random display tick is skipped with the probability given by
 * {@link CutsceneClient#hush()} (0..1), so the fade is a measured roll.
 */
@Mixin(class_3616.class)
public abstract class CutsceneLavaHushMixin {

    @Inject(method = "randomDisplayTick", at = @At("HEAD"), cancellable = true)
    private void penumbra$hush(class_1937 world, class_2338 pos, class_3610 state, class_5819 random, CallbackInfo ci) {
        double h = CutsceneClient.hush();
        // When h <= 0 nothing is skipped and no roll is drawn. The float lies below 1, so h >= 1
        // skips every tick. At h = 0.25 about a quarter are skipped.
        if (h > 0.0 && random.method_43057() < h) ci.cancel();
    }
}
