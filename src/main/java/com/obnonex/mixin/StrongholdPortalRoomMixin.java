/*
 * After the stronghold portal room piece generates, removes one frame block and any lit portal
 * blocks when lore, the eleven-frames option and StoryGate.elevenFrames for the current world mode
 * all allow it. Every read and write goes through StructurePieceInvoker, passing piece coordinates
 * and chunkBox.
 */
package com.obnonex.mixin;

import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.StoryGate;
import com.obnonex.world.PenumbraWorldData;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3421;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3421.class_3428.class)
public abstract class StrongholdPortalRoomMixin {

    @Inject(method = "generate", at = @At("TAIL"))
    private void penumbra$elevenFrames(class_5281 world,
                                       class_5138 accessor,
                                       class_2794 generator,
                                       class_5819 random,
                                       class_3341 chunkBox,
                                       class_1923 chunkPos,
                                       class_2338 pivot,
                                       CallbackInfo ci) {
        if (!PenumbraMain.config().loreEnabled
                || !PenumbraMain.config().loreElevenFrames
                || !StoryGate.elevenFrames(PenumbraWorldData.mode())) {
            return;
        }
        // The mixin is cast to the invoker interface, whose methods reach the piece's own addBlock
        // and getBlockAt.
        StructurePieceInvoker self = (StructurePieceInvoker) this;
        class_2680 air = class_2246.field_10124.method_9564();

        // Quitamos un marco del portal y cualquier bloque de portal ya encendido.
        if (self.penumbra$getBlockAt(world, 5, 3, 12, chunkBox).method_27852(class_2246.field_10398)) {
            // Air replaces the block at (5, 3, 12) only when it matches class_2246.field_10398, so
            // other blocks there stay.
            self.penumbra$addBlock(world, air, 5, 3, 12, chunkBox);
        }
        // Scans the 3 × 3 area x 4 to 6, z 9 to 11 at y 3, clearing only blocks matching
        // class_2246.field_10027.
        for (int x = 4; x <= 6; x++) {
            for (int z = 9; z <= 11; z++) {
                if (self.penumbra$getBlockAt(world, x, 3, z, chunkBox).method_27852(class_2246.field_10027)) {
                    self.penumbra$addBlock(world, air, x, 3, z, chunkBox);
                }
            }
        }
    }
}
