// Stand-in for Minecraft 1.21.1 (net/minecraft/item/ItemStack); not Minecraft itself.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.mojang.serialization.Codec;

/** An item, a count and data components (the item's defaults, changed by set/remove). */
public final class class_1799 implements class_9322 {
    private static final Object REMOVED = new Object();
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> changes;

    public class_1799(class_1935 item) {
        this(item, 1);
    }
    public class_1799(class_1935 item, int count) {
        this(item == null ? null : item.method_8389(), count, new LinkedHashMap<>());
    }
    private class_1799(class_1792 item, int count, Map<class_9331<?>, Object> changes) {
        this.item = item;
        this.count = count;
        this.changes = changes;
    }
    public static final class_1799 field_8037 = new class_1799(null, 0, new LinkedHashMap<>()); // EMPTY

    public boolean method_7960() { return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0; } // isEmpty
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; } // getItem
    public int method_7947() { return method_7960() ? 0 : count; } // getCount
    public void method_7939(int count) { if (this != field_8037) this.count = count; } // setCount
    public void method_7933(int amount) { method_7939(count + amount); } // increment
    public void method_7934(int amount) { method_7939(count - amount); } // decrement
    /**
     * This reads the item's max count. Minecraft reads the stack's max stack size component, so a
     * stack that changes that component still keeps the item's limit here.
     */
    public int method_7914() { return method_7909().method_7882(); } // getMaxCount
    public boolean method_31574(class_1792 item) { return method_7909() == item; } // isOf
    public boolean method_31573(class_6862<class_1792> tag) { return tag.contains(method_7909()); } // isIn

    public class_1799 method_7971(int amount) { // split
        int n = Math.min(amount, method_7947());
        class_1799 part = method_46651(n);
        method_7934(n);
        return part;
    }
    public class_1799 method_7972() { return method_7960() ? field_8037 : method_46651(count); } // copy
    public class_1799 method_46651(int count) { // copyWithCount
        return method_7960() ? field_8037 : new class_1799(item, count, new LinkedHashMap<>(changes));
    }

    // ---- components
    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { // get
        Object v = changes.containsKey(type) ? changes.get(type) : method_7909().method_57347().get(type);
        return v == REMOVED ? null : (T) v;
    }
    @Override
    public boolean method_57826(class_9331<?> type) { return method_57824(type) != null; } // contains
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T method_57379(class_9331<? super T> type, T value) { // set
        T before = (T) method_57824(type);
        if (this == field_8037) return before;
        if (value == null) return (T) method_57381((class_9331) type);
        // The change is stored even when it equals the item's default. Minecraft drops such a
        // change, but here it stays in the changes map and is written out by encode.
        changes.put(type, value);
        return before;
    }
    public <T> T method_57381(class_9331<? extends T> type) { // remove
        T before = method_57824(type);
        if (this != field_8037) {
            if (method_7909().method_57347().containsKey(type)) changes.put(type, REMOVED);
            else changes.remove(type);
        }
        return before;
    }
    /** The current components (the item's defaults with this stack's changes). */
    public Map<class_9331<?>, Object> method_57353() { // getComponents
        Map<class_9331<?>, Object> all = new LinkedHashMap<>(method_7909().method_57347());
        changes.forEach((k, v) -> {
            if (v == REMOVED) all.remove(k);
            else all.put(k, v);
        });
        return all;
    }

    public static boolean method_7973(class_1799 a, class_1799 b) { // areEqual
        return a == b || a.method_7947() == b.method_7947() && method_31577(a, b);
    }
    public static boolean method_7984(class_1799 a, class_1799 b) { // areItemsEqual
        return a.method_31574(b.method_7909());
    }
    public static boolean method_31577(class_1799 a, class_1799 b) { // areItemsAndComponentsEqual
        if (!a.method_31574(b.method_7909())) return false;
        return a.method_7960() && b.method_7960() || Objects.equals(a.method_57353(), b.method_57353());
    }

    public class_2561 method_7964() { // getName
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7864(this);
    }

    // ---- NBT: {id, count, components: {type id: value tree}}
    public class_2520 method_57358(class_7225.class_7874 registries) { // encode
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        Map<String, Object> tree = new LinkedHashMap<>();
        tree.put("id", class_7923.field_41178.method_10221(item).toString());
        tree.put("count", count);
        Map<String, Object> comps = new LinkedHashMap<>();
        changes.forEach((type, value) -> {
            class_2960 id = class_7923.field_49658.method_10221(type);
            Codec<Object> codec = codecOf(type);
            if (id == null) return;
            if (value == REMOVED) comps.put("!" + id, Map.of());
            else if (codec != null) comps.put(id.toString(), codec.write(value));
        });
        if (!comps.isEmpty()) tree.put("components", comps);
        return class_2509.field_11560.fromTree(tree);
    }
    public class_2520 method_57375(class_7225.class_7874 registries) { // encodeAllowEmpty
        return method_7960() ? new class_2487() : method_57358(registries);
    }
    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) { // fromNbtOrEmpty
        if (nbt == null || nbt.method_33133()) return field_8037;
        try {
            Map<?, ?> tree = (Map<?, ?>) class_2509.field_11560.toTree(nbt);
            class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(String.valueOf(tree.get("id"))));
            Object c = tree.get("count");
            // Any count is accepted here, and a missing count becomes 1. Minecraft's codec rejects
            // counts outside 1 to 99, which gives an empty stack.
            class_1799 stack = new class_1799(item, c instanceof Number n ? n.intValue() : 1);
            if (tree.get("components") instanceof Map<?, ?> comps) {
                for (Map.Entry<?, ?> e : comps.entrySet()) {
                    String key = String.valueOf(e.getKey());
                    boolean removed = key.startsWith("!");
                    class_9331<?> type = class_7923.field_49658.method_10223(class_2960.method_60654(removed ? key.substring(1) : key));
                    // Unknown component ids are skipped here. In Minecraft they fail the whole
                    // stack, which then comes back empty.
                    if (type == null) continue;
                    if (removed) {
                        stack.changes.put(type, REMOVED);
                    } else {
                        Codec<Object> codec = codecOf(type);
                        if (codec != null) stack.changes.put(type, codec.read(e.getValue()));
                    }
                }
            }
            return stack.method_7960() ? field_8037 : stack;
        } catch (RuntimeException e) {
            return field_8037;
        }
    }
    @SuppressWarnings("unchecked")
    private static Codec<Object> codecOf(class_9331<?> type) {
        return (Codec<Object>) type.method_57875();
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
