package com.obnonex.mixin;

import com.obnonex.client.CutsceneClient;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * During a cutscene the player is a watcher: input events are not handled and
 * the game menu does not open.
 */
@Mixin(class_310.class)
public abstract class CutsceneInputMixin {

    @Inject(method = "handleInputEvents", at = @At("HEAD"), cancellable = true)
    private void penumbra$noInput(CallbackInfo ci) {
        // Cancelled at HEAD, the whole of handleInputEvents is skipped for that frame.
        if (CutsceneClient.active()) ci.cancel();
    }

    @Inject(method = "openGameMenu", at = @At("HEAD"), cancellable = true)
    private void penumbra$noPause(boolean pauseOnly, CallbackInfo ci) {
        // Opening the menu is refused whatever pauseOnly says.
        if (CutsceneClient.active()) ci.cancel();
    }
}
