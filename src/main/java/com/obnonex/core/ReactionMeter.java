/*
 * Scores how strongly a player reacted by comparing tick samples taken after an event with
 * baseline samples taken before it. measure derives seven component scores, for turning, running,
 * stopping, backing off, swinging, jumping and opening a screen. Each component counts only where
 * the baseline did not already show that behaviour. The components then fold into a single 0 to 1
 * score.
 */
package com.obnonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ReactionMeter {
    public static final int WINDOW_TICKS = 40;
    public static final int BASELINE_TICKS = 20;

    /**
     * TURN_MIN is the least per-step angle counted as a reaction turn, and TURN_FULL is the extra
     * angle that takes the turn score to 1.
     */
    public static final double TURN_MIN = 12;
    public static final double TURN_FULL = 30;

    public static final class Sample {
        public double yaw, pitch;
        public double x, y, z;
        public boolean onGround;
        public boolean sprinting;
        public boolean swing;
        public boolean screen;

        public Sample() {}
        public Sample(double yaw, double pitch, double x, double y, double z, boolean onGround,
                      boolean sprinting, boolean swing, boolean screen) {
            this.yaw = yaw; this.pitch = pitch; this.x = x; this.y = y; this.z = z;
            this.onGround = onGround; this.sprinting = sprinting; this.swing = swing; this.screen = screen;
        }
    }

    /**
     * Extra reaction data the caller supplies: a peak turn measured elsewhere and whether a menu
     * was opened.
     */
    public static final class ClientPart {
        public double peakTurn;
        public boolean menu;
    }

    public static final class Result {
        public double turn, run, stop, back, attack, jump, menu;
        public double score;

        /**
         * Prints the score to two decimals, followed by each component of at least 0.05 to one
         * decimal, or " (nada)" when none qualify.
         */
        public String describe() {
            List<String> l = new ArrayList<>();
            add(l, "giro", turn);
            add(l, "correu", run);
            add(l, "parou", stop);
            add(l, "recuou", back);
            add(l, "atacou o ar", attack);
            add(l, "pulou", jump);
            add(l, "menu", menu);
            return String.format(Locale.ROOT, "%.2f%s", score,
                    l.isEmpty() ? " (nada)" : " (" + String.join(", ", l) + ")");
        }
        private static void add(List<String> l, String n, double v) {
            if (v >= 0.05) l.add(String.format(Locale.ROOT, "%s %.1f", n, v));
        }
    }

    static double clamp01(double v) { return Math.max(0, Math.min(1, v)); }

    /**
     * Java's % keeps the dividend's sign, so both corrections are needed to map into -180 to 180:
     * 350 becomes -10, and -190 becomes 170.
     */
    static double wrap(double deg) {
        double d = deg % 360.0;
        if (d > 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    /**
     * Finds the largest single-step look change, combining wrapped yaw and raw pitch deltas as a
     * Euclidean length. Fewer than two samples give 0.
     */
    static double peakTurn(List<Sample> s) {
        double peak = 0;
        for (int i = 1; i < s.size(); i++) {
            double d = Math.hypot(wrap(s.get(i).yaw - s.get(i - 1).yaw), s.get(i).pitch - s.get(i - 1).pitch);
            // implausibly large jumps are teleports, not turns
            if (d > 170) continue;
            peak = Math.max(peak, d);
        }
        return peak;
    }

    static double speed(Sample a, Sample b) { return Math.hypot(b.x - a.x, b.z - a.z); }

    /**
     * Average horizontal distance per step, ignoring y.
     */
    static double meanSpeed(List<Sample> s) {
        if (s.size() < 2) return 0;
        double t = 0;
        for (int i = 1; i < s.size(); i++) t += speed(s.get(i - 1), s.get(i));
        return t / (s.size() - 1);
    }

    /**
     * Fewer than two after-samples return an all-zero result, and a null baseline is treated as
     * empty.
     */
    public static Result measure(List<Sample> before, List<Sample> after, ClientPart client) {
        Result r = new Result();
        if (after == null || after.size() < 2) return r;
        List<Sample> base = before == null ? List.of() : before;

        double basePeak = peakTurn(base);
        double peak = peakTurn(after);
        if (client != null) peak = Math.max(peak, client.peakTurn);
        // The threshold is the larger of TURN_MIN and 1.5 times the baseline peak. With a baseline
        // peak of 10 the threshold is 15, so a peak of 30 gives over = 15 and a turn score of
        // 15/30 + 0.25 = 0.75.
        double over = peak - Math.max(TURN_MIN, basePeak * 1.5);
        r.turn = clamp01(over / TURN_FULL + (over > 0 ? 0.25 : 0));

        boolean sprintBefore = false, sprintAfter = false;
        for (Sample s : base) sprintBefore |= s.sprinting;
        for (Sample s : after) sprintAfter |= s.sprinting;

        double vBefore = meanSpeed(base), vPeak = 0, vMin = Double.MAX_VALUE;
        int still = 0, backTicks = 0, jumpTicks = 0, swings = 0;
        for (int i = 1; i < after.size(); i++) {
            Sample a = after.get(i - 1), b = after.get(i);
            double v = speed(a, b);
            vPeak = Math.max(vPeak, v);
            vMin = Math.min(vMin, v);
            // The counter resets on any faster step, so stop needs 8 consecutive near-still steps
            // and a baseline mean speed above 0.1.
            still = v < 0.02 ? still + 1 : 0;
            if (still >= 8 && vBefore > 0.1) r.stop = 0.6;
            // The facing vector comes from yaw as (-sin, cos). Movement projected onto it below
            // -0.08 counts as a backward step.
            double lx = -Math.sin(Math.toRadians(b.yaw)), lz = Math.cos(Math.toRadians(b.yaw));
            double along = (b.x - a.x) * lx + (b.z - a.z) * lz;
            if (along < -0.08) backTicks++;
            // A jump is a step that leaves the ground while rising more than 0.15.
            if (a.onGround && !b.onGround && b.y - a.y > 0.15) jumpTicks++;
            if (b.swing) swings++;
        }

        boolean baseBack = false, baseJump = false, baseSwing = false;
        for (int i = 1; i < base.size(); i++) {
            Sample a = base.get(i - 1), b = base.get(i);
            double lx = -Math.sin(Math.toRadians(b.yaw)), lz = Math.cos(Math.toRadians(b.yaw));
            if ((b.x - a.x) * lx + (b.z - a.z) * lz < -0.08) baseBack = true;
            if (a.onGround && !b.onGround && b.y - a.y > 0.15) baseJump = true;
            baseSwing |= b.swing;
        }
        // Starting to sprint scores higher. Otherwise the peak speed must exceed 0.2 and also
        // exceed 1.8 times the baseline mean.
        if (sprintAfter && !sprintBefore) r.run = 0.8;
        else if (vPeak > 0.2 && vPeak > vBefore * 1.8) r.run = 0.6;

        if (backTicks >= 4 && !baseBack) r.back = 0.7;
        if (swings > 0 && !baseSwing) r.attack = swings >= 3 ? 0.9 : 0.6;
        if (jumpTicks > 0 && !baseJump) r.jump = 0.5;

        boolean screen = false, screenBefore = false;
        for (Sample s : after) screen |= s.screen;
        for (Sample s : base) screenBefore |= s.screen;
        // A client-reported menu counts even if the baseline already had a screen open.
        if ((screen && !screenBefore) || (client != null && client.menu)) r.menu = 0.8;

        // The components combine like independent chances: score = 1 − Π(1 − v). Turn 0.75 and run
        // 0.8 give 1 − 0.25 × 0.2 = 0.95.
        double keep = 1;
        for (double v : new double[]{r.turn, r.run, r.stop, r.back, r.attack, r.jump, r.menu}) {
            keep *= (1 - clamp01(v));
        }
        r.score = clamp01(1 - keep);
        return r;
    }
}
