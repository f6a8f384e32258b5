// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/DynamicRegistryManager); not Minecraft itself.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_5455 extends class_7225.class_7874 {
    /** The one registry manager of the running game: static registries plus data-driven ones (created empty on first use). */
    class_5455 INSTANCE = new Impl();

    <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key); // get

    final class Impl implements class_5455 {
        private final Map<class_2960, class_2378<?>> dynamic = new LinkedHashMap<>();

        private Impl() {
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public synchronized <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
            class_2378<?> r = class_7923.byRegistryId(key.method_29177());
            if (r == null) r = dynamic.computeIfAbsent(key.method_29177(), id -> new class_2378.Simple((class_5321) key, null, false));
            return (class_2378<E>) r;
        }

        @Override
        public <V> class_6903<V> method_57093(com.mojang.serialization.DynamicOps<V> delegate) { return new class_6903<>(delegate, this); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef) {
            return (class_7225.class_7226<T>) method_30530(registryRef).method_46771();
        }
    }
}
