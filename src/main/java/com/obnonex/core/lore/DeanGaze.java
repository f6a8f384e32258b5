package com.obnonex.core.lore;

/**
 * Tracks how long the player has been looking at Dean and turns it into a static strength.
 * Looking builds the gaze time up; looking away drains it more slowly.
 */
public final class DeanGaze {

    /** Look cone half-angle (degrees) and range for counting as looking at Dean. */
    public static final double CONE_DEG = 12.0;
    public static final double RANGE    = 40.0;

    /** Gaze seconds before any static shows. */
    public static final double ONSET = 2.5;
    /** Gaze seconds at which the static reaches full strength. */
    public static final double FULL  = 7.0;
    /** Drain rate relative to build-up when looking away. */
    public static final double DRAIN = 0.6;
    /** Cap on accumulated gaze seconds. */
    public static final double MAX   = 9.0;

    private double seconds;

    public float step(boolean looking, double dt) {
        if (looking) seconds = Math.min(MAX, seconds + dt);
        else         seconds = Math.max(0.0, seconds - dt * DRAIN);
        return staticStrength();
    }

    /** Pure predicate — angle, range and clear line. */
    public static boolean looking(double angleToDeanDeg, double distance, boolean clearLine) {
        // All three bounds are inclusive.
        return clearLine && distance <= RANGE && angleToDeanDeg <= CONE_DEG;
    }

    public double seconds() { return seconds; }

    /** 0 up to ONSET; past it, 0.15 rising quadratically to 0.85 at FULL, then held. */
    public float staticStrength() {
        if (seconds <= ONSET) return 0f;
        double t = Math.min(1.0, (seconds - ONSET) / (FULL - ONSET));
        // Strength jumps from 0 to 0.15 just past ONSET. At 4.75 s, t is 0.5, giving 0.15 + 0.7 *
        // 0.25 = 0.325.
        return (float) (0.15 + 0.7 * t * t);
    }

    public void reset() { seconds = 0; }
}
