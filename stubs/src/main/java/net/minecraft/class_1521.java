// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/boss/dragon/phase/Phase); not Minecraft itself.
package net.minecraft;

public interface class_1521 {
    default boolean method_6848() { return false; } // isSittingOrHovering
    default void method_6855() { } // serverTick
    default void method_6856() { } // beginPhase
    class_1527<? extends class_1521> method_6849(); // getType
}
