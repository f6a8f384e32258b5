// Stand-in for Minecraft 1.21.1 (net/minecraft/nbt/NbtHelper); not Minecraft itself.
package net.minecraft;

import java.util.Map;

public class class_2512 {
    /** {Name: "ns:id", Properties: {prop: "value"}}; an unknown block reads as air, unknown properties are skipped. */
    public static class_2680 method_10681(class_7871<class_2248> blockLookup, class_2487 nbt) { // toBlockState
        class_2960 id = class_2960.method_12829(nbt.method_10558("Name"));
        // blockLookup is ignored in this stub and the id is read from the global block registry,
        // unlike Minecraft, which looks the block up in the given lookup.
        class_2248 block = id == null ? null : class_7923.field_41175.method_55841(id).map(class_6880::comp_349).orElse(null);
        if (block == null) return class_2246.field_10124.method_9564();
        class_2680 state = block.method_9564();
        class_2487 props = nbt.method_10562("Properties");
        for (String name : props.method_10541()) state = with(state, name, props.method_10558(name));
        return state;
    }

    private static class_2680 with(class_2680 state, String name, String value) {
        for (class_2769<?> p : state.method_28501()) if (p.method_11899().equals(name)) return with(state, p, value);
        return state;
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> p, String value) {
        T v = p.parse(value);
        return v == null ? state : state.method_11657(p, v);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(class_2769<T> p, Comparable<?> v) {
        return p.name((T) v);
    }

    public static class_2487 method_10686(class_2680 p0) { // fromBlockState
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", class_7923.field_41175.method_10221(p0.method_26204()).toString());
        if (!p0.getEntries().isEmpty()) {
            class_2487 props = new class_2487();
            for (Map.Entry<class_2769<?>, Comparable<?>> e : p0.getEntries().entrySet()) props.method_10582(e.getKey().method_11899(), name(e.getKey(), e.getValue()));
            nbt.method_10566("Properties", props);
        }
        return nbt;
    }
}
