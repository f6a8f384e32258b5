package com.obnonex.lore;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * A Moldura da Reunião: usada sobre um portal-end-frame, aciona a chave da reunião; em qualquer
 * outro lugar é colocada como bloco.
 */
public final class ReunionFrameItem extends class_1747 {
    public ReunionFrameItem(class_2248 block, class_1792.class_1793 settings) {
        super(block, settings);
    }

    @Override
    public class_1269 method_7884(class_1838 ctx) {
        // só sobre o portal-end-frame vanilla: outra face = colocação normal de bloco.
        if (ctx.method_8045().method_8320(ctx.method_8037()).method_27852(class_2246.field_10398)) {
            // The client reports success without consuming anything; the server decides.
            if (ctx.method_8045().field_9236) return class_1269.field_5812; // cliente só toca o braço
            // If keyUsed returns false, the item is placed as a block on the clicked face instead.
            if (ctx.method_8045() instanceof class_3218 w && ctx.method_8036() instanceof class_3222 p
                    && LoreServer.keyUsed(w, ctx.method_8037(), p)) {
                // One item is used only when the key succeeded.
                if (!p.method_7337()) ctx.method_8041().method_7934(1); // criativo não perde o item
                return class_1269.field_21466;
            }
        }
        return super.method_7884(ctx); // fora disso: coloca como bloco normal na face clicada
    }

    @Override
    public boolean method_7886(class_1799 stack) { return true; } // sempre com brilho

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, java.util.List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43471("item.penumbra.reunion_frame.tip")
                .method_27695(class_124.field_1080, class_124.field_1056));
    }
}
