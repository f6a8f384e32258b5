// Stand-in for Minecraft 1.21.1 (net/minecraft/block/LeavesBlock); not Minecraft itself.
package net.minecraft;

/**
 * Placed leaves keep persistent false and distance 7; Minecraft marks them persistent and computes
 * their distance.
 */
public class class_2397 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_2397> CODEC = method_54094(class_2397::new);
    public class_2397(class_4970.class_2251 settings) {
        super(settings.method_22488());
        method_9590(method_9564().method_11657(class_2741.DISTANCE, 7).method_11657(field_11200, false).method_11657(class_2741.WATERLOGGED, false));
    }
    public static final class_2746 field_11200 = class_2741.PERSISTENT; // PERSISTENT

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2397> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.DISTANCE, field_11200, class_2741.WATERLOGGED); } // appendProperties
}
