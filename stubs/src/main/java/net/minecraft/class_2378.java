// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/Registry); not Minecraft itself.
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface class_2378<T> extends Iterable<T> {
    class_5321<? extends class_2378<T>> method_30517(); // getKey

    class_2960 method_10221(T value); // getId

    T method_10223(class_2960 id); // get

    T method_29107(class_5321<T> key); // get

    boolean method_10250(class_2960 id); // containsId

    Set<class_2960> method_10235(); // getIds

    Optional<class_5321<T>> method_29113(T value); // getKey

    class_6880<T> method_47983(T value); // getEntry (a Reference when registered, else a direct entry)

    Stream<T> method_10220(); // stream

    /** Stores {@code value} under {@code id} (once per id) and returns its reference. */
    class_6880.class_6883<T> register(class_2960 id, T value);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) { // register
        registry.register(id, entry);
        return entry;
    }

    Optional<class_6880<T>> method_40264(class_5321<T> key); // getEntry

    Stream<class_6880<T>> method_40270(); // streamEntries

    class_7225.class_7226<T> method_46771(); // getReadOnlyWrapper

    Optional<class_6880<T>> method_55841(class_2960 id); // getEntry

    /** Map id <-> value in insertion order, one Reference per value; a default id makes it a DefaultedRegistry. */
    final class Simple<T> implements class_7922<T>, class_7225.class_7226<T> {
        private final class_5321<? extends class_2378<T>> key;
        private final class_2960 defaultId;
        private final boolean needsBootstrap;
        private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
        private final Map<T, class_6880.class_6883<T>> byValue = new java.util.IdentityHashMap<>();

        public Simple(class_5321<? extends class_2378<T>> key, class_2960 defaultId, boolean vanillaStatic) {
            this.key = key;
            this.defaultId = defaultId;
            this.needsBootstrap = vanillaStatic;
        }

        /** Lookups by id first load the vanilla constant classes (lookups by value need not: the value exists). */
        private void ready() {
            if (needsBootstrap) class_7923.bootstrap();
        }

        @Override
        public synchronized class_6880.class_6883<T> register(class_2960 id, T value) {
            // Only a repeated id throws; Minecraft's registry also throws for a value added a
            // second time and for any add once frozen, and this one is never frozen.
            if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.method_29177());
            class_6880.class_6883<T> ref = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
            byId.put(id, ref);
            // putIfAbsent keeps the first reference, so a value stored under two ids reports the
            // first id from getId and getKey.
            byValue.putIfAbsent(value, ref);
            return ref;
        }

        /** The value already under {@code id}, else {@code value} registered there (no bootstrap; for constant classes). */
        public synchronized T registerIfAbsent(class_2960 id, T value) {
            class_6880.class_6883<T> ref = byId.get(id);
            return ref != null ? ref.comp_349() : register(id, value).comp_349();
        }

        @Override public class_5321<? extends class_2378<T>> method_30517() { return key; }
        @Override public class_2960 method_10137() { return defaultId; }

        @Override
        public class_2960 method_10221(T value) {
            class_6880.class_6883<T> ref = byValue.get(value);
            return ref != null ? ref.method_40237().method_29177() : defaultId;
        }

        @Override
        public T method_10223(class_2960 id) {
            ready();
            class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
            if (ref == null && defaultId != null) ref = byId.get(defaultId);
            return ref == null ? null : ref.comp_349();
        }

        /**
         * Looks up only the key's value id and ignores which registry the key names; Minecraft
         * matches the whole key, so a key of another registry finds nothing or the default.
         */
        @Override public T method_29107(class_5321<T> k) { return k == null ? null : method_10223(k.method_29177()); }
        @Override public boolean method_10250(class_2960 id) { ready(); return byId.containsKey(id); }
        @Override public Set<class_2960> method_10235() { ready(); return java.util.Collections.unmodifiableSet(byId.keySet()); }
        @Override public Optional<class_5321<T>> method_29113(T value) { return Optional.ofNullable(byValue.get(value)).map(class_6880.class_6883::method_40237); }

        @Override
        public class_6880<T> method_47983(T value) {
            class_6880.class_6883<T> ref = byValue.get(value);
            return ref != null ? ref : class_6880.method_40223(value);
        }

        @Override public Stream<T> method_10220() { ready(); return byId.values().stream().map(class_6880.class_6883::comp_349); }
        @Override public Iterator<T> iterator() { return method_10220().iterator(); }

        @Override
        public Optional<class_6880<T>> method_40264(class_5321<T> k) {
            return k != null && k.method_41185().equals(key.method_29177()) ? method_55841(k.method_29177()) : Optional.empty();
        }

        @Override public Stream<class_6880<T>> method_40270() { ready(); return byId.values().stream().map(r -> r); }
        @Override public class_7225.class_7226<T> method_46771() { return this; }
        @Override public Optional<class_6880<T>> method_55841(class_2960 id) { ready(); return Optional.ofNullable(byId.get(id)); }

        @Override
        public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> k) {
            ready();
            return k != null && k.method_41185().equals(key.method_29177()) ? Optional.ofNullable(byId.get(k.method_29177())) : Optional.empty();
        }

        @Override public Stream<class_6880.class_6883<T>> method_42017() { ready(); return byId.values().stream(); }
        @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
    }
}
