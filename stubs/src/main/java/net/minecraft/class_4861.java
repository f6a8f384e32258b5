// Stand-in for Minecraft 1.21.1 (net/minecraft/screen/ForgingScreenHandler); not Minecraft itself.
package net.minecraft;

public abstract class class_4861 extends class_1703 {
}
