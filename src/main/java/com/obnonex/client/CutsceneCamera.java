package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.CutsceneScript;
import com.obnonex.core.lore.ShotRig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * The cutscene camera. Each tick a shot layout is picked from a fixed, cheapest-first list of offsets by
 * scoring how clear the view of the bodies is; between ticks the camera eases toward the chosen layout,
 * snapping on cuts, rewinds and when the eased path would pass through a wall.
 */
final class CutsceneCamera {
    private CutsceneCamera() {
    }

    /**
     * One shot layout, handed to {@link ShotRig#frame} as {@code side}, {@code dist} and {@code height}.
     * {@code cost} orders the search cheapest-first.
     * <p>
     * {@code over} is the over-the-shoulder variant: the camera stands just behind the sitter's head and looks
     * where the framing looks.
     */
    private record Offset(double side, double dist, double height, double cost, boolean over) {
        Offset(double side, double dist, double height, double cost) {
            this(side, dist, height, cost, false);
        }
    }

    /**
     * Cost 50 is above every grid layout, so a kept over-the-shoulder layout is always replaced
     * outside a snap once any grid layout is clear.
     */
    private static final Offset OVER = new Offset(0, 1.0, 0, 50, true);

    private static final List<Offset> OFFSETS = offsets();

    private static List<Offset> offsets() {
        List<Offset> l = new ArrayList<>();
        double[] sides = {0, 18, -18, 36, -36, 60, -60, 90, -90, 130, -130, 180};
        double[] dists = {1.0, 0.82, 0.66, 0.52, 0.40};
        double[] heights = {0.0, 0.5, -0.35, 1.0, 1.6};
        for (double s : sides)
            for (double d : dists)
                for (double h : heights)
                    l.add(new Offset(s, d, h, Math.abs(s) / 28.0 + (1 - d) * 8.0 + Math.abs(h) * 1.1));
        // Cost grows with side angle, closeness and height shift; e.g. side 36, dist 0.66, height
        // 0.5 costs 36/28 + 0.34*8 + 0.55 ≈ 4.56, while the grid's dearest is about 13 and its
        // first entry costs 0.
        l.sort(Comparator.comparingDouble(Offset::cost));
        return l;
    }

    /** The current shot layout - re-picked once per tick, or on a snap. */
    private static Offset chosen = OFFSETS.get(0);
    /**
     * The minimum value forces a pick on the first call.
     */
    private static int chosenTick = Integer.MIN_VALUE;

    /** Per-frame smoothed camera/look, so the shot eases between the per-tick picks. */
    private static class_243 cam;
    private static class_243 look;
    private static double lastT = -1;
    private static long lastFrame;
    private static boolean wantSnap = true;

    /**
     * Clears every cached frame, so the next call snaps and picks anew.
     */
    static void reset() {
        chosen = OFFSETS.get(0);
        chosenTick = Integer.MIN_VALUE;
        look = null;
        cam = null;
        tracedTick = Integer.MIN_VALUE;
        lastT = -1;
        lastFrame = 0;
        wantSnap = true;
    }

    /** Foot position and height of both actors and the sitter. */
    private record Bodies(double[] a, double ha, double[] b, double hb, double[] p, double hp) {
    }

    private static Bodies bodies(class_310 mc, CutsceneScript s, class_1297 ea, class_1297 eb, class_243 center, double t, float tickDelta) {
        class_243 pp = CutsceneClient.sitter(mc).method_30950(tickDelta);
        // A missing actor A stands in with B, then the scene centre; a missing B copies A.
        class_243 pa = ea != null ? ea.method_30950(tickDelta)
                : eb != null ? eb.method_30950(tickDelta) : center;
        class_243 pb = eb != null ? eb.method_30950(tickDelta) : pa;
        // Fully seated, the sitter measures 1.8 - 0.85 = 0.95.
        double hp = 1.8 - 0.85 * s.sit(t); // the sitter shrinks as the script sits them down
        return new Bodies(arr(pa), s.height(true, t), arr(pb), s.height(false, t), arr(pp), hp);
    }

    private static final boolean TRACE = !System.getProperty("selftest.penumbra", "").isEmpty();
    private static int tracedTick = Integer.MIN_VALUE;
    static final double CLUTTER = 2.4;

    private static String fmt(class_243 v) {
        return "%.1f/%.1f/%.1f".formatted(v.field_1352, v.field_1351, v.field_1350);
    }

    private static String fmt(double[] v) {
        return "%.1f/%.1f/%.1f".formatted(v[0], v[1], v[2]);
    }

    private static double[] arr(class_243 v) {
        return new double[]{v.field_1352, v.field_1351, v.field_1350};
    }

