package com.obnonex.client;

import com.obnonex.core.CrawlerStride;
import com.obnonex.crawler.CrawlerEntity;

/**
 * Client-side, per-entity leg rig for the crawler. It drives a {@link CrawlerStride} from the entity's own
 * interpolated position and body yaw, and turns the planted feet into a model-space pose for
 * {@link CrawlerModel}.
 * <p>
 * Presentation only: it reads the entity ({@code field_6014}/{@code field_6036}/{@code field_5969}, the synced
 * flags and animations) and the world's collision shapes, and changes no game state.
 */
final class CrawlerRig {
    private final CrawlerStride stride;
    /**
     * Keyed weakly by the entity object, not its id, so a rig goes away once its entity is no
     * longer referenced.
     */
    private static final java.util.Map<CrawlerEntity, CrawlerRig> RIGS =
            new java.util.WeakHashMap<>();

    static CrawlerRig of(CrawlerEntity e) {
        return RIGS.computeIfAbsent(e,
                id -> new CrawlerRig(id.method_5628()));
    }
    /** One pose object, rewritten in place every frame. */
    private final CrawlerModel.Pose pose = new CrawlerModel.Pose();
    /** Per-crawler seed, so each one moves a little differently. */
    private final int seed;
    /** Last frame's time and facing, and the smoothed head rotation. */
    private double lastTime = Double.NaN, lastYaw;
    private float headYaw, headPitch;
    /** Smoothed amps: organic ramps, not the sprint gate's hard edge. */
    private float scramble, turn;
    private double travel;
    private final net.minecraft.class_2338.class_2339 bp = new net.minecraft.class_2338.class_2339();

    private CrawlerRig(int id) {
        // The pose gets the id times 977, while the stride is seeded with the raw id.
        this.seed = id * 977;
        this.stride = new CrawlerStride().seed(id);
    }

