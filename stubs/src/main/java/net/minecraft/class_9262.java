// Stand-in for Minecraft 1.21.1 (net/minecraft/text/RawFilteredPair); not Minecraft itself.
package net.minecraft;

import java.util.Optional;

public class class_9262<T> {
    private final T raw;

    public class_9262(T raw, Optional<T> filtered) {
        this.raw = raw;
    }

    public static <T> class_9262<T> method_57137(T raw) { return new class_9262<>(raw, Optional.empty()); } // of
    public T raw() { return raw; }
}
