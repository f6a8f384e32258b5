package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared stage-fit check. Before a prop is trusted to a cutscene it must
 * stand on safe solid floor, fit the whole actor circle, hold the eye-level
 * camera orbit from ONE spot, and keep its head in open air.
 *
 * Everything here is a PURE static function over the {@link Ground}
 * surface, so the fit test behaves the same wherever the ground comes from.
 *
 * Actors put their FEET on {@code floor(x,z)}; the eye rides {@link #EYE}
 * above that floor.
 */
public final class StageCheck {
    public static final int RADIUS = 24;

    private StageCheck() {}

    /** The terrain the checks sample: hazards, carvable natural blocks, and heights outside the world. */
    public interface Ground extends ScenePlanner.Terrain {
        boolean hazard(int x, int y, int z);

        boolean natural(int x, int y, int z);

        /**
         * Grounds that don't override this never report a height as outside, so stands and drop
         * then rest on solid and hazard alone.
         */
        default boolean outside(int y) {
            return false;
        }
    }

    /** What one tier needs around the interaction point. */
    public record Footprint(
            String name,
            double floor,      // footprint floor radius (blocks)
            int head,          // solid-free vertical cells above the base
            double orbit,      // horizontal orbit radius the camera sweeps
            double step,       // max floor height difference from the feet
            double minFloor,   // fraction of the disc that must be solid ground
            double minOrbit) { // fraction of orbit rays that must be clear of solids
    }

    /** Prop / stage tier — generous: cutscene staging needs room for the camera. */
    public static final Footprint CUTSCENE = new Footprint("cutscene", 3.0, 3, 4.5, 1.25, 0.60, 0.50);
    /** Replicated-cutscene tier for the kevdean scene. */
    public static final Footprint KEV_DEAN = new Footprint("kevdean", 2.5, 3, 4.0, 1.25, 0.60, 0.50);
    /** Finale tier. */
    public static final Footprint FINALE = new Footprint("finale", 3.0, 3, 5.0, 1.5, 0.55, 0.45);
    /** A single figure: small floor disc, no camera orbit. */
    public static final Footprint FIGURE = new Footprint("figure", 1.0, 2, 0.0, 1.0, 0.20, 0.0);
    /** A creature alone: small floor disc, no camera orbit. */
    public static final Footprint CRAWLER = new Footprint("crawler", 1.5, 2, 0.0, 1.0, 0.55, 0.0);

    /** The camera eye sits this far above the FEET floor. */
    static final double EYE = 1.6;
    /** Orbit rays cast around the eye ring. */
    static final int RAYS = 16;
    /** Carving budgets (cells) for the full and the tight footprint. */
    public static final int CARVE_MAX = 40;
    /**
     * The tight budget is larger than the full one: carveMinimal takes the full plan only at 40
     * cells or fewer, otherwise it accepts the tight plan up to 110.
     */
    public static final int CARVE_TIGHT_MAX = 110;

    /**
     * Math.floor rather than a cast, so negative coordinates land in the right cell: -0.5 gives
     * -1, where (int) -0.5 gives 0.
     */
    static int fl(double v) { return (int) Math.floor(v); }

    /* =====================================================================
     * THE VERDICT
     * ===================================================================== */

    /** Why a spot fails — or how well it passes. */
    public record Report(
            double floorFrac,    // fraction of the floor disc on solid ground within a step of the feet
            boolean head,        // open air straight above
            double orbitFrac,    // fraction of eye-level orbit rays unblocked
            double rough,        // mean |floor - feet| over the good floor cells
            boolean hazard,      // lava/fire under the footprint or beside her
            boolean cliff,       // a drop within reach of where she stands
            boolean stands,      // there is a floor at all under her
            double feet) {       // the resolved feet height

        /**
         * Footprints with no orbit (FIGURE, CRAWLER) skip the orbit test, and evaluate reports 1.0
         * for them anyway.
         */
        public boolean valid(Footprint fp) {
            return stands && head && !hazard && !cliff
                    && floorFrac >= fp.minFloor()
                    && (fp.orbit() <= 0 || orbitFrac >= fp.minOrbit());
        }

        /** Larger is better. Used to rank candidates. */
        public double score() {
            // Example: full floor, full orbit and no roughness give 0.95. Search only scores
            // reports that are already valid, so the hazard, cliff and stands penalties never
            // apply there.
            return floorFrac * 0.5 + orbitFrac * 0.45
                    - rough * 0.05 - (hazard ? 1.0 : 0) - (cliff ? 0.5 : 0) - (stands ? 0 : 1);
        }

        /**
         * When several checks fail, the first one wins; "ok" comes back exactly when valid(fp) is
         * true.
         */
        public String why(Footprint fp) {
            if (!stands) return "sem chão";
            if (hazard) return "lava/fogo";
            if (cliff) return "beirada";
            if (!head) return "teto baixo";
            if (floorFrac < fp.minFloor()) return "pouco chão";
            if (fp.orbit() > 0 && orbitFrac < fp.minOrbit()) return "apertado";
            return "ok";
        }
    }

    /**
     * Judge ONE spot: an actor standing at {@code (x, feet, z)} with her
     * camera circling at eye level. Pure — samples the ground surface only.
     */
    public static Report evaluate(Ground g, double x, double feet, double z, Footprint fp) {
        int cx = fl(x), cz = fl(z);
        int cy = ScenePlanner.cellY(feet);
        // Standing needs a resolvable feet height in the centre cell, and a cell below it that is
        // inside the world.
        boolean stands = !Double.isNaN(g.feet(cx, cy, cz)) && !g.outside(cy - 1);
        boolean head = true;
        // Head room is checked only in the centre column, from the feet cell up through fp.head()
        // cells.
        for (int dy = 0; dy < fp.head(); dy++) if (g.solid(cx, cy + dy, cz)) head = false;

        int r = (int) Math.ceil(fp.floor());
        int total = 0, good = 0; double rough = 0; boolean hazard = false, cliff = false;
        // The loop runs one cell past the disc so the hazard ring (floor + 1) is covered: floor
        // 3.0 gives r = 3 and offsets -4..4.
        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                double d2 = dx * dx + dz * dz;
                // d2 is a whole number, so the 0.01 keeps cells lying exactly on the radius. Floor
                // 1.0 gives a five-cell plus shape, so with FIGURE's 0.20 one good cell is enough.
                boolean inDisc = d2 <= fp.floor() * fp.floor() + 0.01;
                boolean nearActor = d2 <= 2.01; // within one block of the centre, diagonals included
                if (d2 <= (fp.floor() + 1) * (fp.floor() + 1)) {
                    // Hazards up to one block past the floor disc, one cell above and below the feet.
                    for (int dy = -1; dy <= 1; dy++) if (g.hazard(cx + dx, cy + dy, cz + dz)) hazard = true;
                }
                if (inDisc) {
                    total++;
                    double f = ScenePlanner.floor(g, cx + dx, cy, cz + dz, 1, 2);
                    // A cell counts as good only if it has a floor within step of the feet. A bad
                    // cell next to the actor is then tested for a drop beneath it.
                    if (!Double.isNaN(f) && Math.abs(f - feet) <= fp.step()) { good++; rough += Math.abs(f - feet); }
                    else if (nearActor && drop(g, cx + dx, cy, cz + dz)) cliff = true;
                }
            }
        }
        double floorFrac = total == 0 ? 0 : (double) good / total;
        // Roughness is averaged over good cells only and stays 0 when none are good.
        if (good > 0) rough /= good;

        // A drop anywhere around the actor's reach — not only where she stands.
        if (!cliff && rimDrop(g, cx, cy, cz, fp.floor()) > 0.20) cliff = true;

        // The orbit is centred on the block centre, not the exact x/z. Footprints without an orbit
        // get 1.0 here, which still adds to score().
        double orbitFrac = fp.orbit() > 0 ? orbit(g, cx + 0.5, feet + EYE, cz + 0.5, fp.orbit()) : 1.0;
        return new Report(floorFrac, head, orbitFrac, rough, hazard, cliff, stands, feet);
    }

    /** True if the cells from {@code y} down are open/pass-through for 4 blocks. */
    static boolean drop(Ground g, int x, int y, int z) {
        // The feet cell itself is not tested. A hazard within four cells below counts as floor,
        // while a height outside the world ends the scan as a drop.
        for (int d = 1; d <= 4; d++) {
            if (g.outside(y - d)) return true;   // void / sky under her — never stand on it
            if (g.solid(x, y - d, z) || g.hazard(x, y - d, z)) return false; // floor in reach → no drop
        }
        return true;
    }

    /** Fraction of the footprint's rim cells that lead to a long drop (12 spokes). */
    static double rimDrop(Ground g, int cx, int cy, int cz, double radius) {
        // With 12 spokes, the 0.20 threshold in evaluate means three or more dropping spokes mark
        // a cliff; 2/12 stays below it.
        int n = 12, drops = 0;
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n;
            int x = fl(cx + 0.5 + Math.cos(a) * radius);
            int z = fl(cz + 0.5 + Math.sin(a) * radius);
            if (Double.isNaN(ScenePlanner.floor(g, x, cy, z, 1, 2)) && drop(g, x, cy, z)) drops++;
        }
        return (double) drops / n;
    }

    /** Fraction of eye-level rays around the orbit that reach it unobstructed. */
    static double orbit(Ground g, double x, double eye, double z, double radius) {
        int clear = 0;
        for (int i = 0; i < RAYS; i++) {
            double a = i * Math.PI * 2 / RAYS;
            // Each ray ends 0.4 above eye level.
            if (ray(g, x, eye, z, x + Math.cos(a) * radius, eye + 0.4, z + Math.sin(a) * radius)) clear++;
        }
        return clear / (double) RAYS;
    }

    /** True if a sampled ray from {@code (sx,sy,sz)} to {@code (dx,dy,dz)} hits no solid. */
    static boolean ray(Ground g, double sx, double sy, double sz, double dx, double dy, double dz) {
        double len = Math.sqrt((dx - sx) * (dx - sx) + (dy - sy) * (dy - sy) + (dz - sz) * (dz - sz));
        // Roughly one sample every quarter block, beginning after the start point, so the eye's
        // own cell is never tested. Orbit 4.5 gives a length of about 4.52 and 19 samples.
        int steps = Math.max(1, (int) Math.ceil(len / 0.25));
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            if (g.solid(fl(sx + (dx - sx) * t), fl(sy + (dy - sy) * t), fl(sz + (dz - sz) * t))) return false;
        }
        return true;
    }

    /** Eye-level line of sight between two feet points. */
    public static boolean sight(Ground g, double[] a, double[] b) {
        // Both arrays hold x, feet, z in that order, as Spot.xyz() produces.
        return ray(g, a[0], a[1] + EYE, a[2], b[0], b[1] + EYE, b[2]);
    }

    /* =====================================================================
     * THE SEARCH
     * ===================================================================== */

    public record Spot(double x, double feet, double z, Report report, double dist) {
        public double[] xyz() { return new double[] { x, feet, z }; }
    }

    /**
     * Search outward ring by ring for the best valid spot, trading quality
     * against distance; stops once the rings are past the best spot's
     * distance. Rings beyond 6 are sampled on a checkerboard.
     */
    public static Spot search(Ground g, double x, double feet, double z, Footprint fp, int radius) {
        int cx = fl(x), cz = fl(z), cy = ScenePlanner.cellY(feet);
        Spot best = null;
        for (int r = 0; r <= radius; r++) {
            // Rings are squares at Chebyshev distance r. Past ring 6, only cells with an even dx +
            // dz are tried; the & 1 test also works for negative sums.
            int stride = r > 6 ? 2 : 1;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    if (stride > 1 && ((dx + dz) & 1) != 0) continue;
                    int px = cx + dx, pz = cz + dz;
                    // Each candidate is judged at its block centre with the floor found here as
                    // its feet; cells with no floor are skipped.
                    double f = ScenePlanner.floor(g, px, cy, pz, 4, 6);
                    if (Double.isNaN(f)) continue;
                    Report rep = evaluate(g, px + 0.5, f, pz + 0.5, fp);
                    if (!rep.valid(fp)) continue;
                    // Distance includes the height change, and each block of it costs 0.02 score.
                    // Strict > keeps the earlier spot on ties.
                    double dist = Math.sqrt(dx * dx + dz * dz + (f - feet) * (f - feet));
                    Spot s = new Spot(px + 0.5, f, pz + 0.5, rep, dist);
                    if (best == null || s.report.score() - s.dist * 0.02
                            > best.report.score() - best.dist * 0.02) best = s;
                }
            }
            // Example: a best dist of 2.3 returns after ring 4. Null means no valid spot within
            // radius; radius 0 tests only the start cell.
            if (best != null && r >= Math.ceil(best.dist) + 1) return best;   // next ring can't be closer
        }
        return best;
    }

    /* =====================================================================
     * THE CARVE POLICY
     * ===================================================================== */

    /**
     * The carve plan: cells to make AIR for {@code fp} — the body cells over
     * the floor disc plus the orbit shell — restricted to SOLID NATURAL
     * ground. {@code null} = too little ground, or some cell is a hazard or a
     * structure: the caller stops and reports the refusal (never half-carves).
     */
    public static List<int[]> carve(Ground g, double x, double feet, double z, Footprint fp) {
        int cx = fl(x), cz = fl(z), cy = ScenePlanner.cellY(feet);
        List<int[]> out = new ArrayList<>();
        int r = (int) Math.ceil(fp.floor());
        int stands = 0, total = 0;
        // Body cells cover the floor disc only, with no extra ring as in evaluate, from the feet
        // cell up through fp.head() cells.
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            if (dx * dx + dz * dz > fp.floor() * fp.floor() + 0.01) continue;
            total++;
            int px = cx + dx, pz = cz + dz;
            // Skipped cells still count toward total, which lowers the stands ratio tested below.
            if (!g.solid(px, cy - 1, pz) || g.hazard(px, cy - 1, pz)) continue; // no bed → no claim
            stands++;
            for (int dy = 0; dy < fp.head(); dy++) {
                // Every refusal returns null at once, so callers never receive a partial plan.
                if (g.hazard(px, cy + dy, pz)) return null;          // lava in the body → refuse
                if (g.solid(px, cy + dy, pz)) {
                    if (!g.natural(px, cy + dy, pz)) return null;    // structure → stop and say so
                    out.add(new int[] { px, cy + dy, pz });
                }
            }
        }
        if (total == 0 || stands / (double) total < fp.minFloor()) return null; // not even carvable ground
        // The shell samples each of the 16 rays every 0.5 blocks out to the orbit radius; orbit
        // 4.5 gives 9 samples per ray.
        if (fp.orbit() > 0) for (int i = 0; i < RAYS; i++) {
            double a = i * Math.PI * 2 / RAYS;
            for (double s = 0.5; s <= fp.orbit(); s += 0.5) {
                int px = fl(cx + 0.5 + Math.cos(a) * s), pz = fl(cz + 0.5 + Math.sin(a) * s);
                for (int dy = 1; dy <= 2; dy++) {   // orbit shell at one and two cells above the feet
                    int py = cy + dy;
                    // contains stops a cell already claimed by the body or by an earlier ray from
                    // being listed twice.
                    if (!g.solid(px, py, pz) || contains(out, px, py, pz)) continue;
                    if (g.hazard(px, py, pz) || !g.natural(px, py, pz)) return null;
                    out.add(new int[] { px, py, pz });
                }
            }
        }
        return out;
    }

    private static boolean contains(List<int[]> l, int x, int y, int z) {
        for (int[] c : l) if (c[0] == x && c[1] == y && c[2] == z) return true;
        return false;
    }

    /** The tight footprint: floor radius capped at 1.5, orbit at 2.5. */
    public static Footprint tight(Footprint fp) {
        // Example: CUTSCENE becomes floor 1.5 and orbit 2.5; FIGURE keeps its sizes and only gains
        // the suffix.
        return new Footprint(fp.name() + "-apertado", Math.min(fp.floor(), 1.5), fp.head(),
                Math.min(fp.orbit(), 2.5), fp.step(), fp.minFloor(), fp.minOrbit());
    }

    /**
     * Minimal carve for a staging: the full footprint when affordable, else
     * the tight one (both budget-capped). {@code null} = not even the tight
     * footprint fits.
     */
    public static List<int[]> carveMinimal(Ground g, double x, double feet, double z, Footprint fp) {
        List<int[]> full = carve(g, x, feet, z, fp);
        // A null or oversized full plan falls through to the tight footprint, whose plan may
        // exceed 40 cells.
        if (full != null && full.size() <= CARVE_MAX) return full;
        List<int[]> small = carve(g, x, feet, z, tight(fp));
        return small != null && small.size() <= CARVE_TIGHT_MAX ? small : null;
    }

    /* =====================================================================
     * THE POLICY — the ladder as one testable decision
     * ===================================================================== */

    public enum Action { HERE, MOVE, WAIT, CARVE, TIGHT }

    /**
     * The shooting ladder: here if valid → wait while {@code waitLeft} runs →
     * otherwise walk to a found spot → carve within budget → tight. Pure, so
     * the policy is pinned without a game.
     */
    public static Action decide(Report here, Footprint fp, Spot best, List<int[]> carve, int waitLeft) {
        // The order is the policy: a valid spot beats waiting, waiting beats moving, and moving
        // beats carving. CARVE accepts any plan within the tight budget, and TIGHT is what
        // remains.
        if (here.valid(fp)) return Action.HERE;
        if (waitLeft > 0) return Action.WAIT;
        if (best != null) return Action.MOVE;
        if (carve != null && carve.size() <= CARVE_TIGHT_MAX) return Action.CARVE;
        return Action.TIGHT;
    }

    /**
     * Snap a coordinate to free space: if the cell isn't free, search a small
     * box for the nearest standable, hazard-free cell and keep the original
     * in-block offset; falls back to the input when none is found.
     */
    public static double[] nudge(Ground g, double x, double feet, double z, int radius) {
        int cx = fl(x), cz = fl(z), cy = ScenePlanner.cellY(feet);
        // Free means two air cells: the feet cell and the one above it.
        if (free(g, cx, cy, cz)) return new double[] { x, feet, z };
        double fx = x - cx, fz = z - cz;
        double[] best = null; double bestD = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++)
            for (int dy = -1; dy <= 1; dy++) {
                int px = cx + dx, py = cy + dy, pz = cz + dz;
                double f = g.feet(px, py, pz);
                if (!Double.isNaN(f) && free(g, px, py, pz) && !g.hazard(px, py - 1, pz)) {
                    // A level change costs 1.5, against 1 per sideways step squared. Strict <
                    // keeps the first candidate scanned on ties.
                    double d = dx * dx + dz * dz + dy * dy * 1.5;
                    if (d < bestD) { bestD = d; best = new double[] { px + fx, f, pz + fz }; }
                }
            }
        return best != null ? best : new double[] { x, feet, z };
    }

    static boolean free(Ground g, int x, int y, int z) {
        return !g.solid(x, y, z) && !g.solid(x, y + 1, z);
    }

    public record Verdict(Action action, Report here, Spot spot, List<int[]> carve) {
        /** Where the framed shot should read from — the spot's base when moving. */
        public double[] at(double x, double feet, double z) {
            // Only MOVE relocates the shot; every other action reads from the given point.
            return action == Action.MOVE && spot != null ? spot.xyz() : new double[] { x, feet, z };
        }
    }

    /**
     * Resolve station + fit in ONE call: here if valid, else a
     * {@link #search searched} spot, else affordable carving. A MOVE's
     * destination rides {@link Verdict#at}.
     */
    public static Verdict verdict(Ground g, double x, double feet, double z, Footprint fp, int radius) {
        Report here = evaluate(g, x, feet, z, fp);
        // A HERE verdict carries no spot and no carve plan.
        if (here.valid(fp)) return new Verdict(Action.HERE, here, null, null);
        Spot best = search(g, x, feet, z, fp, radius);
        // Carving is planned only when no spot was found. Because decide gets waitLeft 0, verdict
        // never returns WAIT.
        List<int[]> carve = best == null ? carveMinimal(g, x, feet, z, fp) : null;
        return new Verdict(decide(here, fp, best, carve, 0), here, best, carve);
    }
}
