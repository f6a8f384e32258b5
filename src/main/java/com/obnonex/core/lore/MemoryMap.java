package com.obnonex.core.lore;

/**
 * How the house map is framed, shared by the screen that draws it and the HUD
 * arrow, so both derive the frame from the same arithmetic.
 *
 * <p>Kept free of {@code net.minecraft}.</p>
 */
public final class MemoryMap {

    /** Blocks of free ground kept around the house on every side. */
    public static final int MARGIN = 6;

    private MemoryMap() {}

    /**
     * A fitted map: scale and world origin, the screen box, and the house
     * bounds it was fitted to.
     */
    public record View(
        double scale, double ox, double oz,
        int left, int top, int width, int height,
        int minX, int minZ, int maxX, int maxZ
    ) {
        /** Where a point lands on the screen. */
        public double[] toScreen(double x, double z) {
            // scale is pixels per block on both axes, and ox and oz are the world point at the
            // box's top-left corner.
            return new double[] {left + (x - ox) * scale, top + (z - oz) * scale};
        }

        /** Whether a screen point is on the paper. */
        public boolean inside(double sx, double sy) {
            return sx >= left && sx <= left + width && sy >= top && sy <= top + height;
        }

        /**
         * Where to draw the arrow for a world point, as {screenX, screenY,
         * clamped}. A point off the paper is pulled onto it along the line
         * from the centre, 4 pixels in from the edge, and the third value is
         * then 1 instead of 0.
         */
        public double[] arrow(double px, double pz) {
            double[] s = toScreen(px, pz);
            if (inside(s[0], s[1])) return new double[] {s[0], s[1], 0};
            double cx = left + width / 2.0;
            double cy = top + height / 2.0;
            double dx = s[0] - cx;
            double dy = s[1] - cy;
            // Clamp onto the paper edge, keeping the direction.
            double k = Math.min(
                (width / 2.0 - 4) / Math.max(1e-6, Math.abs(dx)),
                (height / 2.0 - 4) / Math.max(1e-6, Math.abs(dy)));
            // The smaller factor reaches whichever edge comes first, and 1e-6 avoids dividing by
            // zero on a straight line. For a 100x60 box at 0,0 and a point at 150,30, k = 46/100
            // and the arrow sits at 96,30.
            return new double[] {cx + dx * k, cy + dy * k, 1};
        }
    }

    /**
     * Fits the house and a {@link #MARGIN} of free ground on every side into
     * the box, keeping the aspect ratio and centring it.
     */
    public static View fit(int minX, int minZ, int maxX, int maxZ, int left, int top, int width, int height) {
        // The max is inclusive, so minX 0 and maxX 9 span 10 blocks, plus 12 of margin makes 22.
        double w = maxX - minX + 1 + 2 * MARGIN;
        double h = maxZ - minZ + 1 + 2 * MARGIN;
        // One scale for both axes keeps blocks square. The looser axis gets spare room, split
        // evenly by ox and oz.
        double scale = Math.min(width / w, height / h);
        // Centre it.
        double ox = minX - MARGIN - (width / scale - w) / 2.0;
        // For example, a 200x100 box fitting 22x22 blocks gives scale 100/22. The width then shows
        // 44 blocks, so ox = minX - 6 - 11.
        double oz = minZ - MARGIN - (height / scale - h) / 2.0;
        return new View(scale, ox, oz, left, top, width, height, minX, minZ, maxX, maxZ);
    }

    /**
     * Distance from a point to the house's block box; zero inside it.
     */
    public static double distanceToBox(double x, double z, int minX, int minZ, int maxX, int maxZ) {
        // A block at maxX covers up to maxX + 1, so the box's far edge is maxX + 1.
        double dx = Math.max(0, Math.max(minX - x, x - (maxX + 1)));
        double dz = Math.max(0, Math.max(minZ - z, z - (maxZ + 1)));
        return Math.hypot(dx, dz);
    }
}
