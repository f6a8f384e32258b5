// Stand-in for Minecraft 1.21.1 (net/minecraft/block/Block); not Minecraft itself.
package net.minecraft;

import java.util.function.BiFunction;

public class class_2248 extends class_4970 implements class_1935 {
    private static final com.mojang.serialization.MapCodec<class_2248> CODEC = method_54094(class_2248::new);
    private final class_2689<class_2248, class_2680> stateManager;
    private class_2680 defaultState;
    /** Creates the block entity of this block's states, or null when it has none. */
    BiFunction<class_2338, class_2680, class_2586> blockEntityFactory;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.stateManager = builder.build(class_2680::new);
        this.defaultState = stateManager.method_11664();
    }
    public static class_2248 method_9503(class_1792 p0) { return p0 instanceof class_1747 b ? b.method_7711() : class_2246.field_10124; } // getBlockFromItem
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { } // appendProperties
    public static class_265 method_9541(double p0, double p1, double p2, double p3, double p4, double p5) { return class_259.method_1081(p0 / 16, p1 / 16, p2 / 16, p3 / 16, p4 / 16, p5 / 16); } // createCuboidShape
    public class_2680 method_9564() { return defaultState; } // getDefaultState
    protected void method_9590(class_2680 p0) { defaultState = p0; } // setDefaultState
    public class_2689<class_2248, class_2680> method_9595() { return stateManager; } // getStateManager
    protected com.mojang.serialization.MapCodec<? extends class_2248> method_53969() { return CODEC; } // getCodec
    /** The state placed from an item: facing the player (doors, gates and stairs face away), along the clicked face's axis, lower half / foot first. */
    public class_2680 method_9605(class_1750 ctx) { // getPlacementState
        class_2680 s = method_9564();
        class_2350 look = ctx.method_8042();
        if (s.method_28498(class_2741.BED_PART)) return s.method_11657(class_2741.HORIZONTAL_FACING, look).method_11657(class_2741.BED_PART, class_2742.field_12557);
        boolean along = this instanceof class_2323 || this instanceof class_2349 || s.method_28498(class_2741.STAIR_SHAPE);
        if (s.method_28498(class_2741.HORIZONTAL_FACING)) s = s.method_11657(class_2741.HORIZONTAL_FACING, along ? look : look.method_10153());
        if (s.method_28498(class_2741.FACING)) s = s.method_11657(class_2741.FACING, look.method_10153());
        if (s.method_28498(class_2741.AXIS)) s = s.method_11657(class_2741.AXIS, ctx.method_8038().method_10166());
        if (s.method_28498(class_2741.DOUBLE_BLOCK_HALF)) s = s.method_11657(class_2741.DOUBLE_BLOCK_HALF, class_2756.field_12607);
        return s;
    }
    /** After placement: a door gets its upper half, a bed its head. */
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) { // onPlaced
        if (state.method_28498(class_2741.DOUBLE_BLOCK_HALF) && state.method_11654(class_2741.DOUBLE_BLOCK_HALF) == class_2756.field_12607) {
            world.method_8652(pos.method_10084(), state.method_11657(class_2741.DOUBLE_BLOCK_HALF, class_2756.field_12609), 3);
        } else if (state.method_28498(class_2741.BED_PART) && state.method_11654(class_2741.BED_PART) == class_2742.field_12557) {
            world.method_8652(pos.method_10093(state.method_11654(class_2741.HORIZONTAL_FACING)), state.method_11657(class_2741.BED_PART, class_2742.field_12560), 3);
        }
    }

    /** A new block entity for a state of this block placed at {@code pos}, or null. */
    public class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(pos, state);
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175 == null ? null : class_7923.field_41175.method_10221(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
