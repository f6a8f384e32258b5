package com.obnonex.lore;

import com.mojang.serialization.Codec;
import com.obnonex.core.lore.LoreBookData;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9135;
import net.minecraft.class_9331;

/**
 * O "Livro da Lore": item que abre o livro indicado pelo componente {@link #BOOK} (sem ele, o livro
 * inicial). Paginas soltas usadas na mao sao recolhidas no servidor.
 */
public final class LoreBookItem extends class_1792 {

    public static final class_2960 ID = class_2960.method_60655("penumbra", "livro_lore");
    /** Qual livro este item abre. Ausente = livro inicial. */
    public static final class_2960 BOOK_ID = class_2960.method_60655("penumbra", "book");
    /**
     * Both fields stay null until register() runs.
     */
    public static class_9331<String> BOOK;
    public static class_1792 ITEM;

    /** Hook do cliente que abre a tela do livro; por padrao nao faz nada. */
    public static Consumer<String> openScreen = id -> {
    };

    public LoreBookItem(class_1792.class_1793 settings) {
        super(settings);
    }

    static void register() {
        // register() is idempotent, so a second call does nothing.
        if (ITEM != null) return;
        // The component stores a plain string, both on save and over the network.
        BOOK = class_2378.method_10230(class_7923.field_49658, BOOK_ID,
                class_9331.<String>method_57873().method_57881(Codec.STRING).method_57882(class_9135.field_48554).method_57880());
        // The stack size is 1.
        ITEM = class_2378.method_10230(class_7923.field_41178, ID, new LoreBookItem(new class_1792.class_1793().method_7889(1)));
    }

    /** Este livro abrindo em {@code id}. */
    public static class_1799 of(String id) {
        // This needs register() to have run first, since ITEM is null before that.
        class_1799 stack = new class_1799(ITEM);
        stack.method_57379(BOOK, id);
        return stack;
    }

    /** O livro inicial. */
    public static class_1799 start() {
        // This id must match the client fallback in method_7836.
        return of("tom_e_guilberte");
    }

    /** O livro que este stack abre, ou null se nao for este item. */
    public static String bookId(class_1799 stack) {
        // Returns null also for this item when the BOOK component is absent.
        return stack.method_31574(ITEM) ? stack.method_57824(BOOK) : null;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // id is null when the stack has no BOOK component.
        String id = stack.method_57824(BOOK);
        if (world.field_9236) {
            // On a server without a client, the default hook does nothing.
            openScreen.accept(id == null ? "tom_e_guilberte" : id);
        } else if (LoreBookData.isLoosePage(id) && user instanceof class_3222 sp) {
            /* pagina solta: o servidor recolhe ao usar. */
            NotebookServer.useItem(sp, stack);
        }
        return class_1271.method_29237(stack, world.field_9236);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        String id = stack.method_57824(BOOK);
        // Example: id "dean" gives the name key "item.penumbra.livro_lore.dean".
        return id == null ? super.method_7864(stack) : class_2561.method_43471("item.penumbra.livro_lore." + id);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        String id = stack.method_57824(BOOK);
        // The tooltip text is gray and italic, with a separate key for loose pages.
        tooltip.add(class_2561.method_43471(LoreBookData.isLoosePage(id) ? "item.penumbra.livro_lore.tip_pagina"
                : "item.penumbra.livro_lore.tip").method_27695(class_124.field_1080, class_124.field_1056));
    }
}
