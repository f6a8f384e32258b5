// Stand-in for Minecraft 1.21.1 (net/minecraft/block/CropBlock); not Minecraft itself.
package net.minecraft;

public class class_2302 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_2302> CODEC = method_54094(class_2302::new);
    public class_2302(class_4970.class_2251 settings) {
        // Collision is always dropped here; Minecraft's CropBlock keeps the settings it is given.
        super(settings.method_9634());
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2302> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.AGE_7); } // appendProperties

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { // getOutlineShape
        return method_9541(0, 0, 0, 16, 2 + 2 * state.method_11654(class_2741.AGE_7), 16);
    }
}
