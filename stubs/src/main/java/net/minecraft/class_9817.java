// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/Leashable); not Minecraft itself.
package net.minecraft;

public interface class_9817 {
    boolean method_60953(); // isLeashed
}
