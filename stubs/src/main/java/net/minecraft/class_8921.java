// Stand-in for Minecraft 1.21.1 (net/minecraft/world/tick/TickManager); not Minecraft itself.
package net.minecraft;

public interface class_8921 {
    void method_54675(boolean p0); // setFrozen
    boolean method_54754(); // isFrozen
}
