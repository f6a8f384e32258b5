// Stand-in for Minecraft 1.21.1 (interface declaring getPos, isRemoved, getWorld, getBoundingBox); not Minecraft itself.
package net.minecraft;

public interface class_7265 {
    class_243 method_19538(); // getPos
    boolean method_31481(); // isRemoved
    class_1937 method_37908(); // getWorld
    class_238 method_5829(); // getBoundingBox
}
