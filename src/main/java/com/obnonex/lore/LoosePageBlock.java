/*
 * A block for one loose notebook page lying flat; its state holds a horizontal facing and a page
 * number 1..11, defaulting to north and 1. On the server, right-clicking it and a player who is
 * not a spectator touching it both pass the page number and position to NotebookServer.pickUp: the
 * click passes true, the contact false. Three fluid hooks all return false, so it cannot hold or
 * be filled by a liquid.
 */
package com.obnonex.lore;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2402;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3222;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * Pagina solta do caderno deitada no chao. Clicar nela ou pisar nela recolhe a pagina pro jogador
 * (NotebookServer.pickUp). Nao aceita liquido.
 */
public final class LoosePageBlock extends class_2383 implements class_2402 {

    public static final MapCodec<LoosePageBlock> CODEC = method_54094(LoosePageBlock::new);

    /** Qual pagina do caderno esta aqui (1-11). */
    public static final class_2758 PAGE = class_2758.method_11867("page", 1, 11);

    /** Uma folha baixa encostada no chao. x/z de 2..14. */
    private static final class_265 SHAPE = class_2248.method_9541(2, 0, 2, 14, 0.5, 14);

    public LoosePageBlock(class_4970.class_2251 properties) {
        super(properties);
        // Both properties must be in the definition registered below, or setting them on the
        // default state fails.
        method_9590(method_9595().method_11664()
                .method_11657(field_11177, class_2350.field_11043).method_11657(PAGE, 1));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Registers the inherited facing property together with PAGE; changing either changes
        // every saved state of this block.
        builder.method_11667(field_11177, PAGE);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The same thin outline for every state, whatever the facing or page.
        return SHAPE;
    }

    /** Nao aceita agua nem outro liquido. */
    @Override
    public boolean method_10310(class_1657 player, class_1922 world, class_2338 pos, class_2680 state, class_3611 fluid) {
        return false;
    }

    @Override
    public boolean method_10311(class_1936 world, class_2338 pos, class_2680 state, class_3610 fluidState) {
        return false;
    }

    @Override
    protected boolean method_22358(class_2680 state, class_3611 fluid) {
        return false;
    }

    /** Clique recolhe a pagina no servidor. */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // The client returns early and changes nothing; pickup happens only on the server.
        if (world.field_9236) {
            return class_1269.field_5812;
        }
        // Players that are not server players get the result below without any pickup.
        if (player instanceof class_3222 sp) NotebookServer.pickUp(sp, state.method_11654(PAGE), pos, true);
        return class_1269.field_21466;
    }

    /** Pisar na pagina tambem recolhe (espectador nao). */
    @Override
    protected void method_9548(class_2680 state, class_1937 world, class_2338 pos, class_1297 entity) {
        if (!world.field_9236 && entity instanceof class_3222 sp && !sp.method_7325()) {
            NotebookServer.pickUp(sp, state.method_11654(PAGE), pos, false);
        }
    }
}