    /** The render pose for one crawler, or null while climbing, in a cutscene form, or dead. */
    CrawlerModel.Pose pose(CrawlerEntity e, float tickDelta, float lookYaw, float lookPitch) {
        // The threshold is higher than the renderer's 0.001 climb threshold. Between the two, the
        // body swings but no rig pose is produced.
        if (e.climbAnim(tickDelta) > 0.05f || CutsceneClient.form(e) != null) return null;
        if (e.method_29504()) return null;
        // Interpolated position and body yaw.
        double time = e.field_6012 + tickDelta;
        net.minecraft.class_243 pos = e.method_30950(tickDelta);
        float bodyYawDeg = net.minecraft.class_3532.method_17821(tickDelta, e.field_6220, e.field_6283);
        double yaw = Math.toRadians(bodyYawDeg);
        float freeze = e.freezeAnim(tickDelta), stared = e.stareAnim(tickDelta),
              lunge = e.lungeAnim(tickDelta);
        // Mode: lunge first, then freeze; scramble when dashing or moving fast, otherwise creep.
        boolean dashing = e.crawlerFlag(8);
        CrawlerStride.Mode mode = lunge > 0.2f ? CrawlerStride.Mode.LUNGE
                : freeze > 0.5f ? CrawlerStride.Mode.FROZEN
                : !dashing && !(stride.speed() > 0.16) ? CrawlerStride.Mode.CREEP
                : CrawlerStride.Mode.SCRAMBLE;
        net.minecraft.class_1937 w = e.method_37908();
        stride.update(time, pos.field_1352, pos.field_1351, pos.field_1350, yaw, mode,
                (x, z, hi, lo) -> top(w, x, z, hi, lo));
        // Elapsed time in ticks, clamped to 0..10. The first frame gives 0, so nothing eases or
        // travels on that frame.
        double dt = Double.isNaN(lastTime) ? 0 : Math.max(0, Math.min(10, time - lastTime));
        // On the first frame the previous yaw equals the current one, so the turn starts at zero.
        if (Double.isNaN(lastTime)) lastYaw = yaw;
        lastTime = time;
        // Amps ease toward goals set by mode, speed and turning.
        float sGoal = (mode == CrawlerStride.Mode.SCRAMBLE || mode == CrawlerStride.Mode.LUNGE)
                ? 1f : (float) Math.min(1, stride.speed() / 0.2);
        // Exponential easing scaled by elapsed ticks, so it does not depend on frame rate. One
        // tick closes about 26% of the gap.
        scramble += (sGoal - scramble) * (float) (1 - Math.exp(-dt * 0.3));
        double dyaw = net.minecraft.class_3532.method_15338(Math.toDegrees(yaw - lastYaw));
        lastYaw = yaw;
        // A turn of 6 degrees per tick gives 0.5, clamped to ±1. When no time has passed, the goal
        // stays at the current value.
        float tGoal = dt > 0 ? (float) Math.max(-1, Math.min(1, dyaw / dt / 12)) : turn;
        turn += (tGoal - turn) * (float) (1 - Math.exp(-dt * 0.25));
        travel += stride.speed() * dt; // distance walked

        // Head tracking: shortest-path yaw, eased fast while stared at and
        // slower (faster when scrambling) otherwise.
        float rate = stared > 0.05f ? 1.6f : 0.22f + 0.2f * scramble;
        float k = (float) (1 - Math.exp(-dt * rate));
        // headYaw is in radians. The difference is taken in degrees and converted back with
        // pi/180.
        headYaw += net.minecraft.class_3532.method_15393((float) Math.toDegrees(lookYaw - headYaw))
                * 0.017453292f * k;
        headPitch += (lookPitch - headPitch) * k;

        // Feet into the body frame (model px: 1 block = 16, model y 24 = floor).
        var p = pose;
        // Forward and left unit vectors in world x/z for the body yaw.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw), lx = Math.cos(yaw), lz = Math.sin(yaw);
        for (int i = 0; i < 4; i++) {
            double[] f = stride.foot(i);
            double rx = f[0] - pos.field_1352, ry = f[1] - pos.field_1351, rz = f[2] - pos.field_1350;
            // 16 px per block. Model y grows downward from the floor at 24, so a foot 0.5 blocks
            // below the origin sits at 32.
            p.feet[i][0] = (float) (16 * (rx * lx + rz * lz));
            p.feet[i][1] = (float) (24 - 16 * ry);
            p.feet[i][2] = (float) (-16 * (rx * fx + rz * fz));
            // Lift follows a half sine: 0 at lift-off and landing, and 1 at mid-step.
            p.lift[i] = stride.stepping(i)
                    ? (float) Math.sin(Math.PI * stride.progress(i)) : 0f;
            // Grip fades out over six ticks after the foot lands.
            p.grip[i] = (float) Math.max(0, 1 - stride.sinceLanding(i) / 6.0);
            // A planted front foot probes just ahead: no ground within reach marks an edge.
            if (!stride.stepping(i) && i < 2) {
                // Probes 0.28 blocks ahead, from 0.3 above down to 1.2 below the foot. No surface,
                // or a drop deeper than 0.45, marks an edge.
                double ex = f[0] + fx * 0.28, ez = f[2] + fz * 0.28;
                double gy = top(w, ex, ez, f[1] + 0.3, f[1] - 1.2);
                p.edge[i] = (Double.isNaN(gy) || gy < f[1] - 0.45) ? 1f : 0f;
            } else {
                p.edge[i] = 0f;
            }
        }
        // The body plane rides the stride's body height.
        p.groundY = (float) (24 - 16 * (stride.bodyY() - pos.field_1351));
        p.pitch = (float) stride.pitch();
        p.roll = (float) stride.roll();
        p.scramble = scramble;
        p.freeze = freeze;
        p.stared = stared;
        p.lunge = lunge;
        p.turn = turn;
        p.travel = (float) travel;
        p.t = (float) time;
        p.seed = seed;
        p.lookYaw = headYaw;
        p.lookPitch = headPitch;
        // Returns the shared pose object, which the next call overwrites.
        return p;
    }

    /** Topmost collision surface at (x,z) between lo and hi with open space above it, or NaN. Colliders
     *  with another collider directly above are skipped. */
    private double top(net.minecraft.class_1937 w, double x, double z, double hi, double lo) {
        int bx = net.minecraft.class_3532.method_15357(x), bz = net.minecraft.class_3532.method_15357(z);
        // Probe the block just above the scanned range.
        boolean aboveFree = !solid(w, bx, net.minecraft.class_3532.method_15357(hi) + 1, bz);
        for (int by = net.minecraft.class_3532.method_15357(hi); by >= net.minecraft.class_3532.method_15357(lo); by--) {
            bp.method_10103(bx, by, bz);
            net.minecraft.class_2680 st = w.method_8320(bp);
            net.minecraft.class_265 s = st.method_26220(w, bp);
            if (!s.method_1110()) {
                double top = by + s.method_1105(net.minecraft.class_2350.class_2351.field_11052);
                // The 0.01 slack admits surfaces flush with hi. Taller shapes whose top exceeds it
                // are skipped.
                if (aboveFree && top <= hi + 0.01) return top; // first open surface from the top wins
                aboveFree = false;                              // covered collider - keep scanning down
            } else aboveFree = true;                            // air resets the "open above" run
        }
        return Double.NaN;
    }
    /**
     * Reuses bp, so it must not be called while the scan loop still needs bp.
     */
    private boolean solid(net.minecraft.class_1937 w, int x, int y, int z) {
        bp.method_10103(x, y, z);
        return !w.method_8320(bp).method_26220(w, bp).method_1110();
    }
}
