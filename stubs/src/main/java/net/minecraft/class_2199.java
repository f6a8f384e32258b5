// Stand-in for Minecraft 1.21.1 (net/minecraft/block/AnvilBlock); not Minecraft itself.
package net.minecraft;

/**
 * Not a falling block here, unlike Minecraft's anvil.
 */
public class class_2199 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_2199> CODEC = method_54094(class_2199::new);
    public class_2199(class_4970.class_2251 settings) {
        super(settings.method_22488());
        method_9590(method_9564().method_11657(field_9883, class_2350.field_11043));
    }
    public static final class_2753 field_9883 = class_2741.HORIZONTAL_FACING; // FACING

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2199> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_9883); } // appendProperties

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { // getOutlineShape
        // One box per axis; Minecraft's anvil outline joins base, neck and top boxes.
        return state.method_11654(field_9883).method_10166() == class_2350.class_2351.field_11048
                ? method_9541(0, 0, 2, 16, 16, 14) : method_9541(2, 0, 0, 14, 16, 16);
    }

    @Override
    protected class_3908 createScreenHandlerFactory(class_2680 state, class_1937 world, class_2338 pos) { return new class_4970.Screen(this); }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
        return state.method_11657(field_9883, rotate(state.method_11654(field_9883), rotation));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { // mirror
        return state.method_11657(field_9883, mirror(state.method_11654(field_9883), mirror));
    }
}
