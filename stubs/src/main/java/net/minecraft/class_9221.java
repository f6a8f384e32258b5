// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/data/DataTracked); not Minecraft itself.
package net.minecraft;

public interface class_9221 {
    default void method_5674(class_2940<?> data) { // onTrackedDataSet
    }
}
