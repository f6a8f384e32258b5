// Stand-in for Minecraft 1.21.1 (net/minecraft/block/FluidFillable); not Minecraft itself.
package net.minecraft;

public interface class_2402 {
    /** Water can go into a state that is not waterlogged yet. */
    default boolean method_10310(class_1657 p0, class_1922 p1, class_2338 p2, class_2680 p3, class_3611 p4) { // canFillWithFluid
        return p4 == class_3611.WATER && p3.method_28498(class_2741.WATERLOGGED) && !p3.method_11654(class_2741.WATERLOGGED);
    }
    default boolean method_10311(class_1936 p0, class_2338 p1, class_2680 p2, class_3610 p3) { // tryFillWithFluid
        if (!method_10310(null, p0, p1, p2, p3.method_15772())) return false;
        p0.method_8652(p1, p2.method_11657(class_2741.WATERLOGGED, true), 3);
        return true;
    }
}
