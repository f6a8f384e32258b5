package com.obnonex.mixin.screen;

import com.obnonex.client.screen.VhsScreensFx;

import net.minecraft.class_332;
import net.minecraft.class_3928;
import net.minecraft.class_3953;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The level-load screen's monitor presentation: the chunk map can be replaced
 * through one HEAD inject, the percentage color goes through one wrapped
 * argument, and {@link VhsScreensFx#loadingOverlay} draws over the finished frame.
 */
@Mixin(class_3928.class)
public abstract class LevelLoadingScreenMixin {
    /**
     * drawChunkMap is static, so this handler must be static too. A false return from VhsScreensFx
     * lets vanilla draw the map.
     */
    @Inject(method = "drawChunkMap", at = @At("HEAD"), cancellable = true)
    private static void penumbra$monitorMap(class_332 context, class_3953 progressProvider, int centerX, int centerY,
            int pixelSize, int pixelMargin, CallbackInfo ci) {
        if (VhsScreensFx.drawChunkMap(context, progressProvider, centerX, centerY, pixelSize, pixelMargin))
            ci.cancel();
    }

    /**
     * Index 4 of the percentage {@code drawCenteredTextWithShadow} call is the
     * text color.
     */
    @ModifyArg(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/DrawContext;drawCenteredTextWithShadow(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/text/Text;III)V"), index = 4)
    private int penumbra$greenPercent(int color) {
        // This applies to every drawCenteredTextWithShadow call in render with that signature,
        // since no ordinal is given.
        return VhsScreensFx.percentColor(color);
    }

    /**
     * TAIL draws after everything render produced, so the overlay sits on top.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void penumbra$overlay(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        VhsScreensFx.loadingOverlay((class_3928) (Object) this, context);
    }
}
