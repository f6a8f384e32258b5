/*
 * Three hooks on class_437 route through VhsScreensFx. Each of the two HEAD injects cancels its
 * original method only when the matching VhsScreensFx call returns true. The TAIL inject reports
 * the frame once class_437's render body has run.
 */
package com.obnonex.mixin.screen;

import com.obnonex.client.screen.VhsScreensFx;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * VHS body for every screen: the shared {@code renderBackground} and
 * {@code renderDarkening} can be replaced, and each rendered frame is reported
 * to {@link VhsScreensFx}.
 */
@Mixin(class_437.class)
public abstract class ScreenVhsMixin {
    @Inject(method = "renderBackground", at = @At("HEAD"), cancellable = true)
    private void penumbra$vhsBackground(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // A false return lets the screen's own background draw as usual.
        if (VhsScreensFx.screenBackground((class_437) (Object) this, context))
            ci.cancel();
    }

    @Inject(method = "renderDarkening(Lnet/minecraft/client/gui/DrawContext;)V", at = @At("HEAD"), cancellable = true)
    private void penumbra$vhsDarkening(class_332 context, CallbackInfo ci) {
        // Same rule as the background hook: only a true return suppresses the original darkening.
        if (VhsScreensFx.screenDarkening((class_437) (Object) this, context))
            ci.cancel();
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void penumbra$vhsOverlay(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Runs at the TAIL of class_437.render, so it follows everything that method draws.
        VhsScreensFx.screenRendered((class_437) (Object) this, context);
    }
}
