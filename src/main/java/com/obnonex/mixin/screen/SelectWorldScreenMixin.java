package com.obnonex.mixin.screen;

import com.obnonex.client.screen.VhsScreensFx;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_526;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The world list as a tape catalog: {@link VhsScreensFx} swaps the header (index 1 of
 * the title's {@code drawCenteredTextWithShadow}) and draws its overlay over the finished frame.
 */
@Mixin(class_526.class)
public abstract class SelectWorldScreenMixin {

    @ModifyArg(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/DrawContext;drawCenteredTextWithShadow(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/text/Text;III)V"), index = 1)
    private class_2561 penumbra$title(class_2561 title) {
        return VhsScreensFx.worldListTitle(title);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void penumbra$overlay(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        VhsScreensFx.worldListOverlay((class_437) (Object) this, context);
    }
}
