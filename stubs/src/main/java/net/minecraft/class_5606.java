// Stand-in for Minecraft 1.21.1 (net/minecraft/client/model/ModelPartBuilder); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Collects cuboids with the texture offset and mirror flag current when each was added. */
public class class_5606 {
    /** One recorded cuboid: texture offset, corner, size, dilation, mirror. */
    record Cuboid(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ, class_5605 dilation, boolean mirror) {
        class_630.class_628 bake() {
            return new class_630.class_628(x - dilation.radiusX, y - dilation.radiusY, z - dilation.radiusZ,
                    x + sizeX + dilation.radiusX, y + sizeY + dilation.radiusY, z + sizeZ + dilation.radiusZ);
        }
    }

    private final List<Cuboid> cuboids = new ArrayList<>();
    private int u, v;
    private boolean mirror;

    public static class_5606 method_32108() { return new class_5606(); } // create
    public class_5606 method_32101(int p0, int p1) { u = p0; v = p1; return this; } // uv
    public class_5606 method_32096() { mirror = true; return this; } // mirrored
    public class_5606 method_32097(float p0, float p1, float p2, float p3, float p4, float p5) { // cuboid
        return method_32098(p0, p1, p2, p3, p4, p5, class_5605.field_27715);
    }
    public class_5606 method_32098(float p0, float p1, float p2, float p3, float p4, float p5, class_5605 p6) { // cuboid
        cuboids.add(new Cuboid(u, v, p0, p1, p2, p3, p4, p5, p6, mirror));
        return this;
    }

    List<Cuboid> cuboids() { return List.copyOf(cuboids); }
}
