/*
 * Three HUD hooks read HallucinationClient as each frame draws: the health value is replaced, the
 * held-item tooltip is skipped, and the crosshair is shifted by pushing and translating the matrix
 * stack before it draws and popping it afterwards.
 */
package com.obnonex.mixin;

import com.obnonex.client.HallucinationClient;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The HUD lies of {@link HallucinationClient}: fake health in the hearts, the held
 * item's name hidden while the fake one is shown, and a drifting crosshair.
 */
@Mixin(class_329.class)
public abstract class HallucinationHudMixin {
    /**
     * Set only when driftStart pushed, so driftEnd pops exactly once per push and leaves the stack
     * balanced when there is no offset.
     */
    @Unique private boolean penumbra$drifted;

    /** Int argument 4 of {@code renderHealthBar} is the health drawn. */
    @ModifyVariable(method = "renderHealthBar", at = @At("HEAD"), argsOnly = true, ordinal = 4)
    private int penumbra$hiddenHealth(int health) {
        int fake = HallucinationClient.hiddenHealth();
        // Zero or less means no fake value, so the real health is drawn.
        return fake > 0 ? fake : health;
    }

    @Inject(method = "renderHeldItemTooltip", at = @At("HEAD"), cancellable = true)
    private void penumbra$lyingName(class_332 context, CallbackInfo ci) {
        if (HallucinationClient.lyingName()) ci.cancel();
    }

    @Inject(method = "renderCrosshair", at = @At("HEAD"))
    private void penumbra$driftStart(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        float[] off = HallucinationClient.crosshairOffset();
        if (off == null) return;
        // The push must come first so the pop at RETURN undoes the translation; off[0] and off[1]
        // move x and y, z stays 0.
        context.method_51448().method_22903();
        context.method_51448().method_46416(off[0], off[1], 0);
        penumbra$drifted = true;
    }

    @Inject(method = "renderCrosshair", at = @At("RETURN"))
    private void penumbra$driftEnd(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        if (penumbra$drifted) {
            context.method_51448().method_22909();
            penumbra$drifted = false;
        }
    }
}
