package com.obnonex.lore;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1309;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4970;

/**
 * A Moldura da Reunião posta como bloco. Como a moldura do portal do End, fica virada para quem a
 * coloca; colocada por um jogador, o servidor confere se ela fecha um anel.
 */
public final class ReunionFrameBlock extends class_2383 {

    public static final MapCodec<ReunionFrameBlock> CODEC = method_54094(ReunionFrameBlock::new);

    public ReunionFrameBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9595().method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    /** Virada para o jogador: posta de dentro do anel, olha para o centro. */
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    /** No servidor, colocada por um jogador: o LoreServer vê se o anel fechou (ou avisa que não). */
    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer,
                            class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        if (world instanceof class_3218 w && placer instanceof class_3222 p) {
            LoreServer.framePlaced(w, pos, state, p);
        }
    }
}
