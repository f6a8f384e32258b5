package com.obnonex.core.rig;

/**
 * A snapshot of bone local rotations + translations. Capture a pose, store it, and re-apply or
 * blend it later.
 */
public final class Pose {

    final Quat[] rot;
    final double[][] off;

    public Pose(int bones) {
        rot = new Quat[bones];
        off = new double[bones][3];
        // Unset bones default to the identity rotation and zero offset.
        for (int i = 0; i < bones; i++) rot[i] = Quat.IDENTITY;
    }

    /** Capture the skeleton's current local rotations and offsets. */
    public static Pose capture(Skeleton s) {
        var p = new Pose(s.size());
        for (int i = 0; i < s.size(); i++) {
            var b = s.bone(i);
            p.rot[i] = b.local();
            // Cloned so later posing of the skeleton doesn't change the snapshot.
            p.off[i] = b.off.clone();
        }
        return p;
    }

    /** Apply this pose onto a skeleton, then solve. Bones beyond the shared range are untouched. */
    public void apply(Skeleton s) {
        for (int i = 0; i < Math.min(rot.length, s.size()); i++) {
            var b = s.bone(i);
            // Stored as Euler angles, so rotations round-trip through toEuler.
            b.set(rot[i]);
            // Copies into the bone's own final array instead of replacing it.
            System.arraycopy(off[i], 0, b.off, 0, 3);
        }
        s.solve();
    }

    public Quat rot(int i) {
        return rot[i];
    }

    public double[] off(int i) {
        // Returns the internal array, so writes to it change this pose.
        return off[i];
    }

    /** Blend rotations + offsets between two poses. */
    public static Pose blend(Pose a, Pose b, double k) {
        // The result covers only the bones both poses share.
        int n = Math.min(a.rot.length, b.rot.length);
        var r = new Pose(n);
        for (int i = 0; i < n; i++) {
            r.rot[i] = Quat.slerp(a.rot[i], b.rot[i], k);
            for (int j = 0; j < 3; j++) r.off[i][j] = a.off[i][j] + (b.off[i][j] - a.off[i][j]) * k;
        }
        return r;
    }

    /** Easing curves for tweens: smoothstep, in-out cubic and an out-back settle. */
    public static final class Ease {
        private Ease() {}

        public static double clamp(double t) {
            return t < 0 ? 0 : t > 1 ? 1 : t;
        }

        /** Smoothstep, C1 — flat first derivative at 0 and 1, so blends never pop. */
        public static double smooth(double t) {
            t = clamp(t);
            return t * t * (3 - 2 * t);
        }

        public static double inOutCubic(double t) {
            t = clamp(t);
            return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
        }

        /** Slight overshoot then settle. */
        public static double outBack(double t) {
            t = clamp(t);
            double c1 = 1.4, c3 = c1 + 1;
            // Gives 0 at t = 0 and 1 at t = 1, overshooting past 1 in between.
            return 1 + c3 * Math.pow(t - 1, 3) + c1 * Math.pow(t - 1, 2);
        }
    }
}
