// Stand-in for Minecraft 1.21.1 (net/minecraft/util/shape/VoxelShape); not Minecraft itself.
package net.minecraft;

import java.util.List;

/** A shape made of boxes in block-local coordinates (0..1 for a full cube). */
public class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public double method_1091(class_2350.class_2351 p0) { // getMin
        double m = Double.POSITIVE_INFINITY;
        for (class_238 b : boxes) m = Math.min(m, p0 == class_2350.class_2351.field_11048 ? b.field_1323 : p0 == class_2350.class_2351.field_11052 ? b.field_1322 : b.field_1321);
        return m;
    }
    public double method_1105(class_2350.class_2351 p0) { // getMax
        double m = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes) m = Math.max(m, p0 == class_2350.class_2351.field_11048 ? b.field_1320 : p0 == class_2350.class_2351.field_11052 ? b.field_1325 : b.field_1324);
        return m;
    }
    public boolean method_1110() { return boxes.isEmpty(); } // isEmpty
    public List<class_238> method_1090() { return boxes; } // getBoundingBoxes
}
