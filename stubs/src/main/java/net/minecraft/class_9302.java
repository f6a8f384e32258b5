// Stand-in for Minecraft 1.21.1 (net/minecraft/component/type/WrittenBookContentComponent); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_9302 {
    public static final Codec<class_9302> CODEC = Codec.of(b -> {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", b.title.raw());
        m.put("author", b.author);
        m.put("generation", b.generation);
        m.put("pages", b.pages.stream().map(p -> class_2561.CODEC.write(p.raw())).toList());
        m.put("resolved", b.resolved);
        return m;
    }, t -> {
        if (!(t instanceof Map<?, ?> m)) throw new IllegalArgumentException("not a book: " + t);
        List<class_9262<class_2561>> pages = new ArrayList<>();
        if (m.get("pages") instanceof List<?> l) for (Object p : l) pages.add(class_9262.method_57137(class_2561.CODEC.read(p)));
        // Filtered title and page texts are dropped, and generation and title length go unchecked;
        // Minecraft keeps filtered variants, limits generation to 0 through 3 and limits titles to
        // 32 characters.
        return new class_9302(class_9262.method_57137(Codec.STRING.read(m.get("title"))), Codec.STRING.read(m.get("author")),
                m.get("generation") instanceof Number n ? n.intValue() : 0, pages, m.get("resolved") != null && Codec.BOOL.read(m.get("resolved")));
    });

    private final class_9262<String> title;
    private final String author;
    private final int generation;
    private final List<class_9262<class_2561>> pages;
    private final boolean resolved;

    public class_9302(class_9262<String> title, String author, int generation, List<class_9262<class_2561>> pages, boolean resolved) {
        this.title = title;
        this.author = author;
        this.generation = generation;
        this.pages = pages;
        this.resolved = resolved;
    }
}
