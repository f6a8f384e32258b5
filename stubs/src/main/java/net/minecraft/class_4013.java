// Stand-in for Minecraft 1.21.1 (net/minecraft/resource/SynchronousResourceReloader); not Minecraft itself.
package net.minecraft;

public interface class_4013 {
    void method_14491(class_3300 p0); // reload
}
