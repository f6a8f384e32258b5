package com.obnonex.client;

import com.obnonex.core.lore.StageCheck;
import com.obnonex.lore.WorldTerrain;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Client-side render offsets for marks. If the block above a mark's position is solid,
 * the mark is pushed toward the spot picked by {@link StageCheck#nudge}; the offset is
 * approached with inertia (k = 0.12) instead of jumping.
 */
final class Marks {
    private Marks() {}

    /** mark key → current smoothed offset. */
    private static final Map<Object, double[]> OFF = new HashMap<>();

    /** Forgets all smoothed offsets. */
    static void reset() {
        OFF.clear();
    }

    /** Returns {@code at} moved by the smoothed offset kept for {@code key}. */
    static class_243 settle(Object key, class_243 at) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            // Without a world the position is returned unmoved, and the kept offsets are left
            // alone.
            return at;
        }
        WorldTerrain terrain = new WorldTerrain(mc.field_1687);
        double tx = 0, ty = 0, tz = 0;
        // Only the block one above the mark's position is tested.
        if (terrain.solid((int) Math.floor(at.field_1352), (int) Math.floor(at.field_1351 + 1),
                (int) Math.floor(at.field_1350))) {
            double[] want = StageCheck.nudge(terrain, at.field_1352, at.field_1351, at.field_1350, 2);
            tx = want[0] - at.field_1352;
            ty = want[1] - at.field_1351;
            tz = want[2] - at.field_1350;
        }
        final double fx = tx, fy = ty, fz = tz;
        // A new key starts at its target, so it appears in place without sliding. After that, each
        // call closes 12% of the remaining gap, leaving 0.88 of a gap of 1.0; the rate is per
        // call, not per second.
        double[] offset = OFF.computeIfAbsent(key, id -> new double[]{fx, fy, fz});
        double k = 0.12;
        offset[0] += (tx - offset[0]) * k;
        offset[1] += (ty - offset[1]) * k;
        offset[2] += (tz - offset[2]) * k;
        return at.method_1031(offset[0], offset[1], offset[2]);
    }
}
