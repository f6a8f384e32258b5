// Stand-in for Minecraft 1.21.1 (net/minecraft/block/piston/PistonBehavior); not Minecraft itself.
package net.minecraft;

public enum class_3619 {
    field_15974, // NORMAL
    field_15972; // BLOCK
}
