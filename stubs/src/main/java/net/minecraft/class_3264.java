// Stand-in for Minecraft 1.21.1 (net/minecraft/resource/ResourceType); not Minecraft itself.
package net.minecraft;

public enum class_3264 {
    field_14188; // CLIENT_RESOURCES
}
