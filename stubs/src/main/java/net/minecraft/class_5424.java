// Stand-in for Minecraft 1.21.1 (net/minecraft/world/LunarWorldView); not Minecraft itself.
package net.minecraft;

public interface class_5424 extends class_4538 {
    /** The time the sun and moon follow: the time of day, or the dimension's fixed time. */
    long getLunarTime();
    default float method_30274(float p0) { return method_8597().skyAngle(getLunarTime()); } // getSkyAngle
}
