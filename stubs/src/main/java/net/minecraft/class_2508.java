// Stand-in for Minecraft 1.21.1 (net/minecraft/block/SignBlock); not Minecraft itself.
package net.minecraft;

public abstract class class_2508 extends class_2248 {
    protected class_2508(class_4970.class_2251 settings) {
        // Adds noCollision here and takes no wood type, unlike Minecraft, whose sign constructor
        // takes a wood type.
        super(settings.method_9634());
        blockEntityFactory = class_2625::new;
        method_9590(method_9564().method_11657(field_11559, 0).method_11657(class_2741.WATERLOGGED, false));
    }
    public static final class_2758 field_11559 = class_2741.ROTATION; // ROTATION

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11559, class_2741.WATERLOGGED); } // appendProperties

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return method_9541(4, 0, 4, 12, 16, 12); } // getOutlineShape

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
        int quarter = rotation == class_2470.field_11463 ? 4 : rotation == class_2470.field_11464 ? 8 : rotation == class_2470.field_11465 ? 12 : 0;
        return state.method_11657(field_11559, (state.method_11654(field_11559) + quarter) & 15);
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { // mirror
        int r = state.method_11654(field_11559);
        return switch (mirror) {
            case field_11300 -> state.method_11657(field_11559, (16 - r + 8) & 15);
            case field_11301 -> state.method_11657(field_11559, (16 - r) & 15);
            default -> state;
        };
    }
}
