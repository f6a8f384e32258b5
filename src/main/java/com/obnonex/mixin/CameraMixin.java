package com.obnonex.mixin;

import com.obnonex.client.CutsceneClient;
import com.obnonex.client.PerfClient;
import com.obnonex.client.SelfTest;
import com.obnonex.client.SmoothCameraClient;
import com.obnonex.core.Perf;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Camera hooks: smoothing (see {@link SmoothCameraClient}) and the scripted eye. */
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow private boolean field_18719;
    @Shadow protected abstract void method_19325(float yaw, float pitch);
    @Shadow protected abstract void method_19327(double x, double y, double z);

    /** Capture our target at the head of update (no pos write yet). */
    @Inject(method = "update", at = @At("HEAD"))
    private void penumbra$smooth(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
                                 float tickDelta, CallbackInfo ci) {
        long t0 = Perf.begin();
        // The Perf pair times only the smoothing call.
        SmoothCameraClient.onCameraUpdate(focusedEntity, thirdPerson, tickDelta);
        PerfClient.CAMERA.end(t0);
    }

    /** Replace the finished vanilla pose with the scripted one, when there is one. */
    @Inject(method = "update", at = @At("TAIL"))
    private void penumbra$cutscene(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
                                   float tickDelta, CallbackInfo ci) {
        // SelfTest takes the lead when it runs (always third person);
        // otherwise the cutscene drives the eye.
        double[] sc = SelfTest.camera(tickDelta);
        // The layout is x, y, z, yaw, pitch.
        if (sc != null) {
            // The SelfTest view is always shown in third person.
            this.field_18719 = true;
            method_19325((float) sc[3], (float) sc[4]);
            method_19327(sc[0], sc[1], sc[2]);
            // SelfTest wins, and the cutscene camera is not consulted.
            return;
        }
        double[] c = CutsceneClient.camera(tickDelta);
        // With no scripted pose, vanilla's pose from this update stands.
        if (c == null) return;
        this.field_18719 = CutsceneClient.thirdPerson(tickDelta);
        method_19325((float) c[3], (float) c[4]);
        method_19327(c[0], c[1], c[2]);
    }
}
