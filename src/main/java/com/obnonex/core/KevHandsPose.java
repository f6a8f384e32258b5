package com.obnonex.core;

/**
 * Procedural pose of Kev's two hands over the player's screen: wrist, palm, four two-segment
 * fingers and a thumb per hand, with a live tremor. All dimensions are fractions of the frame
 * height, so one layout reads the same at any resolution.
 */
public final class KevHandsPose {

    private KevHandsPose() {}

    // Geometry. Lengths are fractions of frame height; x is scaled by the aspect when measuring.
    public static final double IN_S = 0.35;
    public static final double OUT_S = 0.28;
    public static final double PALM = 0.27;
    public static final double FINGER_1 = 0.19;
    public static final double FINGER_2 = 0.15;
    public static final double THUMB = 0.15;
    /**
     * The palm is 0.24 wide, drawn as a capsule of radius 0.12.
     */
    public static final double PALM_W = 0.12 * 2.0;
    public static final double FINGER_W = 0.055;

    /** One hand's shape. */
    public static final class Hand {
        /** Wrist position in frame fractions. */
        public double wristX, wristY;
        public double palm;          // radians, 0 = straight up, +clockwise
        public final double[] spread = new double[4];  // per finger, relative to palm
        public final double[] curl = new double[4];    // per finger bend at the middle joint
        public double thumb;
    }

    /** Entrance/exit progress in [0,1]: eased in over IN_S, then out over OUT_S once {@code out} is non-negative. */
    public static double presence(double t, double out) {
        // Before the reveal starts, nothing shows.
        if (t < 0) return 0;
        double in = ease(Math.min(1.0, t / IN_S));
        // A negative out means the exit has not started. For example, t = 0.175 gives ease(0.5) =
        // 0.5.
        if (out < 0) return in;
        return in * (1.0 - ease(Math.min(1.0, out / OUT_S)));
    }

    /**
     * The pose for one hand at {@code t} seconds into the reveal, with a tremor whose phase depends on
     * the seed and the side. {@code side} is 0=left hand, 1=right hand.
     */
    public static Hand pose(int side, double t, double out, double aspect, long seed) {
        Hand h = new Hand();
        // The left hand is -1 and the right is +1. This sign places and mirrors everything below.
        double s = side == 0 ? -1 : 1;
        double k = presence(t, out);

        // The low eight bits of the seed give a phase of 0 to 6.375 rad. The right hand is offset
        // so the two hands do not tremble in step.
        double ph = (seed & 0xff) / 40.0 + side * 1.7;                  // per-hand phase
        double strain = 0.5 + 0.5 * Math.sin(t * 1.3 + ph);             // slow grip rhythm
        // A fast tremor of about 0.01 frame height, which grows as the grip strains.
        double tr = 0.006 * (Math.sin(t * 37.0 + ph)
            + 0.6 * Math.sin(t * 53.0 + ph * 2.1)) * (0.6 + 0.6 * strain);
        double slide = 0.015 * Math.sin(t * 0.9 + ph * 0.5);

        // Rising from below the bottom corners as the presence grows.
        double cx = 0.5 + s * (0.42 - 0.10 * k);
        // The wrist rises from -0.32 to -0.02, just below the bottom edge, since +y is up. The
        // left wrist moves from x 0.08 to 0.18.
        double cy = -0.32 + 0.30 * k;
        // Dividing by the aspect keeps the x jitter the same on-screen size as the y jitter. The
        // 0.5 floor bounds it on narrow frames.
        h.wristX = cx + tr / Math.max(0.5f, aspect) + s * slide;
        h.wristY = cy + tr * 0.8 + slide * 0.5;
        // A clockwise tilt of about 0.7 to 0.9 rad, leaning the left hand toward the centre.
        h.palm = 0.70 + 0.12 * strain + 0.05 * Math.sin(t * 2.2 + ph);
        for (int i = 0; i < 4; i++) {
            // Finger offsets of -1.5 to 1.5 fan the fingers symmetrically, up to ±0.255 rad.
            double fi = i - 1.5;
            double w = Math.sin(t * (9.0 + i) + ph + i) * 0.03;
            h.spread[i] = fi * 0.17 + w;              // fanned out
            h.curl[i] = 0.25 + 0.45 * strain + 0.05 * Math.sin(t * 23.0 + i * 1.3 + ph);
        }
        h.thumb = -0.9 - 0.25 * strain;
        // The right hand is the left mirrored.
        if (s > 0) {
            // Negating every angle mirrors about the vertical axis, because dir's x is sin(a). The
            // wrist x is already mirrored through s.
            h.palm = -h.palm;
            for (int i = 0; i < 4; i++) { h.spread[i] = -h.spread[i]; h.curl[i] = -h.curl[i]; }
            h.thumb = -h.thumb;
        }
        return h;
    }

    /** Fraction [0,1] of a 40x40 grid of screen points covered by both hands at full presence. */
    public static double coverage(double aspect) {
        // At t = 1.0 the entrance is past IN_S and out = -1, so presence is full. Seed 0 fixes the
        // tremor phase.
        Hand l = pose(0, 1.0, -1, aspect, 0);
        Hand r = pose(1, 1.0, -1, aspect, 0);
        int hit = 0, n = 0;
        // Samples the centres of 0.025-wide cells, about 1600 points.
        for (double y = 0.0125; y < 1.0; y += 0.025) {
            for (double x = 0.0125; x < 1.0; x += 0.025) {
                n++;
                if (covers(l, x, y, aspect) || covers(r, x, y, aspect)) hit++;
            }
        }
        return (double) hit / n;
    }

    /** Does the hand's silhouette cover this point (frame fractions)? */
    static boolean covers(Hand h, double x, double y, double aspect) {
        // Measure in the x*aspect metric so distances are isotropic on screen.
        double px = x * aspect, py = y;
        double wx = h.wristX * aspect, wy = h.wristY;
        double[] dir = dir(h.palm);
        // The palm runs from the wrist to (ex, ey), and the fingers start there.
        double ex = wx + dir[0] * PALM, ey = wy + dir[1] * PALM;
        final double half = PALM_W / 2;
        if (seg(px, py, wx, wy, ex, ey) <= half) return true;
        for (int i = 0; i < 4; i++) {
            double a1 = h.palm + h.spread[i];
            double[] d1 = dir(a1);
            double bx = ex + d1[0] * FINGER_1, by = ey + d1[1] * FINGER_1;
            if (seg(px, py, ex, ey, bx, by) <= FINGER_W / 2) return true;
            // The second finger segment bends by the curl relative to the first.
            double[] d2 = dir(a1 + h.curl[i]);
            if (seg(px, py, bx, by, bx + d2[0] * FINGER_2, by + d2[1] * FINGER_2) <= FINGER_W / 2) return true;
        }
        return false;
    }

    /** Unit direction for a 0=up, clockwise-positive angle. */
    public static double[] dir(double a) { return new double[]{Math.sin(a), Math.cos(a)}; }

    /** Distance from a point to a segment. */
    private static double seg(double px, double py, double ax, double ay, double bx, double by) {
        double vx = bx - ax, vy = by - ay;
        double wx = px - ax, wy = py - ay;
        double l = vx * vx + vy * vy;
        // A zero-length segment measures to its start point. The projection is clamped so points
        // past either end measure to the nearer end.
        double u = l <= 0 ? 0 : Math.max(0, Math.min(1, (wx * vx + wy * vy) / l));
        double dx = wx - u * vx, dy = wy - u * vy;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** Smoothstep. */
    static double ease(double k) { return k * k * (3 - 2 * k); }
}
