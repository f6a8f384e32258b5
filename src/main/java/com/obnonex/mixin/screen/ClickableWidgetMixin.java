/*
 * Wraps every class_339 render call so MenuFx can shake and relabel the widget, then restores it.
 * At HEAD it may shift drawing by MenuFx's hover jitter and swap field_22754 for MenuFx.swapFor
 * text. At TAIL it undoes both and then calls MenuFx.drawHoverStatic. The two @Unique fields carry
 * state from HEAD to TAIL of the same call, so TAIL clears them.
 */
package com.obnonex.mixin.screen;

import com.obnonex.client.screen.MenuFx;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_339.class)
public abstract class ClickableWidgetMixin {
    @Shadow private class_2561 field_22754;

    @Unique private boolean penumbra$pushed;
    /**
     * Holds the original field_22754 while a swap is in place; null means there is nothing to
     * restore.
     */
    @Unique private class_2561 penumbra$realMessage;

    @Inject(method = "render", at = @At("HEAD"))
    private void penumbra$before(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        class_339 self = (class_339) (Object) this;

        float dx = MenuFx.hoverJitterX(self);
        float dy = MenuFx.hoverJitterY(self);
        // When both offsets are zero, method_22903 is skipped, so TAIL calls method_22909 only
        // when penumbra$pushed is set, keeping the two calls paired.
        if (dx != 0 || dy != 0) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(dx, dy, 0);
            penumbra$pushed = true;
        }

        class_2561 swap = MenuFx.swapFor(self);
        if (swap != null) {
            // The original is saved before it is overwritten so TAIL can put it back after the
            // swapped text has been drawn.
            penumbra$realMessage = this.field_22754;
            this.field_22754 = swap;
        }
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void penumbra$after(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (penumbra$realMessage != null) {
            this.field_22754 = penumbra$realMessage;
            penumbra$realMessage = null;
        }
        if (penumbra$pushed) {
            context.method_51448().method_22909();
            penumbra$pushed = false;
        }
        // Outside the translation so the frame keeps its real bounds.
        MenuFx.drawHoverStatic((class_339) (Object) this, context);
    }
}
