package com.obnonex.mixin;

import com.obnonex.client.CutsceneClient;

import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Companion to {@link CutsceneInputMixin}: after the keyboard tick, while a
 * cutscene runs, the movement input is zeroed so held keys don't move the player.
 */
@Mixin(class_743.class)
public abstract class CutsceneKeyboardMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void penumbra$still(boolean slowDown, float slowDownFactor, CallbackInfo ci) {
        // This runs at TAIL so it overwrites what the vanilla tick just computed from the keys.
        if (!CutsceneClient.active()) return;
        class_744 in = (class_744) (Object) this;
        // Both float axes and all six key flags are cleared. Any one left set would still move the
        // player.
        in.field_3905 = 0f;
        in.field_3907 = 0f;
        in.field_3906 = false;
        in.field_3908 = false;
        in.field_3909 = false;
        in.field_3910 = false;
        in.field_3904 = false;
        in.field_3903 = false;
    }
}
