// Stand-in for Minecraft 1.21.1 (net/minecraft/block/HorizontalFacingBlock); not Minecraft itself.
package net.minecraft;

public abstract class class_2383 extends class_2248 {
    protected class_2383(class_4970.class_2251 settings) {
        super(settings);
    }
    public static final class_2753 field_11177 = class_2741.HORIZONTAL_FACING; // FACING

    @Override
    protected abstract com.mojang.serialization.MapCodec<? extends class_2383> method_53969(); // getCodec

    /**
     * A state without FACING comes back unchanged; Minecraft reads FACING directly and throws.
     */
    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
        return state.method_28498(field_11177) ? state.method_11657(field_11177, rotate(state.method_11654(field_11177), rotation)) : state;
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { // mirror
        return state.method_28498(field_11177) ? state.method_11657(field_11177, mirror(state.method_11654(field_11177), mirror)) : state;
    }
}
