// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/SpawnReason); not Minecraft itself.
package net.minecraft;

public enum class_3730 {
    field_16474, // STRUCTURE
    field_16467; // EVENT
}
