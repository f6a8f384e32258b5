// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/data/TrackedDataHandler); not Minecraft itself.
package net.minecraft;

/** The kind of value a TrackedData holds; values are immutable (Byte, Boolean, Integer ...), so copies share them. */
public interface class_2941<T> {
    static <T> class_2941<T> named(String name) {
        return new class_2941<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
