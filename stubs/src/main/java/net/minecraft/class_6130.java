// Stand-in for Minecraft 1.21.1 (net/minecraft/structure/StructurePiecesHolder); not Minecraft itself.
package net.minecraft;

public interface class_6130 {
    void method_35462(class_3443 p0); // addPiece
}
