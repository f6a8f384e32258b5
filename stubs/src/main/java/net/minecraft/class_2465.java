// Stand-in for Minecraft 1.21.1 (net/minecraft/block/PillarBlock); not Minecraft itself.
package net.minecraft;

public class class_2465 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_2465> CODEC = method_54094(class_2465::new);
    public class_2465(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11459, class_2350.class_2351.field_11052));
    }
    public static final class_2754<class_2350.class_2351> field_11459 = class_2741.AXIS; // AXIS

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2465> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11459); } // appendProperties

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
        if (rotation != class_2470.field_11463 && rotation != class_2470.field_11465) return state;
        class_2350.class_2351 axis = state.method_11654(field_11459);
        return axis == class_2350.class_2351.field_11048 ? state.method_11657(field_11459, class_2350.class_2351.field_11051)
                : axis == class_2350.class_2351.field_11051 ? state.method_11657(field_11459, class_2350.class_2351.field_11048) : state;
    }
}
