// Stand-in for Minecraft 1.21.1 (net/minecraft/block/LeverBlock); not Minecraft itself.
package net.minecraft;

public class class_2401 extends class_2341 {
    private static final com.mojang.serialization.MapCodec<class_2401> CODEC = method_54094(class_2401::new);
    public class_2401(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043).method_11657(field_11007, class_2738.field_12471)
                .method_11657(class_2741.field_12484, false));
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2401> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11007, field_11177, class_2741.field_12484); } // appendProperties

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return method_9541(5, 0, 5, 11, 6, 11); } // getOutlineShape

    /** Flips the lever (click sound). */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) { // onUse
        if (world.field_9236) return class_1269.field_5812;
        boolean on = !state.method_11654(class_2741.field_12484);
        // Unlike Minecraft's lever, no neighbour updates or game event follow, and the client
        // spawns no particles.
        world.method_8652(pos, state.method_11657(class_2741.field_12484, on), 3);
        world.method_8396(null, pos, sound("block.lever.click"), class_3419.field_15245, 0.3F, on ? 0.6F : 0.5F);
        return class_1269.field_21466;
    }
}
