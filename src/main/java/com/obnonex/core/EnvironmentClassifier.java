package com.obnonex.core;

/**
 * Voxel-probe environment classifier: casts rays from the player's eye through a
 * {@link BlockProbe} and classifies what it finds into an {@link EnvContext}
 * snapshot. It tells a cave from a ravine, a mineshaft from a tunnel, a forest
 * at night from an open field, and a deep-dark abyss from the merely dark.
 *
 * <p><b>Incremental amortized updates.</b> Nothing rescans in bulk. Each call to
 * {@link #sample} advances only {@link #RAYS_PER_SAMPLE} rays (round-robin over
 * {@link #DIR_COUNT} directions), one terrain column and one forward look ray,
 * patching running totals by delta, then re-derives the snapshot in pure
 * arithmetic (no world reads). The number of block reads of the last call is
 * kept in {@link #lastReads}; a full scan materialises over several samples.</p>
 *
 * <p><b>Directional coverage.</b> The sphere is sampled at fixed spokes:
 * {@value #H} horizontal every 22.5 deg, 8 tilted up and 8 tilted down by 40 deg,
 * plus straight up and straight down. The longest horizontal direction is
 * therefore quantised to the 22.5 deg lattice. Context switches go through a
 * hysteresis of {@link #SWITCH_SAMPLES} samples.</p>
 */
public final class EnvironmentClassifier {

    // ---- tunables: "how often, how far, how wide" ----

    /** Classify every N-th simulation tick. */
    public static final int    SAMPLE_EVERY      = 4;
    /** Spherical ray length, blocks. */
    public static final double RAY_MAX           = 32;
    /** Forward look ray length, blocks - the gaze-darkness read. */
    public static final double LOOK_MAX          = 28;
    public static final int    DROP_MAX          = 48;   // terrain drop samples
    public static final int    RAYS_PER_SAMPLE   = 6;    // amortized per classify
    public static final int    SWITCH_SAMPLES    = 5;    // samples a new context must persist before it becomes primary

    /**
     * Direction index layout: 0..15 horizontal, 16..23 up-tilted, 24..31 down-tilted, 32 straight
     * up, 33 straight down. DIR_COUNT and the loops below depend on these offsets.
     */
    static final int H = 16, UP_RING = 16, DOWN_RING = 24, UP = 32, DOWN = 33;
    /** Total sampled directions (16 horizontal, 8 up-tilted, 8 down-tilted, up and down). */
    public static final int DIR_COUNT = 34;
    static final double[] DX = new double[DIR_COUNT], DY = new double[DIR_COUNT], DZ = new double[DIR_COUNT];

    // Terrain drop-off sample columns as (forward, side) offsets from the eye.
    static final double[][] COLUMNS = {{0, 0}, {2, 0}, {4, 0}, {6, 0}, {0, 3}, {0, -3}};

    static {
        for (int i = 0; i < H; i++) {
            double a = i * 2 * Math.PI / H;
            DX[i] = Math.cos(a);
            DZ[i] = Math.sin(a);
        }
        double tilt = Math.toRadians(40);
        for (int i = 0; i < 8; i++) {
            // The half-step offset turns each tilted ring by 22.5 deg, so its spokes sit between
            // horizontal ones (i=0 gives 22.5 deg, i=1 gives 67.5 deg). Every direction has unit
            // length, so a ray's t is measured in blocks.
            double a = (i + 0.5) * 2 * Math.PI / 8;
            DX[H + i] = Math.cos(a) * Math.cos(tilt);
            DZ[H + i] = Math.sin(a) * Math.cos(tilt);
            DY[H + i] = Math.sin(tilt);
            DX[DOWN_RING + i] = DX[H + i];
            DZ[DOWN_RING + i] = DZ[H + i];
            DY[DOWN_RING + i] = -Math.sin(tilt);
        }
        DY[UP] = 1;
        DY[DOWN] = -1;
    }

