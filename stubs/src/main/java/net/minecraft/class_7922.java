// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/DefaultedRegistry); not Minecraft itself.
package net.minecraft;

/** A registry whose get/getId fall back to a default id (air, pig ...) for unknown values. */
public interface class_7922<T> extends class_2378<T> {
    class_2960 method_10137(); // getDefaultId
}
