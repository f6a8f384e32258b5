// Stand-in for Minecraft 1.21.1 (net/minecraft/screen/PlayerScreenHandler); not Minecraft itself.
package net.minecraft;

public class class_1723 extends class_1703 {
}
