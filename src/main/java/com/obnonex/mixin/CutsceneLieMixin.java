package com.obnonex.mixin;

import com.obnonex.client.CutsceneClient;
import com.obnonex.client.PlayerSitPose;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The seated cutscene pose, whole-model part: at TAIL of {@code setupTransforms}
 * the matrices are moved by {@link PlayerSitPose}, weighted by the cutscene's pose.
 */
@Mixin(class_922.class)
public abstract class CutsceneLieMixin {
    @Inject(method = "setupTransforms", at = @At("TAIL"))
    private void penumbra$lie(class_1309 entity, class_4587 matrices, float animationProgress,
                              float bodyYaw, float tickDelta, float scale, CallbackInfo ci) {
        float lie = CutsceneClient.lie(entity, tickDelta);
        // lie weights the pose, and at zero or below the vanilla transform stays untouched. This
        // runs at TAIL, after vanilla's transforms.
        if (lie <= 0f) return;
        PlayerSitPose.transform(matrices, lie, animationProgress,
                CutsceneClient.fear(tickDelta));
    }
}
