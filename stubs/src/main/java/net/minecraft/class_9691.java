// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/decoration/BlockAttachedEntity); not Minecraft itself.
package net.minecraft;

/** Hangs on the face of a wall: the block in front of the wall, the facing, and a size in whole blocks. */
public abstract class class_9691 extends class_1297 {
    protected class_2338 field_51589 = class_2338.method_49637(0, 0, 0); // attachedBlockPos
    protected class_2350 field_7099 = class_2350.field_11035; // facing

    protected class_9691(class_1299<? extends class_9691> type, class_1937 world) {
        super(type, world);
    }
    protected int widthBlocks() { return 1; }
    protected int heightBlocks() { return 1; }
    public class_2350 method_5735() { return field_7099; } // getHorizontalFacing

    /** Hangs at {@code pos}, facing away from the wall behind it. */
    protected void attach(class_2338 pos, class_2350 facing) {
        field_51589 = pos;
        field_7099 = facing;
        method_36456(facing.ordinal() == 2 ? 180.0F : facing.ordinal() == 4 ? 90.0F : facing.ordinal() == 5 ? -90.0F : 0.0F);
        int[] f = offset(facing), l = offset(left(facing));
        double cx = pos.method_10263() + 0.5 - f[0] * 0.46875, cz = pos.method_10260() + 0.5 - f[2] * 0.46875;
        double side = widthBlocks() % 2 == 0 ? 0.5 : 0.0, up = heightBlocks() % 2 == 0 ? 0.5 : 0.0;
        method_5808(cx + l[0] * side, pos.method_10264() + 0.5 + up - heightBlocks() / 2.0, cz + l[2] * side, method_36454(), 0.0F);
    }
    @Override
    public class_238 method_5829() { // getBoundingBox
        int[] f = offset(field_7099);
        double hw = widthBlocks() / 2.0, t = 0.03125;
        double ex = f[0] != 0 ? t : hw, ez = f[2] != 0 ? t : hw;
        double y = method_23318();
        return new class_238(method_23317() - ex, y, method_23321() - ez, method_23317() + ex, y + heightBlocks(), method_23321() + ez);
    }
    public boolean method_6888() { // canStayAttached
        class_1937 w = method_37908();
        int[] back = offset(field_7099), l = offset(left(field_7099));
        int x0 = (widthBlocks() - 1) / -2, y0 = (heightBlocks() - 1) / -2;
        for (int i = 0; i < widthBlocks(); i++) {
            for (int j = 0; j < heightBlocks(); j++) {
                int x = field_51589.method_10263() + l[0] * (i + x0), y = field_51589.method_10264() + j + y0, z = field_51589.method_10260() + l[2] * (i + x0);
                if (w.method_8320(new class_2338(x, y, z)).method_51366()) return false;
                // A non-solid block behind the wall always fails here, while Minecraft also lets
                // the entity hang on a repeater or comparator.
                if (!w.method_8320(new class_2338(x - back[0], y, z - back[2])).method_51366()) return false;
            }
        }
        return w.method_8333(this, method_5829(), e -> e instanceof class_9691).isEmpty();
    }
    @Override
    public boolean method_5863() { return true; } // canHit
    @Override
    public void method_5773() { // tick
        super.method_5773();
        // Removal here only takes the entity away and drops nothing, while Minecraft also calls
        // onBreak, which drops the item.
        if (!method_37908().field_9236 && field_6012 % 100 == 0 && !method_31481() && !method_6888()) method_5650(class_1297.class_5529.field_26998);
    }
    @Override
    protected void method_5652(class_2487 nbt) { // writeCustomDataToNbt
        nbt.method_10569("TileX", field_51589.method_10263());
        nbt.method_10569("TileY", field_51589.method_10264());
        nbt.method_10569("TileZ", field_51589.method_10260());
        nbt.method_10569("Facing", field_7099.ordinal());
    }
    @Override
    protected void method_5749(class_2487 nbt) { // readCustomDataFromNbt
        attach(new class_2338(nbt.method_10550("TileX"), nbt.method_10550("TileY"), nbt.method_10550("TileZ")),
                class_2350.values()[nbt.method_10550("Facing")]);
    }

    static int[] offset(class_2350 d) {
        switch (d) {
            case field_11043: return new int[]{0, 0, -1};
            case field_11035: return new int[]{0, 0, 1};
            case field_11039: return new int[]{-1, 0, 0};
            case field_11034: return new int[]{1, 0, 0};
            case field_11036: return new int[]{0, 1, 0};
            default: return new int[]{0, -1, 0};
        }
    }
    /** The horizontal direction counterclockwise of {@code d} (left when looking at the wall from the front). */
    static class_2350 left(class_2350 d) {
        switch (d) {
            case field_11043: return class_2350.field_11039;
            case field_11039: return class_2350.field_11035;
            case field_11035: return class_2350.field_11034;
            default: return class_2350.field_11043;
        }
    }
}
