// Stand-in for Minecraft 1.21.1 (net/minecraft/nbt/NbtList); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public class_2499() {
    }
    @Override public byte method_10711() { return 9; } // getType
    public byte method_10601() { return items.isEmpty() ? 0 : items.get(0).method_10711(); } // getHeldType
    @Override public class_2520 method_10707() { // copy
        class_2499 l = new class_2499();
        for (class_2520 e : items) l.items.add(e.method_10707());
        return l;
    }
    public class_2487 method_10602(int p0) { return p0 >= 0 && p0 < size() && get(p0) instanceof class_2487 c ? c : new class_2487(); } // getCompound
    public String method_10608(int p0) { // getString
        if (p0 < 0 || p0 >= size()) return "";
        class_2520 e = get(p0);
        return e instanceof class_2519 ? e.method_10714() : e.toString();
    }
    public class_2520 get(int index) { return items.get(index); }
    public int size() { return items.size(); }
    /**
     * Any element type is accepted in this stub, unlike Minecraft, whose list throws
     * UnsupportedOperationException when an element's type differs from the type the list holds.
     */
    public boolean add(class_2520 e) { return items.add(java.util.Objects.requireNonNull(e)); }
    @Override public void add(int index, class_2520 e) { items.add(index, java.util.Objects.requireNonNull(e)); }
    @Override public class_2520 set(int index, class_2520 e) { return items.set(index, java.util.Objects.requireNonNull(e)); }
    @Override public class_2520 remove(int index) { return items.remove(index); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) b.append(i > 0 ? "," : "").append(items.get(i));
        return b.append(']').toString();
    }
}
