// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/RegistryEntryLookup); not Minecraft itself.
package net.minecraft;

import java.util.Optional;

public interface class_7871<T> {
    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key); // getOptional
}
