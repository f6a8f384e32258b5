package com.obnonex.core.structure;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.IntBinaryOperator;

/**
 * Where Kailan's Observatory sits in the End, and its marked points.
 */
public record ObservatorySite(List<FortressSites.P> memories, Map<String, FortressSites.P> props,
                              Map<String, FortressSites.P> spots, List<FortressSites.P> bridge,
                              List<FortressSites.P> holes, FortressSites.P entrance,
                              FortressSites.P balcony, FortressSites.P min, FortressSites.P max,
                              int axes, boolean test) {
    /**
     * Checks the size before copying. The copies make the record immutable, and List.copyOf and
     * Map.copyOf throw on null elements, keys or values.
     */
    public ObservatorySite {
        if (memories.size() != 3) throw new IllegalArgumentException("the observatory has 3 memories");
        memories = List.copyOf(memories); props = Map.copyOf(props); spots = Map.copyOf(spots);
        bridge = List.copyOf(bridge); holes = List.copyOf(holes);
    }

    public boolean contains(int x, int y, int z) {
        // Both ends of every axis are inclusive.
        return x >= min.x() && x <= max.x() && y >= min.y() && y <= max.y()
                && z >= min.z() && z <= max.z();
    }

    /** Whether the point lies within {@code margin} blocks (horizontally) and
     *  3 blocks (vertically) of a bridge point. */
    public boolean onBridge(int x, int y, int z, int margin) {
        // Squares are taken in long so that large margins or distances do not overflow int.
        long m2 = (long) margin * margin;
        for (FortressSites.P p : bridge) {
            long dx = p.x() - x, dz = p.z() - z;
            if (dx * dx + dz * dz <= m2 && Math.abs(p.y() - y) <= 3) return true;
        }
        return false;
    }

    /** Centre of the bounding box. */
    public FortressSites.P centre() {
        // Integer division truncates toward zero, so min x -5 and max x 0 give -2.
        return new FortressSites.P((min.x() + max.x()) / 2, (min.y() + max.y()) / 2, (min.z() + max.z()) / 2);
    }

    public record Placement(double angle, int radius) {
        public int x() { return (int) Math.round(Math.cos(angle) * radius); }
        public int z() { return (int) Math.round(Math.sin(angle) * radius); }

        /** The outward cardinal direction of the placement angle. */
        public String facing() {
            double c = Math.cos(angle), s = Math.sin(angle);
            // On an exact diagonal, where |cos| equals |sin|, east or west wins.
            if (Math.abs(c) >= Math.abs(s)) return c > 0 ? "east" : "west";
            return s > 0 ? "south" : "north";
        }
    }

    public static final int RADIUS_MIN = 300, RADIUS_MAX = 400;

    /** Angle and radius derived from the world seed. */
    public static Placement place(long worldSeed) {
        // Mixing in a fixed constant makes these draws differ from those of new Random(worldSeed).
        // nextInt(101) keeps the radius within 300..400 inclusive.
        Random r = new Random(worldSeed ^ 0x4b61696c616eL); // "Kailan"
        return new Placement(r.nextDouble() * Math.PI * 2,
                RADIUS_MIN + r.nextInt(RADIUS_MAX - RADIUS_MIN + 1));
    }

    /** Band of radii searched for the edge, void run that ends the search,
     *  and the radius used when no land is found. */
    public static final int EDGE_FROM = 50, EDGE_TO = 260, EDGE_VOID_RUN = 12,
            EDGE_FALLBACK = 90;

    /** Walks outward along the placement angle and returns the last land
     *  column (x, top y, z), stopping after a run of void columns. The caller
     *  passes the ground height; if no land is found the fallback radius at
     *  y 60 is used. */
    public static int[] edge(Placement p, java.util.function.IntBinaryOperator topY,
                             int bottom) {
        double c = Math.cos(p.angle()), s = Math.sin(p.angle());
        // last stays -1 until land is found. Void columns only count toward the run after that, so
        // a gap before the island does not end the search.
        int last = -1, lastY = 0, run = 0;
        for (int r = EDGE_FROM; r <= EDGE_TO; r++) {
            int x = (int) Math.round(c * r), z = (int) Math.round(s * r);
            int h = topY.applyAsInt(x, z);
            // A column counts as land only when topY exceeds bottom + 1. The stored top is one
            // below the value topY returns.
            if (h > bottom + 1) { last = r; lastY = h - 1; run = 0; }
            else if (last >= 0 && ++run >= EDGE_VOID_RUN) break;
        }
        if (last < 0) { last = EDGE_FALLBACK; lastY = 60; }
        // The point is recomputed from the radius with the same rounding as the walk, so it names
        // the column that was tested.
        return new int[]{(int) Math.round(c * last), lastY, (int) Math.round(s * last)};
    }
}
