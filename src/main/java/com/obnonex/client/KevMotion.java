package com.obnonex.client;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Kev's motion: the startle, the hop, the crouch before a leap, the travel
 * arcs between seats and the camera jolt when he latches on.
 */
public final class KevMotion {
    private KevMotion() {}

    /** Ticks the surprise spans (see {@link #startle(float)}). */
    public static final float STARTLE = 14;

    public static final float SHOULDER_SCALE = 0.55F;

    public static final float SHOULDER_SCALE_FP = 0.45F;

    public static final float FP_HIDE_AT = 0.82F;

    public static final double FP_NEAR = 0.75;

    /** Ticks the camera jolt after latching lasts. */
    static final float LATCH_PUSH = 16;

    /** Travel ticks for a move; {@code kind} packs the anchors as {@code from * 3 + to}. */
    public static float span(int kind) {
        // Anchors run 0..2; kind 5 is from 1 to 2 and takes 14 ticks.
        int from = kind / 3, to = kind % 3;
        // Moves to anchor 0 take no travel time.
        if (to == 0) return 0;
        if (from == 0) return 9;
        if (to == 2) return 14;
        return 10;
    }

    /**
     * Smoothstep: 0 at 0, 1 at 1, flat at both ends; ease(0.5) is 0.5.
     */
    public static float ease(float k) { return k * k * (3 - 2 * k); }

    /** A single sine bump over {@link #STARTLE} ticks, zero outside it. */
    public static float startle(float t) {
        float k = t / STARTLE;
        // Zero at and outside 0 and 14 ticks.
        if (k <= 0 || k >= 1) return 0;
        float r = class_3532.method_15374(k * 3.1415927F);
        return r * (k < 0.3F ? 1 : 1);
    }

    /** A small hop over eight ticks. */
    public static float hop(float t) {
        if (t < 0 || t >= 8) return 0;
        // Peaks at 0.32 on tick 4.
        return 0.32F * class_3532.method_15374(t / 8 * 3.1415927F);
    }

    /** Kev dips before the spring and holds it until just after the latch. */
    public static float crouch(float t) {
        float latch = 69;
        // Active from tick 59 to 71; eases in over 8 ticks, full from 67.
        if (t < latch - 10 || t > latch + 2) return 0;
        return ease(Math.min(1, (t - (latch - 10)) / 8));
    }

    /** The tuck weight mid-air, from its progress: folded for most of the arc, straight again at the end. */
    public static float leapPose(float k) {
        // Reaches 1 by k = 0.25, holds until 0.7, then eases back to 0 at 1; k = 0.1 gives 0.4.
        return Math.min(1, k * 4) * (1 - ease(Math.max(0, (k - 0.7F) / 0.3F)));
    }

    /** The travel position along one move, as a quadratic Bezier curve. */
    public static class_243 arc(int kind, class_243 from, class_243 to, class_1657 pl, float yaw, float tickDelta, float k) {
        float e = ease(k);
        if (pl == null) {
            // Without a player the move is a straight eased line.
            return from.method_35590(to, e);
        }
        double r = Math.toRadians(yaw);
        // Forward for this yaw; yaw 0 faces +Z.
        double fx = -Math.sin(r), fz = Math.cos(r);
        /* Right of the facing direction. */
        double rx = -fz, rz = fx;
        class_243 feet = pl.method_30950(tickDelta);
        // Leaving anchor 0 uses the raw k, not the eased one, and steers through a point 0.55
        // right, 0.25 ahead and 2.25 above the feet.
        if (kind / 3 == 0) {
            /* Leaving anchor 0: arcs high through a point beside and above the player. */
            class_243 ctrl = feet.method_1031(rx * 0.55 + fx * 0.25, 2.25, rz * 0.55 + fz * 0.25);
            double u = 1 - k;
            return from.method_1021(u * u).method_1019(ctrl.method_1021(2 * u * k)).method_1019(to.method_1021(k * k));
        }
        // Other moves bow 0.35 up and 0.12 right of the midpoint.
        class_243 mid = from.method_35590(to, 0.5).method_1031(rx * 0.12, 0.35, rz * 0.12);
        double u = 1 - e;
        return from.method_1021(u * u).method_1019(mid.method_1021(2 * u * e)).method_1019(to.method_1021(e * e));
    }

    /** The shoulder seat in first person, relative to the player. */
    public static class_243 firstPersonShoulder(float yaw) {
        double r = Math.toRadians(yaw);
        double fx = -Math.sin(r), fz = Math.cos(r);
        double rx = -fz, rz = fx;
        // Seat is 0.20 right, 0.14 ahead and 0.22 below the player.
        double side = 0.20, fwd = 0.14;
        double down = -0.22;
        return new class_243(rx * side + fx * fwd, down, rz * side + fz * fwd);
    }

    /** The offset Kev rises by when called, scaled by {@code call}. */
    public static class_243 callRise(float yaw, float call, boolean firstPerson) {
        double r = Math.toRadians(yaw);
        double fx = -Math.sin(r), fz = Math.cos(r);
        double rx = -fz, rz = fx;
        double up = firstPerson ? 0.25 : 0.35;
        double side = firstPerson ? 0.70 : 0.18;
        double fwd = firstPerson ? 0.70 : 0.05;
        // Every part scales with call, so call 0 gives no offset.
        return new class_243((rx * side + fx * fwd) * call, up * call, (rz * side + fz * fwd) * call);
    }

    // ==== the jump, felt as well as seen ====

    /** Records when he latched on, in world ticks. */
    static void latched() {
        var mc = class_310.method_1551();
        // Without a world the latch is recorded at tick 0.
        latchedAt = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
    }

    /**
     * Starts far in the past so no jolt plays before the first latch.
     */
    private static long latchedAt = -1000;

    /** The camera jolt after latching, in first person only; null when there is none. */
    public static float[] cameraPush(float tickDelta) {
        var mc = class_310.method_1551();
        // No jolt without a world or outside first person.
        if (mc.field_1687 == null || !mc.field_1690.method_31044().method_31034()) return null;
        // Elapsed ticks over 16, so the jolt runs while this is in [0, 1).
        return landJolt((mc.field_1687.method_8510() - latchedAt + tickDelta) / LATCH_PUSH);
    }

    /** A damped bounce for {@code t} in [0, 1); null outside it. */
    public static float[] landJolt(float t) {
        if (t < 0 || t >= 1) return null;
        // Zero at t = 0 and t = 1; the sine swings one and a half times, damped by the exponential
        // and the closing (1 - t²).
        float spring = (float) (Math.exp(-4 * t) * Math.sin(3 * Math.PI * t)) * (1 - t * t);
        return new float[] {-5 * spring, 13.5F * spring};
    }

}
