package com.obnonex.mixin;

import com.obnonex.client.CutsceneClient;
import com.obnonex.client.PlayerSitPose;

import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The seated cutscene pose, limb part: {@code setAngles} runs every frame, so the
 * part rotations written here at its TAIL hold. The limbs are posed by
 * {@link PlayerSitPose}; the head follows the scripted look with a fear tremor.
 */
@Mixin(class_572.class)
public abstract class CutsceneSitPoseMixin {

    @Shadow @Final public class_630 field_3398;
    @Shadow @Final public class_630 field_3394;
    @Shadow @Final public class_630 field_3391;
    @Shadow @Final public class_630 field_3401;
    @Shadow @Final public class_630 field_27433;
    @Shadow @Final public class_630 field_3392;
    @Shadow @Final public class_630 field_3397;

    @Inject(method = "setAngles(Lnet/minecraft/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void penumbra$sit(class_1309 entity, float limbAngle, float limbDistance,
                              float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        // The fractional part of the animation progress serves as the frame's partial tick for
        // every CutsceneClient query. For example, 123.4 gives 0.4.
        float frac = animationProgress - (float) Math.floor(animationProgress);
        float lie = CutsceneClient.lie(entity, frac);
        if (lie <= 0f) return;                                  // untouched grounded walk
        double ct = CutsceneClient.time(frac);
        float fear = CutsceneClient.fear(frac);
        double[] scoot = CutsceneClient.script().scootGait(ct);
        PlayerSitPose.pose(field_3398, field_3391, field_3401, field_27433, field_3392,
                field_3397, lie, scoot, animationProgress, fear);
        // the scripted head look, blended by the pose weight; the shake rides the fear.
        float[] le = CutsceneClient.headLook(entity, frac);
        if (le != null) {
            // At fear 1 the yaw tremor swings by up to ±0.05.
            float shake = fear * 0.05f * class_3532.method_15374(animationProgress * 0.7f);
            // At lie 1 the scripted yaw replaces vanilla's, and at 0.5 it lands halfway between
            // them.
            field_3398.field_3675 = class_3532.method_16439(lie, field_3398.field_3675, le[0] + shake);
            // Pitch is lowered by 0.12, with a ±0.04·fear tremor at a faster rate than the yaw
            // shake.
            field_3398.field_3654 = class_3532.method_16439(lie, field_3398.field_3654,
                    le[1] - 0.12f + 0.04f * fear * class_3532.method_15374(animationProgress * 1.9f));
        }
        // the hat layer follows the head
        field_3394.method_17138(field_3398);
    }
}
