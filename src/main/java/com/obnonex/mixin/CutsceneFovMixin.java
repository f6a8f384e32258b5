package com.obnonex.mixin;

import com.obnonex.client.CameraFx;
import com.obnonex.client.CutsceneClient;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * During a cutscene the field of view is the moment's lens; the game's own value
 * is kept in {@link CutsceneClient#gameFov}. Hooked at the RETURN of {@code getFov}.
 */
@Mixin(class_757.class)
public abstract class CutsceneFovMixin {

    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void penumbra$cutsceneFov(class_4184 camera, float tickDelta, boolean changingFov,
                                      CallbackInfoReturnable<Double> cir) {
        // Calls with changingFov false pass through, and gameFov is only refreshed on the others.
        if (changingFov && CutsceneClient.active()) {
            // The vanilla value is kept every frame before the lens replaces it.
            CutsceneClient.gameFov = cir.getReturnValueD();
            cir.setReturnValue(CutsceneClient.lensFov());
        }
    }

    // Tension framing shares this seam: outside cutscenes the field of view is
    // scaled by CameraFx; a factor of 1 leaves it alone.
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void penumbra$tensionFov(class_4184 camera, float tickDelta, boolean changingFov,
                                     CallbackInfoReturnable<Double> cir) {
        // The opposite tests on active() leave at most one of the two handlers changing the value,
        // so their order does not matter.
        if (changingFov && !CutsceneClient.active()) {
            double k = CameraFx.fovMul();
            if (k != 1.0) cir.setReturnValue(cir.getReturnValueD() * k);
        }
    }
}
