package com.obnonex.mixin.screen;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.obnonex.client.screen.SplashFx;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The opening VHS tape: a CRT boot reel painted over vanilla's reload splash
 * while {@link SplashFx} is active.
 */
@Mixin(class_425.class)
public abstract class SplashOverlayMixin {
    @Shadow private float field_17770;
    @Shadow private long field_17771;
    @Shadow private long field_18220;
    @Shadow @Final private boolean field_18219;

    @Inject(method = "render", at = @At("HEAD"))
    private void penumbra$begin(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Runs before the wrapped calls below, which all consult SplashFx.active().
        SplashFx.beginFrame(this);
    }

    /** the clear fill goes Penumbra ink instead of mojang red */
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/platform/GlStateManager;_clearColor(FFFF)V"))
    private void penumbra$clearBlack(float r, float g, float b, float a, Operation<Void> original) {
        // The clear still runs and only its color changes, so the frame is cleared either way.
        if (SplashFx.active())
            original.call(0.012f, 0.012f, 0.016f, 1.0f);
        else
            original.call(r, g, b, a);
    }

    /** the background plate fills Penumbra ink across the whole window */
    @ModifyArg(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screen/SplashOverlay;withAlpha(II)I"), index = 0)
    private int penumbra$fillBlack(int color) {
        // Only argument 0 is replaced. The alpha passed to withAlpha is left as computed.
        return SplashFx.active() ? 0x030304 : color;
    }

    /** no Mojang logo blit at all -- the reel is the whole show */
    @WrapWithCondition(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/DrawContext;drawTexture(Lnet/minecraft/util/Identifier;IIIIFFIIII)V"))
    private boolean penumbra$noMojangLogo(class_332 context, class_2960 texture, int x, int y,
            int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // False skips the call. Without an ordinal this matches every drawTexture of that
        // signature in render.
        return !SplashFx.active();
    }

    /** and no vanilla progress bar */
    @WrapWithCondition(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screen/SplashOverlay;renderProgressBar(Lnet/minecraft/client/gui/DrawContext;IIIIF)V"))
    private boolean penumbra$noVanillaBar(class_425 self, class_332 context,
            int minX, int minY, int maxX, int maxY, float opacity) {
        return !SplashFx.active();
    }

    /**
     * Draw the reel at the end of the frame, with the same fade-in/fade-out
     * opacity vanilla computes for the splash.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void penumbra$tape(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!SplashFx.active())
            return;

        long now = class_156.method_658();
        // -1 marks an unset timestamp. The result is seconds since field_17771, e.g. 1500 ms later
        // gives 1.5.
        float reloadCompleteProgress = this.field_17771 > -1L ? (now - this.field_17771) / 1000.0F : -1.0F;
        // Measured in half-seconds, e.g. 250 ms after field_18220 gives 0.5.
        float alpha = this.field_18220 > -1L ? (now - this.field_18220) / 500.0F : -1.0F;
        float opacity;
        if (reloadCompleteProgress >= 1.0F) {
            // Fades out over the second second, e.g. progress 1.5 gives opacity 0.5 and progress
            // 2.0 or more gives 0.
            opacity = 1.0F - class_3532.method_15363(reloadCompleteProgress - 1.0F, 0.0F, 1.0F);
        } else if (this.field_18219) {
            // Fades in over 500 ms when field_18219 is set, clamped so an unset -1 gives 0.
            opacity = class_3532.method_15363(alpha, 0.0F, 1.0F);
        } else {
            opacity = 1.0F;
        }
        // tape tension decays across the first second after reload completion
        // and stays zero afterwards
        float tension = reloadCompleteProgress < 1.0F ? 1.0F - class_3532.method_15363(reloadCompleteProgress, 0.0F, 1.0F) : 0.0F;

        // field_17770 is handed through unchanged.
        SplashFx.draw(context, opacity, tension, this.field_17770);
    }
}
