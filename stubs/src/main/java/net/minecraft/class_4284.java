// Stand-in for Minecraft 1.21.1 (net/minecraft/datafixer/DataFixTypes); not Minecraft itself.
package net.minecraft;

public enum class_4284 {
    ;
}
