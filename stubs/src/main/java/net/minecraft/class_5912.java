// Stand-in for Minecraft 1.21.1 (net/minecraft/resource/ResourceFactory); not Minecraft itself.
package net.minecraft;

@FunctionalInterface
public interface class_5912 {
    java.util.Optional<class_3298> method_14486(class_2960 id); // getResource
}
