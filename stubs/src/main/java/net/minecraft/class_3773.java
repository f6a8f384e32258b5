// Stand-in for Minecraft 1.21.1 (net/minecraft/structure/StructurePieceType); not Minecraft itself.
package net.minecraft;

@FunctionalInterface
public interface class_3773 {
    class_3443 load(class_6625 context, class_2487 nbt); // load (src only passes constructor references)
}
