package com.obnonex.core.lore;

import com.obnonex.core.structure.FortressAnnexPlan;

import java.util.List;

/**
 * The pure maths of the memory scenes' props: the marker frames the builds
 * are read in, the brick's strokes, the puller, lever and anvil, and the
 * tally marks. No Minecraft, so every rule can be tested.
 *
 * <p>Each prop works in its <i>marker's own frame</i>: {@link Frame} maps
 * plan coordinates relative to the marker block onto the world, along the
 * axes read from the build ({@link #axes(int[], int[], int[])}) or, failing
 * that, picked by {@link #fallbackAxes}.
 *
 * <p>Prop timings are given in scene time; {@link #at} maps the player's
 * clock through {@link MemoryScenes}' warp before reading them.
 */
public final class MemoryProps {

    private MemoryProps() {}

    // ─── marker frames ───────────────────────────────────────────────────
    /** The four horizontal unit axes, in order {@code 0=+X 1=+Z 2=-X 3=-Z}. */
    public static final int[][] AXES = { {1, 0}, {0, 1}, {-1, 0}, {0, -1} };

    /** The index in {@link #AXES} of a horizontal unit step; throws if it is not one. */
    public static int axis(int dx, int dz) {
        for (int i = 0; i < 4; i++) {
            if (AXES[i][0] == dx && AXES[i][1] == dz) {
                return i;
            }
        }
        throw new IllegalArgumentException("not a unit axis: " + dx + ", " + dz);
    }

    /**
     * The packed axes used when they could not be read from the build: the
     * scene's approach axis is turned toward the player's dominant horizontal
     * direction, and plan +Z is one quarter-turn on from plan +X.
     */
    public static int fallbackAxes(int scene, double toPlayerX, double toPlayerZ) {
        // Ties go to X, and a zero vector picks +X.
        int field = Math.abs(toPlayerX) >= Math.abs(toPlayerZ)
                ? (toPlayerX >= 0 ? 0 : 2) : (toPlayerZ >= 0 ? 1 : 3);
        int origin = approach(scene);
        // AXES runs in quarter-turn order, so an index difference is a rotation. This turns the
        // plan's approach axis onto the player's side. For example, scene 2 (approach 1) with the
        // player toward +X gives origin 3, so plan +Z lands on world +X.
        origin = Math.floorMod(field - origin, 4);
        // Plan +Z is always one quarter-turn after plan +X, so a fallback frame is a pure rotation
        // and is never mirrored.
        int across = Math.floorMod(1 + origin, 4);
        return origin | across << 2;
    }

    /**
     * A marker frame: the plan's {@code marker} block sits at world
     * {@code (mx, my, mz)}, plan +X runs along {@code AXES[ax]} and plan +Z
     * along {@code AXES[az]}.
     */
    public record Frame(int mx, int my, int mz, int[] marker, int ax, int az) {

        /**
         * Plan block → world block.
         */
        public int[] cell(int px, int py, int pz) {
            // Plan offsets are taken from the marker block, and height is never rotated.
            int u = px - marker[0], v = py - marker[1], w = pz - marker[2];
            return new int[] {
                mx + u * AXES[ax][0] + w * AXES[az][0],
                my + v,
                mz + u * AXES[ax][1] + w * AXES[az][1] };
        }

        /** {@link #cell(int, int, int)} of a plan block given as an array. */
        public int[] cell(int[] spot) {
            return cell(spot[0], spot[1], spot[2]);
        }

        /** Offset from the marker block's centre → world position. */
        public double[] world(double dx, double dy, double dz) {
            // Horizontal offsets start from the marker block's centre, but dy is measured from its
            // floor.
            return new double[] {
                mx + 0.5 + dx * AXES[ax][0] + dz * AXES[az][0],
                my + dy,
                mz + 0.5 + dx * AXES[ax][1] + dz * AXES[az][1] };
        }

        /**
         * A plan block plus an offset from its centre → world position.
         */
        public double[] at(int[] cell, double dx, double dy, double dz) {
            // The +0.5 and -0.5 cancel. A cell two blocks along plan +X with dx 0.1 becomes
            // world(2.1, ...) from the marker's centre.
            return world(cell[0] + 0.5 + dx - marker[0] - 0.5,
                    cell[1] + dy - marker[1],
                    cell[2] + 0.5 + dz - marker[2] - 0.5);
        }

        /**
         * A plan-frame yaw re-expressed in the world frame.
         */
        public double yaw(double m) {
            double r = Math.toRadians(m);
            double ux = -Math.sin(r), uz = Math.cos(r);
            double px = ux * AXES[ax][0] + uz * AXES[az][0],
                   pz = ux * AXES[ax][1] + uz * AXES[az][1];
            return Math.toDegrees(Math.atan2(-px, pz));
        }

        /**
         * A plan-frame horizontal axis (0..3) re-expressed in the world frame.
         */
        public int dir(int a) {
            int[] d = AXES[a];
            // Every plan axis maps to plus or minus one frame axis, so this never throws for a in
            // 0..3.
            return axis(d[0] * AXES[ax][0] + d[1] * AXES[az][0],
                        d[0] * AXES[ax][1] + d[1] * AXES[az][1]);
        }

