// Stand-in for Minecraft 1.21.1 (net/minecraft/world/BlockRenderView); not Minecraft itself.
package net.minecraft;

public interface class_1920 extends class_1922 {
    boolean method_8311(class_2338 p0); // isSkyVisible
    int method_8314(class_1944 p0, class_2338 p1); // getLightLevel
}
