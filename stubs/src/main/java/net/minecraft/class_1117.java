// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/TickableSoundInstance); not Minecraft itself.
package net.minecraft;

public interface class_1117 extends class_1113 {
    boolean method_4793(); // isDone
    void method_16896(); // tick
}
