// Stand-in for Minecraft 1.21.1 (net/minecraft/structure/StructurePiece); not Minecraft itself.
package net.minecraft;

/**
 * A part of a structure inside a box. Local coordinates (x, y, z) map into the box by the piece's facing:
 * NORTH/SOUTH keep x along the box's x (z counted from its north edge for SOUTH, south edge for NORTH),
 * WEST/EAST swap x and z; placed states are mirrored and rotated to match.
 */
public abstract class class_3443 {
    protected final class_3773 type;
    public class_3341 field_15315; // boundingBox
    private class_2350 facing;
    private class_2415 mirror = class_2415.field_11302;
    private class_2470 rotation = class_2470.field_11467;

    protected class_3443(class_3773 type, int length, class_3341 boundingBox) {
        this.type = type;
        this.field_15315 = boundingBox;
    }

    /** Reads BB (box), O (facing, horizontal id or -1) and GD (chain length). */
    public class_3443(class_3773 type, class_2487 nbt) {
        this(type, nbt.method_10550("GD"), box(nbt.method_10561("BB")));
        int o = nbt.method_10545("O") ? nbt.method_10550("O") : -1;
        method_14926(o < 0 ? null : horizontal(o));
    }

    private static class_3341 box(int[] a) {
        return a.length == 6 ? new class_3341(a[0], a[1], a[2], a[3], a[4], a[5]) : new class_3341(0, 0, 0, 0, 0, 0);
    }

    private static class_2350 horizontal(int id) {
        return switch (id & 3) {
            case 0 -> class_2350.field_11035;
            case 1 -> class_2350.field_11039;
            case 2 -> class_2350.field_11043;
            default -> class_2350.field_11034;
        };
    }

    protected abstract void method_14943(class_6625 p0, class_2487 p1); // writeNbt
    public abstract void method_14931(class_5281 p0, class_5138 p1, class_2794 p2, class_5819 p3, class_3341 p4, class_1923 p5, class_2338 p6); // generate

    public class_2350 method_14934() { return facing; } // getFacing
    public class_3341 method_14935() { return field_15315; } // getBoundingBox

    public void method_14926(class_2350 p0) { // setOrientation
        facing = p0;
        if (p0 == null) {
            rotation = class_2470.field_11467;
            mirror = class_2415.field_11302;
        } else {
            switch (p0) {
                case field_11035 -> { mirror = class_2415.field_11300; rotation = class_2470.field_11467; }
                case field_11039 -> { mirror = class_2415.field_11300; rotation = class_2470.field_11463; }
                case field_11034 -> { mirror = class_2415.field_11302; rotation = class_2470.field_11463; }
                default -> { mirror = class_2415.field_11302; rotation = class_2470.field_11467; }
            }
        }
    }

    public void method_14922(int p0, int p1, int p2) { // translate
        class_3341 b = field_15315;
        field_15315 = new class_3341(b.method_35415() + p0, b.method_35416() + p1, b.method_35417() + p2,
                b.method_35418() + p0, b.method_35419() + p1, b.method_35420() + p2);
    }

    protected int applyXTransform(int x, int z) {
        if (facing == null) return x;
        return switch (facing) {
            case field_11043, field_11035 -> field_15315.method_35415() + x;
            case field_11039 -> field_15315.method_35418() - z;
            case field_11034 -> field_15315.method_35415() + z;
            default -> x;
        };
    }

    protected int applyYTransform(int y) {
        return facing == null ? y : y + field_15315.method_35416();
    }

    protected int applyZTransform(int x, int z) {
        if (facing == null) return z;
        return switch (facing) {
            case field_11043 -> field_15315.method_35420() - z;
            case field_11035 -> field_15315.method_35417() + z;
            case field_11039, field_11034 -> field_15315.method_35417() + x;
            default -> z;
        };
    }

    protected class_2338.class_2339 method_33781(int p0, int p1, int p2) { // offsetPos
        return new class_2338.class_2339(applyXTransform(p0, p2), applyYTransform(p1), applyZTransform(p0, p2));
    }

    /** Sets the (mirrored, rotated) state at the local position when the chunk box holds it. */
    protected void method_14917(class_5281 p0, class_2680 p1, int p2, int p3, int p4, class_3341 p5) { // addBlock
        class_2338 pos = method_33781(p2, p3, p4);
        if (!p5.method_14662(pos)) return;
        class_2680 state = p1;
        if (mirror != class_2415.field_11302) state = state.method_26185(mirror);
        if (rotation != class_2470.field_11467) state = state.method_26186(rotation);
        p0.method_8652(pos.method_10062(), state, 2);
    }

    /** The state at the local position, or air outside the chunk box. */
    protected class_2680 method_14929(class_1922 world, int x, int y, int z, class_3341 box) { // getBlockAt (StructurePieceInvoker target)
        class_2338 pos = method_33781(x, y, z);
        return box.method_14662(pos) ? world.method_8320(pos) : class_2246.field_10124.method_9564();
    }

    /** Puts the state at the local position and downward while the world there is air, fluid or replaceable. */
    protected void method_14936(class_5281 p0, class_2680 p1, int p2, int p3, int p4, class_3341 p5) { // fillDownwards
        class_2338.class_2339 pos = method_33781(p2, p3, p4);
        if (!p5.method_14662(pos)) return;
        while (pos.method_10264() > p0.method_31607() + 1) {
            class_2680 at = p0.method_8320(pos);
            if (!at.method_26215() && at.method_26227().method_15769() && !at.method_45474()) break;
            p0.method_8652(pos.method_10062(), p1, 2);
            pos.method_10100(0, -1, 0);
        }
    }

    /** Fills the local box: the outline state on its faces, the inside state within (air kept when asked). */
    protected void method_14940(class_5281 p0, class_3341 p1, int p2, int p3, int p4, int p5, int p6, int p7, class_2680 p8, class_2680 p9, boolean p10) { // fillWithOutline
        for (int y = p3; y <= p6; y++) for (int x = p2; x <= p5; x++) for (int z = p4; z <= p7; z++) {
            if (p10 && method_14929(p0, x, y, z, p1).method_26215()) continue;
            boolean edge = y == p3 || y == p6 || x == p2 || x == p5 || z == p4 || z == p7;
            method_14917(p0, edge ? p8 : p9, x, y, z, p1);
        }
    }

    public static class_3341 method_35454(int p0, int p1, int p2, class_2350 p3, int p4, int p5, int p6) { // createBox
        return p3.method_10166() == class_2350.class_2351.field_11051
                ? new class_3341(p0, p1, p2, p0 + p4 - 1, p1 + p5 - 1, p2 + p6 - 1)
                : new class_3341(p0, p1, p2, p0 + p6 - 1, p1 + p5 - 1, p2 + p4 - 1);
    }
}
