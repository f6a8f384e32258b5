/*
 * Builds the item stacks the observatory hands out: Kailan's diary, a marked spyglass that
 * isKailanSpyglass later recognizes, and randomized chest contents. Diary pages and the title are
 * translation keys, so their text comes from the language files. contents() adds a fixed set of
 * items for each chest name, plus optional ones drawn from the given random source, with counts
 * picked by of().
 */
package com.obnonex.lore.structure;

import com.obnonex.lore.LoreBookItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_5819;
import net.minecraft.class_9262;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

/** Os itens do observatório: o diário de Kailan, a luneta marcada e o
 *  conteúdo sorteado dos baús. */
public final class ObservatoryItems {
    private ObservatoryItems() {
    }

    /** Número de páginas do diário; com a página extra, vai até a 13. */
    public static final int KAILAN_PAGES = 12;
    public static final int KAILAN_EXTRA_PAGE = 13;
    public static final String SPYGLASS_TAG = "luneta_kailan";

    /** Diário de Kailan: {@code extra} soma a página 13. */
    public static class_1799 kailanBook(boolean extra) {
        java.util.List<class_9262<class_2561>> pages = new java.util.ArrayList<>();
        int total = extra ? KAILAN_EXTRA_PAGE : KAILAN_PAGES;
        // Page keys run from penumbra.book.kailan.1 to .12, or to .13 when extra is set.
        for (int i = 1; i <= total; i++) pages.add(class_9262.method_57137(class_2561.method_43471("penumbra.book.kailan." + i)));
        class_1799 is = new class_1799(class_1802.field_8360);
        is.method_57379(class_9334.field_49606, new class_9302(
            class_9262.method_57137("Kailan"), "K.", 2, pages, true));
        is.method_57379(class_9334.field_49631,
            class_2561.method_43471("penumbra.book.kailan.title").method_27692(class_124.field_1056));
        return is;
    }

    /** id → livro; vazio para ids desconhecidos. */
    public static class_1799 book(String arca) {
        // Only "kailan" yields a book, and it never has the extra page; any other id gives the
        // empty stack.
        return "kailan".equals(arca) ? kailanBook(false) : class_1799.field_8037;
    }

    /** A luneta de Kailan: um Spyglass com nome, tooltip e a marca
     *  "luneta_kailan" nos dados customizados. */
    public static class_1799 spyglass() {
        class_1799 is = new class_1799(class_1802.field_27070);
        is.method_57379(class_9334.field_49631, class_2561.method_43471("item.penumbra.luneta_kailan").method_27692(class_124.field_1056));
        is.method_57379(class_9334.field_49632, new class_9290(java.util.List.of(
            class_2561.method_43471("item.penumbra.luneta_kailan.tip").method_27695(class_124.field_1080, class_124.field_1056))));
        class_2487 tag = new class_2487();
        // The marker is "luneta_kailan" under the key "penumbra" in custom data, the exact pair
        // isKailanSpyglass compares, so both sides must change together.
        tag.method_10582("penumbra", "luneta_kailan");
        is.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return is;
    }

    /** Se o item é um Spyglass com a marca "luneta_kailan". */
    public static boolean isKailanSpyglass(class_1799 is) {
        if (!is.method_31574(class_1802.field_27070)) return false;
        class_9279 data = is.method_57824(class_9334.field_49628);
        // A spyglass without custom data, or with another "penumbra" value, does not count.
        return data != null && "luneta_kailan".equals(data.method_57461().method_10558("penumbra"));
    }

    private static class_1799 of(class_1792 item, int min, int max, class_5819 rng) {
        // The count is uniform in [min,max] inclusive, and just min when max is not above min.
        // Example: of(item, 8, 16, rng) draws 0..8 and gives 8 to 16.
        int n = min + (max > min ? rng.method_43048(max - min + 1) : 0);
        return new class_1799(item, n);
    }

    /** O conteúdo sorteado de cada baú do observatório; vazio para ids desconhecidos. */
    public static List<class_1799> contents(String nome, class_5819 rng) {
        List<class_1799> out = new ArrayList<>();
        switch (nome) {
            case "observatorio_quarto" -> {
                out.add(LoreBookItem.of("kailan_cartas"));
                out.add(new class_1799(class_1802.field_17519));
                common(out, rng);
                // Each optional extra uses its own float draw after those in common(), so the
                // order of draws decides which items appear for a given random state; these two
                // have 25% and 3% chances.
                if (rng.method_43057() < 0.25F) out.add(new class_1799(class_1802.field_8550));
                if (rng.method_43057() < 0.03F) out.add(new class_1799(class_1802.field_8502));
            }
            case "observatorio_luneta" -> {
                out.add(spyglass());
                // Extras at 70% and 50%, then a stack of 1 to 4 that is always added.
                if (rng.method_43057() < 0.7F) out.add(of(class_1802.field_8107, 8, 16, rng));
                if (rng.method_43057() < 0.5F) out.add(of(class_1802.field_8229, 1, 3, rng));
                out.add(of(class_1802.field_8407, 1, 4, rng));
            }
            default -> {
            }
        }
        return out;
    }

    private static void common(List<class_1799> out, class_5819 rng) {
        // Five independent rolls: 80%, 50%, 50%, an 80% roll with a coin flip between two items,
        // and a final 80%.
        if (rng.method_43057() < 0.8F) out.add(of(class_1802.field_8107, 16, 32, rng));
        if (rng.method_43057() < 0.5F) out.add(class_1844.method_57400(
            class_1802.field_8574, class_1847.field_8974));
        if (rng.method_43057() < 0.5F) out.add(of(class_1802.field_8634, 2, 4, rng));
        if (rng.method_43057() < 0.8F)
            out.add(rng.method_43056() ? of(class_1802.field_8229, 2, 5, rng)
                : of(class_1802.field_8071, 2, 4, rng));
        if (rng.method_43057() < 0.8F) out.add(of(class_1802.field_20399, 16, 32, rng));
    }
}
