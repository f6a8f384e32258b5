// Stand-in for Minecraft 1.21.1 (net/minecraft/block/BedBlock); not Minecraft itself.
package net.minecraft;

public class class_2244 extends class_2383 {
    private static final com.mojang.serialization.MapCodec<class_2244> CODEC = method_54094(class_2244::new);
    public class_2244(class_4970.class_2251 settings) {
        super(settings.method_22488());
        blockEntityFactory = class_2587::new;
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043).method_11657(field_9967, class_2742.field_12557)
                .method_11657(field_9968, false));
    }
    public static final class_2754<class_2742> field_9967 = class_2741.BED_PART; // PART
    public static final class_2746 field_9968 = class_2741.OCCUPIED; // OCCUPIED

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2244> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11177, field_9967, field_9968); } // appendProperties

    /**
     * One box for every part and facing; Minecraft's bed outline cuts out the legs by part and
     * facing.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return method_9541(0, 0, 0, 16, 9, 16); } // getOutlineShape
}
