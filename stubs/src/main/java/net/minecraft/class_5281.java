// Stand-in for Minecraft 1.21.1 (net/minecraft/world/StructureWorldAccess); not Minecraft itself.
package net.minecraft;

public interface class_5281 extends class_5425 {
    long method_8412(); // getSeed
}
