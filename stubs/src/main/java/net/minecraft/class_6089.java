// Stand-in for Minecraft 1.21.1 (net/minecraft/block/LightBlock); not Minecraft itself.
package net.minecraft;

/**
 * Minecraft's light block also cycles its level when a creative operator uses it, but this stub
 * has no use action.
 */
public class class_6089 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_6089> CODEC = method_54094(class_6089::new);
    public class_6089(class_4970.class_2251 settings) {
        super(settings.replaceable().method_9634().shape(s -> class_259.method_1073()).method_9631(s -> s.method_11654(field_31187)));
        method_9590(method_9564().method_11657(field_31187, 15).method_11657(class_2741.WATERLOGGED, false));
    }
    public static final class_2758 field_31187 = class_2741.LEVEL_15; // LEVEL_15

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_6089> method_53969() { return CODEC; } // getCodec

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_31187, class_2741.WATERLOGGED); } // appendProperties
}
