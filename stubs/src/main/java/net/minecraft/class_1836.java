// Stand-in for Minecraft 1.21.1 (net/minecraft/item/tooltip/TooltipType); not Minecraft itself.
package net.minecraft;

public class class_1836 {
}