        /** The packed axes, to store and hand back to {@link #of}. */
        public int axes() {
            return ax | (az << 2);
        }

        public static Frame of(int mx, int my, int mz, int[] marker, int axes) {
            // Masking keeps both indices in 0..3 whatever higher bits the stored value carries.
            return new Frame(mx, my, mz, marker, axes & 3, axes >> 2 & 3);
        }
    }

    /**
     * The packed axes read from the marker's world position and the
     * landmarks found along its plan +X and +Z: bits 0-1 the X axis, bits 2-3
     * the Z axis.
     */
    public static int axes(int[] pos, int[] byX, int[] byZ) {
        // Each landmark must sit exactly one block from the marker along a horizontal axis; height
        // is ignored. Any other offset throws from axis.
        return axis(byX[0] - pos[0], byX[2] - pos[2])
             | axis(byZ[0] - pos[0], byZ[2] - pos[2]) << 2;
    }

    // ─── where each marker stands ────────────────────────────────────────
    /** The plan's marker block for the scene's memory site. */
    public static int[] marker(int scene) {
        // Any site name other than the two listed gets the balcony marker.
        return switch (FortressAnnexPlan.MEMORIES[MemoryScenes.siteIndex(scene)]) {
            case "memoria_oficina" -> FortressAnnexPlan.MARK_WORKSHOP;
            case "memoria_quarto"  -> FortressAnnexPlan.MARK_BEDROOM;
            default                -> FortressAnnexPlan.MARK_BALCONY;
        };
    }

    /** The plan axis the scene's build is approached along ({@link #fallbackAxes}). */
    public static int approach(int scene) {
        return switch (scene) {
            case 2  -> 1;
            case 3  -> 0;
            default -> 2;
        };
    }

    /**
     * The scene's viewpoint in plan coordinates (pushed through
     * {@link Frame#world} once the axes are known): across the puller and
     * anvil for scene 2, before the tally for scene 3, over the brick
     * otherwise.
     */
    public static int[] viewpoint(int scene) {
        return switch (scene) {
            case 2  -> new int[] {18, 5, 7};
            case 3  -> new int[] {6, 5, 12};
            default -> new int[] {25, 5, 17};
        };
    }

    // ─── the brick ───────────────────────────────────────────────────────

    /** The brick scene's brick. */
    public static final int[] BRICK = FortressAnnexPlan.BRICK;
    /** The brick's facing. */
    public static final int BRICK_FACING = 2;

    /**
     * The brick's stages, one per stroke; {@link #BRICK_STROKES} holds the
     * scene tick each stroke lands on.
     */
    public static final int BRICK_STAGES = 8;
    public static final List<Integer> BRICK_STROKES =
            List.of(240, 254, 268, 280, 290, 300, 310, 320);

    /** How many strokes have landed at {@code t}. */
    public static int brickStage(double t) {
        int s = 0;
        // This counts every stroke at or before t, giving 0..8. For example, t=270 gives 3.
        for (int cut : BRICK_STROKES) {
            if (t >= cut) {
                s++;
            }
        }
        return s;
    }

    /**
     * Each stroke's (u, v) spot on the brick's face; out-of-range strokes
     * are clamped to the first or last.
     */
    public static double[] strokeSpot(int stroke) {
        // The table needs one row per entry of BRICK_STROKES. Negative strokes clamp to the first
        // row, and 8 or more clamp to the last.
        return new double[][] {
            {0.22, 0.50}, {0.30, 0.70}, {0.30, 0.30}, {0.50, 0.50},
            {0.50, 0.50}, {0.72, 0.50}, {0.78, 0.65}, {0.78, 0.35},
        }[Math.max(0, Math.min(BRICK_STROKES.size() - 1, stroke))];
    }

    // ─── the puller, lever and anvil ─────────────────────────────────────
    /** The puller. */
    public static final int[] PULLER = FortressAnnexPlan.PULLER;
    /** The anvil while raised. */
    public static final int[] ANVIL_UP = FortressAnnexPlan.ANVIL_UP;
    /** The anvil once dropped. */
    public static final int[] ANVIL_DOWN = FortressAnnexPlan.ANVIL_DOWN;
    /** The lever. */
    public static final int[] LEVER = FortressAnnexPlan.LEVER;
    /** The lever's facing. */
    public static final int LEVER_FACING = 1;

    /** The puller's four stages. */
    public static final int PULLER_EMPTY = 0;
    public static final int PULLER_FITTED = 1;
    public static final int PULLER_RELEASED = 2;
    public static final int PULLER_BROKEN = 3;

    /** Scene ticks at which the puller is fitted, the lever pulled and the anvil dropped. */
    public static final int PULLER_FIT_AT = 252;
    public static final int LEVER_AT = 510;
    public static final int DROP_AT = 541;

