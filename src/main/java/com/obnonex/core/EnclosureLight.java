package com.obnonex.core;

/**
 * Wraps a {@link BlockProbe} and answers {@code light()} from the surroundings: a roof close above
 * plus walls on at least two sides reads as enclosed, a roof alone as roofed, no roof as open.
 */
public final class EnclosureLight implements BlockProbe {

    /** Roof scan distance above the feet. */
    public static final int ROOF_UP = 6;
    /** Lateral bound scan distance per cardinal. */
    public static final int WALL_REACH = 4;
    /** Sides needed to count as enclosed. */
    public static final int WALLS = 2;

    /** Light reported when roofed and walled in. */
    public static final int ENCLOSED = 1;
    /** Close ceiling without enough lateral walls. */
    public static final int ROOFED = 9;
    /** No roof within {@link #ROOF_UP}. */
    public static final int OPEN = 12;

    /**
     * Null until wrap is called; every probe method goes through it.
     */
    private BlockProbe inner;

    /** Sets the probe that answers material and sight queries; must be called before use. */
    public EnclosureLight wrap(BlockProbe inner) {
        this.inner = inner;
        return this;
    }

    @Override public int material(int x, int y, int z) {
        return inner.material(x, y, z);
    }

    @Override public int sight(int x, int y, int z) {
        return inner.sight(x, y, z);
    }

    @Override public int light(int x, int y, int z) {
        return of(inner, x, y, z);
    }

    /** Pure form: light level from the roof scan and the four lateral wall scans. */
    public static int of(BlockProbe w, int x, int y, int z) {
        boolean roof = false;
        // The scan starts one block above the feet and stops at the first blocking block within 6.
        for (int k = 1; k <= ROOF_UP && !roof; k++) roof = BlockProbe.blocks(w.material(x, y + k, z));
        if (!roof) return OPEN;
        int walls = 0;
        if (wall(w, x, y, z,  1, 0)) walls++;
        if (wall(w, x, y, z, -1, 0)) walls++;
        if (wall(w, x, y, z, 0,  1)) walls++;
        if (wall(w, x, y, z, 0, -1)) walls++;
        // Any two of the four sides suffice, so a roofed corridor walled only east and west
        // already reads as enclosed.
        return walls >= WALLS ? ENCLOSED : ROOFED;
    }

    /** Whether the position counts as enclosed. */
    public static boolean enclosed(BlockProbe w, int x, int y, int z) {
        // Only ENCLOSED passes, since ROOFED and OPEN are both higher.
        return of(w, x, y, z) <= ENCLOSED;
    }

    private static boolean wall(BlockProbe w, int x, int y, int z, int dx, int dz) {
        // Walls are probed only at feet height, up to 4 blocks out.
        for (int k = 1; k <= WALL_REACH; k++) if (BlockProbe.blocks(w.material(x + dx * k, y, z + dz * k))) return true;
        return false;
    }
}
