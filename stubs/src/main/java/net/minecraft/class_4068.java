// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/Drawable); not Minecraft itself.
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 p0, int p1, int p2, float p3); // render
}
