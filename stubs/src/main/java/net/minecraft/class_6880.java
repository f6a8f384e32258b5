// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/entry/RegistryEntry); not Minecraft itself.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349(); // value

    static <T> class_6880<T> method_40223(T value) { return new class_6881<>(value); } // of

    boolean method_40225(class_5321<T> key); // matchesKey

    String method_55840(); // getIdAsString

    Optional<class_5321<T>> method_40230(); // getKey

    /** An entry holding a value outside any registry. */
    record class_6881<T>(T comp_349) implements class_6880<T> { // net/minecraft/registry/entry/RegistryEntry$Direct
        @Override public boolean method_40225(class_5321<T> key) { return false; }
        @Override public String method_55840() { return "[unregistered " + comp_349 + "]"; }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.empty(); }
    }

    /** The entry of a registered value: its key and value. */
    final class class_6883<T> implements class_6880<T> { // net/minecraft/registry/entry/RegistryEntry$Reference
        private final class_5321<T> key;
        private final T value;

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override public T comp_349() { return value; }
        public class_5321<T> method_40237() { return key; } // registryKey
        @Override public boolean method_40225(class_5321<T> k) { return key.equals(k); }
        @Override public String method_55840() { return key.method_29177().toString(); }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
