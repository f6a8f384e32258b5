// Stand-in for Minecraft 1.21.1 (net/minecraft/structure/ShiftableStructurePiece); not Minecraft itself.
package net.minecraft;

public abstract class class_3418 extends class_3443 {
    protected final int width;
    protected final int height;
    protected final int depth;
    protected int hPos = -1;

    protected class_3418(class_3773 type, int x, int y, int z, int width, int height, int depth, class_2350 orientation) {
        super(type, 0, class_3443.method_35454(x, y, z, orientation, width, height, depth));
        this.width = width;
        this.height = height;
        this.depth = depth;
        method_14926(orientation);
    }
    protected class_3418(class_3773 type, class_2487 nbt) {
        super(type, nbt);
        this.width = nbt.method_10550("Width");
        this.height = nbt.method_10550("Height");
        this.depth = nbt.method_10550("Depth");
        this.hPos = nbt.method_10550("HPos");
    }
    /** Moves the piece (once) so its floor sits at the average surface height under it, plus {@code deltaY}. */
    protected boolean method_14839(class_1936 p0, class_3341 p1, int p2) { // adjustToAverageHeight
        if (hPos >= 0) return true;
        int sum = 0, count = 0;
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int z = field_15315.method_35417(); z <= field_15315.method_35420(); z++) {
            for (int x = field_15315.method_35415(); x <= field_15315.method_35418(); x++) {
                m.method_10103(x, 64, z);
                if (!p1.method_14662(m)) continue;
                sum += p0.method_8598(class_2902.class_2903.field_13203, m).method_10264();
                count++;
            }
        }
        if (count == 0) return false;
        hPos = sum / count;
        method_14922(0, hPos - field_15315.method_35416() + p2, 0);
        return true;
    }
    @Override
    protected void method_14943(class_6625 context, class_2487 nbt) { // writeNbt
        nbt.method_10569("Width", width);
        nbt.method_10569("Height", height);
        nbt.method_10569("Depth", depth);
        nbt.method_10569("HPos", hPos);
    }
}
