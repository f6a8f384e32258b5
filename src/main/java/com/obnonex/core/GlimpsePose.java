package com.obnonex.core;

import java.util.Random;

/**
 * A glimpse's stance: head height, body height, required headroom cells and contour points.
 * Pure pick, no Minecraft types.
 */
public enum GlimpsePose {
    STAND(2.58, 2.85, 3),
    PEEK(2.3, 2.6, 3),
    CROUCH(1.15, 1.42, 2),
    TWIST(2.28, 2.52, 3);

    /** Number of leading contour points that belong to the head. */
    public static final int HEAD_POINTS = 4;

    public final double headY;
    public final double height;
    /** Blocks of headroom the stance needs. */
    public final int cells;

    GlimpsePose(double headY, double height, int cells) {
        this.headY = headY;
        this.height = height;
        this.cells = cells;
    }

    /** Contour points (x, y) in blocks, head points first. */
    static final double[][] STAND_POINTS = {
            {-0.13, 2.75}, {0.13, 2.75}, {-0.13, 2.5}, {0.13, 2.5},
            {-0.30, 2.05}, {0.30, 2.05}, {0.0, 1.85},
            {-0.33, 1.6}, {0.33, 1.6}, {0.0, 1.4},
            {-0.30, 1.05}, {0.30, 1.05}, {-0.13, 0.75}, {0.13, 0.75},
            {-0.12, 0.25}, {0.12, 0.25}};
    static final double[][] CROUCH_POINTS = {
            {-0.13, 1.3}, {0.13, 1.3}, {-0.13, 1.1}, {0.13, 1.1},
            {-0.35, 0.95}, {0.35, 0.95}, {-0.15, 0.85}, {0.15, 0.85},
            {-0.25, 0.55}, {0.0, 0.6}, {0.25, 0.55},
            {-0.30, 0.20}, {0.30, 0.20}, {-0.15, 0.08}, {0.15, 0.08}};

    /** Contour points for this stance; every stance but CROUCH uses the standing contour. */
    public double[][] points() {
        // The same shared array is returned on every call.
        return this == CROUCH ? CROUCH_POINTS : STAND_POINTS;
    }

    /**
     * Pick a stance for a spot: a crouch when there are fewer than 3 cells of headroom;
     * otherwise a weighted roll by the spot's {@link GlimpseSpotFinder.Kind}.
     */
    public static GlimpsePose choose(GlimpseSpotFinder.Kind kind, int cells, Random rnd) {
        // Fewer than 3 cells always gives CROUCH, whatever the kind.
        if (cells < 3) return CROUCH;
        double r = rnd.nextDouble();
        return switch (kind) {
            // TRUNK: 65% PEEK, 20% TWIST, 15% STAND. LEAVES: 45/30/25. MINE and CORNER: 55% STAND,
            // 30% TWIST, 15% PEEK.
            case TRUNK -> r < 0.65 ? PEEK : r < 0.85 ? TWIST : STAND;
            case LEAVES -> r < 0.45 ? PEEK : r < 0.75 ? TWIST : STAND;
            case MINE, CORNER -> r < 0.55 ? STAND : r < 0.85 ? TWIST : PEEK;
        };
    }

    public static GlimpsePose of(int ordinal) {
        GlimpsePose[] v = values();
        // Out-of-range ordinals fall back to STAND.
        return ordinal < 0 || ordinal >= v.length ? STAND : v[ordinal];
    }
}
