/*
 * Hooks the head of the client particle manager's addParticle and, when LightFx.suppressParticle
 * reports true for the effect and its position, no particle is created.
 */
package com.obnonex.mixin;

import com.obnonex.client.LightFx;

import net.minecraft.class_2394;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Flames and smoke go out with the lights: {@link LightFx#suppressParticle} cancels the particle. */
@Mixin(class_702.class)
public abstract class LightParticleMixin {

    @Inject(method = "addParticle(Lnet/minecraft/particle/ParticleEffect;DDDDDD)Lnet/minecraft/client/particle/Particle;",
            at = @At("HEAD"), cancellable = true)
    private void penumbra$hush(class_2394 parameters, double x, double y, double z,
                               double velocityX, double velocityY, double velocityZ,
                               CallbackInfoReturnable<class_703> cir) {
        // Setting the return value cancels the method, so the caller gets null; only the position,
        // not the velocity, goes to the check.
        if (LightFx.suppressParticle(parameters, x, y, z)) cir.setReturnValue(null);
    }
}
