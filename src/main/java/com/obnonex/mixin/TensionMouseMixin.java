/*
 * Wraps the look-change call inside updateMouse so both mouse deltas pass through one factor from
 * CameraFx before turning the player.
 */
package com.obnonex.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.obnonex.client.CameraFx;

import net.minecraft.class_312;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Mouse sensitivity under tension: the look change is scaled by {@link CameraFx#mouse()}. */
@Mixin(class_312.class)
public abstract class TensionMouseMixin {

    @WrapOperation(method = "updateMouse", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/network/ClientPlayerEntity;changeLookDirection(DD)V"))
    private void penumbra$sensitivity(class_746 player, double dx, double dy, Operation<Void> original) {
        double k = CameraFx.mouse();
        // Both axes share k, so 0.5 halves turning speed and 1 leaves it unchanged.
        original.call(player, dx * k, dy * k);
    }
}
