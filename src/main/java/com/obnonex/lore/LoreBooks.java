package com.obnonex.lore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

/**
 * Os livros escritos dos atris: o da fortaleza, o da casa de Tom e o da casa de Guilberte. O da casa
 * de Tom leva o titulo {@code penumbra.book.tom.title}, e por isso conta como o livro de Tom
 * ({@link LoreServer#hasTomBook}).
 */
public final class LoreBooks {
    private LoreBooks() {
    }

    /** Paginas de cada livro. */
    static final int PAGES = 2;

    public static class_1799 fortress() {
        return book("fortaleza", "Fortaleza", "Kev e Dean");
    }

    public static class_1799 tomHouse() {
        return book("tom", "Tom", "Tom");
    }

    public static class_1799 guiHouse() {
        return book("guilberte", "Guilberte", "Guilberte");
    }

    /** Livro escrito com as paginas {@code penumbra.book.<id>.N} e o nome {@code penumbra.book.<id>.title}. */
    private static class_1799 book(String id, String title, String author) {
        List<class_9262<class_2561>> pages = new ArrayList<>();
        for (int i = 1; i <= PAGES; i++) pages.add(class_9262.method_57137(class_2561.method_43471("penumbra.book." + id + "." + i)));
        class_1799 is = new class_1799(class_1802.field_8360);
        is.method_57379(class_9334.field_49606, new class_9302(
            class_9262.method_57137(title), author, 2, pages, true));
        is.method_57379(class_9334.field_49631,
            class_2561.method_43471("penumbra.book." + id + ".title").method_27692(class_124.field_1056));
        return is;
    }
}
