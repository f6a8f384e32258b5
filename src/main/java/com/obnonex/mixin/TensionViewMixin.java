/*
 * At the return of tiltViewWhenHurt, CameraFx.tilt adds its tension tilt to the same matrix stack,
 * so it always stacks on top of the tilt that method already applied.
 */
package com.obnonex.mixin;

import com.obnonex.client.CameraFx;

import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Inclinación de cámara por tensión, aplicada al RETURN de tiltViewWhenHurt. */
@Mixin(class_757.class)
public abstract class TensionViewMixin {

    @Inject(method = "tiltViewWhenHurt", at = @At("RETURN"))
    private void penumbra$tensionTilt(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        CameraFx.tilt(matrices);
    }
}
