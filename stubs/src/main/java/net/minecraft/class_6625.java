// Stand-in for Minecraft 1.21.1 (net/minecraft/structure/StructureContext); not Minecraft itself.
package net.minecraft;

public class class_6625 {
}
