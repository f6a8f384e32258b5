// Stand-in for Minecraft 1.21.1 (net/minecraft/item/ItemPlacementContext); not Minecraft itself.
package net.minecraft;

/** A block placement from an item use: the clicked cell when replaceable, else the cell on the clicked face. */
public class class_1750 extends class_1838 {
    private final class_2338 placementPos;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(),
                new class_3965(context.method_17698(), context.method_8038(), context.method_8037(), false));
        class_2338 clicked = context.method_8037();
        // Plain isReplaceable; Minecraft's canReplace with this context also lets a slab join a
        // slab.
        this.placementPos = context.method_8045().method_8320(clicked).method_45474() ? clicked : clicked.method_10093(context.method_8038());
    }
    @Override
    public class_2338 method_8037() { return placementPos; } // getBlockPos
    public boolean method_7716() { return method_8045().method_8320(placementPos).method_45474(); } // canPlace
    public class_2350 method_8042() { // getHorizontalPlayerFacing
        return method_8036() == null ? class_2350.field_11043 : method_8036().method_5735();
    }
}
