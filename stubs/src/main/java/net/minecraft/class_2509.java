// Stand-in for Minecraft 1.21.1 (net/minecraft/nbt/NbtOps); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Converts the codecs' plain tree to NBT and back (Map = compound, List = list, Boolean = byte 0/1, primitive arrays = NBT arrays). */
public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509(); // INSTANCE

    @Override
    public class_2520 fromTree(Object tree) {
        if (tree instanceof class_2520 e) return e;
        if (tree instanceof Map<?, ?> m) {
            class_2487 c = new class_2487();
            m.forEach((k, v) -> { if (v != null) c.method_10566(String.valueOf(k), fromTree(v)); });
            return c;
        }
        if (tree instanceof List<?> l) {
            class_2499 list = new class_2499();
            for (Object o : l) list.add(fromTree(o));
            return list;
        }
        if (tree instanceof Boolean b) return new class_2520.Num((byte) 1, (byte) (b ? 1 : 0));
        if (tree instanceof Number n) return class_2520.Num.of(n);
        if (tree instanceof String s) return class_2519.method_23256(s);
        if (tree instanceof byte[] || tree instanceof int[] || tree instanceof long[]) return new class_2520.Arr(tree);
        throw new IllegalArgumentException("Not representable in NBT: " + tree);
    }

    @Override
    public Object toTree(class_2520 value) {
        if (value instanceof class_2487 c) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : c.method_10541()) m.put(k, toTree(c.method_10580(k)));
            return m;
        }
        if (value instanceof class_2499 l) {
            List<Object> out = new ArrayList<>();
            for (class_2520 e : l) out.add(toTree(e));
            return out;
        }
        if (value instanceof class_2520.Num n) return n.value();
        if (value instanceof class_2519 s) return s.method_10714();
        if (value instanceof class_2520.Arr a) {
            Object copy = java.lang.reflect.Array.newInstance(a.array().getClass().getComponentType(),
                    java.lang.reflect.Array.getLength(a.array()));
            System.arraycopy(a.array(), 0, copy, 0, java.lang.reflect.Array.getLength(copy));
            return copy;
        }
        throw new IllegalArgumentException("Unknown NBT element: " + value);
    }
}
