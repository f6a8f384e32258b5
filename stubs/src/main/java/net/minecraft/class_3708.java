// Stand-in for Minecraft 1.21.1 (net/minecraft/block/BarrelBlock); not Minecraft itself.
package net.minecraft;

public class class_3708 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_3708> CODEC = method_54094(class_3708::new);
    public class_3708(class_4970.class_2251 settings) {
        super(settings);
        blockEntityFactory = class_3719::new;
        method_9590(method_9564().method_11657(class_2741.FACING, class_2350.field_11043).method_11657(class_2741.field_12537, false));
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_3708> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.FACING, class_2741.field_12537); } // appendProperties

    @Override
    protected class_3908 createScreenHandlerFactory(class_2680 state, class_1937 world, class_2338 pos) {
        return world.method_8321(pos) instanceof class_3908 f ? f : null;
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
        return state.method_11657(class_2741.FACING, rotate(state.method_11654(class_2741.FACING), rotation));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { // mirror
        return state.method_11657(class_2741.FACING, mirror(state.method_11654(class_2741.FACING), mirror));
    }
}
