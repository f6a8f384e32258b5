// Stand-in for Minecraft 1.21.1 (net/minecraft/block/CampfireBlock); not Minecraft itself.
package net.minecraft;

public class class_3922 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_3922> CODEC = method_54094(class_3922::new);
    /**
     * Takes no particle flag or fire damage argument, unlike Minecraft's constructor, and applies
     * non-opaque settings itself.
     */
    public class_3922(class_4970.class_2251 settings) {
        super(settings.method_22488());
        blockEntityFactory = class_3924::new;
        method_9590(method_9564().method_11657(field_17352, true).method_11657(class_2741.SIGNAL_FIRE, false)
                .method_11657(class_2741.WATERLOGGED, false).method_11657(class_2741.HORIZONTAL_FACING, class_2350.field_11043));
    }
    public static final class_2746 field_17352 = class_2741.LIT; // LIT

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_3922> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { // appendProperties
        builder.method_11667(field_17352, class_2741.SIGNAL_FIRE, class_2741.WATERLOGGED, class_2741.HORIZONTAL_FACING);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return method_9541(0, 0, 0, 16, 7, 16); } // getOutlineShape
}
