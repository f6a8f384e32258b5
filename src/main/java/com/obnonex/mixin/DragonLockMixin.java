package com.obnonex.mixin;

import com.obnonex.lore.Chapter3Server;

import net.minecraft.class_1510;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** A trava do dragão: o dano que chega por uma parte passa por {@link Chapter3Server#dragonDamage}. */
@Mixin(class_1510.class)
public abstract class DragonLockMixin {

    @ModifyVariable(method = "damagePart", at = @At("HEAD"), argsOnly = true)
    private float penumbra$dragonLock(float amount) {
        return Chapter3Server.dragonDamage((class_1510) (Object) this, amount);
    }
}
