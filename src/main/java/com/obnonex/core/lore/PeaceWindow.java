package com.obnonex.core.lore;

import java.util.Locale;

/**
 * A few quiet minutes after a story scene: while active, hostiles within the radius are
 * discarded, except persistent ones (named or otherwise kept by the game). Times in seconds.
 */
public final class PeaceWindow {

    private double until = Double.NEGATIVE_INFINITY;
    private double radius;

    public void start(double now, double seconds, double radius) {
        this.until = now + seconds;
        this.radius = radius;
    }

    public boolean active(double now) {
        return now < until;
    }

    public double radius() {
        return radius;
    }

    /** Whether a hostile at this distance goes while the window runs; persistent mobs stay. */
    public boolean removes(double now, double distance, boolean persistent) {
        return active(now) && !persistent && distance <= radius;
    }

    public String describe(double now) {
        return active(now)
                ? String.format(Locale.ROOT, "paz por mais %.0fs (raio %.0f)", until - now, radius)
                : "sem paz";
    }
}
