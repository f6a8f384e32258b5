// Stand-in for Minecraft 1.21.1 (net/minecraft/util/shape/VoxelShapes); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    public static class_265 method_1073() { return EMPTY; } // empty
    public static class_265 method_1077() { return FULL; } // fullCube
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) { return method_1078(new class_238(x1, y1, z1, x2, y2, z2)); } // cuboid
    public static class_265 method_1078(class_238 box) { // cuboid
        return box.field_1323 == 0 && box.field_1322 == 0 && box.field_1321 == 0 && box.field_1320 == 1 && box.field_1325 == 1 && box.field_1324 == 1
                ? FULL : box.field_1320 <= box.field_1323 || box.field_1325 <= box.field_1322 || box.field_1324 <= box.field_1321 ? EMPTY : new class_265(List.of(box));
    }
    /**
     * Unlike Minecraft, which merges the shapes into one, this stub just appends their boxes, so
     * overlaps stay separate.
     */
    public static class_265 method_17786(class_265 first, class_265... others) { // union
        List<class_238> all = new ArrayList<>(first.method_1090());
        for (class_265 s : others) all.addAll(s.method_1090());
        return new class_265(all);
    }
}
