package com.obnonex.core;

import java.util.Random;

/**
 * The crawler's locomotion rhythm. Motion is built from <b>intervals</b> — CREEP (slow),
 * FREEZE (still), and DASH (a short burst). Each phase lasts several ticks, and the mix is rolled
 * from the agent's own {@link Random}, so two crawlers do not move in sync.
 *
 * <p>Proximity bias: the closer it is, the more the rolls favor DASH over FREEZE.
 */
public final class CrawlerGait {
    public enum Phase { CREEP, FREEZE, DASH }

    /** Speed multiplier range for CREEP. */
    public static final double CREEP_MIN = 0.50;
    public static final double CREEP_MAX = 0.75;
    /** Speed multiplier range for DASH. */
    public static final double DASH_MIN = 1.40;
    public static final double DASH_MAX = 1.80;

    /** Phase durations in ticks. */
    public static final int CREEP_TICKS_MIN = 20, CREEP_TICKS_MAX = 60;
    public static final int FREEZE_TICKS_MIN = 6, FREEZE_TICKS_MAX = 32;
    public static final int DASH_TICKS_MIN = 8, DASH_TICKS_MAX = 24;

    /** Freeze held when the player stares at it. */
    public static final int STARE_FREEZE_MIN = 10, STARE_FREEZE_MAX = 22;

    private final Random rnd;

    private Phase phase = Phase.FREEZE;
    /**
     * The first phase is a 10-tick freeze before any roll.
     */
    private int left = 10;
    private double speed;
    /** a stare freeze is always followed by a dash */
    private boolean dashNext;
    private Phase last = Phase.FREEZE;
    private int lastLength = -1;

    public CrawlerGait(Random rnd) {
        this.rnd = rnd;
    }

    /** Advance one tick; rolls the next phase when the current one runs out. */
    public void tick(double dist) {
        // A phase of len ticks ends on the len-th call.
        if (--left > 0) return;

        Phase next;
        if (dashNext) {
            next = Phase.DASH;
            dashNext = false;
        } else {
            // Proximity bias: 1 within 8 blocks, 0.5 within 16, otherwise 0.
            double near = dist < 8 ? 1 : dist < 16 ? 0.5 : 0;
            double r = rnd.nextDouble();
            // Far away, the split is dash 0.20, freeze 0.25, creep 0.55. Within 8 blocks it is
            // dash 0.45, freeze 0.17, creep 0.38.
            double pDash = 0.20 + 0.25 * near;
            double pFreeze = 0.25 - 0.08 * near;
            next = r < pDash ? Phase.DASH : r < pDash + pFreeze ? Phase.FREEZE : Phase.CREEP;
            // A repeated freeze or dash turns into CREEP, so CREEP comes up more often than the
            // rolled odds.
            if (next == last && next != Phase.CREEP) next = Phase.CREEP; // no two freezes or dashes in a row
        }
        enter(next);
    }

    private void enter(Phase p) {
        int len;
        switch (p) {
            case DASH -> {
                len = between(DASH_TICKS_MIN, DASH_TICKS_MAX);
                speed = DASH_MIN + (DASH_MAX - DASH_MIN) * rnd.nextDouble();
            }
            case FREEZE -> {
                len = between(FREEZE_TICKS_MIN, FREEZE_TICKS_MAX);
                speed = 0;
            }
            default -> {
                len = between(CREEP_TICKS_MIN, CREEP_TICKS_MAX);
                speed = CREEP_MIN + (CREEP_MAX - CREEP_MIN) * rnd.nextDouble();
            }
        }
        // Never repeat an interval length back to back.
        if (len == lastLength) len += rnd.nextBoolean() ? 1 : -1;
        lastLength = len;
        phase = p;
        last = p;
        left = len;
    }

    /** The player is staring at it: freeze now, then dash when the freeze ends. */
    public void stared() {
        // Further stares during a stare freeze neither extend it nor reroll its length.
        if (phase == Phase.FREEZE && dashNext) return; // not refreshed
        phase = Phase.FREEZE;
        last = Phase.FREEZE;
        speed = 0;
        left = between(STARE_FREEZE_MIN, STARE_FREEZE_MAX);
        dashNext = true;
    }

    private int between(int lo, int hi) {
        // Both bounds are inclusive; hi must not be below lo.
        return lo + rnd.nextInt(hi - lo + 1);
    }

    public Phase phase() { return phase; }

    /** Current speed multiplier; 0 while frozen. */
    public double speed() { return speed; }

    public int ticksLeft() { return left; }
}
