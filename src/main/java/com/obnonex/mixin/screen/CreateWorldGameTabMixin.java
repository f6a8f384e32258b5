package com.obnonex.mixin.screen;

import com.llamalad7.mixinextras.sugar.Local;
import com.obnonex.client.screen.CreateWorldPenumbra;

import net.minecraft.class_7845;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The Create World game tab (package-private, so targeted by name): every cycling
 * button's values pass {@link CreateWorldPenumbra#filterDifficulties} (only the
 * difficulty list changes), and the Penumbra difficulty picker closes the tab's grid.
 */
@Mixin(targets = "net.minecraft.class_525$class_8093")
public abstract class CreateWorldGameTabMixin {

    @ModifyArg(method = "<init>", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/widget/CyclingButtonWidget$Builder;values([Ljava/lang/Object;)Lnet/minecraft/client/gui/widget/CyclingButtonWidget$Builder;"))
    private Object[] penumbra$noPeaceful(Object[] values) {
        return CreateWorldPenumbra.filterDifficulties(values);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void penumbra$difficulty(CallbackInfo ci, @Local class_7845.class_7939 adder) {
        adder.method_47612(CreateWorldPenumbra.difficultyButton(210));
    }
}
