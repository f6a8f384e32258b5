// Stand-in for Minecraft 1.21.1 (net/minecraft/screen/AbstractFurnaceScreenHandler); not Minecraft itself.
package net.minecraft;

public abstract class class_1720 extends class_1703 {
}
