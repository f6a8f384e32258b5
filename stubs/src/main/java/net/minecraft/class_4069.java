// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/ParentElement); not Minecraft itself.
package net.minecraft;

public interface class_4069 extends class_364 {
    java.util.List<? extends class_364> method_25396(); // children
}
