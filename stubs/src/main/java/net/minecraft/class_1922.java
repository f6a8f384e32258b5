// Stand-in for Minecraft 1.21.1 (net/minecraft/world/BlockView); not Minecraft itself.
package net.minecraft;

public interface class_1922 extends class_5539 {
    /** Steps cell by cell along the segment and returns the first cell whose shape the segment enters, or a miss at its end. */
    default class_3965 method_17742(class_3959 p0) { return p0.trace(this); } // raycast
    default class_3610 method_8316(class_2338 p0) { return method_8320(p0).method_26227(); } // getFluidState
    class_2680 method_8320(class_2338 p0); // getBlockState
    class_2586 method_8321(class_2338 p0); // getBlockEntity
}
