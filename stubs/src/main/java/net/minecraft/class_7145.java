// Stand-in for Minecraft 1.21.1 (net/minecraft/world/gen/WorldPreset); not Minecraft itself.
package net.minecraft;

public class class_7145 {
}
