// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/RegistryWrapper); not Minecraft itself.
package net.minecraft;

import java.util.stream.Stream;

public interface class_7225<T> extends class_7871<T> {
    Stream<class_6880.class_6883<T>> method_42017(); // streamEntries

    interface class_7226<T> extends class_7225<T> { // net/minecraft/registry/RegistryWrapper$Impl
    }

    interface class_7874 { // net/minecraft/registry/RegistryWrapper$WrapperLookup
        <V> class_6903<V> method_57093(com.mojang.serialization.DynamicOps<V> delegate); // getOps

        <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef); // getWrapperOrThrow
    }
}
