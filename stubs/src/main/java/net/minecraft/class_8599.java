// Stand-in for Minecraft 1.21.1 (interface declaring getCurrentPlayerCount, implemented by MinecraftServer); not Minecraft itself.
package net.minecraft;

public interface class_8599 {
    int method_3788(); // getCurrentPlayerCount
}
