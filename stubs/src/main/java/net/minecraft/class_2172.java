// Stand-in for Minecraft 1.21.1 (net/minecraft/command/CommandSource); not Minecraft itself.
package net.minecraft;

public interface class_2172 extends class_8839 {
    @Override
    boolean method_9259(int level); // hasPermissionLevel
}
