// Stand-in for Minecraft 1.21.1 (net/minecraft/world/RaycastContext); not Minecraft itself.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3959.class_3960 shapeType;
    private final class_3959.class_242 fluidHandling;

    /**
     * The entity is ignored, so shapes are never asked with an entity's shape context as Minecraft
     * does.
     */
    public class_3959(class_243 start, class_243 end, class_3959.class_3960 shapeType, class_3959.class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
    }

    public class_3959(class_243 start, class_243 end, class_3959.class_3960 shapeType, class_3959.class_242 fluidHandling, class_3726 shapeContext) {
        this(start, end, shapeType, fluidHandling, (class_1297) null);
    }

    /** The shape a cell presents to this ray: its block shape (collision or outline), or a full cell for a counted fluid. */
    private java.util.List<class_238> boxes(class_1922 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        java.util.List<class_238> out = new java.util.ArrayList<>(
                (shapeType == class_3960.field_17558 || shapeType == class_3960.field_36336 ? state.method_26220(world, pos) : state.method_26218(world, pos)).method_1090());
        class_3610 fluid = state.method_26227();
        // SOURCE_ONLY counts any fluid here, not only still ones as in Minecraft, and each counted
        // fluid is a fixed 0.9-high box rather than its level-based shape.
        if (!fluid.method_15769() && (fluidHandling == class_242.field_1347 || fluidHandling == class_242.field_1345
                || fluidHandling == class_242.field_36338 && fluid.method_15772() == class_3611.WATER)) {
            out.add(new class_238(0, 0, 0, 1, 0.9, 1));
        }
        return out;
    }

    /** Walks the cells the segment crosses, in order; the first box entered gives the hit. */
    class_3965 trace(class_1922 world) {
        double dx = end.field_1352 - start.field_1352, dy = end.field_1351 - start.field_1351, dz = end.field_1350 - start.field_1350;
        int x = (int) Math.floor(start.field_1352), y = (int) Math.floor(start.field_1351), z = (int) Math.floor(start.field_1350);
        int ex = (int) Math.floor(end.field_1352), ey = (int) Math.floor(end.field_1351), ez = (int) Math.floor(end.field_1350);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(start.field_1352) : frac(start.field_1352));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(start.field_1351) : frac(start.field_1351));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(start.field_1350) : frac(start.field_1350));
        // Capped at 4096 cells; a longer ray reports a miss at its end, where Minecraft walks
        // every cell.
        for (int steps = 0; steps < 4096; steps++) {
            if (!world.method_31601(y)) {
                class_2338 pos = new class_2338(x, y, z);
                class_3965 hit = hitIn(world, pos, dx, dy, dz);
                if (hit != null) return hit;
            }
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) {
                if (tx > 1) break;
                x += sx;
                tx += tdx;
            } else if (ty <= tz) {
                if (ty > 1) break;
                y += sy;
                ty += tdy;
            } else {
                if (tz > 1) break;
                z += sz;
                tz += tdz;
            }
        }
        return class_3965.method_17778(end, facing(-dx, -dy, -dz), class_2338.method_49638(end));
    }

    /** The direction nearest to the vector. */
    private static class_2350 facing(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        if (ay >= az) return y >= 0 ? class_2350.field_11036 : class_2350.field_11033;
        return z >= 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }

    private class_3965 hitIn(class_1922 world, class_2338 pos, double dx, double dy, double dz) {
        double best = Double.MAX_VALUE;
        class_2350 side = null;
        boolean inside = false;
        for (class_238 local : boxes(world, pos)) {
            class_238 b = local.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260());
            double tmin = 0, tmax = 1;
            class_2350 enter = null;
            double[] o = {start.field_1352, start.field_1351, start.field_1350}, d = {dx, dy, dz};
            double[] lo = {b.field_1323, b.field_1322, b.field_1321}, hi = {b.field_1320, b.field_1325, b.field_1324};
            class_2350[][] faces = {{class_2350.field_11039, class_2350.field_11034}, {class_2350.field_11033, class_2350.field_11036}, {class_2350.field_11043, class_2350.field_11035}};
            boolean miss = false;
            for (int a = 0; a < 3 && !miss; a++) {
                if (Math.abs(d[a]) < 1e-12) {
                    if (o[a] < lo[a] || o[a] > hi[a]) miss = true;
                    continue;
                }
                double t1 = (lo[a] - o[a]) / d[a], t2 = (hi[a] - o[a]) / d[a];
                class_2350 f = d[a] > 0 ? faces[a][0] : faces[a][1];
                if (t1 > t2) {
                    double t = t1;
                    t1 = t2;
                    t2 = t;
                }
                if (t1 > tmin) {
                    tmin = t1;
                    enter = f;
                }
                tmax = Math.min(tmax, t2);
                if (tmin > tmax) miss = true;
            }
            if (miss || tmin >= best) continue;
            best = tmin;
            side = enter;
            inside = enter == null;
        }
        if (side == null && !inside) return null;
        if (side == null) side = facing(-dx, -dy, -dz);
        class_243 at = new class_243(start.field_1352 + dx * best, start.field_1351 + dy * best, start.field_1350 + dz * best);
        return new class_3965(at, side, pos, inside);
    }

    public enum class_242 { // net/minecraft/world/RaycastContext$FluidHandling
        field_1348, // NONE
        field_1345, // SOURCE_ONLY
        field_1347, // ANY
        field_36338; // WATER
    }
    public enum class_3960 { // net/minecraft/world/RaycastContext$ShapeType
        field_17558, // COLLIDER
        field_17559, // OUTLINE
        field_23142, // VISUAL
        field_36336; // FALLDAMAGE_RESETTING
    }
}
