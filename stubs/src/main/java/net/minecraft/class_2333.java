// Stand-in for Minecraft 1.21.1 (net/minecraft/block/EndPortalFrameBlock); not Minecraft itself.
package net.minecraft;

public class class_2333 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_2333> CODEC = method_54094(class_2333::new);
    public class_2333(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_10954, class_2350.field_11043).method_11657(field_10958, false));
    }
    public static final class_2753 field_10954 = class_2741.HORIZONTAL_FACING; // FACING
    public static final class_2746 field_10958 = class_2741.EYE; // EYE

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2333> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_10954, field_10958); } // appendProperties

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { // getOutlineShape
        class_265 frame = method_9541(0, 0, 0, 16, 13, 16);
        return state.method_11654(field_10958) ? class_259.method_17786(frame, method_9541(4, 13, 4, 12, 16, 12)) : frame;
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
        return state.method_11657(field_10954, rotate(state.method_11654(field_10954), rotation));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { // mirror
        return state.method_11657(field_10954, mirror(state.method_11654(field_10954), mirror));
    }
}
