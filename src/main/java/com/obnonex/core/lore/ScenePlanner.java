package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plans the stage of a reunion: a walkable route from the crawler's mark to the
 * seated player, the hug and gift points along it, Tom's entrance, the player's
 * backward scoot and the free space (room, ceiling) around the scene.
 *
 * Pure geometry over a {@link Terrain}: the route is walked straight from the
 * player toward the crawler over floor found with {@link #floor}, stepping at
 * most one cell up or down, then reversed so it runs crawler → player.
 */
public final class ScenePlanner {

    /** Shortest and longest route; a crawler nearer or farther is moved to her mark. */
    static final double MIN_PATH = 3.0, MAX_PATH = 5.0;
    /** Spacing of the route samples. */
    static final double STEP = 0.25;
    /** Largest feet-height change between two route samples. */
    static final double MAX_STEP = 1.1;
    /** Directions tried (degrees off the line to the crawler) when the straight route is too short. */
    static final double[] FAN = {0, 30, -30, 60, -60, 90, -90, 135, -135, 180};
    /** Where the pair stops, short of the player's first seat. */
    static final double COME_SHORT = 1.5;
    /** Tom appears this far in front of the player. */
    static final double TOM_AHEAD = 1.0;
    /** Scoot probe step, the back's reach past the feet point, and the largest floor change. */
    static final double SCOOT_STEP = 0.1, BODY = 0.3, SCOOT_RISE = 0.6;
    /** Eye height, ray reach and ray count of the room measure; ceiling scan cap. */
    static final double EYE = 1.6, ROOM_REACH = 7.0, MAX_CEILING = 8.0;
    static final int ROOM_RAYS = 16;

    private ScenePlanner() {}

    /** The blocks the planner reads. */
    public interface Terrain {
        /** A full collision cell. */
        boolean solid(int x, int y, int z);

        /** Absolute feet height of someone standing in cell (x, y, z), or NaN. */
        double feet(int x, int y, int z);
    }

    static int fl(double v) { return (int) Math.floor(v); }

    /** The cell a body with its feet at {@code feetY} stands in (low tops count for the cell above). */
    public static int cellY(double feetY) {
        return fl(feetY + 0.5);
    }

    /** Feet height in column (x, z) nearest to cell {@code y}, at most {@code up}/{@code down} cells off, or NaN. */
    public static double floor(Terrain t, int x, int y, int z, int up, int down) {
        double f = t.feet(x, y, z);
        if (!Double.isNaN(f)) return f;
        for (int k = 1; k <= Math.max(up, down); k++) {
            if (k <= down && !Double.isNaN(f = t.feet(x, y - k, z))) return f;
            if (k <= up && !Double.isNaN(f = t.feet(x, y + k, z))) return f;
        }
        return Double.NaN;
    }

    /** A polyline of feet points; distances are horizontal. */
    public static final class Path {
        private final double[][] pts;
        private final double[] dist;
        private final double[] fallback;
        /** False when the route was cut short by the terrain. */
        public final boolean reached;

        Path(List<double[]> pts, boolean reached, double[] fallback) {
            this.pts = pts.toArray(new double[0][]);
            this.dist = new double[this.pts.length];
            for (int i = 1; i < this.pts.length; i++) {
                double[] a = this.pts[i - 1], b = this.pts[i];
                dist[i] = dist[i - 1] + Math.hypot(b[0] - a[0], b[2] - a[2]);
            }
            this.reached = reached;
            this.fallback = fallback;
        }

        public double length() {
            return dist[dist.length - 1];
        }

        /** The point {@code d} blocks along, clamped to the ends. */
        public double[] at(double d) {
            d = Math.max(0, Math.min(length(), d));
            for (int i = 1; i < pts.length; i++) {
                if (d <= dist[i]) {
                    double seg = dist[i] - dist[i - 1];
                    double k = seg < 1e-9 ? 1 : (d - dist[i - 1]) / seg;
                    double[] a = pts[i - 1], b = pts[i];
                    return new double[] {a[0] + (b[0] - a[0]) * k, a[1] + (b[1] - a[1]) * k, a[2] + (b[2] - a[2]) * k};
                }
            }
            return pts[pts.length - 1].clone();
        }

        /** Unit {x, z} heading of the route at {@code d}. */
        public double[] dir(double d) {
            double[] last = null;
            for (int i = 1; i < pts.length; i++) {
                double seg = dist[i] - dist[i - 1];
                if (seg < 1e-9) continue;
                last = new double[] {(pts[i][0] - pts[i - 1][0]) / seg, (pts[i][2] - pts[i - 1][2]) / seg};
                if (d <= dist[i]) return last;
            }
            return last != null ? last : fallback.clone();
        }
    }

    /** The player's backward scoot; {@code wall} is the blocking cell's centre, or null. */
    public record Scoot(Path path, double[] wall) {
        public double length() {
            return path.length();
        }

        public boolean hitWall() {
            return wall != null;
        }
    }

    /** The planned stage. The route runs from the crawler's mark (0) to the player ({@code path.length()}). */
    public static final class Plan {
        public final Path path;
        public final Scoot scoot;
        public final double[] player, crawler, tomFrom;
        /** Free space around the centre (0–1 of the camera reach) and the lowest free height over the stage. */
        public final double room, ceiling;
        /** Route distances: the hug point, how far the pair comes, the gift. */
        public final double hugAt, comeLength, giftAt;
        private final double tomStart;

        Plan(Terrain t, Path path, double gap) {
            this.path = path;
            double len = path.length();
            hugAt = Math.min(gap, len / 2);
            comeLength = Math.max(0, len - COME_SHORT);
            giftAt = (comeLength + len) / 2;
            tomStart = Math.max(hugAt, len - TOM_AHEAD);
            player = path.at(len);
            crawler = path.at(0);
            tomFrom = path.at(tomStart);
            double[] c = center();
            room = room(t, c);
            ceiling = Math.min(ceiling(t, c), Math.min(ceiling(t, player), ceiling(t, crawler)));
            scoot = scoot(t, player, path.dir(len));
        }

        public double[] center() {
            return path.at(path.length() / 2);
        }

        public double[] gift() {
            return path.at(giftAt);
        }

        /** The crawler while the pair comes toward the player; {@code come} in 0–1 of {@link #comeLength}. */
        public double[] crawlerAt(double come) {
            return path.at(comeLength * come);
        }

        /** Tom: from his entrance to the hug point ({@code tomProgress} 0–1), then along with the crawler. */
        public double[] tomAt(double tomProgress, double come) {
            return path.at(tomStart + (hugAt - tomStart) * tomProgress + comeLength * come);
        }
    }

    /** Plans the stage for the player and the crawler (or Dean); the hug point is {@code gap} in front of her. */
    public static Plan plan(Terrain t, double px, double py, double pz, double cx, double cy, double cz, double gap) {
        double pf = floor(t, fl(px), cellY(py), fl(pz), 1, 3);
        if (Double.isNaN(pf)) pf = py;
        double dx = cx - px, dz = cz - pz, d = Math.hypot(dx, dz);
        double base = d < 1e-6 ? Math.PI / 2 : Math.atan2(dz, dx);
        double want = Math.max(MIN_PATH, Math.min(MAX_PATH, d));
        List<double[]> best = null;
        double bestLen = -1, bestA = base;
        for (double off : FAN) {
            double a = base + Math.toRadians(off);
            List<double[]> w = walk(t, px, pf, pz, Math.cos(a), Math.sin(a), want);
            double[] end = w.get(w.size() - 1);
            double len = Math.hypot(end[0] - px, end[2] - pz);
            if (len > bestLen + 1e-9) { best = w; bestLen = len; bestA = a; }
            if (len >= MIN_PATH - 1e-6) break;
        }
        Collections.reverse(best);
        Path path = new Path(best, bestLen >= want - 1e-6, new double[] {-Math.cos(bestA), -Math.sin(bestA)});
        return new Plan(t, path, gap);
    }

    /** Feet points from (x, feet, z) along the unit (dx, dz), STEP apart, up to {@code len} or a blocked sample. */
    static List<double[]> walk(Terrain t, double x, double feet, double z, double dx, double dz, double len) {
        List<double[]> out = new ArrayList<>();
        out.add(new double[] {x, feet, z});
        int n = (int) Math.ceil(len / STEP - 1e-9);
        for (int i = 1; i <= n; i++) {
            double s = Math.min(len, i * STEP);
            double sx = x + dx * s, sz = z + dz * s;
            double f = floor(t, fl(sx), cellY(feet), fl(sz), 1, 1);
            if (Double.isNaN(f) || Math.abs(f - feet) > MAX_STEP) break;
            feet = f;
            out.add(new double[] {sx, f, sz});
        }
        return out;
    }

    /** Scoots back from {@code from} along {@code dir} until the scoot length, a wall or an unsafe floor. */
    static Scoot scoot(Terrain t, double[] from, double[] dir) {
        List<double[]> pts = new ArrayList<>();
        pts.add(from.clone());
        double feet = from[1];
        double[] wall = null;
        int n = (int) Math.round(ReunionCutscene.SCOOT / SCOOT_STEP);
        for (int i = 1; i <= n; i++) {
            double sx = from[0] + dir[0] * i * SCOOT_STEP, sz = from[2] + dir[1] * i * SCOOT_STEP;
            int bx = fl(sx + dir[0] * BODY), bz = fl(sz + dir[1] * BODY);
            for (double h : new double[] {0.6, 1.4}) {
                int by = fl(feet + h);
                if (wall == null && t.solid(bx, by, bz)) wall = new double[] {bx + 0.5, by + 0.5, bz + 0.5};
            }
            if (wall != null) break;
            double f = floor(t, fl(sx), cellY(feet), fl(sz), 1, 1);
            if (Double.isNaN(f) || Math.abs(f - feet) > SCOOT_RISE) break;
            feet = f;
            pts.add(new double[] {sx, f, sz});
        }
        return new Scoot(new Path(pts, true, dir), wall);
    }

    /** Mean clear reach of eye-level rays around {@code c}, as a fraction of {@link #ROOM_REACH}. */
    static double room(Terrain t, double[] c) {
        double y = c[1] + EYE, sum = 0;
        for (int i = 0; i < ROOM_RAYS; i++) {
            double a = i * Math.PI * 2 / ROOM_RAYS, clear = 0;
            for (double s = STEP; s <= ROOM_REACH + 1e-9; s += STEP) {
                if (t.solid(fl(c[0] + Math.cos(a) * s), fl(y), fl(c[2] + Math.sin(a) * s))) break;
                clear = s;
            }
            sum += clear;
        }
        return sum / ROOM_RAYS / ROOM_REACH;
    }

    /** Free height over the feet point {@code p}, capped at {@link #MAX_CEILING}. */
    static double ceiling(Terrain t, double[] p) {
        int x = fl(p[0]), z = fl(p[2]);
        for (int y = fl(p[1]) + 1; y <= fl(p[1] + MAX_CEILING); y++) {
            if (t.solid(x, y, z)) return Math.min(MAX_CEILING, y - p[1]);
        }
        return MAX_CEILING;
    }
}
