// Stand-in for Minecraft 1.21.1 (net/minecraft/client/model/ModelPart); not Minecraft itself.
package net.minecraft;

import java.util.List;
import java.util.Map;

public final class class_630 {
    public float field_3657; // pivotX
    public float field_3656; // pivotY
    public float field_3655; // pivotZ
    public float field_3654; // pitch
    public float field_3675; // yaw
    public float field_3674; // roll
    public float field_37938 = 1.0F; // xScale
    public float field_37939 = 1.0F; // yScale
    public float field_37940 = 1.0F; // zScale
    public boolean field_3665 = true; // visible
    private final List<class_630.class_628> cuboids;
    private final Map<String, class_630> children;

    public class_630(List<class_630.class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = cuboids;
        this.children = children;
    }

    public void method_17138(class_630 p0) { throw new UnsupportedOperationException("TODO"); } // copyTransform
    public void method_22699(class_4587 p0, class_4588 p1, int p2, int p3, int p4) { throw new UnsupportedOperationException("TODO"); } // render (matrices, vertices, light, overlay, color)
    public void method_22703(class_4587 p0) { throw new UnsupportedOperationException("TODO"); } // rotate
    public void method_2851(float p0, float p1, float p2) { throw new UnsupportedOperationException("TODO"); } // setPivot
    public class_630 method_32086(String p0) { throw new UnsupportedOperationException("TODO"); } // getChild
    public void method_41923() { throw new UnsupportedOperationException("TODO"); } // resetTransform

    /** One box of a part (its bounds in model pixels). */
    public static final class class_628 { // net/minecraft/client/model/ModelPart$Cuboid
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public class_628(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        }
    }
}