    // Spherical rays - incremental, one ray advanced per cursor step.
    private final double[] dist = new double[DIR_COUNT];
    private final double[] endX = new double[DIR_COUNT];
    private final double[] endY = new double[DIR_COUNT];
    private final double[] endZ = new double[DIR_COUNT];
    private final int[] water = new int[DIR_COUNT];
    private final int[] mine = new int[DIR_COUNT];
    private final int[] sculk = new int[DIR_COUNT];
    private final int[] foliage = new int[DIR_COUNT];
    private final boolean[] measured = new boolean[DIR_COUNT];
    private int measuredCount, waterSum, mineSum, sculkSum, foliageSum;
    private int rayCursor;

    // Drop columns, amortized one per classify.
    private final double[] drop = new double[COLUMNS.length];
    private final double[] dropX = new double[COLUMNS.length], dropY = new double[COLUMNS.length], dropZ = new double[COLUMNS.length];
    private int columnCursor;

    private final double[] sortBuf = new double[H];
    private final Ray ray = new Ray();
    private EnvContext pending = EnvContext.OPEN;
    private int pendingCount;

    public final EnvSnapshot snap = new EnvSnapshot();

    /** Block reads performed by the most recent {@link #sample}. */
    public int lastReads;

    static final class Ray {
        double dist, endX, endY, endZ;
        boolean hit;
        int water, mine, sculk, foliage;
        int cells, darkCells, lastLight;
        int reads;

        void reset() {
            dist = 0;
            hit = false;
            water = mine = sculk = foliage = 0;
            cells = darkCells = 0;
            // A ray that crosses no cells starts at full light, so it never counts as a dark end.
            lastLight = 15;
            reads = 0;
        }
    }

    /**
     * Advance one classification step around the player's eye at
     * {@code (ex,ey,ez)}, looking along {@code (lx,ly,lz)}. Advances a few
     * spokes, one drop column and the look ray, then re-derives the snapshot.
     */
    public EnvSnapshot sample(BlockProbe w, double ex, double ey, double ez,
                              double lx, double ly, double lz,
                              boolean covered, boolean night, boolean hasSky, int seaLevel) {
        int reads = 0;
        double hl = Math.hypot(lx, lz);
        // When looking nearly straight up or down the horizontal look has no usable direction, so
        // the previous forward is kept instead of dividing by about zero.
        double fx = hl > 1e-6 ? lx / hl : snap.forwardX;
        double fz = hl > 1e-6 ? lz / hl : snap.forwardZ;
        snap.forwardX = fx;
        snap.forwardZ = fz;

        // ---- spherical rays: rotate a few directions per amortized sample ----
        for (int k = 0; k < RAYS_PER_SAMPLE; k++) {
            int i = rayCursor;
            rayCursor = (rayCursor + 1) % DIR_COUNT;
            cast(w, ex, ey, ez, DX[i], DY[i], DZ[i], RAY_MAX, false, ray);
            reads += ray.reads;
            dist[i] = ray.dist;
            endX[i] = ray.endX - ex;
            endY[i] = ray.endY - ey;
            endZ[i] = ray.endZ - ez;
            // Running totals are patched by the change in this direction alone. They stay exact
            // only while the per-direction arrays and the sums are reset together.
            waterSum += ray.water - water[i];
            mineSum += ray.mine - mine[i];
            sculkSum += ray.sculk - sculk[i];
            foliageSum += ray.foliage - foliage[i];
            water[i] = ray.water;
            mine[i] = ray.mine;
            sculk[i] = ray.sculk;
            foliage[i] = ray.foliage;
            if (!measured[i]) {
                measured[i] = true;
                measuredCount++;
            }
        }

        // ---- one drop-off column, its landing recorded for a concrete target ----
        int c = columnCursor;
        columnCursor = (columnCursor + 1) % COLUMNS.length;
        // Right-hand side vector: forward turned 90 deg in the XZ plane.
        double rx = -fz, rz = fx;
        double px = ex + fx * COLUMNS[c][0] + rx * COLUMNS[c][1];
        double pz = ez + fz * COLUMNS[c][0] + rz * COLUMNS[c][1];
        // Feet sit 1.62 below the eye. The custom floor keeps negative coordinates in the right
        // cell.
        int cx = floor(px), cz = floor(pz), feet = floor(ey - 1.62), d = 0;
        reads += 2;
        // Only a column with open feet and head cells can be stepped into. Otherwise its drop
        // stays 0.
        if (!BlockProbe.blocks(w.material(cx, feet, cz))
                && !BlockProbe.blocks(w.material(cx, feet + 1, cz))) {
            for (int k = 1; k <= DROP_MAX; k++) {
                int m = w.material(cx, feet - k, cz);
                reads++;
                // Material 2 is the one counted as water, and it ends the fall like a solid block.
                if (BlockProbe.blocks(m) || m == 2) break;
                d = k;
            }
        }
        drop[c] = d;
        dropX[c] = cx + 0.5 - ex;
        // Landing height is the last open cell above whatever stopped the column, relative to the
        // eye.
        dropY[c] = feet - d + 0.5 - ey;
        dropZ[c] = cz + 0.5 - ez;

        // ---- forward look ray: gaze points at where the player looks ----
        cast(w, ex, ey, ez, lx, ly, lz, LOOK_MAX, true, ray);
        reads += ray.reads;
        // Dark end: a surface at least 5 blocks away whose last open cell has light 2 or less,
        // with at least half the cells dark. Dark corridor: nothing hit, at least 10 cells, and at
        // least 70% of them dark.
        boolean darkEnd = ray.hit && ray.dist >= 5 && ray.lastLight <= 2 && ray.darkCells * 2 >= ray.cells;
        boolean darkCorridor = !ray.hit && ray.cells >= 10 && ray.darkCells * 10 >= ray.cells * 7;
        // Gated on ready so the look cue stays off until the first full sweep has finished.
        snap.darkLook = snap.ready && (darkEnd || darkCorridor);
        snap.lookX = ray.endX - ex;
        snap.lookY = ray.endY - ey;
        snap.lookZ = ray.endZ - ez;
        snap.lookDist = ray.dist;
        lastReads = reads;

        classify(ey, covered, night, hasSky, seaLevel);
        return snap;
    }

