package com.obnonex.mixin.screen;

import com.obnonex.client.screen.CreateWorldPenumbra;

import net.minecraft.class_1267;
import net.minecraft.class_8100;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The world-defaults lock. While a lock holds and {@link #method_48729} is
 * false, bonus chest and structures read as enabled; a locked Peaceful
 * difficulty becomes Easy.
 */
@Mixin(class_8100.class)
public abstract class WorldCreatorMixin {
    /**
     * Bound to the target's own method. The body is never used.
     */
    @Shadow
    public abstract boolean method_48729();

    @Inject(method = "isBonusChestEnabled", at = @At("HEAD"), cancellable = true)
    private void penumbra$bonusChest(CallbackInfoReturnable<Boolean> cir) {
        // Forced only when both conditions hold. Otherwise the original getter decides.
        if (CreateWorldPenumbra.lockBonusChest() && !method_48729())
            cir.setReturnValue(true);
    }

    @Inject(method = "shouldGenerateStructures", at = @At("HEAD"), cancellable = true)
    private void penumbra$structures(CallbackInfoReturnable<Boolean> cir) {
        if (CreateWorldPenumbra.lockStructures() && !method_48729())
            cir.setReturnValue(true);
    }

    /** no world is set to Peaceful while the lock holds */
    @ModifyVariable(method = "setDifficulty", at = @At("HEAD"), argsOnly = true)
    private class_1267 penumbra$noPeaceful(class_1267 difficulty) {
        // Replaced at HEAD, so the whole setDifficulty body sees field_5805. Other values pass
        // through.
        return difficulty == class_1267.field_5801 && CreateWorldPenumbra.lockPeaceful()
                ? class_1267.field_5805 : difficulty;
    }
}
