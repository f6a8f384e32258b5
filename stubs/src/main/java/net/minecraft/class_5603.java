// Stand-in for Minecraft 1.21.1 (net/minecraft/client/model/ModelTransform); not Minecraft itself.
package net.minecraft;

/** A part's pivot (model pixels) and rotation (radians: pitch about x, yaw about y, roll about z). */
public final class class_5603 {
    public static final class_5603 field_27701 = new class_5603(0, 0, 0, 0, 0, 0); // NONE
    public final float pivotX, pivotY, pivotZ, pitch, yaw, roll;

    private class_5603(float pivotX, float pivotY, float pivotZ, float pitch, float yaw, float roll) {
        this.pivotX = pivotX; this.pivotY = pivotY; this.pivotZ = pivotZ;
        this.pitch = pitch; this.yaw = yaw; this.roll = roll;
    }

    public static class_5603 method_32090(float p0, float p1, float p2) { return new class_5603(p0, p1, p2, 0, 0, 0); } // pivot
    public static class_5603 method_32091(float p0, float p1, float p2, float p3, float p4, float p5) { return new class_5603(p0, p1, p2, p3, p4, p5); } // of
}
