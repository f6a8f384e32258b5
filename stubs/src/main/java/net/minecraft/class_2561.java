// Stand-in for Minecraft 1.21.1 (net/minecraft/text/Text); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface class_2561 extends class_5348 {
    class_7417 method_10851(); // getContent

    class_2583 method_10866(); // getStyle

    List<class_2561> method_10855(); // getSiblings

    default class_5250 method_27661() { return new class_5250(method_10851(), new ArrayList<>(method_10855()), method_10866()); } // copy

    /** The content (translated) followed by the siblings. */
    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(method_10851().resolve());
        for (class_2561 s : method_10855()) b.append(s.getString());
        return b.toString();
    }

    static class_5250 method_43469(String p0, Object... p1) { return class_5250.method_43477(new class_2588(p0, null, p1)); } // translatable
    static class_5250 method_43470(String p0) { return class_5250.method_43477(new class_7417.Literal(p0)); } // literal
    static class_5250 method_43471(String p0) { return method_43469(p0); } // translatable
    static class_5250 method_43473() { return class_5250.method_43477(class_7417.Literal.EMPTY); } // empty

    /** Text as a plain tree: a string for unstyled literal text, else {text|translate, with, color, bold..., extra}. */
    Codec<class_2561> CODEC = Codec.of(class_2561::toTree, class_2561::fromTree);

    private static Object toTree(class_2561 t) {
        class_2583 st = t.method_10866();
        if (t.method_10851() instanceof class_7417.Literal l && st.method_10967() && t.method_10855().isEmpty()) return l.string();
        Map<String, Object> m = new LinkedHashMap<>();
        if (t.method_10851() instanceof class_2588 tr) {
            m.put("translate", tr.method_11022());
            if (tr.method_48323() != null) m.put("fallback", tr.method_48323());
            if (tr.method_11023().length > 0) {
                List<Object> with = new ArrayList<>();
                for (Object a : tr.method_11023()) with.add(a instanceof class_2561 at ? toTree(at) : a instanceof Number || a instanceof Boolean ? a : String.valueOf(a));
                m.put("with", with);
            }
        } else {
            m.put("text", t.method_10851().resolve());
        }
        if (st.colorFormatting() != null) m.put("color", st.colorFormatting().method_537());
        else if (st.colorRgb() != null) m.put("color", String.format("#%06X", st.colorRgb()));
        for (int i = 0; i < class_2583.FLAGS.length; i++) if (st.flag(i) != null) m.put(class_2583.FLAGS[i], st.flag(i));
        if (!t.method_10855().isEmpty()) m.put("extra", t.method_10855().stream().map(class_2561::toTree).toList());
        return m;
    }

    private static class_2561 fromTree(Object tree) {
        if (tree instanceof String s) return method_43470(s);
        if (tree instanceof List<?> l && !l.isEmpty()) {
            class_5250 first = fromTree(l.get(0)).method_27661();
            for (Object o : l.subList(1, l.size())) first.method_10852(fromTree(o));
            return first;
        }
        if (!(tree instanceof Map<?, ?> m)) throw new IllegalArgumentException("not a text: " + tree);
        class_5250 t;
        if (m.get("translate") instanceof String key) {
            List<Object> args = new ArrayList<>();
            if (m.get("with") instanceof List<?> with) for (Object a : with) args.add(a instanceof Map || a instanceof List ? fromTree(a) : a);
            t = class_5250.method_43477(new class_2588(key, m.get("fallback") instanceof String f ? f : null, args.toArray()));
        } else {
            // A map with neither a translate key nor a text key becomes a literal here, empty when
            // text is absent, unlike Minecraft, which also decodes keybind, score, selector and
            // nbt contents and rejects a map that matches none.
            t = method_43470(String.valueOf(m.containsKey("text") ? m.get("text") : ""));
        }
        class_2583 st = class_2583.field_24360;
        if (m.get("color") instanceof String c) {
            if (c.startsWith("#")) st = st.method_36139(Integer.parseInt(c.substring(1), 16));
            else if (class_124.method_533(c) != null) st = st.method_10977(class_124.method_533(c));
        }
        for (int i = 0; i < class_2583.FLAGS.length; i++) {
            Object v = m.get(class_2583.FLAGS[i]);
            if (v instanceof Boolean b) st = st.withFlag(i, b);
            else if (v instanceof Number n) st = st.withFlag(i, n.intValue() != 0);
        }
        t.method_10862(st);
        if (m.get("extra") instanceof List<?> extra) for (Object o : extra) t.method_10852(fromTree(o));
        return t;
    }
}
