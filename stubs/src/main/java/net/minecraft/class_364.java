// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/Element); not Minecraft itself.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double p0, double p1, int p2) { return false; } // mouseClicked
    default boolean method_25401(double p0, double p1, double p2, double p3) { return false; } // mouseScrolled
    default boolean method_25404(int p0, int p1, int p2) { return false; } // keyPressed
}
