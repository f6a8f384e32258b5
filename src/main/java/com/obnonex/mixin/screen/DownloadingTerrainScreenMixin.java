/*
 * Gates the terrain screen's background swap on its stored class_9678 value.
 */
package com.obnonex.mixin.screen;

import com.obnonex.client.screen.VhsScreensFx;

import net.minecraft.class_332;
import net.minecraft.class_434;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The terrain screen only gets the VHS background for the
 * {@code field_51489} reason; every other reason keeps vanilla's background.
 */
@Mixin(class_434.class)
public abstract class DownloadingTerrainScreenMixin {
    @Shadow @Final private class_434.class_9678 field_51485;

    @Inject(method = "renderBackground", at = @At("HEAD"), cancellable = true)
    private void penumbra$vhsBackground(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The reason check runs first, so loadingBackground is called only for field_51489. A
        // false return leaves ci uncancelled, and the original background still draws.
        if (field_51485 == class_434.class_9678.field_51489 && VhsScreensFx.loadingBackground((class_434) (Object) this, context))
            ci.cancel();
    }
}