    /** Derive the snapshot from the running totals. Pure arithmetic, no reads. */
    private void classify(double ey, boolean covered, boolean night, boolean hasSky, int seaLevel) {
        EnvSnapshot s = snap;
        // Ready after every direction has been cast once. At 6 rays per sample over 34 directions
        // that takes 6 samples, or 24 ticks at SAMPLE_EVERY=4.
        s.ready = measuredCount == DIR_COUNT;
        s.covered = covered;
        s.night = night;
        s.water = waterSum;
        s.mine = mineSum;
        s.sculk = sculkSum;
        s.foliage = foliageSum;

        double sum = 0, max = 0;
        int maxI = 0;
        for (int i = 0; i < H; i++) {
            sortBuf[i] = dist[i];
            sum += dist[i];
            // Strict comparison keeps the lowest index on ties. If every spoke is 0, the longest
            // direction falls back to spoke 0 (+X).
            if (dist[i] > max) {
                max = dist[i];
                maxI = i;
            }
        }
        java.util.Arrays.sort(sortBuf);
        s.meanH = sum / H;
        // With 16 horizontal spokes the median is the mean of sorted elements 7 and 8.
        s.medianH = (sortBuf[H / 2 - 1] + sortBuf[H / 2]) / 2.0;
        s.maxH = max;
        s.longestX = DX[maxI];
        s.longestZ = DZ[maxI];
        s.ceiling = dist[UP];

        double best = 0;
        for (int c = 0; c < COLUMNS.length; c++) {
            if (drop[c] > best) {
                best = drop[c];
                s.dropX = dropX[c];
                s.dropY = dropY[c];
                s.dropZ = dropZ[c];
            }
        }
        for (int i = DOWN_RING; i < UP; i++) {
            // Fall below the feet: endY is relative to the eye, so eye height is subtracted. An
            // endY of -14.5 gives 12.88.
            double fall = -endY[i] - 1.62;
            if (dist[i] >= DOWN_RING && fall > best) {
                best = fall;
                s.dropX = endX[i];
                s.dropY = endY[i];
                s.dropZ = endZ[i];
            }
        }
        s.maxDrop = best;

        // Counts as below only when more than 5 blocks under sea level.
        boolean below = ey < seaLevel - 5;
        int f = 0;
        if (s.ready) {
            if (sculkSum >= 3 && (covered || below))
                f |= EnvContext.DEEP_DARK.bit();
            if (best >= 12 && (covered || night || below))
                f |= EnvContext.ABYSS.bit();
            if (covered && mineSum >= 4)
                f |= EnvContext.MINESHAFT.bit();
            if ((covered || below) && waterSum >= 8)
                f |= EnvContext.UNDERGROUND_WATER.bit();
            if ((covered || below) && isRavine())
                f |= EnvContext.RAVINE.bit();
            if (covered && s.medianH <= 4.5 && s.ceiling <= 4)
                f |= EnvContext.TIGHT_TUNNEL.bit();
            if (covered && (s.medianH >= 10 || s.meanH >= 13 || s.ceiling >= 14))
                f |= EnvContext.LARGE_CAVE.bit();
            if (covered)
                f |= EnvContext.CAVE.bit();
            if (!covered && night && hasSky && foliageSum >= 10)
                f |= EnvContext.FOREST_NIGHT.bit();
        } else if (covered) {
            f |= EnvContext.CAVE.bit();                 // cheap fallback before the scan lands
        }
        s.flags = f;

        // Enclosed walls produce echoes; open ground does not. Continuous via
        // the already-computed mean/ceiling distances.
        boolean echoes = covered || (f & (EnvContext.RAVINE.bit() | EnvContext.ABYSS.bit())) != 0;
        // Reverb mixes 0.6 of the mean horizontal distance with 0.4 of the ceiling, capped at 32,
        // mapped from 6..22 onto 0..1. With meanH 10 and ceiling 20: (6+8-6)/16 = 0.5.
        s.reverb = echoes ? clamp01(((s.meanH * .6 + Math.min(s.ceiling, 32) * .4) - 6) / 16) : 0;

        EnvContext winner = EnvContext.OPEN;
        // The first context in PRIORITY whose bit is set wins. With no bits set the winner is
        // OPEN.
        for (EnvContext c : EnvContext.PRIORITY)
            if ((f & c.bit()) != 0) {
                winner = c;
                break;
            }
        // Hysteresis: a new winner must hold for SWITCH_SAMPLES samples in a row, counting its
        // first appearance. Any fall back to the current primary restarts the count.
        if (winner == s.primary)
            pendingCount = 0;
        else if (winner == pending) {
            if (++pendingCount >= SWITCH_SAMPLES) {
                s.primary = winner;
                pendingCount = 0;
            }
        } else {
            pending = winner;
            pendingCount = 1;
        }
    }

