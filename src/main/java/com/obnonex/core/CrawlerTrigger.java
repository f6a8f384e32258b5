package com.obnonex.core;

import java.util.Locale;
import java.util.Random;

/**
 * Hidden trigger state machine for The Crawler. It watches "exposure": it
 * grows while the cause signal is present and the light level is dark. When
 * exposure crosses a random threshold and the warmup has elapsed, the event
 * <b>arms</b>: a randomised delay runs down, then the caller spawns the
 * illusion at a found spot. A meter call can also arm it directly. After the
 * encounter ends the module enters <b>cooldown</b>. No day/time gate: only
 * the light level counts.
 *
 * <p>Cause signal = night vision OR client brightness boost. Dark = light
 * level &le; {@link #DARK_MAX}.</p>
 */
public final class CrawlerTrigger {

    /**
     * Light at or below this counts as dark; exposure grows only there, and only while the cause
     * signal is present.
     */
    public static final int DARK_MAX = 7;
    /**
     * Light at or above this, without the cause signal, can cancel an arming. Levels 8 to 11
     * neither build exposure nor cancel.
     */
    public static final int SAFE_LIGHT = 12;
    /**
     * Seconds of stepping before anything can arm. The test is strict, so the first arming can
     * come on the 61st step.
     */
    public static final double WARMUP = 60.0;
    public static final double SPOT_PATIENCE = 20.0;
    public static final double NO_SPOT_COOLDOWN = 60.0;
    public static final double LIGHT_CANCEL = 0.05;
    public static final double DECAY_LIT = 0.25;
    public static final double DECAY_OFF = 1.0;

    public enum State { IDLE, ARMED, ACTIVE, COOLDOWN }
    public enum Action { NONE, WARN, SPAWN, CANCEL }

    /** One tick's inputs; {@code spotFound} feeds the armed-timer test. */
    public static final class Inputs {
        public boolean enabled = true;
        public boolean eligible = true;
        public boolean nightVision;
        public boolean clientBright;
        public int light;
        public boolean spotFound = true;
        /** A meter asks to arm now, regardless of exposure. */
        public boolean meterCall;
        /** Shortens the delay of a meter call. */
        public boolean meterUrgent;
    }

    private final Random rnd;
    private State state = State.IDLE;
    private double exposure;
    private double threshold;
    private double timer;
    private double cooldownUntil;
    private double armedAt;
    private double sessionTime;
    /** The currently armed trigger came from a meter call. */
    private boolean byMeter;

    /**
     * Keeps its value after the arming ends, until the next arming or forced() sets it again.
     */
    public boolean byMeter() { return byMeter; }
    /** IDLE past warmup. */
    public boolean ready() { return state == State.IDLE && sessionTime > WARMUP; }

    public CrawlerTrigger(Random rnd) {
        this.rnd = rnd;
    }

    /** Cause signal: night vision or client brightness boost. */
    public static boolean cause(Inputs in) {
        return in.nightVision || in.clientBright;
    }

    /**
     * Whether the client brightens its view. Mode "off" never counts; "max"
     * needs gamma at its maximum, any other mode gamma above 1. Night vision
     * present only on the client counts too, also when gamma is not finite.
     */
    public static boolean clientBright(String mode, double gamma,
                                       boolean clientNightVision, boolean serverNightVision) {
        // A null mode behaves like any mode other than "off" or "max", so it needs gamma above 1.
        String m = mode == null ? "mods" : mode.toLowerCase(java.util.Locale.ROOT);
        if (m.equals("off")) return false;

        // Night vision the client sees but the server does not grant.
        boolean fakeVision = clientNightVision && !serverNightVision;
        // A NaN or infinite gamma is ignored; only the night-vision mismatch can count.
        if (!Double.isFinite(gamma)) return fakeVision;
        // The tolerances absorb float error. Gamma 1.0 counts in "max" mode but not in other
        // modes, where 1.0 is within 1.001.
        if (m.equals("max")) return gamma >= 0.999 || fakeVision;
        return gamma > 1.001 || fakeVision;
    }

