// Stand-in for Minecraft 1.21.1 (net/minecraft/screen/CraftingScreenHandler); not Minecraft itself.
package net.minecraft;

public class class_1714 extends class_1703 {
}
