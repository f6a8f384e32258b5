package com.obnonex.core.lore;

/**
 * Keeps a free camera out of blocks: pulls it in toward what it looks at,
 * glides it without resting inside solid cells, and tests whether a spot has
 * room around it. Pure: the blocks come from a {@link Solid} lookup.
 */
public final class CameraRoom {

    /** Probe spacing along a segment, in blocks. */
    static final double STEP = 0.1;

    private CameraRoom() {}

    /** Whether a block cell is solid (has a collision shape). */
    public interface Solid {
        boolean at(int x, int y, int z);
    }

    static int fl(double v) { return (int) Math.floor(v); }

    /** True if no cell touched by the box of half-size {@code r} around (x, y, z) is solid. */
    public static boolean roomy(Solid s, double x, double y, double z, double r) {
        for (int bx = fl(x - r); bx <= fl(x + r); bx++)
            for (int by = fl(y - r); by <= fl(y + r); by++)
                for (int bz = fl(z - r); bz <= fl(z + r); bz++)
                    if (s.at(bx, by, bz)) return false;
        return true;
    }

    /** The first point from {@code cam} toward {@code look} with {@code margin} of room; {@code look} if none. */
    public static double[] pullIn(Solid s, double[] look, double[] cam, double margin) {
        int n = steps(cam, look);
        for (int i = 0; i <= n; i++) {
            double[] p = lerp(cam, look, i / (double) n);
            if (roomy(s, p[0], p[1], p[2], margin)) return p;
        }
        return look.clone();
    }

    /**
     * Moves {@code k} of the way from {@code from} to {@code to}; if that point lacks room, pulls
     * back along the segment toward {@code from}. Falls back to {@code to}.
     */
    public static double[] glide(Solid s, double[] from, double[] to, double k, double margin) {
        double[] want = lerp(from, to, k);
        int n = steps(from, want);
        for (int i = n; i >= 0; i--) {
            double[] p = lerp(from, want, i / (double) n);
            if (roomy(s, p[0], p[1], p[2], margin)) return p;
        }
        return to.clone();
    }

    private static int steps(double[] a, double[] b) {
        double len = Math.sqrt((b[0] - a[0]) * (b[0] - a[0]) + (b[1] - a[1]) * (b[1] - a[1])
                + (b[2] - a[2]) * (b[2] - a[2]));
        return Math.max(1, (int) Math.ceil(len / STEP));
    }

    private static double[] lerp(double[] a, double[] b, double k) {
        return new double[] {a[0] + (b[0] - a[0]) * k, a[1] + (b[1] - a[1]) * k, a[2] + (b[2] - a[2]) * k};
    }
}
