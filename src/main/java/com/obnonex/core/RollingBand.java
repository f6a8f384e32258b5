/*
 * Drives an occasional band that sweeps across a normalized height. position lazily schedules the
 * first sweep, returns NaN between sweeps, and otherwise returns the band's current offset.
 * trigger starts a sweep at once.
 */
package com.obnonex.core;

import java.util.Random;

public final class RollingBand {
    public static final double HEIGHT = 0.07;

    private final Random rnd;
    private final IrregularIntervals waits = new IrregularIntervals(35, 80, 170);

    private double nextStart = -1;
    private double start = -1, duration;

    public RollingBand(Random rnd) { this.rnd = rnd; }

    public double position(double now) {
        if (nextStart < 0) nextStart = now + waits.next(rnd);
        if (start < 0 || now > start + duration) {
            // The negated comparison also yields NaN while nextStart is itself NaN.
            if (!(now >= nextStart)) return Double.NaN;
            trigger(now);
            // This overwrites the later start that trigger sets, so after an automatic sweep the
            // gap comes only from waits.
            nextStart = now + duration + waits.next(rnd);
        }
        double t = (now - start) / duration;
        // The output runs from -HEIGHT at the start to 1 at the end, so the band enters fully off
        // the edge: t = 0.5 gives 0.465.
        return -HEIGHT + t * (1 + HEIGHT);
    }

    public void trigger(double now) {
        start = now;
        // Sweeps last 1.2 to 2.8, and the next one waits at least 20 after this one ends.
        duration = 1.2 + rnd.nextDouble() * 1.6;
        nextStart = Math.max(nextStart, now + duration + 20);
    }
}
