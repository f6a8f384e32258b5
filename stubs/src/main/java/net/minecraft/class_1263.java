// Stand-in for Minecraft 1.21.1 (net/minecraft/inventory/Inventory); not Minecraft itself.
package net.minecraft;

/** Numbered slots of stacks. Implementors provide size, getStack and setStack; the rest is computed from them. */
public interface class_1263 {
    default boolean method_18862(java.util.Set<class_1792> items) { // containsAny
        return method_43256(s -> !s.method_7960() && items.contains(s.method_7909()));
    }
    default boolean method_43256(java.util.function.Predicate<class_1799> predicate) { // containsAny
        for (int i = 0; i < method_5439(); i++) {
            if (predicate.test(method_5438(i))) return true;
        }
        return false;
    }
    default void method_5431() { // markDirty
    }
    default class_1799 method_5438(int slot) { // getStack
        throw new UnsupportedOperationException(getClass().getName() + " must give its stacks");
    }
    default int method_5439() { // size
        throw new UnsupportedOperationException(getClass().getName() + " must give its size");
    }
    default boolean method_5442() { // isEmpty
        for (int i = 0; i < method_5439(); i++) {
            if (!method_5438(i).method_7960()) return false;
        }
        return true;
    }
    default void method_5447(int slot, class_1799 stack) { // setStack
        throw new UnsupportedOperationException(getClass().getName() + " must keep its stacks");
    }
}
