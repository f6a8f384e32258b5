package com.obnonex.core;

import java.util.Locale;
import java.util.Random;

/**
 * Finds a place for Tom to be seen: a standable column on an arc in front of the player with a clear enough line of sight
 * to his head and body.
 *
 * <p>Each found spot is classified by its surroundings:
 * tree-trunk cover ({@link Kind#TREE}, reported as {@link GlimpseSpotFinder.Kind#TRUNK}), a covered spot near a wall ahead ({@link Kind#CORRIDOR}),
 * high open ground, the edge of torchlight, or a dark spot off to the side.
 */
public final class TomSpots {

    public static final int TRIES = 64;
    /** The widest elevation (deg) from the look at which a spot still counts as seen. */
    public static final double VERTICAL_MAX = 25.0;
    /** Below this visible fraction of the body the spot is rejected. */
    public static final double VISIBLE_MIN = 0.3;

    /** The read a spot got. {@link GlimpseSpotFinder.Kind#TRUNK} is tree cover; {@link GlimpseSpotFinder.Kind#CORNER} carries the rest (see {@link #kindOf}). */
    public enum Kind { DARK_EDGE, TORCH_EDGE, TREE, HILLTOP, CORRIDOR, OPEN, ANCHOR, CLOSE }

    /** What a scene asks of a spot. */
    public static final class Want {
        public double minDist = 6, maxDist = 22, prefDist = 12;
        /** Required angle band off look (deg): to the side, never dead ahead. */
        public double minAngle = 10, maxAngle = 42;
        public int maxLight = 7;
        /**
         * Ignore the angle and light limits, and fall back to a spot along the look line if nothing else fits.
         */
        public boolean insist;
        public static Want of(double min, double max, double minAngle, double maxAngle, int light) {
            Want w = new Want();
            w.minDist = min; w.maxDist = max; w.prefDist = (min + max) / 2.0;
            w.minAngle = minAngle; w.maxAngle = maxAngle; w.maxLight = light; return w;
        }
        public Want insist(boolean v) { insist = v; return this; }
    }

    /** Body sample points of the standing pose. */
    static final double[][] POINTS = GlimpsePose.STAND_POINTS;

    private final Random rnd;
    private final GlimpseSpotFinder ray;
    private final SightLine sight = new SightLine();
    private Kind lastKind;
    private int tries;
    private int rejected;

    public TomSpots(Random rnd) { this.rnd = rnd; this.ray = new GlimpseSpotFinder(rnd); }

    public Kind lastKind() { return lastKind; }
    public String stats() { return String.format(Locale.ROOT, "tries=%d rejected=%d last=%s", tries, rejected, lastKind); }

    /**
     * The best spot for the given want, or null if none fits.
     *
     * @param lx look direction (the horizontal part need not be normalized)
     *
     * @param want angles band around look
     */
    public GlimpseSpotFinder.Spot find(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz, Want want) {
        // A look with almost no horizontal part gives no heading to build the arc on, so this
        // returns null even when insisting.
        double h = Math.sqrt(lx * lx + lz * lz);
        if (h < 0.15)
            return null;
        double hx = lx / h;
        double hz = lz / h;
        GlimpseSpotFinder.Spot best = null;
        double bestScore = -1e9;
        // With no wall in range this returns the cap, so the edge tries then land between maxDist
        // and maxDist+3 (back 1.0 to 4.0).
        double wall = wallAhead(w, ex, ey, ez, hx, hz, want.maxDist + 4);
        // Sample the arc (degree band), then a few shots just short of any wall ahead.
        for (int i = 0; i < TRIES + 6; i++) {
            double x, z;
            boolean edge = false;
            if (i < TRIES) {
                // Insisting drops the lower bound to 0, so the arc may include dead ahead; the
                // sign below mirrors it to the left or right.
                double a = lerp(want.insist ? 0 : want.minAngle, want.maxAngle, rnd.nextDouble());
                double s = Math.toRadians((rnd.nextBoolean() ? 1 : -1) * a);
                // Rotates the unit heading about the vertical axis, so (dx, dz) stays unit length
                // and d is the true horizontal distance.
                double dx = hx * Math.cos(s) - hz * Math.sin(s), dz = hx * Math.sin(s) + hz * Math.cos(s);
                double d = lerp(want.minDist, want.maxDist, rnd.nextDouble());
                x = ex + dx * d;
                z = ez + dz * d;
            } else {                                                  // the edge tries
                // Shots at wall - back (back ≥ 1.0) would fall short of the minimum distance.
                if (wall < want.minDist + 1)
                    break;
                // Steps back 1.0, 1.6, 2.2, 2.8, 3.4, 4.0 from the wall over the six edge tries.
                double back = 1.0 + (i - TRIES) * 0.6;
                double sy = Math.toRadians((rnd.nextDouble() - 0.5) * 8);
                double dx = hx * Math.cos(sy) - hz * Math.sin(sy), dz = hx * Math.sin(sy) + hz * Math.cos(sy);
                x = ex + dx * (wall - back);
                z = ez + dz * (wall - back);
                edge = true;
            }
            GlimpseSpotFinder.Spot s = evaluate(w, ex, ey, ez, lx, ly, lz, x, z, want, edge);
            if (s != null) {
                // The jitter only breaks near-ties between candidates; the returned spot keeps its
                // unjittered score.
                double sc = s.score + rnd.nextDouble() * 0.15;
                if (sc > bestScore) { bestScore = sc; best = s; }
            }
        }
        if (best == null && !want.insist)
            return null;
        if (best == null)                                             // ditch the brief, keep the line
            best = alongLook(w, ex, ey, ez, lx, ly, lz, want);
        // A null result leaves lastKind at the previous find's value.
        if (best != null)
            lastKind = kindOf(best);
        return best;
    }

