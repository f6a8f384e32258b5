// Stand-in for Minecraft 1.21.1 (net/minecraft/block/entity/BlockEntityTicker); not Minecraft itself.
package net.minecraft;

@FunctionalInterface
public interface class_2580<T extends class_2586> {
    void method_16896(class_1937 world, class_2338 pos, class_2680 state, T blockEntity); // tick
}
