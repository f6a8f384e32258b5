package com.obnonex.mixin.screen;

import com.obnonex.client.screen.VhsScreensFx;

import net.minecraft.class_332;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * One world-list entry on tape: the name (the first {@code drawText} of the entry) may
 * glitch, and the icon slot and hover wash of {@link VhsScreensFx} go over the finished entry.
 */
@Mixin(class_528.class_4272.class)
public abstract class WorldEntryMixin {

    @ModifyArg(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/DrawContext;drawText(Lnet/minecraft/client/font/TextRenderer;Ljava/lang/String;IIIZ)I",
            ordinal = 0), index = 1)
    private String penumbra$name(String name) {
        return VhsScreensFx.worldName(this, name);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void penumbra$tape(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                               int mouseX, int mouseY, boolean hovered, float tickDelta, CallbackInfo ci) {
        VhsScreensFx.worldIcon(context, x, y, hovered);
        VhsScreensFx.worldEntryHover(context, x, y, entryWidth, entryHeight, hovered);
    }
}