    /** {@link #find}, retried with a wider, insisting want if nothing fits. */
    public GlimpseSpotFinder.Spot findOrInsist(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz, Want want) {
        GlimpseSpotFinder.Spot s = find(w, ex, ey, ez, lx, ly, lz, want);
        if (s == null && !want.insist) {
            // For the default want (6–22, 10–42°), this gives 4–28 blocks, 0–45° and any light.
            Want desperate = Want.of(Math.max(3, want.minDist - 2), want.maxDist + 6, 0, Math.max(want.maxAngle, 45), 15);
            // Want.of sets prefDist to the midpoint, so the caller's preferred distance is put
            // back.
            desperate.prefDist = want.prefDist;
            desperate.insist = true;
            return find(w, ex, ey, ez, lx, ly, lz, desperate);
        }
        return s;
    }

    /**
     * A spot at about the given distance in the given direction, fanning out by angle and distance.
     * Returns null if no column there fits.
     */
    public GlimpseSpotFinder.Spot toward(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz,
                                         double dx, double dz, double dist, boolean needSight) {
        double l = Math.sqrt(dx * dx + dz * dz);
        if (l < 1e-6)
            return null;
        dx /= l;
        dz /= l;
        // Insisting lifts the light limit, and a min distance of 0 lifts the column's lower
        // distance bound.
        Want want = Want.of(0, 64, 0, 180, 15);
        want.insist = true;
        double[] a = {0, 8, -8, 16, -16, 26, -26, 36, -36, 48, -48};
        double[] d = {0, 0.6, -0.6, 1.2, 2.0, 3.0};
        // The exact distance is tried at every angle before the distance is changed. The first fit
        // wins, with no scoring.
        for (double dd : d)
            for (double ang : a) {
                double r = Math.toRadians(ang);
                double ux = dx * Math.cos(r) - dz * Math.sin(r), uz = dx * Math.sin(r) + dz * Math.cos(r);
                // Never closer than 1.6 blocks, even for a negative offset or a small dist.
                double dd2 = Math.max(1.6, dist + dd);
                GlimpseSpotFinder.Spot s = column(w, ex, ey, ez, lx, ly, lz, ex + ux * dd2, ez + uz * dd2, want, false, needSight);
                if (s != null) {
                    // The column's own read is overwritten: a tree spot found here is still
                    // reported as CORNER/CLOSE.
                    s.kind = GlimpseSpotFinder.Kind.CORNER;
                    s.where = Kind.CLOSE.name();
                    lastKind = Kind.CLOSE;
                    return s;
                }
            }
        return null;
    }

