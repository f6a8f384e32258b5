// Stand-in for Minecraft 1.21.1 (net/minecraft/block/WallTorchBlock); not Minecraft itself.
package net.minecraft;

public class class_2555 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_2555> CODEC = method_54094(class_2555::new);
    public class_2555(class_4970.class_2251 settings) {
        // Adds noCollision here and takes no particle type, unlike Minecraft, whose constructor
        // takes one and passes the settings on unchanged.
        super(settings.method_9634());
        method_9590(method_9564().method_11657(field_11731, class_2350.field_11043));
    }
    public static final class_2753 field_11731 = class_2741.HORIZONTAL_FACING; // FACING

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2555> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11731); } // appendProperties

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { // getOutlineShape
        return switch (state.method_11654(field_11731)) {
            case field_11043 -> method_9541(5.5, 3, 11, 10.5, 13, 16);
            case field_11035 -> method_9541(5.5, 3, 0, 10.5, 13, 5);
            case field_11039 -> method_9541(11, 3, 5.5, 16, 13, 10.5);
            default -> method_9541(0, 3, 5.5, 5, 13, 10.5);
        };
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
        return state.method_11657(field_11731, rotate(state.method_11654(field_11731), rotation));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { // mirror
        return state.method_11657(field_11731, mirror(state.method_11654(field_11731), mirror));
    }
}
