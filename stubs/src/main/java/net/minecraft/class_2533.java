// Stand-in for Minecraft 1.21.1 (net/minecraft/block/TrapdoorBlock); not Minecraft itself.
package net.minecraft;

public class class_2533 extends class_2383 {
    private static final com.mojang.serialization.MapCodec<class_2533> CODEC = method_54094(class_2533::new);
    private final class_8177 blockSetType;

    public class_2533(class_4970.class_2251 settings) {
        this(class_8177.WOOD, settings);
    }
    public class_2533(class_8177 type, class_4970.class_2251 settings) {
        super(settings);
        this.blockSetType = type;
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043).method_11657(field_11631, false)
                .method_11657(class_2741.field_12484, false).method_11657(class_2741.WATERLOGGED, false));
    }
    public static final class_2746 field_11631 = class_2741.field_12537; // OPEN

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2533> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { // appendProperties
        builder.method_11667(field_11177, field_11631, class_2741.HALF, class_2741.field_12484, class_2741.WATERLOGGED);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) { // onUse
        if (!blockSetType.comp_1471()) return class_1269.field_5811;
        if (!world.field_9236) {
            boolean open = !state.method_11654(field_11631);
            world.method_8652(pos, state.method_11657(field_11631, open), 2);
            // Pitch is fixed at 1.0 and no game event follows here, unlike Minecraft, which picks
            // a random pitch from 0.9 to 1.0 and emits a block open or close event.
            world.method_8396(null, pos, blockSetType.trapdoorSound(open), class_3419.field_15245, 1.0F, 1.0F);
        }
        return class_1269.method_29236(world.field_9236);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { // getOutlineShape
        if (state.method_11654(field_11631)) return class_2323.panel(state.method_11654(field_11177).method_10153(), 3);
        return class_2323.panel("top".equals(state.method_11654(class_2741.HALF)) ? class_2350.field_11036 : class_2350.field_11033, 3);
    }
}
