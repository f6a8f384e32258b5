package com.obnonex.core;

import java.util.Random;

/**
 * Extra glimpse spots for Tom: on the ceiling just ahead of the eyes, in a
 * crevice in a wall, and right behind the player.
 *
 * Same contract as {@link GlimpseSpotFinder}: PURE, reusing its
 * {@link GlimpseSpotFinder.Spot} and its ray test, and asking the world
 * through {@link BlockProbe}.
 */
public final class TomMomentSpots {

    public TomMomentSpots(Random rnd) {
        this.rnd = rnd;
        // Both share one Random, so which spots come out depends on the order of calls.
        this.rays = new GlimpseSpotFinder(rnd);
    }

    private final Random rnd;
    private final GlimpseSpotFinder rays;

    // --- ceiling: directly overhead ------------
    /** Minimum ceiling height above the eyes. */
    public static final double CEIL_MIN = 1.8;
    /** Maximum ceiling height above the eyes. */
    public static final double CEIL_MAX = 5.0;
    /** How far ahead of the eyes, horizontally, the ceiling is probed. */
    public static final double CEIL_AHEAD = 0.6;

    /**
     * A spot on the ceiling just ahead of the eyes, crouching, facing the
     * player. Null if there is no ceiling within range there or above the
     * player.
     */
    public GlimpseSpotFinder.Spot ceiling(BlockProbe w, double ex, double ey, double ez,
                                          double lx, double lz) {
        double h = Math.sqrt(lx * lx + lz * lz);
        double ax = h < 1.0e-6 ? 0.0 : (lx / h) * CEIL_AHEAD;
        double az = h < 1.0e-6 ? 0.0 : (lz / h) * CEIL_AHEAD;
        // looking straight up or down probes right above the eyes
        double x = ex + ax, z = ez + az;
        int cx = floor(x), cz = floor(z);
        // ceiling within the band ahead
        int top = ceilingAt(w, cx, cz, ey);
        if (top == Integer.MIN_VALUE) return null;
        // and above the player as well
        if (ceilingAt(w, floor(ex), floor(ez), ey) == Integer.MIN_VALUE) return null;

        GlimpseSpotFinder.Spot s = new GlimpseSpotFinder.Spot();
        s.x = floor(x) + 0.5; s.z = floor(z) + 0.5;
        // The spot hangs from the underside of the ceiling block: y and floorY are that block, and
        // light is read from the cell below it.
        s.y = top;
        s.fx = ex - s.x; s.fz = ez - s.z;
        // The max avoids a division by zero when the probe cell centre sits right over the eyes;
        // the direction then stays zero.
        double fl = Math.max(1.0e-6, Math.sqrt(s.fx * s.fx + s.fz * s.fz));
        s.fx /= fl; s.fz /= fl;
        s.floorX = floor(x); s.floorY = top; s.floorZ = floor(z);
        s.light = w.light(s.floorX, top - 1, s.floorZ);
        // distance here is the vertical gap only.
        s.distance = top - ey;
        s.kind = GlimpseSpotFinder.Kind.CORNER;
        s.pose = GlimpsePose.CROUCH;
        s.cells = 2;
        // With this formula yaw 0 faces +Z and 90 faces -X.
        s.yaw = (float) Math.toDegrees(Math.atan2(-s.fx, s.fz));
        s.lean = rnd.nextBoolean() ? 1 : -1;
        return s;
    }

    /**
     * Y of the first blocking block above the eyes at (cx, cz). MIN_VALUE if
     * there is none up to {@link #CEIL_MAX}, or if its gap to the eyes is
     * outside {@link #CEIL_MIN}..{@link #CEIL_MAX}.
     */
    static int ceilingAt(BlockProbe w, int cx, int cz, double ey) {
        int from = floor(ey);
        // Only the first blocking block counts, so one too close overhead rejects the column even
        // if a higher block would fit. Example: eyes at 64.62 scan 64–69; a first block at 66 (gap
        // 1.38) gives MIN_VALUE, while a first block at 67 (gap 2.38) gives 67.
        for (int y = from; y <= floor(ey + CEIL_MAX); y++) {
            if (BlockProbe.blocks(w.material(cx, y, cz))) {
                double gap = y - ey;
                return gap >= CEIL_MIN && gap <= CEIL_MAX ? y : Integer.MIN_VALUE;
            }
        }
        return Integer.MIN_VALUE;
    }

    // --- crevice: a narrow gap in a wall --------------------
    /** Horizontal search band for crevices. */
    public static final double CREVICE_MIN = 4.0, CREVICE_MAX = 14.0;

    /** Maximum horizontal deviation from the look direction. */
    public static final double CREVICE_ANGLE = 45.0;

    /** Preferred distance to a crevice. */
    public static final double CREVICE_BEST = 5.0;

    /** How far the head sits out of the crevice, toward the player (see {@link #creviceAt}). */
    public static final double CREVICE_MOUTH = 0.32;

