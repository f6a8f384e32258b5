// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/EntityData); not Minecraft itself.
package net.minecraft;

public interface class_1315 {
}
