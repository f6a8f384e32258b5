package com.obnonex.client.rig;

import com.obnonex.core.rig.Gait;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_243;

/**
 * Motion state for the rig figures: per entity, the ground distance walked and a
 * smoothed yaw rate. State is kept per entity in a WeakHashMap.
 */
public final class Motion {
    private Motion() {}

    /** Time steps at or beyond this skip the yaw-rate update. */
    private static final double MAX_DT = 5.0;

    /** entity → {x, z, walked, lastYaw, lastT, yawRate} */
    private static final Map<class_1297, double[]> STATE = new WeakHashMap<>();

    /**
     * Advance one entity's state from its position, yaw (degrees) and time, and return
     * {@code {walked, yawRate}}.
     */
    public static double[] update(class_1297 e, class_243 pos, float yawDeg, double t) {
        double[] s = STATE.get(e);
        // On first sight, state is seeded from the current values, so the first call returns
        // walked 0 and yawRate 0.
        if (s == null) { s = new double[]{pos.field_1352, pos.field_1350, 0, yawDeg, t, 0}; STATE.put(e, s); }

        // horizontal distance walked
        double dx = pos.field_1352 - s[0], dz = pos.field_1350 - s[1];
        double d = Math.sqrt(dx * dx + dz * dz);
        // The position is still updated below, so the next step measures from the post-jump spot.
        if (d < 2.0) s[2] += d;            // larger jumps are teleports, not steps
        s[0] = pos.field_1352; s[1] = pos.field_1350;

        // yaw rate in radians per time unit, eased toward the current rate
        double dt = t - s[4];
        // A zero, backward or too-large step leaves the rate unchanged. Yaw and time are still
        // recorded, so the next step starts here.
        if (dt > 0 && dt < MAX_DT) {
            // Wraps the yaw change into [−180, 180). Going from 350° to 10° gives +20°, not −340°.
            double dy = Math.toRadians(((yawDeg - s[3]) % 360 + 540) % 360 - 180);
            // Eases by min(1, dt/2): dt = 1 moves halfway to the new rate, and dt ≥ 2 jumps
            // straight to it.
            s[5] += (dy / dt - s[5]) * Math.min(1, dt * 0.5);
        }
        s[3] = yawDeg; s[4] = t;

        // A fresh array on each call, so callers can keep or change it without touching the state.
        return new double[]{ s[2], s[5] };   // {walked, yawRate}
    }

    /**
     * The walk-param triple {@code {phase, script[1], stride}} for a walked distance and
     * stride. Returns null when {@code script} is null.
     */
    public static double[] gait(double[] script, double walked, double stride) {
        if (script == null) return null;
        // script needs at least two entries. Only script[1] is passed through.
        return new double[]{ Gait.phase(walked, stride), script[1], stride };
    }
}
