package com.obnonex.core.lore;

import java.util.List;

/**
 * Shot framing for the reunion cutscene. Pure math, no game types: a list of {@link Shot}s
 * describes the camera beats, and the frame solver places eye and focus so that the chosen
 * subjects stay inside the safe screen margins. Between non-cut shots the {@link Params} blend,
 * so transitions glide instead of snapping (except authored hard cuts).
 */
public final class ShotRig {
    private ShotRig() {}

    // Subject bits.
    public static final int A = 1, B = 2, P = 4, PAIR = A | B, ALL = A | B | P;
    /**
     * Flag on a shot's {@code favour}: the A and B favour weights follow the current speaker
     * strength (limited to the shot's subjects) instead of the fixed favour bits.
     */
    public static final int SPEAKER = 8;
    /** Maximum ticks over which a non-cut shot blends in from its predecessor. */
    public static final int BLEND = 50;

    public static final double MIN_DIST = 1.3;
    /** Screen-space margins (as a fraction of the half extent) a subject must stay within. */
    public static final double SAFE_X = 0.78, SAFE_TOP = 0.74, SAFE_BOTTOM = 0.84;

    /**
     * One camera beat starting at {@code tick}. {@code side0/1} (degrees), {@code size0/1} and
     * {@code h0/h1} (eye lift) are interpolated from their first to their second value across the
     * beat. {@code low} is the fraction of body height used as each actor's lower framing point.
     * {@code favour} picks which actors the focus leans toward; {@code cut} marks a hard cut.
     */
    public record Shot(int tick, boolean cut, int subjects, int favour,
                       double side0, double side1,
                       double size0, double size1, double h0, double h1,
                       double low) {

        public static Shot cut(int tick, int subjects, int favour,
                               double side0, double side1, double size0, double size1,
                               double h0, double h1, double low) {
            return new Shot(tick, true, subjects, favour, side0, side1, size0, size1, h0, h1, low);
        }

        public static Shot glide(int tick, int subjects, int favour,
                                 double side0, double side1, double size0, double size1,
                                 double h0, double h1, double low) {
            return new Shot(tick, false, subjects, favour, side0, side1, size0, size1, h0, h1, low);
        }
    }

    /** The interpolated parameters the frame solver consumes. */
    public record Params(double wa, double wb, double wp, double fa, double fb, double fp,
                         double side, double size, double height, double low) {
    }

    /** The active shot index at tick {@code t}. */
    public static int index(List<Shot> shots, double t) {
        int i = 0;
        // This assumes shot ticks ascend. A tick before the first shot, or an empty list, yields
        // index 0.
        while (i + 1 < shots.size() && shots.get(i + 1).tick() <= t) {
            i++;
        }
        return i;
    }

    /** True if a hard cut was authored after t0 and at or before t1. */
    public static boolean cutAt(List<Shot> shots, double t0, double t1) {
        for (Shot s : shots) {
            // The window is half-open, so consecutive windows (t0, t1] never report the same cut
            // twice.
            if (s.cut() && s.tick() > t0 && s.tick() <= t1) return true;
        }
        return false;
    }

    /**
     * A blend between two parameter sets: {@code w} 0 = fully {@code from}, 1 = fully {@code to}.
     */
    public record Blend(Params from, Params to, double w) {
    }

    /**
     * Resolve the params at tick {@code t}, blending in from the predecessor over the first
     * {@link #BLEND} ticks of a non-cut shot. Hard-cut shots and the first shot return themselves
     * unblended.
     */
    public static Blend blend(List<Shot> shots, double t, double[] speaker) {
        int i = index(shots, t);
        Params cur = own(shots, i, t, speaker);
        Shot s = shots.get(i);
        if (s.cut() || i == 0) {
            return new Blend(cur, cur, 1.0);
        }
        // The blend window is the shorter of BLEND and the shot's own span, and at least 1 tick.
        // For example, a glide lasting 30 ticks blends over all 30, and one lasting 120 blends
        // over the first 50.
        double w = smooth((t - s.tick()) / Math.min(BLEND, Math.max(1, end(shots, i) - s.tick())));
        if (w >= 1) return new Blend(cur, cur, 1.0);
        // The predecessor is sampled at this shot's start tick, which is its own end, so its
        // authored motion is frozen at its final value while the speaker strengths stay live.
        return new Blend(own(shots, i - 1, s.tick(), speaker), cur, w);
    }