    /** Minimum angle from the look direction; anything nearer the crosshair is rejected. */
    public static final double CREVICE_ANGLE_MIN = 16.0;

    /** Maximum light in the crevice. */
    public static final int CREVICE_LIGHT = 7;

    /**
     * The best crevice ahead of the player, within {@link #CREVICE_MIN}..
     * {@link #CREVICE_MAX} and {@link #CREVICE_ANGLE}, or null. Prefers
     * {@link #CREVICE_BEST} distance, about 22° off the look, and darkness.
     */
    public GlimpseSpotFinder.Spot crevice(BlockProbe w, double ex, double ey, double ez,
                                          double lx, double ly, double lz) {
        double h = Math.sqrt(lx * lx + lz * lz);
        if (h < 0.2) return null;                       // looking too far up or down
        // 1.62 is the eye height above the feet.
        int feet = floor(ey - 1.62);
        int r = (int) Math.ceil(CREVICE_MAX);
        int px = floor(ex), pz = floor(ez);
        GlimpseSpotFinder.Spot best = null;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double hd = Math.sqrt(dx * dx + dz * dz);
                // The band is measured in whole-block offsets from the player's cell, while the
                // angle uses the cell centre against the eyes.
                if (hd < CREVICE_MIN || hd > CREVICE_MAX) continue;
                int cx = px + dx, cz = pz + dz;
                double hx = cx + 0.5 - ex, hz = cz + 0.5 - ez;
                if (GlimpseSpotFinder.angleDeg(lx / h, 0.0, lz / h, hx, 0.0, hz) > CREVICE_ANGLE) continue;
                // Six levels, from three below the feet to two above.
                for (int y = feet - 3; y <= feet + 2; y++) {
                    GlimpseSpotFinder.Spot s = creviceAt(w, ex, ey, ez, lx, ly, lz, cx, y, cz);
                    if (s == null) continue;
                    // Example: distance 5, angle 22°, light 0 scores 0 plus noise; distance 9 and
                    // light 4 at the same angle scores -2.2. The noise of up to 0.3 breaks near
                    // ties at random.
                    s.score = -Math.abs(s.distance - CREVICE_BEST) / 2.0
                            - Math.abs(s.angle - 22.0) / 30.0
                            - s.light * 0.05 + rnd.nextDouble() * 0.3;
                    if (best == null || s.score > best.score) best = s;
                }
            }
        }
        return best;
    }

    /**
     * A crevice at (cx, y, cz): standing on a blocking block, two free cells,
     * walls on both sides across the line of sight, an open cell in front at
     * head height, light at most {@link #CREVICE_LIGHT}, a clear ray to the
     * head and at least {@link #CREVICE_ANGLE_MIN} off the look. Null otherwise.
     */
    GlimpseSpotFinder.Spot creviceAt(BlockProbe w, double ex, double ey, double ez,
                                     double lx, double ly, double lz, int cx, int y, int cz) {
        // feet on a blocking block that is not material 3
        if (!BlockProbe.blocks(w.material(cx, y - 1, cz)) || w.material(cx, y - 1, cz) == 3) return null;
        if (!GlimpseSpotFinder.free(w.material(cx, y, cz))
                || !GlimpseSpotFinder.free(w.material(cx, y + 1, cz))) return null;
        // walls on both sides, across the line of sight
        double vx = cx + 0.5 - ex, vz = cz + 0.5 - ez;
        // When the line of sight runs mostly along Z the side walls are on X; an exact diagonal
        // counts as along Z.
        boolean xAxis = Math.abs(vz) >= Math.abs(vx);
        int ax = xAxis ? 1 : 0, az = xAxis ? 0 : 1;
        for (int k = 0; k <= 1; k++) {                                 // solid at Y and Y+1 on both sides
            if (!BlockProbe.blocks(w.material(cx + ax, y + k, cz + az))) return null;
            if (!BlockProbe.blocks(w.material(cx - ax, y + k, cz - az))) return null;
        }
        // open in front, toward the player, at head level
        int fx = xAxis ? 0 : (vx > 0 ? -1 : 1);
        // The front cell is one step back toward the player along the main axis.
        int fz = xAxis ? (vz > 0 ? -1 : 1) : 0;
        if (!GlimpseSpotFinder.free(w.material(cx + fx, y + 1, cz + fz))) return null;
        int cells = GlimpseSpotFinder.free(w.material(cx, y + 2, cz)) ? 3 : 2;
        int light = Math.max(w.light(cx, y, cz), w.light(cx, y + 1, cz));
        if (light > CREVICE_LIGHT) return null;

        GlimpsePose pose = cells < 3 ? GlimpsePose.CROUCH : GlimpsePose.STAND;
        // head slightly out of the crevice, toward the player
        double hx = cx + 0.5 + fx * CREVICE_MOUTH, hz = cz + 0.5 + fz * CREVICE_MOUTH;
        // Capping at cells - 0.4 keeps the head inside the free cells, at most 1.6 with two cells.
        double hy = y + Math.min(pose.headY, cells - 0.4);
        // clear line of sight from the eyes to the head
        if (rays.rayBlocked(w, ex, ey, ez, hx, hy, hz) >= 0.0) return null;

        GlimpseSpotFinder.Spot s = new GlimpseSpotFinder.Spot();
        // x and z are the head position pushed out by CREVICE_MOUTH, while y stays the standing
        // cell.
        s.x = hx; s.y = y; s.z = hz;
        s.floorX = cx; s.floorY = y - 1; s.floorZ = cz;
        s.light = light; s.cells = cells; s.pose = pose;
        s.kind = GlimpseSpotFinder.Kind.CORNER;
        // The angle uses the full 3D look, while the search filter used only the horizontal one.
        s.angle = GlimpseSpotFinder.angleDeg(lx, ly, lz, hx - ex, hy - ey, hz - ez);
        s.vertical = GlimpseSpotFinder.verticalDeg(lx, ly, lz, hx - ex, hy - ey, hz - ez);
        s.distance = Math.sqrt((hx - ex) * (hx - ex) + (hy - ey) * (hy - ey) + (hz - ez) * (hz - ez));
        if (s.angle < CREVICE_ANGLE_MIN) return null;   // too close to the crosshair
        s.visible = 0.5;
        face(s, ex, ez);
        s.lean = rnd.nextBoolean() ? 1 : -1;
        return s;
    }

    // --- behind: just over the shoulder --------------------
    /** Distance band behind the player. */
    public static final double BEHIND_MIN = 2.5;
    public static final double BEHIND_MAX = 4.5;
    /** Total angular spread around straight behind, in degrees. */
    public static final double BEHIND_SPREAD = 24.0;

    /**
     * A spot 2.5–4.5 blocks behind the player, within ±12° of straight back,
     * on a floor near the player's feet and with a clear ray to the eyes.
     * Up to 12 tries; null if none fits.
     */
    public GlimpseSpotFinder.Spot behind(BlockProbe w, double ex, double ey, double ez,
                                         double lx, double lz) {
        double h = Math.sqrt(lx * lx + lz * lz);
        if (h < 1.0e-6) return null;                          // looking straight up or down: no "behind"
        double bx = -lx / h, bz = -lz / h;              // straight back
        for (int i = 0; i < 12; i++) {
            // d runs from 2.5 up to 4.5, and off stays within ±12°, half of BEHIND_SPREAD either
            // side.
            double d = BEHIND_MIN + 2.0 * rnd.nextDouble();
            double off = Math.toRadians((rnd.nextDouble() - 0.5) * BEHIND_SPREAD);
            double cos = Math.cos(off), sin = Math.sin(off);
            double dx = bx * cos - bz * sin, dz = bx * sin + bz * cos;   // rotate by the offset
            int cx = floor(ex + dx * d), cz = floor(ez + dz * d);
            int fy = GlimpseSpotFinder.floorNear(w, cx, cz, ey - 1.62);
            // Floors more than two blocks above or below the feet are skipped.
            if (fy == Integer.MIN_VALUE || Math.abs(fy - (ey - 1.62)) > 2.0) continue;
            if (rays.rayBlocked(w, ex, ey, ez, cx + 0.5, fy + 1.5, cz + 0.5) >= 0.0) continue;  // needs a clear ray to the eyes
            GlimpseSpotFinder.Spot s = new GlimpseSpotFinder.Spot();
            s.cells = GlimpseSpotFinder.free(w.material(cx, fy + 2, cz)) ? 3 : 2;
            s.pose = s.cells < 3 ? GlimpsePose.CROUCH : GlimpsePose.STAND;
            s.x = cx + 0.5; s.y = fy; s.z = cz + 0.5;
            s.floorX = cx; s.floorY = fy - 1; s.floorZ = cz;
            s.light = Math.max(w.light(cx, fy, cz), w.light(cx, fy + 1, cz));
            // Horizontal distance only, unlike the crevice's 3D distance.
            s.distance = Math.sqrt((s.x - ex) * (s.x - ex) + (s.z - ez) * (s.z - ez));
            s.angle = 180.0;                            // straight behind the player's view
            s.visible = 1.0;
            s.kind = GlimpseSpotFinder.Kind.CORNER;
            face(s, ex, ez);                            // face the player
            s.lean = rnd.nextBoolean() ? 1 : -1;
            return s;
        }
        return null;
    }

    private static void face(GlimpseSpotFinder.Spot s, double ex, double ez) {
        double fx = ex - s.x, fz = ez - s.z;
        double fl = Math.max(1.0e-6, Math.sqrt(fx * fx + fz * fz));
        s.fx = fx / fl; s.fz = fz / fl;
        s.yaw = (float) Math.toDegrees(Math.atan2(-s.fx, s.fz));
    }

    static int floor(double v) {
        // Math.floor comes first so negatives round down: -0.5 gives -1, where a plain cast gives
        // 0.
        return (int) Math.floor(v);
    }
}