    /** @return the puller's stage at {@code t}. */
    public static int pullerStage(double t) {
        // The latest threshold is tested first, so each tick maps to exactly one stage.
        return t >= DROP_AT ? PULLER_BROKEN
             : t >= LEVER_AT ? PULLER_RELEASED
             : t >= PULLER_FIT_AT ? PULLER_FITTED : PULLER_EMPTY;
    }

    /** Whether the lever has been pulled at {@code t}. */
    public static boolean leverDown(double t) {
        return t >= LEVER_AT;
    }

    /** Whether the anvil has dropped at {@code t}. */
    public static boolean anvilDown(double t) {
        return t >= DROP_AT;
    }

    // ─── the tally ───────────────────────────────────────────────────────
    /** The tally's blocks. */
    public static final int[][] TALLY = FortressAnnexPlan.TALLY;
    /** The tally's facing. */
    public static final int TALLY_FACING = 2;
    /** Strokes in all. */
    public static final int TALLY_TOTAL = 41;

    /** Strokes held by one block. */
    public static final int TALLY_PER_BLOCK = 15;

    /** The ticks over which all but the last stroke appear at an even rate. */
    public static final int TALLY_FAST_FROM = 8;
    public static final int TALLY_FAST_TO = 84;
    /** The tick of the last stroke. */
    public static final int TALLY_LAST_AT = 116;

    /** @return how many strokes are standing at {@code t}. */
    public static int tallyCount(double t) {
        if (t >= TALLY_LAST_AT) {
            return TALLY_TOTAL;
        }
        if (t < TALLY_FAST_FROM) {
            return 0;
        }
        // Strokes rise evenly up to one short of the total; the last one
        // waits for TALLY_LAST_AT.
        double k = Math.min(1.0, (t - TALLY_FAST_FROM) / (TALLY_FAST_TO - TALLY_FAST_FROM));
        return (int) Math.floor(k * (TALLY_TOTAL - 1));
    }

    /** Whether a stroke lands on tick {@code t}: the count rises, or it is the last stroke. */
    public static boolean tallyStroke(int t) {
        // Tick 0 never counts, and ticks past the last stroke never count.
        return t == TALLY_LAST_AT
                || t > 0 && tallyCount(t) > tallyCount(t - 1) && t < TALLY_LAST_AT;
    }

    /** The strokes on block {@code i}. */
    public static int tallyOn(int i, int count) {
        // With 41 strokes, blocks 0 and 1 hold 15 each, block 2 holds 11, and any further block
        // holds 0. Indices past the count clamp to 0.
        return Math.max(0, Math.min(TALLY_PER_BLOCK, count - i * TALLY_PER_BLOCK));
    }

    /** Whether block {@code i} shows the half state: the third block, once every stroke stands. */
    public static boolean tallyHalf(int i, int count) {
        return count >= TALLY_TOTAL && i == 2;
    }

    /** @return the block stroke {@code n} lands on. */
    public static int tallyBrick(int n) {
        // Strokes are numbered from 1: strokes 1-15 fall on block 0, 16-30 on block 1, and 31-41
        // on block 2. Stroke 0 and below fall on block 0, and the result never passes the last
        // tally block.
        return Math.max(0, Math.min(TALLY.length - 1, (n - 1) / TALLY_PER_BLOCK));
    }

    /** Every prop's state at one moment. */
    public record Stages(int brick, int puller, boolean lever, boolean anvilDown, int tally) {}

    /**
     * Every prop's state for the scene at player time {@code t}.
     */
    public static Stages at(int scene, double t) {
        // Props that do not belong to the scene stay at 0 or false.
        t = sceneTime(scene, t);
        return switch (scene) {
            case 2 -> new Stages(0, pullerStage(t), leverDown(t), anvilDown(t), 0);
            case 3 -> new Stages(0, 0, false, false, tallyCount(t));
            default -> new Stages(brickStage(t), 0, false, false, 0);
        };
    }

    /**
     * Player time → scene time through the scene's warp; times below zero or
     * above 1e8 pass through unchanged.
     */
    public static double sceneTime(int scene, double t) {
        // This pass-through lets initial (-1) and last (1e9) skip the warp. The times stay before
        // and after every cue.
        if (t < 0.0 || t > 100_000_000.0) {
            return t;
        }
        return MemoryScenes.warp(scene).scene(t);
    }

    /** The index of the brick stroke whose real tick is {@code cueTick}, or -1. */
    public static int strokeAtCue(int cueTick) {
        for (int i = 0; i < BRICK_STROKES.size(); i++) {
            // Only scene 1's warp is used, and the real tick must match cueTick exactly.
            if (MemoryScenes.warp(1).realTick(BRICK_STROKES.get(i)) == cueTick) {
                return i;
            }
        }
        return -1;
    }
    /** @return the state before anything has happened. */
    public static Stages initial(int scene) {
        return at(scene, -1);
    }
    /** @return the state once everything has happened. */
    public static Stages last(int scene) {
        return at(scene, 1_000_000_000);
    }
}
