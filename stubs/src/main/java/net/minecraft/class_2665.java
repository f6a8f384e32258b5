// Stand-in for Minecraft 1.21.1 (net/minecraft/block/PistonBlock); not Minecraft itself.
package net.minecraft;

public class class_2665 extends class_2318 {
    private final boolean sticky;

    public class_2665(boolean sticky, class_4970.class_2251 settings) {
        super(settings);
        this.sticky = sticky;
        method_9590(method_9564().method_11657(field_10927, class_2350.field_11043).method_11657(class_2741.EXTENDED, false));
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2665> method_53969() { // getCodec
        return method_54094(s -> new class_2665(sticky, s));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_10927, class_2741.EXTENDED); } // appendProperties
}