    /**
     * Blended desired frame: each end's frame is solved, then the eye swings around the lerped
     * focus along the shorter horizontal arc, with distance and height lerped — the camera arcs
     * around the actors instead of sliding in a straight line through them. Focus lerps directly.
     */
    public static double[] frame(Blend f, double[] a, double ha, double[] b, double hb,
                                 double[] p, double hp, double vfov, double aspect,
                                 double dSide, double kDist, double dHeight) {
        double[] r2 = frame(f.to(), a, ha, b, hb, p, hp, vfov, aspect, dSide, kDist, dHeight);
        if (f.w() >= 1) return r2;
        double[] r1 = frame(f.from(), a, ha, b, hb, p, hp, vfov, aspect, dSide, kDist, dHeight);
        double w = f.w();
        double lx = lerp(r1[3], r2[3], w), ly = lerp(r1[4], r2[4], w), lz = lerp(r1[5], r2[5], w);
        double a1 = Math.atan2(r1[2] - r1[5], r1[0] - r1[3]), a2 = Math.atan2(r2[2] - r2[5], r2[0] - r2[3]);
        // Wrapping the angle difference into (-π, π] keeps the swing on the shorter arc. Going
        // from 170° to -170° turns 20°, not -340°.
        double da = Math.atan2(Math.sin(a2 - a1), Math.cos(a2 - a1));
        double d1 = Math.hypot(r1[0] - r1[3], r1[2] - r1[5]), d2 = Math.hypot(r2[0] - r2[3], r2[2] - r2[5]);
        double an = a1 + da * w, dn = lerp(d1, d2, w), hn = lerp(r1[1] - r1[4], r2[1] - r2[4], w);
        return new double[]{lx + Math.cos(an) * dn, ly + hn, lz + Math.sin(an) * dn, lx, ly, lz};
    }

    private static int end(List<Shot> shots, int i) {
        // The last shot has no successor, so it is given a nominal 200-tick span for interpolation
        // and blending.
        return i + 1 < shots.size() ? shots.get(i + 1).tick() : shots.get(i).tick() + 200;
    }

    private static Params own(List<Shot> shots, int i, double t, double[] speaker) {
        Shot s = shots.get(i);
        double u = smooth((t - s.tick()) / Math.max(1, end(shots, i) - s.tick()));
        int fav = s.favour();
        double fa = bit(fav, A), fb = bit(fav, B);
        if ((fav & SPEAKER) != 0) {
            // SPEAKER replaces only the A and B favour. A speaker outside the shot's subjects gets
            // zero weight, and P's favour still comes from its bit.
            fa = speaker[0] * bit(s.subjects(), A);
            fb = speaker[1] * bit(s.subjects(), B);
        }
        return new Params(bit(s.subjects(), A), bit(s.subjects(), B), bit(s.subjects(), P),
                fa, fb, bit(fav, P),
                lerp(s.side0(), s.side1(), u), lerp(s.size0(), s.size1(), u),
                lerp(s.h0(), s.h1(), u), s.low());
    }

    private static double bit(int mask, int b) {
        return (mask & b) != 0 ? 1 : 0;
    }

