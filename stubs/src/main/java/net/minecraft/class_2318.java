// Stand-in for Minecraft 1.21.1 (net/minecraft/block/FacingBlock); not Minecraft itself.
package net.minecraft;

public abstract class class_2318 extends class_2248 {
    protected class_2318(class_4970.class_2251 settings) {
        super(settings);
    }
    public static final class_2753 field_10927 = class_2741.FACING; // FACING

    /**
     * Minecraft's FacingBlock leaves rotate and mirror to subclasses; here every subclass turns
     * FACING.
     */
    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
        return state.method_11657(field_10927, rotate(state.method_11654(field_10927), rotation));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { // mirror
        return state.method_11657(field_10927, mirror(state.method_11654(field_10927), mirror));
    }
}
