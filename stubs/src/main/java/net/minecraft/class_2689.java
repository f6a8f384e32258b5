// Stand-in for Minecraft 1.21.1 (net/minecraft/state/StateManager); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class class_2689<O, S extends class_2688<O, S>> {
    private final O owner;
    private final List<class_2769<?>> properties;
    private final List<S> states;

    private class_2689(O owner, List<class_2769<?>> properties, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        List<class_2769<?>> sorted = new ArrayList<>(properties);
        sorted.sort(Comparator.comparing(class_2769::method_11899));
        this.properties = Collections.unmodifiableList(sorted);
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : sorted) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> c : combos) {
                for (Object v : p.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, (Comparable<?>) v);
                    next.add(m);
                }
            }
            combos = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> all = new HashMap<>();
        List<S> list = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> c : combos) {
            S s = factory.apply(owner, c);
            all.put(c, s);
            list.add(s);
        }
        for (S s : list) s.bindNeighbours(all);
        this.states = Collections.unmodifiableList(list);
    }

    public S method_11664() { return states.get(0); } // getDefaultState

    public class_2769<?> getProperty(String name) {
        for (class_2769<?> p : properties) if (p.method_11899().equals(name)) return p;
        return null;
    }

    public static class class_2690<O, S extends class_2688<O, S>> { // net/minecraft/state/StateManager$Builder
        private final O owner;
        private final Map<String, class_2769<?>> named = new LinkedHashMap<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2689.class_2690<O, S> method_11667(class_2769<?>... properties) { // add
            for (class_2769<?> p : properties) {
                class_2769<?> old = named.get(p.method_11899());
                // Only a different property under a name already taken throws, and the same
                // instance added twice is kept once. Minecraft throws on any repeated name and
                // also rejects badly formed names and properties with fewer than two values.
                if (old != null && old != p) throw new IllegalArgumentException("Duplicate property " + p.method_11899() + " on " + owner);
                named.put(p.method_11899(), p);
            }
            return this;
        }

        public class_2689<O, S> build(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(owner, new ArrayList<>(named.values()), factory);
        }
    }
}
