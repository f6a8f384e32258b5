// Stand-in for Minecraft 1.21.1 (net/minecraft/world/LightType); not Minecraft itself.
package net.minecraft;

public enum class_1944 {
    field_9284, // SKY
    field_9282; // BLOCK
}