    /** Where the camera is at this instant: x, y, z, yaw, pitch. */
    static double[] place(class_310 mc, CutsceneScript s, class_1297 ea, class_1297 eb,
                          class_243 center, double t, float tickDelta) {
        Bodies bd = bodies(mc, s, ea, eb, center, t, tickDelta);
        ShotRig.Blend f = ShotRig.blend(s.shots(), t, ShotRig.speakers(s.cues(), CutsceneClient.rawTime(tickDelta)));
        double vfov = CutsceneClient.lensFov();
        // A zero-height window falls back to 16:9 rather than dividing by zero.
        double aspect = mc.method_22683().method_4506() <= 0 ? 16.0 / 9 :
                (double) mc.method_22683().method_4489() / mc.method_22683().method_4506();

        // A cut, the first frame or a rewind snaps instead of easing.
        int tick = (int) Math.floor(t);
        boolean cut = lastT >= 0 && ShotRig.cutAt(s.shots(), lastT, t);
        // A rewind shows up as time going backward; the cut test needs a valid previous time.
        if (cut || lastT < 0 || t < lastT) wantSnap = true;

        // Layouts are re-picked only when the integer tick changes, so raycast work is per tick
        // rather than per frame.
        if (tick != chosenTick || wantSnap) {
            long t0 = System.nanoTime();
            choose(mc, f, bd, vfov, aspect, ea, eb, wantSnap);
            long us = (System.nanoTime() - t0) / 1000;
            if (TRACE && us > 4000)
                PenumbraMain.LOG.info("[cam] t={} choosing took {} ms", tick, us / 1000.0);
            chosenTick = tick;
        }
        double[] r = camFor(mc, chosen, f, bd, vfov, aspect);
        class_243 tc = new class_243(r[0], r[1], r[2]);
        class_243 tl = new class_243(r[3], r[4], r[5]);

        long now = System.nanoTime();
        // dt is capped at 0.1 s so a stall does not jump the ease; the first frame assumes 0.05 s.
        double dt = lastFrame == 0 ? 0.05 : Math.min(0.1, (now - lastFrame) / 1e9);
        lastFrame = now;
        lastT = t;
        if (cam == null || wantSnap) {
            cam = tc;
            look = tl;
            wantSnap = false;
        } else {
            // A far target behind a wall is jumped to rather than eased through the wall.
            if (cam.method_1025(tc) > 6.25 && blocked(mc, cam, tc)) {
                cam = tc;
                look = tl;
            } else {
                // Position eases slower than the look.
                cam = cam.method_35590(tc, 1.0 - Math.exp(-dt / 0.30));
                look = look.method_35590(tl, 1.0 - Math.exp(-dt / 0.20));
            }
        }

        // Pull the camera in toward a point no lower than the lower actor's chest.
        double chestY = Math.min(bd.a[1] + bd.ha * 0.55, bd.b[1] + bd.hb * 0.55);
        // The pull-in ray starts no lower than chest height, so a low look point does not drag the
        // camera into the floor.
        class_243 from = look.field_1351 < chestY ? new class_243(look.field_1352, chestY, look.field_1350) : look;
        class_243 at = pullIn(mc, cam, from);

        // Logs at most once per 20 ticks.
        if (TRACE && tick % 20 == 0 && tick != tracedTick) {
            tracedTick = tick;
            PenumbraMain.LOG.info("[cam] t={} off=({},{},{}) cam={} look={} A={} B={} P={} hA={} hB={} fov={} gameFov={}",
                    tick, chosen.side(), chosen.dist(), chosen.height(), fmt(at), fmt(look),
                    fmt(bd.a), fmt(bd.b), fmt(bd.p), "%.2f".formatted(bd.ha), "%.2f".formatted(bd.hb),
                    vfov, "%.1f".formatted(CutsceneClient.gameFov));
        }

        // Aim from where the camera actually ended up at the smoothed look point.
        double vx = look.field_1352 - at.field_1352, vy = look.field_1351 - at.field_1351, vz = look.field_1350 - at.field_1350;
        // Yaw 0 faces +z; pitch is negated so looking down is positive, as the game expects.
        double yaw = Math.toDegrees(Math.atan2(-vx, vz));
        double pitch = -Math.toDegrees(Math.atan2(vy, Math.sqrt(vx * vx + vz * vz)));
        return new double[]{at.field_1352, at.field_1351, at.field_1350, yaw, pitch};
    }

