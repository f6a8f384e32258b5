// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/Camera); not Minecraft itself.
package net.minecraft;

/** The eye: at the focused entity's eyes, or pulled back behind (or in front of) it in third person, short of walls. */
public class class_4184 {
    private boolean ready;
    private class_1922 area;
    private class_1297 focusedEntity;
    private class_243 pos = class_243.field_1353;
    private class_2338 blockPos = class_2338.field_10980;
    private boolean field_18719; // thirdPerson
    private float field_18717; // pitch
    private float field_18718; // yaw

    public void method_19321(class_1922 p0, class_1297 p1, boolean p2, boolean p3, float p4) { // update (area, focusedEntity, thirdPerson, inverseView, tickDelta)
        ready = true;
        area = p0;
        focusedEntity = p1;
        field_18719 = p2;
        method_19325(p1.method_5705(p4), p1.method_5695(p4));
        class_243 eye = p1.method_5836(p4);
        method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
        if (p2) {
            if (p3) method_19325(field_18718 + 180.0F, -field_18717);
            double back = clipToSpace(4.0);
            class_243 dir = look();
            method_19327(pos.field_1352 - dir.field_1352 * back, pos.field_1351 - dir.field_1351 * back, pos.field_1350 - dir.field_1350 * back);
        }
    }
    private class_243 look() {
        double p = Math.toRadians(field_18717), y = Math.toRadians(-field_18718);
        return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }
    /** How far back the camera can go (up to {@code desired}) before a block (its collision shape) is in the way, tested from eight corners. */
    private double clipToSpace(double desired) {
        class_243 dir = look();
        for (int i = 0; i < 8; i++) {
            double ox = ((i & 1) * 2 - 1) * 0.1, oy = ((i >> 1 & 1) * 2 - 1) * 0.1, oz = ((i >> 2 & 1) * 2 - 1) * 0.1;
            class_243 from = pos.method_1031(ox, oy, oz);
            class_243 to = from.method_1020(dir.method_1021(desired));
            class_3965 hit = area.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, focusedEntity));
            if (hit.method_17783() != class_239.class_240.field_1333) {
                double d = hit.method_17784().method_1022(from);
                if (d < desired) desired = d;
            }
        }
        return desired;
    }
    protected void method_19325(float p0, float p1) { field_18718 = p0; field_18717 = p1; } // setRotation (yaw, pitch)
    protected void method_19327(double p0, double p1, double p2) { // setPos
        pos = new class_243(p0, p1, p2);
        blockPos = class_2338.method_49637(p0, p1, p2);
    }
    public class_243 method_19326() { return pos; } // getPos
    public float method_19329() { return field_18717; } // getPitch
    public float method_19330() { return field_18718; } // getYaw
    public class_1297 method_19331() { return focusedEntity; } // getFocusedEntity
    /** What the eye is inside: water or lava by the fluid in its block, powder snow by the block, else nothing. */
    public class_5636 method_19334() { // getSubmersionType
        if (!ready || area == null) return class_5636.field_27888;
        class_3610 fluid = area.method_8316(blockPos);
        if (fluid.method_15767(class_3486.field_15517)) return class_5636.field_27885;
        if (fluid.method_15767(class_3486.field_15518)) return class_5636.field_27886;
        if (area.method_8320(blockPos).method_27852(class_2246.field_27879)) return class_5636.field_27887;
        return class_5636.field_27888;
    }
}
