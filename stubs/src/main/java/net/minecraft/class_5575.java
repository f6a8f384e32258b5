// Stand-in for Minecraft 1.21.1 (net/minecraft/util/TypeFilter); not Minecraft itself.
package net.minecraft;

public interface class_5575<B, T extends B> {
}