    /**
     * Solve one frame. Inputs are the actors' feet + body heights; output the desired pose
     * {@code {eye.xyz, focus.xyz}}.
     */
    static double[] frame(Params f, double[] a, double ha, double[] b, double hb,
                          double[] p, double hp, double vfov, double aspect,
                          double dSide, double kDist, double dHeight) {
        double[][] feet = {a, b, p};
        double[] h = {ha, hb, hp};
        double[] w = {f.wa(), f.wb(), f.wp()};
        double[] fav = {f.fa(), f.fb(), f.fp()};
        double ws = w[0] + w[1] + w[2];
        // With no subjects, A and B are weighted equally and P is ignored.
        if (ws < 1e-6) {
            w = new double[]{0.5, 0.5, 0.0};
            ws = 1;
        }

        double[] lo = new double[3], hi = new double[3];
        for (int i = 0; i < 3; i++) {
            lo[i] = feet[i][1] + f.low() * h[i];
            hi[i] = feet[i][1] + h[i] + 0.12; // body height + small margin above the head
        }

        // FOCUS: weighted XZ centroid; height near the middle of the weighted subjects' vertical
        // band, then nudged toward the favoured actors.
        double cx = 0, cz = 0, ylo = Double.MAX_VALUE, yhi = -Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            cx += feet[i][0] * w[i] / ws;
            cz += feet[i][2] * w[i] / ws;
            if (w[i] > 0.05) {
                // A partly weighted subject contributes only its upper part. At weight 0.5 its
                // lower bound is halfway between lo and hi.
                ylo = Math.min(ylo, lerp(hi[i], lo[i], w[i]));
                yhi = Math.max(yhi, hi[i]);
            }
        }
        double fs = fav[0] + fav[1] + fav[2];
        double lx = cx, lz = cz;
        double ly = (ylo + yhi) / 2 + 0.06 * (yhi - ylo);
        if (fs > 1e-6) {
            double fx = 0, fz = 0, fy = 0;
            for (int i = 0; i < 3; i++) {
                fx += feet[i][0] * fav[i] / fs;
                fz += feet[i][2] * fav[i] / fs;
                fy += (lo[i] + hi[i]) / 2 * fav[i] / fs;
            }
            // The favour pull is at most 30% horizontally and half that vertically. Vertically it
            // can only raise the focus.
            double k = 0.3 * Math.min(1.0, fs);
            lx = lerp(lx, fx, k);
            lz = lerp(lz, fz, k);
            ly = lerp(ly, Math.max(fy, ly), k * 0.5);
        }

        // Reference axis: from P toward the A/B midpoint; when that is too short, fall back to the
        // A→B axis so the camera doesn't spin.
        double pairX = (a[0] + b[0]) / 2, pairZ = (a[2] + b[2]) / 2;
        double ax = pairX - p[0], az = pairZ - p[2];
        double al = Math.hypot(ax, az);
        if (al < 0.4) {
            ax = b[0] - a[0];
            az = b[2] - a[2];
            al = Math.hypot(ax, az);
        }
        // If all three feet coincide in XZ, the axis is fixed at +Z so the direction stays
        // defined.
        if (al < 1e-6) {
            ax = 0;
            az = 1;
            al = 1;
        }
        ax /= al;
        az /= al;

        // Direction from focus to eye (unit XZ), rotated by the authored side angle.
        double s = Math.toRadians(f.side() + dSide);
        // With a side angle of 0, the eye sits on the far side of the focus from the pair. A
        // positive angle rotates it counterclockwise in XZ.
        double bx = -ax, bz = -az;
        double ux = bx * Math.cos(s) - bz * Math.sin(s);
        double uz = bx * Math.sin(s) + bz * Math.cos(s);

        // Basis for the screen-space margin estimate.
        double rx = -uz, rz = ux; // right = up × dir
        double tv = Math.tan(Math.toRadians(vfov) / 2);
        // Clamping the aspect at 0.5 keeps the horizontal extent from collapsing on very narrow
        // views.
        double th = tv * Math.max(0.5, aspect);
        double height = f.height() + dHeight;
        // Seed with the distance at which the shot's size fills the view vertically, then push
        // back until each weighted subject's extent fits.
        double d = f.size() / 2 / tv;
        for (int i = 0; i < 3; i++) {
            if (w[i] < 0.05) continue;
            double ex = feet[i][0] - lx, ez = feet[i][2] - lz;
            double along = ex * ux + ez * uz; // depth component toward the eye
            double lat = Math.abs(ex * rx + ez * rz) + 0.45;
            d = Math.max(d, along + w[i] * lat / (th * 0.86));
            double up = Math.max(hi[i] - ly, ly - lerp(hi[i], lo[i], w[i]));
            // Each unit of |height| beyond 1.5 adds 0.2 of distance, giving room for steep
            // overhead or low angles.
            d = Math.max(d, along + w[i] * up / (tv * 0.88) + Math.max(0, Math.abs(height) - 1.5) * 0.2);
        }
        // Enforce the minimum distance, then widen (and bisect back) until every main subject's
        // points fit the safe margins.
        d = Math.max(MIN_DIST, d);
        if (!fits(feet, lo, hi, w, lx, ly, lz, ux, uz, d, height, tv, th)) {
            double near = d, far = d * 1.25;
            // The distance grows by ×1.25 up to 16 times, then 14 bisection steps narrow the gap.
            // If no expansion fits, d ends at the largest distance tried.
            for (int it = 0; it < 16 && !fits(feet, lo, hi, w, lx, ly, lz, ux, uz, far, height, tv, th); it++) {
                near = far;
                far *= 1.25;
            }
            for (int it = 0; it < 14; it++) {
                double mid = (near + far) / 2;
                if (fits(feet, lo, hi, w, lx, ly, lz, ux, uz, mid, height, tv, th)) far = mid;
                else near = mid;
            }
            d = far;
        }

