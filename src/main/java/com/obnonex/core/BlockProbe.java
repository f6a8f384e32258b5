package com.obnonex.core;

/**
 * What can be known of a block: which class of material it is, how much light is on it, and how
 * it affects sight.
 */
public interface BlockProbe {

    /** Free space with nothing in it. */
    int AIR = 0;
    /** Ordinary solid. */
    int SOLID = 1;
    /** Water. */
    int WATER = 2;
    /** Lava. */
    int LAVA = 3;
    /** Solid of the mine kind. */
    int MINE_SOLID = 4;
    /** Open space of the mine kind. */
    int MINE_OPEN = 5;
    /** Solid sculk. */
    int SCULK = 6;
    /** Open sculk. */
    int SCULK_OPEN = 7;
    /** Foliage. */
    int LEAVES = 8;
    /** A tree trunk. */
    int LOG = 9;

    /** Blocks the eye. */
    int SIGHT_OPAQUE = 0;
    /** The gaze passes through. */
    int SIGHT_CLEAR = 1;
    /** Blocks only the lower part of the cell. */
    int SIGHT_LOW = 2;
    /** Blocks only the upper part of the cell. */
    int SIGHT_HIGH = 3;
    /** Foliage. */
    int SIGHT_LEAVES = 4;
    /** Thin blocks the gaze passes through. */
    int SIGHT_THIN = 5;

    /**
     * This returns one of the material constants above.
     */
    int material(int x, int y, int z);

    int light(int x, int y, int z);

    /**
     * How this block affects a line of sight, as one of the {@code SIGHT_} values.
     *
     * <p>Default: leaves are {@link #SIGHT_LEAVES}, materials that {@link #blocks} are
     * {@link #SIGHT_OPAQUE}, everything else {@link #SIGHT_CLEAR}.
     */
    default int sight(int x, int y, int z) {
        int m = material(x, y, z);
        // LEAVES also counts in blocks(), so this check must come first or foliage would read as
        // opaque.
        if (m == LEAVES) return SIGHT_LEAVES;
        return blocks(m) ? SIGHT_OPAQUE : SIGHT_CLEAR;
    }

    /** The materials that block. */
    static boolean blocks(int m) {
        // WATER, MINE_OPEN and SCULK_OPEN do not block; LAVA does.
        return m == SOLID || m == MINE_SOLID || m == SCULK || m == LEAVES || m == LOG || m == LAVA;
    }
}
