/*
 * Adds the landing jolt to the camera after each update by adding KevMotion's angle offsets to the
 * yaw and pitch just computed. It does nothing while a cutscene camera is active.
 */
package com.obnonex.mixin;

import com.obnonex.client.CutsceneClient;
import com.obnonex.client.KevMotion;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The landing jolt: after the camera update, outside cutscenes, the view angles
 * are pushed by {@link KevMotion#cameraPush}.
 */
@Mixin(class_4184.class)
public abstract class KevLandMixin {

    @Shadow private float field_18718;
    @Shadow private float field_18717;
    @Shadow protected abstract void method_19325(float yaw, float pitch);

    @Inject(method = "update", at = @At("TAIL"))
    private void penumbra$kevLands(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
                                   float tickDelta, CallbackInfo ci) {
        // This is the same test CameraMixin uses before writing the scripted pose at TAIL, so the
        // jolt never shifts a scripted view.
        if (CutsceneClient.camera(tickDelta) != null) return; // the scripted eye leads
        float[] p = KevMotion.cameraPush(tickDelta);
        // A null push means there is no jolt this frame, and the vanilla angles stay as they are.
        if (p == null) return;
        // The first offset is added to the yaw argument and the second to the pitch argument.
        method_19325(field_18718 + p[0], field_18717 + p[1]);
    }
}
