// Stand-in for Minecraft 1.21.1 (net/minecraft/block/DoorBlock); not Minecraft itself.
package net.minecraft;

public class class_2323 extends class_2248 {
    private final class_8177 blockSetType;

    public class_2323(class_8177 type, class_4970.class_2251 settings) {
        super(settings);
        this.blockSetType = type;
        method_9590(method_9564().method_11657(field_10938, class_2350.field_11043).method_11657(field_10945, false)
                .method_11657(class_2741.DOOR_HINGE, "left").method_11657(class_2741.field_12484, false).method_11657(field_10946, class_2756.field_12607));
    }
    public static final class_2753 field_10938 = class_2741.HORIZONTAL_FACING; // FACING
    public static final class_2746 field_10945 = class_2741.field_12537; // OPEN
    public static final class_2754<class_2756> field_10946 = class_2741.DOUBLE_BLOCK_HALF; // HALF

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { // appendProperties
        builder.method_11667(field_10946, field_10938, field_10945, class_2741.DOOR_HINGE, class_2741.field_12484);
    }

    /** Opens or closes both halves of the door and plays its sound. */
    public void method_10033(class_1297 p0, class_1937 p1, class_2680 p2, class_2338 p3, boolean p4) { // setOpen
        // Unlike Minecraft's setOpen, which updates only this half and emits a game event, this
        // stub also writes the other half itself, emits no game event and ignores the entity.
        if (!p2.method_27852(this) || p2.method_11654(field_10945) == p4) return;
        toggle(p1, p2, p3, p4);
    }
    public class_8177 method_51169() { return blockSetType; } // getBlockSetType

    private void toggle(class_1937 world, class_2680 state, class_2338 pos, boolean open) {
        world.method_8652(pos, state.method_11657(field_10945, open), 10);
        class_2338 other = state.method_11654(field_10946) == class_2756.field_12607 ? pos.method_10084() : pos.method_10074();
        class_2680 o = world.method_8320(other);
        if (o.method_27852(this) && o.method_11654(field_10946) != state.method_11654(field_10946) && o.method_11654(field_10945) != open) {
            world.method_8652(other, o.method_11657(field_10945, open), 10);
        }
        // Pitch is fixed at 1.0 here; Minecraft picks a random pitch from 0.9 to 1.0.
        world.method_8396(null, pos, blockSetType.doorSound(open), class_3419.field_15245, 1.0F, 1.0F);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) { // onUse
        if (!blockSetType.comp_1471()) return class_1269.field_5811;
        // Only the server flips OPEN here; Minecraft's door flips it on the client too and emits a
        // game event.
        if (!world.field_9236) toggle(world, state, pos, !state.method_11654(field_10945));
        return class_1269.method_29236(world.field_9236);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { // getOutlineShape
        class_2350 facing = state.method_11654(field_10938);
        if (state.method_11654(field_10945)) {
            boolean right = "right".equals(state.method_11654(class_2741.DOOR_HINGE));
            facing = right ? facing.method_10160() : facing.method_10170();
        }
        return panel(facing.method_10153(), 3);
    }

    /** A plate {@code depth}/16 thick against the {@code side} face of the block. */
    static class_265 panel(class_2350 side, double depth) {
        return switch (side) {
            case field_11043 -> method_9541(0, 0, 0, 16, 16, depth);
            case field_11035 -> method_9541(0, 0, 16 - depth, 16, 16, 16);
            case field_11039 -> method_9541(0, 0, 0, depth, 16, 16);
            case field_11034 -> method_9541(16 - depth, 0, 0, 16, 16, 16);
            case field_11033 -> method_9541(0, 0, 0, 16, depth, 16);
            default -> method_9541(0, 16 - depth, 0, 16, 16, 16);
        };
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
        return state.method_11657(field_10938, rotate(state.method_11654(field_10938), rotation));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { // mirror
        if (mirror == class_2415.field_11302) return state;
        class_2680 s = state.method_11657(field_10938, mirror(state.method_11654(field_10938), mirror));
        return s.method_11657(class_2741.DOOR_HINGE, "left".equals(state.method_11654(class_2741.DOOR_HINGE)) ? "right" : "left");
    }
}
