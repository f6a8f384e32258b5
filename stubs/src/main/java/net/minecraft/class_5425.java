// Stand-in for Minecraft 1.21.1 (net/minecraft/world/ServerWorldAccess); not Minecraft itself.
package net.minecraft;

public interface class_5425 extends class_1936 {
}
