/*
 * At the end of every input tick, while NightmareClient.active() is true, zeroes both float axes
 * and clears all six boolean flags, discarding whatever the original tick read.
 */
package com.obnonex.mixin;

import com.obnonex.client.NightmareClient;

import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mientras corre el ensueño, la entrada de movimiento del jugador queda anulada.
 */
@Mixin(class_743.class)
public abstract class NightmareInputMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void penumbra$dreamStill(boolean slowDown, float slowDownFactor, CallbackInfo ci) {
        if (!NightmareClient.active()) return;
        // Cast through Object so the fields declared on class_744 can be written from this mixin.
        class_744 in = (class_744) (Object) this;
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
