// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/Widget); not Minecraft itself.
package net.minecraft;

public interface class_8021 {
    int method_46426(); // getX
    int method_46427(); // getY
    int method_25368(); // getWidth
    int method_25364(); // getHeight
}
