// Stand-in for Minecraft 1.21.1 (net/minecraft/command/PermissionLevelSource); not Minecraft itself.
package net.minecraft;

public interface class_8839 {
    boolean method_9259(int level); // hasPermissionLevel
}