    /**
     * A spot at a known place and height, trying the neighbouring columns if that one does not fit.
     */
    public GlimpseSpotFinder.Spot at(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz,
                                     double x, double y, double z) {
        Want want = Want.of(0, 96, 0, 180, 15);
        want.insist = true;
        // The given column first, then the four edge neighbours, then the four diagonals.
        double[][] rings = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};
        for (double[] r : rings) {
            // y is the ground hint, so the floor search centres on it; sight is not required. The
            // kind set by column() is kept and only the read becomes ANCHOR.
            GlimpseSpotFinder.Spot s = column(w, ex, ey, ez, lx, ly, lz, x + r[0], z + r[1], want, false, false, y);
            if (s != null) {
                s.where = Kind.ANCHOR.name();
                lastKind = Kind.ANCHOR;
                return s;
            }
        }
        return null;
    }

    // -------- evaluation --------

    GlimpseSpotFinder.Spot evaluate(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz,
                                    double x, double z, Want want, boolean edge) {
        GlimpseSpotFinder.Spot s = column(w, ex, ey, ez, lx, ly, lz, x, z, want, edge, true);
        if (s == null)
            return null;
        // The angle band is only checked here, after the column fit, and only when not insisting.
        if (!want.insist && (s.angle < want.minAngle || s.angle > want.maxAngle)) {
            rejected++;
            return null;
        }
        return s;
    }

    /**
     * Score one column. Returns null when Tom will not stand there.
     *
     * @param needSight require the head and enough of the body to be visible from the eye
     */
    private GlimpseSpotFinder.Spot column(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz,
                                          double x, double z, Want want, boolean edge, boolean needSight) {
        return column(w, ex, ey, ez, lx, ly, lz, x, z, want, edge, needSight, Double.NaN);
    }

    /**
     * @param groundHint feet height to search around; NaN = the player's feet height below the eye.
     */
    private GlimpseSpotFinder.Spot column(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz,
                                          double x, double z, Want want, boolean edge, boolean needSight, double groundHint) {
        // Counts every column examined, including those from toward, at and alongLook.
        tries++;
        int cx = floor(x), cz = floor(z);
        double want0 = Double.isNaN(groundHint) ? ey - 1.62 : groundHint;
        double feetY = standY(w, cx, cz, want0);
        if (Double.isNaN(feetY)) {
            rejected++;
            return null;
        }
        int fy = floor(feetY);
        // standY returns either a whole number or a half, so any fraction means the slab case.
        boolean slab = feetY > fy;                  // standing on a slab
        // Headroom: three clear cells to stand, otherwise he crouches.
        boolean tall = roomy(w, cx, fy + (slab ? 3 : 2), cz);
        int cells = tall ? 3 : 2;
        // The brighter of the lowest and highest body cells.
        int light = Math.max(w.light(cx, fy, cz), w.light(cx, fy + cells - 1, cz));
        if (!want.insist && light > want.maxLight) {
            rejected++;
            return null;
        }
        // The spot snaps to the column centre; the sampled x, z only pick the column.
        double sx = cx + 0.5, sz = cz + 0.5;
        GlimpsePose pose = cells < 3 ? GlimpsePose.CROUCH : GlimpsePose.STAND;
        double dx = sx - ex, dz = sz - ez;
        // Both angles are measured to the head height, not the feet.
        double chordAngle = GlimpseSpotFinder.angleDeg(lx, ly, lz, dx, feetY + pose.headY - ey, dz);
        double chordVert = GlimpseSpotFinder.verticalDeg(lx, ly, lz, dx, feetY + pose.headY - ey, dz);
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Too far above or below the look to be seen, unless very close.
        if (needSight && Math.abs(chordVert) > VERTICAL_MAX && dist > 3) {
            rejected++;
            return null;
        }
        // A loose band: up to 6 past maxDist, and the lower bound never above 1.5, so near shots
        // survive.
        if (dist > want.maxDist + 6 || dist < Math.min(want.minDist, 1.5)) {
            rejected++;
            return null;
        }
        // Facing the eye, and the sideways axis the body points are laid out on.
        double fdx = ex - sx, fdz = ez - sz;
        // Keeps the facing finite when the column centre lies under the eye.
        double fLen = Math.max(1e-6, Math.sqrt(fdx * fdx + fdz * fdz));
        fdx /= fLen;
        fdz /= fLen;
        // The right-hand side of the facing. Each point's [0] is a sideways offset along it and
        // [1] a height above the feet.
        double rx = -fdz, rz = fdx;
        int visCount = 0, treeClose = 0;
        boolean headVis = false;
        double side = 0;
        double[][] pts = pose.points();
        for (int i = 0; i < pts.length; i++) {
            double px = sx + rx * pts[i][0], py = feetY + pts[i][1], pz = sz + rz * pts[i][0];
            // Negative means clear; otherwise t is the distance from the eye to the blocking
            // block.
            double t = sight.blocked(w, ex, ey, ez, px, py, pz, 2);
            if (t < 0) {                            // clear line to this point
                visCount++;
                side += pts[i][0];
                // Relies on the pose listing head and shoulders as its first four points.
                if (i < 4)
                    headVis = true;                 // any of head+shoulders = the silhouette reads
            } else {
                double full = Math.sqrt((px - ex) * (px - ex) + (py - ey) * (py - ey) + (pz - ez) * (pz - ez));
                if (full - t <= 3.0)                // blocked within three blocks of the point
                    treeClose++;
            }
        }
        double frac = visCount / (double) pts.length;
        // The head must show and enough of the body must be visible.
        if (needSight && (!headVis || frac < VISIBLE_MIN)) {
            rejected++;
            return null;
        }
        GlimpseSpotFinder.Spot s = new GlimpseSpotFinder.Spot();
        s.x = sx;
        s.y = feetY;
        s.z = sz;
        s.floorX = cx;
        // On a slab the slab cell itself is the floor; otherwise it is the cell under the feet.
        s.floorY = slab ? fy : fy - 1;
        s.floorZ = cz;
        s.angle = chordAngle;
        s.vertical = chordVert;
        s.distance = dist;
        s.visible = frac;
        s.light = light;
        s.cells = cells;
        s.fx = fdx;
        s.fz = fdz;
        // Facing +z gives 0°, facing -x gives 90°.
        s.yaw = (float) Math.toDegrees(Math.atan2(-fdx, fdz));   // yaw facing the eye
        // Leans to the side whose visible points outweigh the other; a tie counts as +1.
        s.lean = side >= 0 ? 1 : -1;
        s.pose = pose;
        s.kind = GlimpseSpotFinder.Kind.CORNER;
        // --- the read ---
        Kind k = Kind.OPEN;
        double bonus = 0;
        // Tucked means something blocks within six cells above the head.
        boolean tucked = !openSky(w, cx, fy + cells, cz, 6);
        // The first matching branch wins, so tree cover outranks the corridor, hilltop and light
        // reads.
        if (frac < 0.85 && treeClose >= 2 && headVis) {
            k = Kind.TREE;
            bonus = 1.2;
            s.kind = GlimpseSpotFinder.Kind.TRUNK;      // partly hidden by something close to him
            // The peek needs full standing room, and is chosen 60% of the time.
            if (cells >= 3)
                s.pose = rnd.nextDouble() < 0.6 ? GlimpsePose.PEEK : GlimpsePose.STAND;
        } else if (edge && tucked) {
            k = Kind.CORRIDOR;                  // near the wall ahead, under cover
            bonus = 1.0;
        } else if (!tucked && fy >= ey - 1.62 + 1.5 && dist >= 9 && openSky(w, cx, fy + cells, cz, 10)) {
            k = Kind.HILLTOP;                   // open sky, well above the player's feet
            bonus = 1.0;
        } else if (light <= 6 && brighterBeside(w, cx, fy + 1, cz, light + 4)) {
            k = Kind.TORCH_EDGE;
            bonus = 0.9;
        } else if (light <= 3 && chordAngle >= 18) {
            k = Kind.DARK_EDGE;
            bonus = 0.8;
        }
        s.where = k.name();
        // --- score: kind bonus, darkness, angle near 26 degrees, distance near the preferred one ---
        double score = bonus
                + (7 - Math.min(7, light)) * 0.08
                - Math.abs(chordAngle - 26) / 50.0
                - Math.abs(dist - want.prefDist) / 25.0;
        if (light > want.maxLight)
            score -= 1.5;                           // only ever in insist mode
        s.score = score;
        return s;
    }

    // -------- world queries --------

    /** Decode a spot's read back off it. */
    public static Kind kindOf(GlimpseSpotFinder.Spot s) {
        // The read is stored by enum name. A missing or unknown name reads as OPEN.
        if (s == null || s.where == null || s.where.isEmpty())
            return Kind.OPEN;
        try {
            return Kind.valueOf(s.where);
        } catch (IllegalArgumentException e) {
            return Kind.OPEN;
        }
    }

    /**
     * Any visible spot roughly along the look line, nearest first.
     */
    private GlimpseSpotFinder.Spot alongLook(BlockProbe w, double ex, double ey, double ez, double lx, double ly, double lz, Want want) {
        // Only reached from find after the h ≥ 0.15 check, so h is never near zero here.
        double h = Math.sqrt(lx * lx + lz * lz);
        double fx = lx / h, fz = lz / h;
        Want any = Want.of(0, 64, 0, 180, 15);
        any.insist = true;
        double[] fan = {12, -12, 6, -6, 0, 20, -20};
        // Distances 5, 6.5, … 15.5, each fanned over seven angles. The first visible column wins,
        // not the best scored one.
        for (double d = 5; d <= 16; d += 1.5)       // near before far
            for (double a : fan) {
                double r = Math.toRadians(a);
                double ux = fx * Math.cos(r) - fz * Math.sin(r), uz = fx * Math.sin(r) + fz * Math.cos(r);
                GlimpseSpotFinder.Spot s = column(w, ex, ey, ez, lx, ly, lz, ex + ux * d, ez + uz * d, any, false, true);
                if (s != null)
                    return s;
            }
        return null;
    }

    /**
     * Feet height at a column, searching outward from {@code want} so the nearest floor wins.
     * NaN = no standable height within reach.
     *
     * <p>A cell with sight value 2 that has two roomy cells above counts as a half-block floor.
     */
    static double standY(BlockProbe w, int cx, int cz, double want) {
        int base = floor(want);
        for (int k = 0; k <= 12; k++) {
            // k = 0..12 covers ±6. At equal distance the lower cell is tried first.
            int dy = (k & 1) == 0 ? k / 2 : -((k + 1) / 2);          // 0, -1, 1, -2, 2, ...
            int y = base + dy;
            // At the same height a full floor is checked before the half-block case.
            if (roomy(w, cx, y, cz) && roomy(w, cx, y + 1, cz) && BlockProbe.blocks(w.material(cx, y - 1, cz)))
                return y;                                            // feet-up: solid under
            if (w.sight(cx, y, cz) == 2
                    && roomy(w, cx, y + 1, cz) && roomy(w, cx, y + 2, cz))
                return y + 0.5;                                      // standing on top of a half block
        }
        return Double.NaN;
    }

    /** A cell a body fits in: free material, or sight value 5. */
    static boolean roomy(BlockProbe w, int x, int y, int z) {
        return GlimpseSpotFinder.free(w.material(x, y, z)) || w.sight(x, y, z) == 5;
    }

    /** Distance to the first blocking block at eye or feet level along the line, starting one block out, capped at max. */
    static double wallAhead(BlockProbe w, double ex, double ey, double ez, double hx, double hz, double max) {
        // Samples every half block at the eye cell and the cell below it.
        for (double d = 1.0; d <= max; d += 0.5)
            for (int dy = 0; dy >= -1; dy--) {
                int x = floor(ex + hx * d), y = floor(ey + dy), z = floor(ez + hz * d);
                if (BlockProbe.blocks(w.material(x, y, z)))
                    return d;
            }
        return max;
    }

    /** Nothing blocking for {@code cells} cells upward starting here. */
    static boolean openSky(BlockProbe w, int x, int y, int z, int cells) {
        for (int dy = 0; dy < cells; dy++)
            if (BlockProbe.blocks(w.material(x, y + dy, z)))
                return false;
        return true;
    }

    /** Whether any other column within two blocks has at least the given light at this height. */
    static boolean brighterBeside(BlockProbe w, int x, int y, int z, int atLeast) {
        // The 24 columns of the 5×5 square around the centre.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0)
                    continue;
                if (w.light(x + dx, y, z + dz) >= atLeast)
                    return true;
            }
        return false;
    }

    /**
     * Rounds toward negative infinity, so −0.5 maps to −1, where a cast would give 0.
     */
    static int floor(double v) { return (int) Math.floor(v); }
    static double lerp(double a, double b, double t) { return a + (b - a) * t; }
}
