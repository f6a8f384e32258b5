/*
 * Schedules random menu glitches: a fading signal loss, plus one-shot ghost, swap and roll events.
 * open must run first; it clears every armed event and sets each next time to SETTLE_S plus a
 * random gap from a range chosen by mode. Repeated update calls start losses and arm events once
 * their times pass, and callers consume each armed event once through the take methods. All
 * randomness comes from the supplied Random, so a seeded Random replays the same schedule.
 */
package com.obnonex.core;

import java.util.Random;

public final class MenuGlitchDirector {
    public static final double LOSS_MIN_S = 0.30;
    public static final double LOSS_MAX_S = 1.00;
    public static final double MIN_GAP_S = 6.0;
    public static final double SETTLE_S = 3.0;

    private final Random rnd;

    private MenuLook.Mode mode = MenuLook.Mode.FULL;
    private boolean flashes = true;
    /**
     * Stays NaN until open is called, and update does nothing while it is.
     */
    private double opened = Double.NaN;
    private double nextLoss;
    /**
     * -1 means no loss has started.
     */
    private double lossStart = -1;
    private double lossLen;
    private double nextGhost;
    private double nextSwap;
    private double nextRoll;
    private float lossStrength;
    private boolean ghostArmed;
    private boolean swapArmed;
    private boolean rollArmed;
    private int losses;
    private int ghosts;
    private int swaps;

    public MenuGlitchDirector(Random rnd) {
        this.rnd = rnd;
    }

    public void open(double now, MenuLook.Mode mode, boolean flashes) {
        this.mode = mode;
        this.flashes = flashes;
        this.opened = now;
        this.lossStart = -1;
        this.rollArmed = false;
        this.swapArmed = false;
        this.ghostArmed = false;
        // The first loss also waits half of MIN_GAP_S; in FULL mode it comes 15..30 s after
        // opening.
        this.nextLoss = now + SETTLE_S + MIN_GAP_S / 2 + gap(lossGap());
        this.nextGhost = now + SETTLE_S + gap(ghostGap());
        this.nextSwap = now + SETTLE_S + gap(swapGap());
        this.nextRoll = now + SETTLE_S + gap(rollGap());
    }

    public void update(double now) {
        // OFF suppresses everything, swaps and rolls included.
        if (Double.isNaN(opened) || mode == MenuLook.Mode.OFF) return;

        // A loss never starts while another runs. Turning flashes off stops losses and ghosts but
        // not swaps or rolls.
        if (flashes && now >= nextLoss && !inLoss(now)) {
            lossStart = now;
            // Length is 0.30..1.00 s in FULL and 0.30..0.60 s otherwise; strength is 0.45..0.75 or
            // 0.25..0.40.
            double span = LOSS_MAX_S
                    * (mode == MenuLook.Mode.FULL ? 1.0 : 0.6);
            lossLen = LOSS_MIN_S + rnd.nextDouble() * (span - LOSS_MIN_S);
            lossStrength = mode == MenuLook.Mode.FULL
                    ? 0.45f + 0.30f * rnd.nextFloat()
                    : 0.25f + 0.15f * rnd.nextFloat();
            // The next loss comes at least MIN_GAP_S after this one ends.
            nextLoss = now + lossLen + Math.max(MIN_GAP_S, gap(lossGap()));
            losses++;
        }
        if (flashes && now >= nextGhost) {
            ghostArmed = true;
            nextGhost = now + gap(ghostGap());
        }
        if (now >= nextSwap) {
            swapArmed = true;
            nextSwap = now + gap(swapGap());
        }
        if (now >= nextRoll) {
            rollArmed = true;
            nextRoll = now + gap(rollGap());
        }
    }

    public boolean inLoss(double now) {
        return lossStart >= 0 && now >= lossStart && now < lossStart + lossLen;
    }

    public float loss(double now) {
        if (!inLoss(now)) return 0f;
        double t = now - lossStart;
        double atk = 0.05;
        double rel = lossLen * 0.30;
        // The envelope rises linearly over 0.05 s, holds, then falls over the last 30%; for
        // example, a 1 s loss at t 0.85 gives half strength.
        double e = t < atk ? t / atk : (t > lossLen - rel ? (lossLen - t) / rel : 1.0);
        return (float) (lossStrength * Math.max(0, Math.min(1, e)));
    }

    public double lossRemaining(double now) {
        return inLoss(now) ? lossStart + lossLen - now : 0;
    }

    public float lossStrength() {
        return lossStrength;
    }

    public boolean takeGhost() {
        if (!ghostArmed) return false;
        ghostArmed = false;
        ghosts++;
        return true;
    }

    public int takeSwap(int buttons) {
        // Returns a random index below buttons, or -1 when nothing is armed or there are no
        // buttons; an unused arm stays until taken.
        if (!swapArmed || buttons <= 0) return -1;
        swapArmed = false;
        swaps++;
        return rnd.nextInt(buttons);
    }

    public boolean takeRoll() {
        if (!rollArmed) return false;
        rollArmed = false;
        return true;
    }

    public int losses() {
        return losses;
    }

    public int ghosts() {
        return ghosts;
    }

    public int swaps() {
        return swaps;
    }

    private double[] lossGap() {
        return mode == MenuLook.Mode.FULL ? new double[]{9.0, 24.0} : new double[]{30.0, 70.0};
    }

    private double[] ghostGap() {
        return mode == MenuLook.Mode.FULL ? new double[]{20.0, 50.0} : new double[]{60.0, 150.0};
    }

    private double[] swapGap() {
        return mode == MenuLook.Mode.FULL ? new double[]{14.0, 40.0} : new double[]{45.0, 120.0};
    }

    private double[] rollGap() {
        // Outside FULL, the roll gap is so large that rolls effectively never arm.
        return mode == MenuLook.Mode.FULL ? new double[]{10.0, 26.0} : new double[]{1e9, 1e9};
    }

    private double gap(double[] range) {
        // Uniform draw in [range[0], range[1]).
        return range[0] + rnd.nextDouble() * (range[1] - range[0]);
    }
}
