package com.obnonex.core.rig;

/**
 * Procedural locomotion clock. Converts distance into a gait phase in radians and derives per-foot
 * heel→toe curves and arm counter-swing.
 *
 * <p>All functions are pure.
 *
 * <p>Phase is driven by <b>distance travelled</b>, not wall time, so faster movement shortens
 * strides instead of spinning legs.
 */
public final class Gait {

    private Gait() {}

    /** Gait phase in radians: one full cycle (left+right) per {@code stride} of distance. */
    public static double phase(double distance, double stride) {
        // For example, distance 1.5 with stride 3 gives π, half a cycle. A stride of 0 gives
        // infinity or NaN.
        return 2 * Math.PI * distance / stride;
    }

    /** Per-foot cycle in [0,1): the left foot is offset by half a cycle (anti-phase). */
    public static double cycle(double phase, boolean left) {
        double p = phase / (2 * Math.PI) + (left ? 0.5 : 0);
        // floor, unlike %, keeps the result in [0,1) for negative phases too.
        return p - Math.floor(p);
    }

    /**
     * Foot state over one cycle. {@code stance} (0..1) is the fraction of the cycle the foot is on
     * the ground. Returns the foot's forward sweep offset {@code z}, an arc lift {@code lift} (0
     * while planted), and a foot {@code pitch} for the heel-strike→toe-off roll (+ = toe-off, − =
     * heel strike).
     */
    public record Foot(double z, double lift, double pitch, boolean planted) {}

    public static Foot foot(double u, double sweep, double liftPx, double stance) {
        if (u < stance) { // stance: planted, heel → flat → toe-off as it sweeps back
            double s = u / stance; // 0..1 across stance
            double pitch;
            // Pitch starts at −0.24 and flattens by 12% of stance. Toe-off reaches 0.60 at the end
            // of stance, which matches the swing's starting pitch, so there is no jump.
            if (s < 0.12) pitch = -0.24 * (1 - s / 0.12); // heel strike, settling flat
            else if (s > 0.68) pitch = 0.60 * Math.pow((s - 0.68) / 0.32, 1.4); // toe-off
            else pitch = 0; // flat
            // z runs from −sweep/2 to +sweep/2 while planted; the swing brings it back.
            return new Foot(-sweep / 2 + sweep * s, 0, pitch, true);
        }
        // swing: arcs through the air back to front, pitch easing from +0.6 to −0.24 for the
        // heel strike.
        double w = (u - stance) / (1 - stance);
        double sm = w * w * (3 - 2 * w); // smooth sweep
        // Scaling w by 1.08 brings the lift to zero at about w = 0.93, so the foot is down before
        // the swing ends.
        double lift = liftPx * Math.pow(Math.sin(Math.PI * Math.min(1, w * 1.08)), 0.8);
        // At w ≥ 0.8 this reaches 0.60 − 0.84 = −0.24, which is the heel-strike pitch that stance
        // begins with.
        double pitch = 0.60 + -0.84 * com.obnonex.core.rig.Pose.Ease.smooth(w * 1.25);
        return new Foot(sweep / 2 - sweep * sm, Math.max(0, lift), pitch, false);
    }

    /** Total forward sweep for a given stride, stance fraction and scale. */
    public static double sweep(double stride, double stance, double scale) {
        // For example, stride 2, stance 0.6 and scale 16 give a sweep of 1.2.
        return stance * stride * 16 / scale;
    }

    /**
     * Arm forward-swing factor (+ = forward) with a small phase lag. Amplitude is applied by the
     * caller.
     */
    public static double armSwing(double phase) {
        // The arm peaks 0.35 rad after phase 0.
        return Math.cos(phase - 0.35);
    }
}
