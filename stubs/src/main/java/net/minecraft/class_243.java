// Stand-in for Minecraft 1.21.1 (net/minecraft/util/math/Vec3d); not Minecraft itself.
package net.minecraft;

public class class_243 implements class_2374 {
    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }
    public final double field_1350; // z
    public final double field_1351; // y
    public final double field_1352; // x
    public static final class_243 field_1353 = new class_243(0, 0, 0); // ZERO
    @Override
    public double method_10216() { return field_1352; } // getX
    @Override
    public double method_10214() { return field_1351; } // getY
    @Override
    public double method_10215() { return field_1350; } // getZ
    public class_243 method_1019(class_243 p0) { return method_1031(p0.field_1352, p0.field_1351, p0.field_1350); } // add
    public class_243 method_1020(class_243 p0) { return method_1023(p0.field_1352, p0.field_1351, p0.field_1350); } // subtract
    public class_243 method_1021(double p0) { return method_18805(p0, p0, p0); } // multiply
    public double method_1022(class_243 p0) { return Math.sqrt(method_1025(p0)); } // distanceTo
    public class_243 method_1023(double p0, double p1, double p2) { return method_1031(-p0, -p1, -p2); } // subtract
    public double method_1025(class_243 p0) { return method_1028(p0.field_1352, p0.field_1351, p0.field_1350); } // squaredDistanceTo
    public double method_1026(class_243 p0) { return field_1352 * p0.field_1352 + field_1351 * p0.field_1351 + field_1350 * p0.field_1350; } // dotProduct
    public double method_1027() { return method_1026(this); } // lengthSquared
    public double method_1028(double p0, double p1, double p2) { // squaredDistanceTo
        double dx = p0 - field_1352, dy = p1 - field_1351, dz = p2 - field_1350;
        return dx * dx + dy * dy + dz * dz;
    }
    public class_243 method_1029() { // normalize
        double len = method_1033();
        return len < 1.0E-4 ? field_1353 : new class_243(field_1352 / len, field_1351 / len, field_1350 / len);
    }
    public class_243 method_1031(double p0, double p1, double p2) { return new class_243(field_1352 + p0, field_1351 + p1, field_1350 + p2); } // add
    public double method_1033() { return Math.sqrt(method_1027()); } // length
    public class_243 method_1036(class_243 p0) { // crossProduct
        return new class_243(field_1351 * p0.field_1350 - field_1350 * p0.field_1351, field_1350 * p0.field_1352 - field_1352 * p0.field_1350, field_1352 * p0.field_1351 - field_1351 * p0.field_1352);
    }
    public class_243 method_18805(double p0, double p1, double p2) { return new class_243(field_1352 * p0, field_1351 * p1, field_1350 * p2); } // multiply
    public static class_243 method_24953(class_2382 p0) { return new class_243(p0.method_10263() + 0.5, p0.method_10264() + 0.5, p0.method_10260() + 0.5); } // ofCenter
    public static class_243 method_24955(class_2382 p0) { return new class_243(p0.method_10263() + 0.5, p0.method_10264(), p0.method_10260() + 0.5); } // ofBottomCenter
    public class_243 method_35590(class_243 p0, double p1) { // lerp
        return new class_243(class_3532.method_16436(p1, field_1352, p0.field_1352), class_3532.method_16436(p1, field_1351, p0.field_1351), class_3532.method_16436(p1, field_1350, p0.field_1350));
    }
    public double method_37267() { return Math.sqrt(method_37268()); } // horizontalLength
    public double method_37268() { return field_1352 * field_1352 + field_1350 * field_1350; } // horizontalLengthSquared
    public class_243 method_38499(class_2350.class_2351 p0, double p1) { // withAxis
        return switch (p0) {
            case field_11048 -> new class_243(p1, field_1351, field_1350);
            case field_11052 -> new class_243(field_1352, p1, field_1350);
            case field_11051 -> new class_243(field_1352, field_1351, p1);
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_243 v && Double.compare(v.field_1352, field_1352) == 0 && Double.compare(v.field_1351, field_1351) == 0 && Double.compare(v.field_1350, field_1350) == 0;
    }

    @Override
    public int hashCode() {
        // Objects.hash adds 31 cubed (29791) to the sum that Minecraft's Vec3d hash gives for the
        // same coordinates, so hash values differ, though equal vectors still hash alike.
        return java.util.Objects.hash(field_1352, field_1351, field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