    /**
     * Pick the best shot: the first layout (in cheap-first order) that is fully clear, or failing that the
     * over-the-shoulder layout if clear, or the least-blocked one.
     */
    private static void choose(class_310 mc, ShotRig.Blend f, Bodies bd, double vfov, double aspect,
                               class_1297 ea, class_1297 eb, boolean fresh) {
        Offset best = null, bestBlocked = null;
        int fewest = Integer.MAX_VALUE, checked = 0;
        for (Offset o : OFFSETS) {
            // Passing the best penalty so far as the cap lets scoring stop early once a layout
            // cannot beat it; the first call is effectively uncapped.
            int bad = score(mc, f, bd, vfov, aspect, o, fewest);
            checked++;
            if (bad == 0) { best = o; break; }
            if (bad < fewest) { fewest = bad; bestBlocked = o; }
            // Bound the search so a crowded scene does not scan every layout.
            if (checked > 220) break;
        }
        // A cap of 1 ends scoring at the first penalty, so only a fully clear over-the-shoulder
        // layout is taken.
        if (best == null && score(mc, f, bd, vfov, aspect, OVER, 1) == 0) best = OVER;
        if (best == null) best = bestBlocked != null ? bestBlocked : OFFSETS.get(0);

        // Outside a snap, keep the current layout while it is still clear and not much costlier than the new pick.
        if (!fresh && chosen != best && chosen.cost() - best.cost() < 1.2
                && score(mc, f, bd, vfov, aspect, chosen, 1) == 0) return;
        chosen = best;
    }

    /** Penalty for one layout; stops counting once it reaches {@code cap}. 100 means unusable. */
    private static int score(class_310 mc, ShotRig.Blend f, Bodies bd, double vfov, double aspect, Offset o, int cap) {
        double[] r = camFor(mc, o, f, bd, vfov, aspect);
        class_243 c = new class_243(r[0], r[1], r[2]);
        // The rays below start at the camera, so a camera inside a block has to be tested directly.
        if (!mc.field_1687.method_18026(new class_238(c, c).method_1014(0.3))) return 100;
        class_2338 bp = class_2338.method_49638(c);
        // No camera in fluid or inside a block's collision shape.
        if (!mc.field_1687.method_8316(bp).method_15769() || !mc.field_1687.method_8316(bp.method_10084()).method_15769()) return 100;
        if (!mc.field_1687.method_8320(bp).method_26218(mc.field_1687, bp).method_1110()) return 100;
        double[][] feet = {bd.a, bd.b, bd.p};
        ShotRig.Params g = f.to();
        double[] h = {bd.ha, bd.hb, bd.hp};
        double[] w = {g.wa(), g.wb(), g.wp()};
        int bad = 0;
        for (int i = 0; i < 3; i++) {
            double dx = c.field_1352 - feet[i][0];
            double dz = c.field_1350 - feet[i][2];
            boolean overHead = c.field_1351 > feet[i][1] + h[i] + 0.4;
            boolean under = c.field_1351 < feet[i][1] - 0.2;
            // Bodies under 1.0 high get a 0.6 radius of personal space, taller ones 1.1.
            double room = h[i] < 1.0 ? 0.6 : 1.1;
            // Never put the camera inside a body.
            if (dx * dx + dz * dz < room * room && !overHead && !under) return 100;
            // Bodies that matter in the shot need a clear line to face and chest.
            if (!(w[i] < 0.5)) {
                class_243 face = new class_243(feet[i][0], feet[i][1] + h[i] * 0.85, feet[i][2]);
                class_243 chest = new class_243(feet[i][0], feet[i][1] + h[i] * 0.5, feet[i][2]);
                if (blocked(mc, c, face)) bad += 10;
                if (blocked(mc, c, chest)) bad += 5;
            }
        }
        // Clutter is counted only with budget left, and gets just the remainder so the total stays
        // near the cap.
        if (bad >= cap) return bad;
        return bad + clutter(mc, c, new class_243(r[3], r[4], r[5]), vfov, aspect, cap - bad);
    }

