/*
 * Builds the item stacks placed with the lore structures: a structure's lore book, numbered paper
 * notes with a translated title and lines, and a container's mix of notes and goods. contents
 * first adds every note counted for the id, then the goods listed for that id, drawing each random
 * count from the source it is given. Ids it does not list are passed to ObservatoryItems for their
 * goods, and book passes its unknown ids there in the same way.
 */
package com.obnonex.lore.structure;

import com.obnonex.core.structure.StructureTexts;
import com.obnonex.lore.LoreBooks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_5819;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * The texts found with the structures (notes, books, maps) and the modest
 * survival goods stored beside them. {@link #contents} fills the structure
 * containers.
 */
public final class StructureItems {

    private StructureItems() {}

    /** The lore book of a structure; other ids are forwarded to {@link ObservatoryItems}. */
    public static class_1799 book(String id) {
        // Book ids carry the casa_ prefix for houses, while contents keys its goods on bare ids
        // such as tom, so the two switches do not share one id set.
        return switch (id) {
            case "fortaleza" -> LoreBooks.fortress();
            case "casa_tom" -> LoreBooks.tomHouse();
            case "casa_guilberte" -> LoreBooks.guiHouse();
            default -> ObservatoryItems.book(id);
        };
    }

    /** A paper note: a translated title and four translated lore lines. */
    public static class_1799 letter(String id, int n) {
        class_1799 stack = new class_1799(class_1802.field_8407);
        stack.method_57379(class_9334.field_49631,
                class_2561.method_43471(StructureTexts.letterTitle(id, n)).method_27692(class_124.field_1056));
        List<class_2561> lines = new ArrayList<>();
        // Lines are numbered from 1 up to and including LETTER_LINES, matching the note number n,
        // which also starts at 1.
        for (int i = 1; i <= StructureTexts.LETTER_LINES; i++) {
            lines.add(class_2561.method_43471(StructureTexts.letterLine(id, n, i)).method_27692(class_124.field_1080));
        }
        stack.method_57379(class_9334.field_49632, new class_9290(lines));
        return stack;
    }

    private static class_1799 of(class_1792 item, int min, int max, class_5819 r) {
        // The count is uniform over min..max inclusive: for min 2 and max 4, nextInt(3) gives 0 to
        // 2 and the stack holds 2 to 4. When max is not above min the count is just min, and no
        // value is drawn from r.
        return new class_1799(item, min + (max > min ? r.method_43048((max - min) + 1) : 0));
    }

    private static class_1799 named(class_1792 item, String key) {
        class_1799 stack = new class_1799(item);
        // The custom name comes from a translation key, so the shown title follows the client's
        // language.
        stack.method_57379(class_9334.field_49631, class_2561.method_43471(key).method_27692(class_124.field_1056));
        return stack;
    }

    /** A container's contents — the notes (the story) plus a little survival. */
    public static List<class_1799> contents(String id, class_5819 r) {
        List<class_1799> out = new ArrayList<>();
        // An id with no entry in LETTERS gets no notes. The notes are added before any goods, so
        // they always head the list.
        int letters = StructureTexts.LETTERS.getOrDefault(id, 0);
        for (int n = 1; n <= letters; n++) out.add(letter(id, n));
        switch (id) {
            case "tom" -> {
                out.add(of(class_1802.field_8777, 2, 4, r));
                out.add(of(class_1802.field_8423, 3, 6, r));
                // Single stacks are built directly and draw nothing from r, so they leave the
                // random sequence where it was.
                out.add(new class_1799(class_1802.field_8323));
                out.add(of(class_1802.field_8639, 2, 4, r));
                out.add(of(class_1802.field_8794, 1, 3, r));
                // This stack carries a name key but keeps the same item type, so only its display
                // name sets it apart.
                out.add(named(class_1802.field_8378, "penumbra.item.vara_do_tom"));
                out.add(of(class_1802.field_8276, 3, 8, r));
            }
            case "guilberte" -> {
                out.add(named(class_1802.field_8895, "penumbra.item.mapa_guilberte"));
                out.add(of(class_1802.field_8895, 1, 2, r));
                out.add(new class_1799(class_1802.field_8251));
                out.add(of(class_1802.field_8407, 3, 6, r));
            }
            case "guilberte_mergulho" -> {
                out.add(new class_1799(class_1802.field_8090));
                out.add(of(class_1802.field_8719, 1, 2, r));
                out.add(of(class_1802.field_8276, 6, 12, r));
                out.add(of(class_1802.field_16539, 1, 2, r));
                out.add(of(class_1802.field_8810, 6, 12, r));
                out.add(of(class_1802.field_28410, 2, 4, r));
                out.add(new class_1799(class_1802.field_27070));
            }
            case "oficina" -> {
                out.add(of(class_1802.field_8759, 4, 9, r));
                out.add(of(class_1802.field_8620, 2, 4, r));
                out.add(of(class_1802.field_8397, 3, 9, r));
                out.add(new class_1799(class_1802.field_8529));
            }
            case "quarto" -> {
                out.add(of(class_1802.field_27024, 1, 3, r));
                out.add(of(class_1802.field_19044, 1, 2, r));
                out.add(of(class_1802.field_8229, 1, 3, r));
            }
            // Ids not listed here still keep any notes added above, and ObservatoryItems supplies
            // their goods.
            default -> out.addAll(ObservatoryItems.contents(id, r));
        }
        return out;
    }
}
