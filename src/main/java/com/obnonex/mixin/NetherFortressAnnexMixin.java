/*
 * After fortress pieces are collected, appends a FortressAnnexPiece under the starting piece's box
 * when lore and the annex option are on. Extra depths 0, 6 and 12 are tried in order, and the
 * first whose rooms box from FortressAnnexPiece.roomsUnder meets no other piece wins. Facing and
 * the piece's random int both come from the context's random source.
 */
package com.obnonex.mixin;

import com.obnonex.PenumbraMain;
import com.obnonex.lore.structure.FortressAnnexPiece;

import java.util.List;

import net.minecraft.class_2350;
import net.minecraft.class_3108;
import net.minecraft.class_3195;
import net.minecraft.class_3341;
import net.minecraft.class_3390;
import net.minecraft.class_3443;
import net.minecraft.class_6626;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3108.class)
public abstract class NetherFortressAnnexMixin {

    @Inject(method = "addPieces", at = @At("TAIL"))
    private static void penumbra$annex(class_6626 collector,
                                       class_3195.class_7149 context,
                                       CallbackInfo ci) {
        if (!PenumbraMain.config().loreEnabled || !PenumbraMain.config().loreFortressAnnex) {
            return;
        }
        List<class_3443> pieces = collector.method_38714().comp_132();
        // Nothing is added with no pieces or when the first is not a class_3390.class_3407, since
        // the annex hangs from that piece's box.
        if (pieces.isEmpty() || !(pieces.get(0) instanceof class_3390.class_3407 start)) {
            return;
        }

        class_3341 crossing = start.method_14935();
        // Buscamos la menor profundidad extra cuyas habitaciones queden libres; si ninguna, la mayor.
        int[] depths = {0, 6, 12};
        // Fallback when every depth collides: if pieces hit the rooms at 0, 6 and 12, extra stays
        // 12.
        int extra = depths[depths.length - 1];
        for (int e : depths) {
            class_3341 rooms = FortressAnnexPiece.roomsUnder(crossing, e);
            boolean clear = true;
            for (int i = 1; i < pieces.size(); i++) { // pieces[0] es la pieza inicial
                // One hit from method_14657 against any non-start piece rules this depth out.
                if (pieces.get(i).method_14935().method_14657(rooms)) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                extra = e;
                break;
            }
        }

        class_2350 facing = class_2350.class_2353.field_11062.method_10183(context.comp_566()); // consume el RNG siempre
        collector.method_35462(new FortressAnnexPiece(context.comp_566().method_43055(), extra, crossing, facing));
    }
}
