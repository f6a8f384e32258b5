// Stand-in for Minecraft 1.21.1 (net/minecraft/block/entity/SignText); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The four lines of one side of a sign, its dye colour and glow; immutable. */
public class class_8242 {
    private final class_2561[] messages;
    private final class_2561[] filtered;
    private final class_1767 color;
    private final boolean glowing;

    public class_8242() {
        this(empty(), empty(), class_1767.field_7963, false);
    }

    private class_8242(class_2561[] messages, class_2561[] filtered, class_1767 color, boolean glowing) {
        this.messages = messages;
        this.filtered = filtered;
        this.color = color;
        this.glowing = glowing;
    }

    private static class_2561[] empty() {
        class_2561[] a = new class_2561[4];
        for (int i = 0; i < 4; i++) a[i] = class_2561.method_43473();
        return a;
    }

    /** {messages: [4 texts], filtered_messages: [4 texts], color: dye name, has_glowing_text: bool}; a text is {"translate": key} or {"text": s}. */
    public static final com.mojang.serialization.Codec<class_8242> field_43298 = com.mojang.serialization.Codec.of(t -> { // CODEC
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messages", lines(t.messages));
        if (!java.util.Arrays.equals(t.messages, t.filtered)) m.put("filtered_messages", lines(t.filtered));
        m.put("color", t.color.method_15434());
        m.put("has_glowing_text", t.glowing);
        return m;
    }, tree -> {
        if (!(tree instanceof Map<?, ?> m)) throw new IllegalArgumentException("not a sign text: " + tree);
        class_2561[] messages = texts(m.get("messages"));
        class_2561[] filtered = m.containsKey("filtered_messages") ? texts(m.get("filtered_messages")) : messages.clone();
        class_1767 color = class_1767.method_7793(m.get("color") instanceof String s ? s : "black", class_1767.field_7963);
        boolean glowing = m.get("has_glowing_text") instanceof Boolean b ? b : m.get("has_glowing_text") instanceof Number n && n.intValue() != 0;
        return new class_8242(messages, filtered, color, glowing);
    });

    private static List<Object> lines(class_2561[] texts) {
        List<Object> out = new ArrayList<>();
        // Each line keeps only its translation key or its flattened plain string, so styles, click
        // events and translation arguments are lost, unlike the game's full text codec.
        for (class_2561 t : texts) out.add(t.method_10851() instanceof class_2588 tr ? Map.of("translate", tr.method_11022()) : Map.of("text", t.getString()));
        return out;
    }

    private static class_2561[] texts(Object tree) {
        if (!(tree instanceof List<?> l) || l.size() != 4) throw new IllegalArgumentException("a sign side has 4 lines: " + tree);
        class_2561[] out = new class_2561[4];
        for (int i = 0; i < 4; i++) {
            Object o = l.get(i);
            if (o instanceof Map<?, ?> m && m.get("translate") instanceof String key) out[i] = class_2561.method_43471(key);
            else if (o instanceof Map<?, ?> m && m.get("text") instanceof String s) out[i] = class_2561.method_43470(s);
            else out[i] = class_2561.method_43470(String.valueOf(o));
        }
        return out;
    }

    public class_8242 method_49857(int p0, class_2561 p1) { return method_49858(p0, p1, p1); } // withMessage
    public class_8242 method_49858(int line, class_2561 message, class_2561 filteredMessage) { // withMessage
        class_2561[] m = messages.clone();
        class_2561[] f = filtered.clone();
        m[line] = message;
        f[line] = filteredMessage;
        return new class_8242(m, f, color, glowing);
    }
    public class_2561 method_49859(int p0, boolean p1) { return (p1 ? filtered : messages)[p0]; } // getMessage
    public class_8242 method_49862(class_1767 p0) { return p0 == color ? this : new class_8242(messages, filtered, p0, glowing); } // withColor
}
