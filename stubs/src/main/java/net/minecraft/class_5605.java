// Stand-in for Minecraft 1.21.1 (net/minecraft/client/model/Dilation); not Minecraft itself.
package net.minecraft;

/** How far a cuboid grows past its size on each axis (each side). */
public class class_5605 {
    public static final class_5605 field_27715 = new class_5605(0.0F); // NONE
    final float radiusX, radiusY, radiusZ;

    public class_5605(float radiusX, float radiusY, float radiusZ) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.radiusZ = radiusZ;
    }

    public class_5605(float radius) {
        this(radius, radius, radius);
    }
}
