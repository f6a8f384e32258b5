package com.obnonex.mixin.screen;

import com.llamalad7.mixinextras.sugar.Local;
import com.obnonex.client.screen.MenuFx;

import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The title screen's dressing through {@link MenuFx}: set up on init, the background
 * over the panorama just before the widgets draw, the overlay once everything is out.
 */
@Mixin(class_442.class)
public abstract class TitleScreenMixin {

    @Inject(method = "init", at = @At("TAIL"))
    private void penumbra$init(CallbackInfo ci) {
        MenuFx.onTitleInit();
    }

    /** Float local 1 of {@code render} (after {@code delta}) is the title's fade-in alpha. */
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screen/Screen;render(Lnet/minecraft/client/gui/DrawContext;IIF)V"))
    private void penumbra$background(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci,
                                     @Local(ordinal = 1) float alpha) {
        MenuFx.drawTitleBackground((class_437) (Object) this, context, alpha);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void penumbra$overlay(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        MenuFx.drawTitleOverlay((class_437) (Object) this, context);
    }
}
