package com.obnonex.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.obnonex.lore.HouseMemoryItems;

import net.minecraft.class_1536;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Cada pilha pescada passa por {@link HouseMemoryItems#firstFish} com a vara usada, antes de virar item no chão. */
@Mixin(class_1536.class)
public abstract class FirstFishMixin {

    @ModifyArg(method = "use", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/entity/ItemEntity;<init>(Lnet/minecraft/world/World;DDDLnet/minecraft/item/ItemStack;)V"),
            index = 4)
    private class_1799 penumbra$firstFish(class_1799 caught, @Local(argsOnly = true) class_1799 rod) {
        return HouseMemoryItems.firstFish(rod, caught);
    }
}
