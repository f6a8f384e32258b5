/*
 * Exposes the structure piece's addBlock and getBlockAt as invoker methods; callers cast a piece
 * to this interface to use them.
 */
package com.obnonex.mixin;

import net.minecraft.class_1922;
import net.minecraft.class_2680;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5281;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_3443.class)
public interface StructurePieceInvoker {

    @Invoker("addBlock")
    void penumbra$addBlock(class_5281 world, class_2680 state, int x, int y, int z, class_3341 chunkBox);

    @Invoker("getBlockAt")
    class_2680 penumbra$getBlockAt(class_1922 world, int x, int y, int z, class_3341 chunkBox);
}