    /** Narrow across its shortest horizontal axis, long across the perpendicular one, and tall. */
    private boolean isRavine() {
        double minW = Double.MAX_VALUE;
        int minI = 0;
        for (int i = 0; i < H / 2; i++) {
            // Width across spoke i is its distance plus the distance of the opposite spoke, i+8.
            double wdt = dist[i] + dist[i + H / 2];
            if (wdt < minW) {
                minW = wdt;
                minI = i;
            }
        }
        // The perpendicular axis is 90 deg on, 4 spokes away within the 8 axes. For minI 2 that is
        // axis 6.
        int perp = (minI + H / 4) % (H / 2);
        double along = dist[perp] + dist[perp + H / 2];
        double tall = dist[UP] + dist[DOWN];
        // Narrow means 8 blocks or less across, long means at least 24 along, tall means up plus
        // down of at least 16.
        return minW <= 8 && along >= 24 && tall >= 16;
    }

    /** Forget the snapshot. */
    public void reset() {
        java.util.Arrays.fill(measured, false);
        java.util.Arrays.fill(dist, 0.0);
        java.util.Arrays.fill(water, 0);
        java.util.Arrays.fill(mine, 0);
        java.util.Arrays.fill(sculk, 0);
        java.util.Arrays.fill(foliage, 0);
        java.util.Arrays.fill(drop, 0.0);
        measuredCount = waterSum = mineSum = sculkSum = foliageSum = 0;
        columnCursor = rayCursor = 0;
        pending = EnvContext.OPEN;
        pendingCount = 0;
        snap.ready = false;
        snap.flags = 0;
        snap.primary = EnvContext.OPEN;
        snap.darkLook = false;
        snap.maxDrop = 0;
        snap.reverb = 0;
    }

