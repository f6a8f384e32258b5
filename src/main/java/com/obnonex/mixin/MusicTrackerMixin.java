/*
 * Stops game music on the client while cancelMusic is set: each tick is cancelled at its head
 * after stopping any track held in field_5574, and each play call is cancelled before it runs.
 */
package com.obnonex.mixin;

import com.obnonex.client.PenumbraClient;

import net.minecraft.class_1113;
import net.minecraft.class_1142;
import net.minecraft.class_5195;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Corta la música del juego a nivel de ticker cuando cancelMusic está activo.
 */
@Mixin(class_1142.class)
public abstract class MusicTrackerMixin {

    @Shadow @Nullable private class_1113 field_5574;

    @Shadow public abstract void method_4859();

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void penumbra$noMusicTick(CallbackInfo ci) {
        // The config is read on every call, so turning cancelMusic off lets the next tick run
        // normally.
        if (PenumbraClient.config().cancelMusic) {
            // method_4859 is called only when a track is held; cancelling then keeps the original
            // tick from starting another.
            if (field_5574 != null) method_4859();
            ci.cancel();
        }
    }

    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void penumbra$noMusicPlay(class_5195 type, CallbackInfo ci) {
        if (PenumbraClient.config().cancelMusic) {
            ci.cancel();
        }
    }
}
