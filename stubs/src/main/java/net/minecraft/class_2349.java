// Stand-in for Minecraft 1.21.1 (net/minecraft/block/FenceGateBlock); not Minecraft itself.
package net.minecraft;

public class class_2349 extends class_2383 {
    private static final com.mojang.serialization.MapCodec<class_2349> CODEC = method_54094(class_2349::new);
    public class_2349(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043).method_11657(field_11026, false)
                .method_11657(class_2741.field_12484, false).method_11657(class_2741.IN_WALL, false));
    }
    public static final class_2746 field_11026 = class_2741.field_12537; // OPEN

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2349> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { // appendProperties
        builder.method_11667(field_11177, field_11026, class_2741.field_12484, class_2741.IN_WALL);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) { // onUse
        if (!world.field_9236) {
            // Only flips OPEN at pitch 1.0; when opening, Minecraft's gate also turns to the
            // player's facing if it faced the player, and uses a random 0.9 to 1.0 pitch and emits
            // a game event.
            boolean open = !state.method_11654(field_11026);
            world.method_8652(pos, state.method_11657(field_11026, open), 10);
            world.method_8396(null, pos, sound(open ? "block.fence_gate.open" : "block.fence_gate.close"), class_3419.field_15245, 1.0F, 1.0F);
        }
        return class_1269.method_29236(world.field_9236);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { // getOutlineShape
        return state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051
                ? method_9541(0, 0, 6, 16, 16, 10) : method_9541(6, 0, 0, 10, 16, 16);
    }

    @Override
    protected class_265 getCollisionShape(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        if (state.method_11654(field_11026)) return class_259.method_1073();
        return state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051
                ? method_9541(0, 0, 6, 16, 24, 10) : method_9541(6, 0, 0, 10, 24, 16);
    }
}