    // ---- DDA ray (Amanatides & Woo) ----

    static void cast(BlockProbe w, double ox, double oy, double oz,
                     double dx, double dy, double dz, double max, boolean withLight, Ray r) {
        r.reset();
        int x = floor(ox), y = floor(oy), z = floor(oz);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        // t advances this much per cell crossed on each axis. A zero component gets MAX_VALUE, so
        // that axis never steps.
        double tdx = sx != 0 ? 1 / Math.abs(dx) : Double.MAX_VALUE;
        double tdy = sy != 0 ? 1 / Math.abs(dy) : Double.MAX_VALUE;
        double tdz = sz != 0 ? 1 / Math.abs(dz) : Double.MAX_VALUE;
        double tmx = sx > 0 ? (x + 1 - ox) * tdx : sx < 0 ? (ox - x) * tdx : Double.MAX_VALUE;
        double tmy = sy > 0 ? (y + 1 - oy) * tdy : sy < 0 ? (oy - y) * tdy : Double.MAX_VALUE;
        double tmz = sz > 0 ? (z + 1 - oz) * tdz : sz < 0 ? (oz - z) * tdz : Double.MAX_VALUE;
        r.endX = x + 0.5;
        r.endY = y + 0.5;
        r.endZ = z + 0.5;
        while (true) {
            double t;
            // On ties x steps first, then y, so the order of the crossings is fixed.
            if (tmx <= tmy && tmx <= tmz) {
                x += sx;
                t = tmx;
                tmx += tdx;
            } else if (tmy <= tmz) {
                y += sy;
                t = tmy;
                tmy += tdy;
            } else {
                z += sz;
                t = tmz;
                tmz += tdz;
            }
            // The range check comes before the read, so no cell beyond max is ever read.
            if (t > max) {
                r.dist = max;
                r.hit = false;
                return;
            }
            int m = w.material(x, y, z);
            r.reads++;
            // The material is tallied before the blocking test, so the cell that stops the ray is
            // counted too.
            switch (m) {
                case 2 -> r.water++;
                case 4, 5 -> r.mine++;
                case 6, 7 -> r.sculk++;
                case 8, 9 -> r.foliage++;
                default -> {
                }
            }
            if (BlockProbe.blocks(m)) {
                r.dist = t;
                r.hit = true;
                return;
            }
            // The end tracks the last open cell. A ray that hits at once keeps the origin cell.
            r.endX = x + 0.5;
            r.endY = y + 0.5;
            r.endZ = z + 0.5;
            // Light is read only for the look ray, and those reads add to the budget.
            if (withLight) {
                int l = w.light(x, y, z);
                r.reads++;
                r.cells++;
                if (l <= 2) r.darkCells++;
                r.lastLight = l;
            }
        }
    }

    static int floor(double v) {
        int i = (int) v;
        // A plain cast truncates toward zero. For -0.5 it gives 0, which is corrected to -1.
        return v < i ? i - 1 : i;
    }

    static double clamp01(double v) {
        return Math.max(0, Math.min(1, v));
    }
}
