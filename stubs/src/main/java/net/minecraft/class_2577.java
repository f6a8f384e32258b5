// Stand-in for Minecraft 1.21.1 (net/minecraft/block/CarpetBlock); not Minecraft itself.
package net.minecraft;

public class class_2577 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_2577> CODEC = method_54094(class_2577::new);
    public class_2577(class_4970.class_2251 settings) {
        super(settings.method_22488());
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2577> method_53969() { return CODEC; } // getCodec

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return method_9541(0, 0, 0, 16, 1, 16); } // getOutlineShape
}