    /** Counts blocks close in front of the lens across the view, and stray entities near the camera. */
    private static int clutter(class_310 mc, class_243 c, class_243 look, double vfov, double aspect, int cap) {
        class_243 fwd = look.method_1020(c);
        if (fwd.method_1027() < 1e-6) return 0;
        fwd = fwd.method_1029();
        class_243 right = fwd.method_1036(new class_243(0, 1, 0));
        // Looking straight up or down makes the cross product zero; the x axis stands in as right.
        if (right.method_1027() < 1e-6) right = new class_243(1, 0, 0);
        right = right.method_1029();
        class_243 up = right.method_1036(fwd).method_1029();
        // Rays fan over a 3x3 grid at 75% of the half-width and 70% of the half-height of the
        // view, each 2.4 blocks long.
        double ty = Math.tan(Math.toRadians(vfov) / 2.0);
        double tx = ty * aspect;
        int bad = 0;
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                class_243 d = fwd.method_1019(right.method_1021(i * tx * 0.75))
                        .method_1019(up.method_1021(j * ty * 0.7)).method_1029();
                class_243 to = c.method_1019(d.method_1021(CLUTTER));
                class_3965 hit = mc.field_1687.method_17742(new class_3959(c, to, class_3959.class_3960.field_17559,
                        class_3959.class_242.field_1348, mc.field_1724));
                if (hit.method_17783() == class_239.class_240.field_1332) {
                    class_2338 bp = hit.method_17777();
                    // Floors and surfaces seen at a glancing angle do not count.
                    boolean floor = hit.method_17780() == class_2350.field_11036
                            && !mc.field_1687.method_8320(bp).method_26220(mc.field_1687, bp).method_1110();
                    class_2382 n = hit.method_17780().method_10163();
                    // |cos| under 0.75 means the ray meets the face more than about 41 degrees off
                    // its normal.
                    boolean grazing = Math.abs(n.method_10263() * d.field_1352 + n.method_10264() * d.field_1351
                            + n.method_10260() * d.field_1350) < 0.75;
                    // Returns as soon as the cap is reached; the entity count below is skipped
                    // then.
                    if (!floor && !grazing && ++bad >= cap) return bad;
                }
            }
        }
        // Each out-of-scene, non-spectator entity within 1.6 blocks adds 2, uncapped.
        for (class_1297 e : mc.field_1687.method_8335(mc.field_1724, new class_238(c, c).method_1014(1.6))) {
            if (!CutsceneClient.inScene(e) && !e.method_7325()) bad += 2;
        }
        return bad;
    }

    /** Camera + look for one offset, from the same {@link ShotRig} framing the held shots use. */
    private static double[] camFor(class_310 mc, Offset o, ShotRig.Blend f, Bodies bd, double vfov, double aspect) {
        double[] r = ShotRig.frame(f, bd.a, bd.ha, bd.b, bd.hb, bd.p, bd.hp, vfov, aspect, o.side(), o.dist(), o.height());
        if (!o.over()) return r;
        // Stand just behind the sitter's head, at the highest free spot from 0.75 above their height downward.
        double dx = r[3] - bd.p[0], dz = r[5] - bd.p[2];
        // Floored so a look point straight above the sitter does not divide by zero.
        double dl = Math.max(1e-6, Math.hypot(dx, dz));
        double up = bd.hp + 0.75;
        // Tries 0.75 then 0.5 above the sitter's height; if neither is free the camera stays at
        // 0.75.
        for (double y = up; y > bd.hp + 0.25; y -= 0.25) {
            var at = new class_243(bd.p[0], bd.p[1] + y, bd.p[2]);
            if (mc.field_1687.method_18026(new class_238(at, at).method_1014(0.3))) { up = y; break; }
        }
        r[0] = bd.p[0] - dx / dl * 0.35;
        r[1] = bd.p[1] + up;
        r[2] = bd.p[2] - dz / dl * 0.35;
        return r;
    }

    private static boolean blocked(class_310 mc, class_243 from, class_243 to) {
        // Coincident points are never blocked.
        if (from.method_1025(to) < 1e-4) return false;
        return mc.field_1687.method_17742(new class_3959(from, to, class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, mc.field_1724)).method_17783() == class_239.class_240.field_1332;
    }

    /** Pull {@code c} in toward {@code a} (the subject) if blocked, to the closest clear point. */
    private static class_243 pullIn(class_310 mc, class_243 c, class_243 a) {
        class_243 d = c.method_1020(a);
        double len = d.method_1033();
        // Cameras within 0.5 of the subject are left alone.
        if (len < 0.5) return c;
        class_3965 hit = mc.field_1687.method_17742(new class_3959(a, c, class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, mc.field_1724));
        if (hit.method_17783() != class_239.class_240.field_1332) return c;
        // Stops 0.3 short of the hit, as a fraction of the full length, kept within 15-100%; e.g.
        // len 4 with a hit 2.0 out gives 1.7/4 = 0.425.
        double travel = class_3532.method_15350((a.method_1022(hit.method_17784()) - 0.3) / len, 0.15, 1.0);
        var at = a.method_1019(d.method_1021(travel));
        // Keep the original spot if the pulled-in one is inside a block.
        return mc.field_1687.method_18026(new class_238(at, at).method_1014(0.1)) ? at : c;
    }

    /**
     * Where a held shot should look: the midpoint of both actors at 0.8 of their height, or the one actor
     * present, or just above the scene centre.
     */
    static class_243 pairLook(class_1297 ea, class_1297 eb, class_243 center, float tickDelta, CutsceneScript s, double t) {
        class_243 a = ea != null ? ea.method_30950(tickDelta).method_1031(0, s.height(true, t) * 0.8, 0) : null;
        class_243 b = eb != null ? eb.method_30950(tickDelta).method_1031(0, s.height(false, t) * 0.8, 0) : null;
        // Midpoint of the two look points.
        if (a != null && b != null) return a.method_1019(b).method_1021(0.5);
        if (a != null) return a;
        if (b != null) return b;
        return center.method_1031(0, 1, 0);
    }

}
