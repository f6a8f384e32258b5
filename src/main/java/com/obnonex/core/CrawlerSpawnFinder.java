package com.obnonex.core;

import java.util.Locale;
import java.util.Random;

/**
 * Where the CRAWLER can appear: a floor spot at a distance from the observer,
 * dark, and out of view or behind something. A lit spot is only returned as a
 * fallback when {@link #allowLit} is set. {@link #describe} reports why attempts failed.
 */
public final class CrawlerSpawnFinder {
    private final Random rnd;
    private final GlimpseSpotFinder rays;

    /** Default distance band and preferred distance. */
    public static final double DIST_MIN = 16, DIST_MAX = 28;
    public static final double DIST_BEST = 22;
    public static final int DY = 8, LIGHT_MAX = 4, LIGHT_MAX_DIM = 7;
    /** Spots brighter than this count as lit. */
    public int lightMax = LIGHT_MAX;
    public static final double OUT_OF_VIEW = 70;
    public static final int TRIES = 40;
    /** How far above a spot a solid block still counts as cover. */
    public static final int COVER_UP = 8;
    /** Allow a lit spot as a fallback when no dark one is found. */
    public boolean allowLit;

    static boolean covered(BlockProbe w, int cx, int y, int cz) {
        for (int k = 1; k <= COVER_UP; k++)
            if (BlockProbe.blocks(w.material(cx, y + k, cz))) return true;
        return false;
    }

    /** Score of a lit fallback spot: darker, covered, hidden, further out of view and closer to the preferred distance is better. */
    static double shadeScore(int light, boolean covered, boolean blocked, double angle, double distance, double dbest) {
        // Brightness weighs 1.0 per level here, against 0.3 for dark spots, so lit fallbacks are
        // ranked mainly by light. For example, light 10, covered, open and at 90 degrees and the
        // preferred distance scores -8.2.
        return -light * 1.0 + (covered ? 0.8 : 0) + (blocked ? 0.6 : 0)
             + angle / 90 - Math.abs(distance - dbest) / 6;
    }

    public static final class Spot {
        public double x, y, z;
        public int light;
        public double distance, angle;
        public boolean blocked;
        /** A solid block within {@link #COVER_UP} above the spot; only set for lit spots. */
        public boolean covered;
        /** The spot is a lit fallback. */
        public boolean lit;
        double score;

        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT,
                    "%.1f blocks, %.0f deg, light %d%s%s%s",
                    distance, angle, light, blocked ? ", behind something" : "",
                    covered ? ", covered" : "", lit ? ", in the light (shade)" : "");
        }
    }

    public CrawlerSpawnFinder(Random rnd) { this.rnd = rnd; this.rays = new GlimpseSpotFinder(rnd); }

    /** Observer eye position, feet height and look direction. Null when no spot is found. */
    public Spot find(BlockProbe w, double ex, double ey, double ez, double fy,
                     double lx, double ly, double lz) {
        return find(w, ex, ey, ez, fy, lx, ly, lz, DIST_MIN, DIST_MAX);
    }

    /** With a caller-supplied distance band; the preferred distance is its middle. */
    public Spot find(BlockProbe w, double ex, double ey, double ez, double fy,
                     double lx, double ly, double lz, double dMin, double dMax) {
        // The counters are reset on every call, so describe() reports only the most recent search.
        lastNoFloor = 0;
        lastVisible = 0;
        lastBright = 0;
        lastTries = 0;
        double dbest = (dMin + dMax) / 2.0;
        Spot best = null, shade = null;
        for (int i = 0; i < TRIES; i++) {
            lastTries++;
            double ang = rnd.nextDouble() * Math.PI * 2, d = dMin + (dMax - dMin) * rnd.nextDouble();
            double x = ex + Math.sin(ang) * d, z = ez + Math.cos(ang) * d;
            int cx = (int) Math.floor(x), cz = (int) Math.floor(z);
            // The floor search starts at the observer's feet height, not at any height of the
            // sampled spot.
            int y = floor(w, cx, cz, (int) Math.floor(fy));
            if (y == Integer.MIN_VALUE) { lastNoFloor++; continue; }
            int light = w.light(cx, y, cz);
            boolean bright = light > lightMax;
            if (bright) {
                lastBright++;
                if (!allowLit) continue;
                // A bright candidate that comes before the first dark spot is still scored, but a
                // dark spot always wins at the end.
                if (best != null) continue;   // we already had a dark one, do not look for shade
            }
            double px = cx + 0.5, py = y + 0.3, pz = cz + 0.5;
            double vx = px - ex, vy = py - ey, vz = pz - ez;
            double ang2 = GlimpseSpotFinder.angleDeg(lx, ly, lz, vx, vy, vz);
            // A non-negative result from rayBlocked counts as a blocked line of sight.
            boolean blocked = rays.rayBlocked(w, ex, ey, ez, px, py, pz)
                    >= 0;
            // visible: within the view angle and with a clear line of sight
            if (ang2 < OUT_OF_VIEW && !blocked) { lastVisible++; continue; }
            if (bright) {
                Spot s = new Spot();
                s.x = px; s.y = y; s.z = pz; s.light = light;
                // The distance is horizontal only. The height difference is ignored for scoring
                // and for the distance band.
                s.distance = Math.sqrt(vx * vx + vz * vz); s.angle = ang2; s.blocked = blocked;
                s.covered = covered(w, cx, y, cz);
                s.lit = true;
                s.score = shadeScore(light, s.covered, blocked, ang2, s.distance, dbest)
                        + rnd.nextDouble() * 0.2;
                if (shade == null || s.score > shade.score) shade = s;
            } else {
                Spot s = new Spot();
                s.x = px; s.y = y; s.z = pz; s.light = light;
                s.distance = Math.sqrt(vx * vx + vz * vz); s.angle = ang2; s.blocked = blocked;
                // For example, light 2 at 120 degrees, 25 blocks against a preferred 22, and
                // blocked scores -0.6 + 1.33 - 0.5 + 0.3 = 0.53, plus up to 0.2 of random noise.
                s.score = -s.light * 0.3 + s.angle / 90 - Math.abs(s.distance - dbest) / 6
                        + (s.blocked ? 0.3 : 0)
                        + rnd.nextDouble() * 0.2;
                if (best == null || s.score > best.score) best = s;
            }
        }
        return best != null ? best : (allowLit ? shade : null);
    }

    /** Standing height nearest to feet: solid floor below, free space at the spot. Tries 0, -1, +1, -2, +2, ... up to {@link #DY}. */
    static int floor(BlockProbe w, int cx, int cz, int feet) {
        for (int k = 0; k <= DY * 2; k++) {
            // k = 0, 1, 2, 3, 4 gives the offsets 0, -1, +1, -2, +2. At equal distance the lower
            // height is tried first, and k = 16 reaches +8.
            int y = feet + ((k & 1) == 0 ? k / 2 : -(k + 1) / 2);
            int under = w.material(cx, y - 1, cz);
            if (!BlockProbe.blocks(under) || under == 3 || under == 8) continue;
            if (!GlimpseSpotFinder.free(w.material(cx, y, cz))) continue;
            return y;
        }
        return Integer.MIN_VALUE;
    }

    public int lastTries, lastNoFloor, lastBright, lastVisible;

    /** Counters of the last {@link #find} call. */
    public String describe() {
        return String.format(Locale.ROOT, "tries=%d no_floor=%d bright=%d visible=%d",
                lastTries, lastNoFloor, lastBright, lastVisible);
    }
}
