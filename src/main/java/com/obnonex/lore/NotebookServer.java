package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.LoosePages;
import com.obnonex.core.lore.LoreState;
import com.obnonex.net.PenumbraPayloads.LoreEvent;

import net.minecraft.class_3222;

/**
 * Metade servidor do caderno: coleta das folhas soltas, entrega do caderno e sua abertura.
 */
public final class NotebookServer {
    private NotebookServer() {}

    /**
     * Coleta a folha {@code page} achada em {@code pos}. Folha já guardada não é entregue de novo;
     * só avisa quando pega à mão.
     */
    static void pickUp(class_3222 player, int page, net.minecraft.class_2338 pos, boolean byHand) {
        LoreState s = LoreServer.state(player);
        // A page already held stops here with no sound or state change; the message shows only for
        // a hand pickup.
        if (LoosePages.has(s.pages, page)) {
            if (byHand)
                player.method_7353(net.minecraft.class_2561.method_43471("penumbra.caderno.ja")
                        .method_27695(net.minecraft.class_124.field_1080, net.minecraft.class_124.field_1056), true);
            return;
        }
        // o bloco não é removido aqui; só a coleta acontece
        collect(player, page, net.minecraft.class_243.method_24953(pos));
    }

    /** Usar a folha na mão a guarda no caderno e consome o item. */
    static boolean useItem(class_3222 player, net.minecraft.class_1799 stack) {
        int page = LoosePages.pageOf(LoreBookItem.bookId(stack));
        // pageOf gives 0 for a book that is not a loose page, and the stack is left as is.
        if (page == 0) return false; // livro que não é folha não coleta nada
        if (LoosePages.has(LoreServer.state(player).pages, page)) {
            player.method_7353(net.minecraft.class_2561.method_43471("penumbra.caderno.ja")
                    .method_27695(net.minecraft.class_124.field_1080, net.minecraft.class_124.field_1056), true);
            return false;
        }
        collect(player, page, player.method_33571());
        // The item is consumed only after the page was newly collected.
        stack.method_7934(1);
        return true;
    }

    static void collect(class_3222 player, int page, net.minecraft.class_243 at) {
        LoreState s = LoreServer.state(player);
        LoosePages.Result r = LoosePages.collect(s.pages, page);
        // Returning when the page was not added keeps duplicates silent and skips the notebook
        // check below. That check re-gives a notebook on any new page if none is in the inventory.
        if (!r.added()) return;
        s.pages = r.bits();
        // The mutated state is attached again after each change, as in giveNotebook() and
        // onJoin().
        player.setAttached(LoreServer.STATE, s);

        net.minecraft.class_3218 level = player.method_51469();
        LoreServer.sound(level, player.method_5667(), net.minecraft.class_3417.field_17481, at, 1.0f,
                0.85f + level.field_9229.method_43057() * 0.2f); // tilintar leve
        LoreServer.sound(level, player.method_5667(), net.minecraft.class_3417.field_17482, player.method_33571(), 0.6f, 1.1f);
        level.method_14166(player, net.minecraft.class_2398.field_11215, false, at.field_1352,
                at.field_1351 + 0.2, at.field_1350, 14, 0.25, 0.1, 0.25, 0.4);

        // 11 is the page total shown to the player; open() masks the same number of bits (0x7ff).
        player.method_7353(net.minecraft.class_2561.method_43469("penumbra.caderno.guardada",
                String.valueOf(r.count()), String.valueOf(11))
                .method_27695(net.minecraft.class_124.field_1080, net.minecraft.class_124.field_1056), true);
        if (LoosePages.complete(r.bits())) {
            player.method_7353(net.minecraft.class_2561.method_43471("penumbra.caderno.completo")
                    .method_27695(net.minecraft.class_124.field_1080, net.minecraft.class_124.field_1056), false);
            LoreServer.sound(level, player.method_5667(), LoreServer.OWN_WHISPER, player.method_33571(), 0.2f, 1.4f);
        }
        // quem não tem o caderno no inventário recebe outro
        if (!hasNotebook(player)) giveNotebook(player);
        PenumbraMain.LOG.info("Penumbra[lore] {} guardou a folha {} ({}/{})",
                player.method_5477().getString(), page, r.count(), 11);
    }

    /**
     * Sends the page bits masked to the low 11 bits, one bit per page.
     */
    static void open(class_3222 player) {
        // envia ao cliente as folhas guardadas
        LoreServer.event(player, LoreEvent.NOTEBOOK, player.method_33571(),
                LoreServer.state(player).pages & 0x7ff);
    }

    /** O jogador tem um caderno no inventário? */
    static boolean hasNotebook(class_3222 player) {
        return player.method_31548().method_18862(java.util.Set.of(LoreContent.NOTEBOOK));
    }

    static void giveNotebook(class_3222 player) {
        LoreState s = LoreServer.state(player);
        s.notebookGiven = true;
        player.setAttached(LoreServer.STATE, s);
        // notebookGiven is set even when a notebook is already held, so onJoin() never hands one
        // out again.
        if (!hasNotebook(player)) LoreServer.giveOrDrop(player, java.util.List.of(new net.minecraft.class_1799(LoreContent.NOTEBOOK)));
    }

    /** Ao entrar no mundo: o caderno é entregue se ainda não foi, e folhas que o jogador traz no
        inventário entram no caderno. */
    static void onJoin(class_3222 player) {
        LoreState s = LoreServer.state(player);
        if (!s.notebookGiven) giveNotebook(player);
        int before = LoosePages.count(s.pages);
        int bits = s.pages;
        net.minecraft.class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            net.minecraft.class_1799 st = inv.method_5438(i);
            int page = LoosePages.pageOf(LoreBookItem.bookId(st));
            // Each slot adds at most one page and loses one item. A second copy of the same page
            // elsewhere stays in the inventory because its bit is already set.
            if (page != 0 && !LoosePages.has(bits, page)) {
                bits = LoosePages.collect(bits, page).bits();
                st.method_7934(1);
            }
        }
        // Nothing folded in: no message and no re-attach.
        if (bits == s.pages) return;
        s.pages = bits;
        player.setAttached(LoreServer.STATE, s);
        PenumbraMain.LOG.info("Penumbra[lore] {}: {} folha(s) do inventário foram para o caderno",
                player.method_5477().getString(), LoosePages.count(bits) - before);
        player.method_7353(net.minecraft.class_2561.method_43469("penumbra.caderno.guardada",
                String.valueOf(LoosePages.count(bits)), String.valueOf(11))
                .method_27695(net.minecraft.class_124.field_1080, net.minecraft.class_124.field_1056), true);
    }
}
