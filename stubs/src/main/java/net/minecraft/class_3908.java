// Stand-in for Minecraft 1.21.1 (net/minecraft/screen/NamedScreenHandlerFactory); not Minecraft itself.
package net.minecraft;

public interface class_3908 {
}
