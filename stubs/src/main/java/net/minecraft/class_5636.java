// Stand-in for Minecraft 1.21.1 (net/minecraft/block/enums/CameraSubmersionType); not Minecraft itself.
package net.minecraft;

public enum class_5636 {
    field_27886, // LAVA
    field_27885, // WATER
    field_27887, // POWDER_SNOW
    field_27888; // NONE
}
