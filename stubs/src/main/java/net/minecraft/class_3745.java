// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/CrossbowUser); not Minecraft itself.
package net.minecraft;

public interface class_3745 {
    class_1309 method_5968(); // getTarget
}
