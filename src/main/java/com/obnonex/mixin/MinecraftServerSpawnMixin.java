/*
 * At the head of setupSpawn, rewrites the first boolean argument so the bonus chest is generated
 * whenever lore and its bonus-chest option are both enabled and the world is not a debug world,
 * marking the book through LoreWorldData first.
 */
package com.obnonex.mixin;

import com.obnonex.PenumbraMain;
import com.obnonex.lore.LoreWorldData;

import net.minecraft.class_3218;
import net.minecraft.class_5268;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerSpawnMixin {

    /** Forzamos el bonus chest al crear el mundo y marcamos el libro que lleva. */
    @ModifyVariable(
            method = "setupSpawn",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private static boolean penumbra$alwaysBonusChest(boolean bonusChest,
                                                     class_3218 world,
                                                     class_5268 properties,
                                                     boolean bonusChestArg,
                                                     boolean debugWorld) {
        // Any failed condition returns the incoming flag unchanged, so the caller's own choice
        // still applies then.
        if (!debugWorld
                && PenumbraMain.config().loreEnabled
                && PenumbraMain.config().loreBonusChest) {
            // The book is marked before true is returned, on the same call that forces the chest.
            LoreWorldData.markBonusBook(world.method_8503());
            return true;
        }
        return bonusChest;
    }
}
