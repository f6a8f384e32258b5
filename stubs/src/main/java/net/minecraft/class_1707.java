// Stand-in for Minecraft 1.21.1 (net/minecraft/screen/GenericContainerScreenHandler); not Minecraft itself.
package net.minecraft;

public class class_1707 extends class_1703 {
}