        // Distance factor below 1 pulls the camera in; raise the focus if the tallest main subject
        // would then leave the top of the frame.
        if (kDist < 0.999) {
            // Pulling in happens after the fit, so the safe margins are no longer guaranteed. Only
            // the top is corrected below.
            d *= kDist;
            double top = -Double.MAX_VALUE;
            for (int i = 0; i < 3; i++) {
                if (w[i] > 0.5) top = Math.max(top, hi[i]);
            }
            double room = tv * d * 0.78; // room above center
            if (top - ly > room) {
                // The raise is capped 0.2 below the tallest head, so the focus never climbs past
                // it.
                ly = Math.min(top - 0.2, ly + (top - ly - room));
            }
        }
        // The eye height is an offset from the focus height, not an absolute height.
        return new double[]{lx + ux * d, ly + height, lz + uz * d, lx, ly, lz};
    }

    /** True if every main actor's low and high points sit inside the safe margins. */
    private static boolean fits(double[][] feet, double[] lo, double[] hi, double[] w,
                                double lx, double ly, double lz, double ux, double uz,
                                double d, double h, double tv, double th) {
        double cx = lx + ux * d, cy = ly + h, cz = lz + uz * d;
        double fx = lx - cx, fy = ly - cy, fz = lz - cz;
        double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
        fx /= fl;
        fy /= fl;
        fz /= fl;
        double rx = -fz, rz = fx; // right = dir × up
        double rl = Math.hypot(rx, rz);
        rx /= rl;
        rz /= rl;
        double vx = -fy * rz, vy = fx * rz - fz * rx, vz = fy * rx; // up
        // The up vector is flipped if needed so that it always points toward +Y.
        if (vy < 0) {
            vx = -vx;
            vy = -vy;
            vz = -vz;
        }
        for (int i = 0; i < 3; i++) {
            // Only subjects weighted at 0.6 or more are checked. The distance seed above considers
            // anything above 0.05.
            if (w[i] < 0.6) continue;
            for (double y : new double[]{lo[i], hi[i]}) {
                double px = feet[i][0] - cx, py = y - cy, pz = feet[i][2] - cz;
                double depth = px * fx + py * fy + pz * fz;
                if (depth < 0.6) return false; // behind or at the near plane
                double sx = (px * rx + pz * rz) / depth / th;
                double sv = (px * vx + py * vy + pz * vz) / depth / tv;
                if (Math.abs(sx) > SAFE_X || sv > SAFE_TOP || sv < -SAFE_BOTTOM) return false;
            }
        }
        return true;
    }

    /**
     * Speaker strengths at tick {@code t}: a smoothstepped envelope around each spoken line, so the
     * lens leans toward the speaker gradually instead of snapping.
     *
     * @return {@code {A strength, B strength}} 0..1
     */
    public static double[] speakers(List<ReunionCutscene.Cue> cues, double t) {
        double pa = 0, pb = 0;
        for (ReunionCutscene.Cue c : cues) {
            // Cues with no line, or with speaker 0, are skipped. Speakers other than 1 and 2 are
            // ignored.
            if (c.line() == null || c.speaker() == 0) continue;
            // Strength ramps from 0 at tick−6 to 1 at tick+6, then falls from 1 at end−6 to 0 at
            // end+6. For overlapping lines, the strongest wins.
            double in = smooth((t - c.tick() + 6) / 12.0);
            double out = 1 - smooth((t - c.tick() - c.lineTicks() + 6) / 12.0);
            double v = Math.min(in, out);
            if (c.speaker() == 1) pa = Math.max(pa, v);
            else if (c.speaker() == 2) pb = Math.max(pb, v);
        }
        return new double[]{pa, pb};
    }

    static double smooth(double t) {
        t = t < 0 ? 0 : t > 1 ? 1 : t;
        // Smoothstep 3t²−2t³ on a value clamped to 0..1. For example, 0.25 gives 0.15625.
        return t * t * (3 - 2 * t);
    }

    static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
