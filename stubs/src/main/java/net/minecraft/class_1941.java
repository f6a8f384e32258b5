// Stand-in for Minecraft 1.21.1 (net/minecraft/world/CollisionView); not Minecraft itself.
package net.minecraft;

public interface class_1941 extends class_1922 {
    default boolean method_17892(class_1297 p0) { return method_8587(p0, p0.method_5829()); } // isSpaceEmpty
    default boolean method_18026(class_238 p0) { return method_8587(null, p0); } // isSpaceEmpty
    /** No block collision shape overlaps the box. */
    default boolean method_8587(class_1297 p0, class_238 p1) { // isSpaceEmpty
        int x0 = (int) Math.floor(p1.field_1323), x1 = (int) Math.floor(p1.field_1320);
        int y0 = (int) Math.floor(p1.field_1322) - 1, y1 = (int) Math.floor(p1.field_1325);
        int z0 = (int) Math.floor(p1.field_1321), z1 = (int) Math.floor(p1.field_1324);
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            if (method_31601(y)) continue;
            m.method_10103(x, y, z);
            for (class_238 b : method_8320(m).method_26220(this, m).method_1090()) {
                if (b.method_989(x, y, z).method_994(p1)) return false;
            }
        }
        return true;
    }
}
