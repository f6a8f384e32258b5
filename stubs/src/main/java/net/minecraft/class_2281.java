// Stand-in for Minecraft 1.21.1 (net/minecraft/block/ChestBlock); not Minecraft itself.
package net.minecraft;

/**
 * Placed chests never pair, and only the single-chest outline and the one block entity's screen
 * are used; Minecraft joins neighbours into a double chest.
 */
public class class_2281 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_2281> CODEC = method_54094(class_2281::new);
    public class_2281(class_4970.class_2251 settings) {
        super(settings.method_22488());
        blockEntityFactory = class_2595::new;
        method_9590(method_9564().method_11657(field_10768, class_2350.field_11043).method_11657(class_2741.WATERLOGGED, false));
    }
    public static final class_2753 field_10768 = class_2741.HORIZONTAL_FACING; // FACING

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2281> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_10768, class_2741.CHEST_TYPE, class_2741.WATERLOGGED); } // appendProperties

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return method_9541(1, 0, 1, 15, 14, 15); } // getOutlineShape

    @Override
    protected class_3908 createScreenHandlerFactory(class_2680 state, class_1937 world, class_2338 pos) {
        return world.method_8321(pos) instanceof class_3908 f ? f : null;
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
        return state.method_11657(field_10768, rotate(state.method_11654(field_10768), rotation));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { // mirror
        return state.method_11657(field_10768, mirror(state.method_11654(field_10768), mirror));
    }
}
