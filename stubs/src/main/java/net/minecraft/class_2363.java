// Stand-in for Minecraft 1.21.1 (net/minecraft/block/AbstractFurnaceBlock); not Minecraft itself.
package net.minecraft;

public abstract class class_2363 extends class_2248 {
    protected class_2363(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.HORIZONTAL_FACING, class_2350.field_11043).method_11657(class_2741.LIT, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.HORIZONTAL_FACING, class_2741.LIT); } // appendProperties

    @Override
    protected class_3908 createScreenHandlerFactory(class_2680 state, class_1937 world, class_2338 pos) { return new class_4970.Screen(this); }
}
