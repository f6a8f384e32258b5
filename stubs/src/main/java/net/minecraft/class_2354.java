// Stand-in for Minecraft 1.21.1 (net/minecraft/block/FenceBlock); not Minecraft itself.
package net.minecraft;

/**
 * The base placement sets no sides, so a new fence stands as a bare post; Minecraft's FenceBlock
 * connects it to suitable neighbours when placed.
 */
public class class_2354 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_2354> CODEC = method_54094(class_2354::new);
    public class_2354(class_4970.class_2251 settings) {
        super(settings.method_22488());
        method_9590(method_9564().method_11657(class_2741.NORTH, false).method_11657(class_2741.EAST, false)
                .method_11657(class_2741.SOUTH, false).method_11657(class_2741.WEST, false).method_11657(class_2741.WATERLOGGED, false));
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2354> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { // appendProperties
        builder.method_11667(class_2741.NORTH, class_2741.EAST, class_2741.SOUTH, class_2741.WEST, class_2741.WATERLOGGED);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { return turnSides(state, d -> rotate(d, rotation)); } // rotate

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { return turnSides(state, d -> mirror(d, mirror)); } // mirror

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { // getOutlineShape
        return connected(state, 6, 16);
    }

    @Override
    protected class_265 getCollisionShape(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return connected(state, 6, 24);
    }

    /** A post {@code 16 - 2*inset} wide with an arm toward each connected side. */
    static class_265 connected(class_2680 state, double inset, double height) {
        double a = inset, b = 16 - inset;
        class_265 post = method_9541(a, 0, a, b, height, b);
        java.util.List<class_265> arms = new java.util.ArrayList<>();
        if (state.method_11654(class_2741.NORTH)) arms.add(method_9541(a, 0, 0, b, height, a));
        if (state.method_11654(class_2741.SOUTH)) arms.add(method_9541(a, 0, b, b, height, 16));
        if (state.method_11654(class_2741.WEST)) arms.add(method_9541(0, 0, a, a, height, b));
        if (state.method_11654(class_2741.EAST)) arms.add(method_9541(b, 0, a, 16, height, b));
        return arms.isEmpty() ? post : class_259.method_17786(post, arms.toArray(new class_265[0]));
    }
}
