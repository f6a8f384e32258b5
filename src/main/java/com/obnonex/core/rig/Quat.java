package com.obnonex.core.rig;

/**
 * Immutable unit quaternion, the rig's rotation type. Composition follows the bone tree: a world
 * rotation is {@code parent.mul(local)}, and {@code q.rotate(v)} applies {@code q} to a vector.
 *
 * <p>Euler angles use ModelPart's order, R = Rz(roll)·Ry(yaw)·Rx(pitch), so bone angles can be
 * written straight onto model parts. Model space is y-down; nothing here depends on it.
 */
public final class Quat {

    public static final Quat IDENTITY = new Quat(1, 0, 0, 0);

    private final double w, x, y, z;

    private Quat(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Rotation from Euler angles (radians), applied pitch (x) first, then yaw (y), then roll (z). */
    public static Quat euler(double pitch, double yaw, double roll) {
        double cx = Math.cos(pitch / 2), sx = Math.sin(pitch / 2);
        double cy = Math.cos(yaw / 2), sy = Math.sin(yaw / 2);
        double cz = Math.cos(roll / 2), sz = Math.sin(roll / 2);
        // qz · qy · qx expanded
        return new Quat(
                cz * cy * cx + sz * sy * sx,
                cz * cy * sx - sz * sy * cx,
                cz * sy * cx + sz * cy * sx,
                sz * cy * cx - cz * sy * sx);
    }

    /** Inverse of {@link #euler}: {pitch, yaw, roll}, with yaw in [-π/2, π/2]. */
    public double[] toEuler() {
        double r00 = 1 - 2 * (y * y + z * z), r10 = 2 * (x * y + w * z), r20 = 2 * (x * z - w * y);
        double cosYaw = Math.hypot(r00, r10);
        double yaw = Math.atan2(-r20, cosYaw);
        if (cosYaw < 1e-8) { // gimbal lock: pitch and roll share an axis, keep roll 0
            double r12 = 2 * (y * z - w * x), r11 = 1 - 2 * (x * x + z * z);
            return new double[] {Math.atan2(-r12, r11), yaw, 0};
        }
        double r21 = 2 * (y * z + w * x), r22 = 1 - 2 * (x * x + y * y);
        return new double[] {Math.atan2(r21, r22), yaw, Math.atan2(r10, r00)};
    }

    /** Rotation of {@code angle} radians about the axis (x, y, z), normalised here. */
    public static Quat axisAngle(double x, double y, double z, double angle) {
        double s = Math.sin(angle / 2) / Math.sqrt(x * x + y * y + z * z);
        return new Quat(Math.cos(angle / 2), x * s, y * s, z * s);
    }

    /** Spherical interpolation from {@code a} (k = 0) to {@code b} (k = 1) along the shortest arc. */
    public static Quat slerp(Quat a, Quat b, double k) {
        double d = a.w * b.w + a.x * b.x + a.y * b.y + a.z * b.z;
        double sign = 1;
        if (d < 0) { // q and -q are the same rotation: take the short way round
            d = -d;
            sign = -1;
        }
        double ka, kb;
        if (d > 0.9995) { // nearly equal: a normalised lerp is exact enough
            ka = 1 - k;
            kb = k;
        } else {
            double th = Math.acos(d), s = Math.sin(th);
            ka = Math.sin((1 - k) * th) / s;
            kb = Math.sin(k * th) / s;
        }
        kb *= sign;
        return new Quat(
                        a.w * ka + b.w * kb, a.x * ka + b.x * kb, a.y * ka + b.y * kb, a.z * ka + b.z * kb)
                .unit();
    }

    /**
     * The rotation whose local x, y and z axes map onto the given orthonormal (right-handed) vectors,
     * i.e. the rotation matrix with those columns.
     */
    public static Quat fromBasis(double[] x, double[] y, double[] z) {
        double m00 = x[0], m10 = x[1], m20 = x[2];
        double m01 = y[0], m11 = y[1], m21 = y[2];
        double m02 = z[0], m12 = z[1], m22 = z[2];
        double tr = m00 + m11 + m22;
        Quat q;
        // pick the largest component to divide by, for stability
        if (tr > 0) {
            double s = 2 * Math.sqrt(tr + 1);
            q = new Quat(s / 4, (m21 - m12) / s, (m02 - m20) / s, (m10 - m01) / s);
        } else if (m00 > m11 && m00 > m22) {
            double s = 2 * Math.sqrt(1 + m00 - m11 - m22);
            q = new Quat((m21 - m12) / s, s / 4, (m01 + m10) / s, (m02 + m20) / s);
        } else if (m11 > m22) {
            double s = 2 * Math.sqrt(1 + m11 - m00 - m22);
            q = new Quat((m02 - m20) / s, (m01 + m10) / s, s / 4, (m12 + m21) / s);
        } else {
            double s = 2 * Math.sqrt(1 + m22 - m00 - m11);
            q = new Quat((m10 - m01) / s, (m02 + m20) / s, (m12 + m21) / s, s / 4);
        }
        return q.unit();
    }

    /** Inverse rotation (the conjugate, as this is a unit quaternion). */
    public Quat inverse() {
        return new Quat(w, -x, -y, -z);
    }

    /** {@code this · o}: applies {@code o} first, then this. */
    public Quat mul(Quat o) {
        return new Quat(
                w * o.w - x * o.x - y * o.y - z * o.z,
                w * o.x + x * o.w + y * o.z - z * o.y,
                w * o.y - x * o.z + y * o.w + z * o.x,
                w * o.z + x * o.y - y * o.x + z * o.w);
    }

    /** This rotation applied to {@code v} (a new array). */
    public double[] rotate(double[] v) {
        // v' = v + w·t + u × t, with u = (x, y, z) and t = 2·(u × v)
        double tx = 2 * (y * v[2] - z * v[1]);
        double ty = 2 * (z * v[0] - x * v[2]);
        double tz = 2 * (x * v[1] - y * v[0]);
        return new double[] {
            v[0] + w * tx + (y * tz - z * ty),
            v[1] + w * ty + (z * tx - x * tz),
            v[2] + w * tz + (x * ty - y * tx)
        };
    }

    private Quat unit() {
        double n = Math.sqrt(w * w + x * x + y * y + z * z);
        return new Quat(w / n, x / n, y / n, z / n);
    }

    /** Helpers on {@code double[3]} vectors; every result is a new array. */
    public static final class V {
        private V() {}

        public static double[] add(double[] a, double[] b) {
            return new double[] {a[0] + b[0], a[1] + b[1], a[2] + b[2]};
        }

        public static double[] sub(double[] a, double[] b) {
            return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
        }

        public static double[] mul(double[] a, double k) {
            return new double[] {a[0] * k, a[1] * k, a[2] * k};
        }

        public static double dot(double[] a, double[] b) {
            return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
        }

        public static double[] cross(double[] a, double[] b) {
            return new double[] {
                a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]
            };
        }

        public static double len(double[] a) {
            return Math.sqrt(dot(a, a));
        }

        /** Unit vector along {@code a}. */
        public static double[] norm(double[] a) {
            return mul(a, 1 / len(a));
        }

        public static double dist(double[] a, double[] b) {
            return len(sub(a, b));
        }
    }
}
