package com.obnonex.core;

/**
 * The arithmetic of landing a change under the lids across network latency: whether a change
 * sent now arrives while the eye is still closed.
 */
public final class BlinkLatency {

    /** Lid closure at or above which a change is hidden. */
    public static final double HIDDEN = 0.7;

    /** Fixed server-side delay added to every arrival, ms. */
    public static final double SERVER_MS = 20;

    /** Pings above this are never usable. */
    public static final double MAX_PING_MS = 600;

    private BlinkLatency() {
    }

    /** The hold used for the estimate: the scare's short hold, or the shortest natural one. */
    static double hold(Blink.Reason reason) {
        // The shortest hold gives the narrowest window, the conservative estimate.
        return reason == Blink.Reason.SCARE ? 0.03 : Blink.HOLD_MIN;
    }

    /**
     * The span of one blink, in ms from its start, during which the lid is at least
     * {@link #HIDDEN} closed: {from, to}.
     */
    public static double[] closedWindow(double hold) {
        double len = Blink.length(hold);
        double from = Double.NaN, to = Double.NaN;
        // This scans in 1 ms steps. For hold 0.04, the window is about 51 to 128 ms.
        for (double s = 0; s <= len; s += 0.001) {
            if (Blink.lid(s, hold) >= HIDDEN) {
                if (Double.isNaN(from)) from = s;
                to = s;
            }
        }
        return new double[]{from * 1000, to * 1000};
    }

    /**
     * When a change arrives on the player's screen, ms after the blink started.
     *
     * @param msSinceHeard how long ago the blink was heard of
     */
    public static double arrivalMs(double pingMs, double msSinceHeard) {
        // Negative inputs count as 0, and the fixed server delay is always added.
        return Math.max(0, pingMs) + Math.max(0, msSinceHeard) + SERVER_MS;
    }

    /**
     * Whether this round trip can still be landed under the lids for this blink. A scare also
     * accepts the same window one blink later, since a scare queues a second blink.
     */
    public static boolean usable(Blink.Reason reason, double pingMs, double msSinceHeard) {
        // The negated comparison also rejects NaN.
        if (!(pingMs >= 0) || pingMs > MAX_PING_MS) return false;
        double at = arrivalMs(pingMs, msSinceHeard);
        double hold = hold(reason);
        double[] w = closedWindow(hold);
        if (at >= w[0] && at <= w[1]) return true;                 // lands inside the window
        if (reason != Blink.Reason.SCARE) return false;           // only a scare has a second blink
        // For a scare, the offset is (0.07 + 0.03 + 0.12) * 1000 = 220 ms.
        double off = Blink.length(hold) * 1000;                    // one blink later, same window
        return at >= w[0] + off && at <= w[1] + off;
    }
}
