// Stand-in for Minecraft 1.21.1 (net/minecraft/util/Unit); not Minecraft itself.
package net.minecraft;

public enum class_3902 {
    field_17274; // INSTANCE
}