    /**
     * Advance one second.
     *
     * <p>Exposure grows by one while the cause signal is present AND the
     * level is dark, and decays otherwise — slower while the cause is still
     * present. Past the warmup, exposure at the threshold or a meter call
     * arms the event with a random delay in [delayMin..delayMax) (shortened
     * for an urgent meter call) and returns WARN. Safe light without the
     * cause cancels an arming (for a meter arming only with probability
     * {@link #LIGHT_CANCEL}) and halves the exposure. When the timer runs
     * out it returns SPAWN if a spot was found, or cools down once
     * {@link #SPOT_PATIENCE} seconds past the longest delay have gone by.</p>
     */
    public Action step(CrawlerDifficulty d, Inputs in) {
        // Session time advances even while disabled, so the warmup and cooldown clocks keep
        // running.
        sessionTime += 1.0;
        boolean cause = cause(in);
        boolean dark = in.light <= DARK_MAX;

        // Ineligibility drops exposure and cancels an arming. It leaves ACTIVE and COOLDOWN as
        // they are.
        if (!in.enabled || !in.eligible) {
            exposure = 0;
            if (state == State.ARMED) { state = State.IDLE; return Action.CANCEL; }
            return Action.NONE;
        }
        switch (state) {
            case IDLE -> {
                if (cause && dark) exposure += 1.0;
                else exposure = Math.max(0, exposure - (cause ? DECAY_LIT : DECAY_OFF));
                // Zero means the threshold has not been drawn yet. reset() and every cooldown
                // clear it, so each cycle draws a new one. Example: exposureMin 30, exposureMax
                // 90, draw 0.5 gives 60.
                if (threshold <= 0) threshold = lerp(d.exposureMin, d.exposureMax, rnd.nextDouble());
                if (sessionTime > WARMUP && cause && dark && exposure >= threshold) {
                    state = State.ARMED;
                    armedAt = sessionTime;
                    timer = lerp(d.delayMin, d.delayMax, rnd.nextDouble());
                    byMeter = false;
                    return Action.WARN;
                }
                // A meter call arms independently of cause and light.
                if (sessionTime > WARMUP && in.meterCall) {
                    state = State.ARMED;
                    armedAt = sessionTime;
                    // An urgent call keeps 40% of the delay. A 10 to 30 s range becomes 4 to 12 s.
                    timer = lerp(d.delayMin, d.delayMax, rnd.nextDouble()) * (in.meterUrgent ? 0.4 : 1.0);
                    byMeter = true;
                    return Action.WARN;
                }
            }
            case ARMED -> {
                // A meter arming only rarely yields to safe light.
                if (!cause && in.light >= SAFE_LIGHT
                    && (!byMeter || rnd.nextDouble() < LIGHT_CANCEL)) {
                    state = State.IDLE;
                    // The threshold is kept, so exposure that is built up again re-arms sooner.
                    exposure *= 0.5;
                    return Action.CANCEL;
                }
                // The decrement comes after the cancel test. A delay under 1 s spawns on the first
                // armed step unless cancelled.
                timer--;
                if (timer <= 0) {
                    if (in.spotFound) {
                        state = State.ACTIVE;
                        return Action.SPAWN;
                    }
                    // Without a spot the timer stays at or below zero, and spotFound is retried
                    // every step. The patience counts from arming, not from timer expiry. With
                    // delayMax 30 it gives up once more than 50 s have passed since arming.
                    if (sessionTime - armedAt > SPOT_PATIENCE + d.delayMax) {
                        enterCooldown(NO_SPOT_COOLDOWN);
                        return Action.CANCEL;
                    }
                }
            }
            case COOLDOWN -> {
                if (!cause || !dark) exposure = Math.max(0, exposure - 1.0);
                // The threshold is still zero here, so the next IDLE step draws a fresh one.
                if (sessionTime >= cooldownUntil) state = State.IDLE;
            }
            // step() never leaves ACTIVE; only ended(), reset() or a cooldown does.
            case ACTIVE -> { /* host watches the illusion lifecycle */ }
        }
        return Action.NONE;
    }

    /**
     * Back to IDLE with exposure and threshold cleared; the warmup counts as
     * already over.
     */
    public void reset() {
        state = State.IDLE;
        exposure = 0;
        threshold = 0;
        // Moves the clock past the warmup, so ready() holds at once and arming is possible on the
        // next step.
        sessionTime = Math.max(sessionTime, WARMUP + 1.0);
    }

    /** Force-spawn bypass: the encounter is active right away. */
    public void forced() {
        // Exposure, threshold and timer are left untouched.
        state = State.ACTIVE;
        byMeter = false;
    }

    /** The host reports the encounter over; a random cooldown follows. */
    public void ended(CrawlerDifficulty d) {
        // Works from any state. The cooldown is measured on the session clock, which only step()
        // advances.
        enterCooldown(lerp(d.cooldownMin, d.cooldownMax, rnd.nextDouble()));
    }

    private void enterCooldown(double seconds) {
        state = State.COOLDOWN;
        cooldownUntil = sessionTime + seconds;
        exposure = 0;
        threshold = 0;
    }

    public State state() { return state; }
    public double exposure() { return exposure; }
    public double threshold() { return threshold; }
    /** Seconds until the armed spawn or the end of the cooldown (0 otherwise). */
    public double remaining() {
        return state == State.ARMED ? Math.max(0, timer)
            : state == State.COOLDOWN ? Math.max(0, cooldownUntil - sessionTime) : 0;
    }

    /** Diagnostic summary. */
    public String describe() {
        return String.format(java.util.Locale.ROOT, "%s exposure=%.0f/%.0f left=%.0fs session=%.0fs",
            state.name().toLowerCase(java.util.Locale.ROOT), exposure, threshold,
            remaining(), sessionTime);
    }

    static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
