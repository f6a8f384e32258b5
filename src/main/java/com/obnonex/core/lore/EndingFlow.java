package com.obnonex.core.lore;

/**
 * The ending's flow as a pure phase machine: shake, two text lines, the choice, the credits and,
 * if the keepsake was not given, the rewind and the jumpscare. The screen only paints what this
 * decides.
 */
public final class EndingFlow {

    /** Shake phase length (s). */
    public static final double SHAKE = 3.5;
    /** First text line duration (s). */
    public static final double TEXT1 = 6.5;
    /** Second text line duration (s). */
    public static final double TEXT2 = 7.5;
    /** Rewind duration (s). */
    public static final double REWIND = 6.0;
    /** Jumpscare duration (s). */
    public static final double JUMPSCARE = 2.4;
    /** Credits scroll speed, px/s. */
    public static final double SCROLL = 34.0;
    /** Credits time before the rewind starts when the keepsake was kept (s). */
    public static final double KEPT_RUN = 11.0;

    public enum Phase { IDLE, SHAKE, TEXT1, TEXT2, CHOICE, CREDITS, REWIND, JUMPSCARE, DONE }

    private Phase phase = Phase.IDLE;
    private double t;
    /** Total credits height; supplied once the UI measures the lines. */
    private double creditsLength = 900;
    /** Credits scroll offset, px. */
    private double scroll;
    /** Whether the keepsake has been given (null = not chosen yet). */
    private Boolean gave;

    public void start() {
        phase = Phase.SHAKE;
        t = 0;
        // creditsLength is kept across restarts.
        gave = null;
        scroll = 0;
    }

    /** Jumps straight to the credits. {@code gave} decides whether the rewind and jumpscare follow. */
    public void skipToCredits(boolean gave) {
        this.gave = gave;
        scroll = 0;
        phase = Phase.CREDITS;
        t = 0;
    }

    public void setCreditsLength(double pixels) {
        // The 100 px floor keeps the credits from ending almost at once.
        this.creditsLength = Math.max(100, pixels);
    }

    /** The player chose. Returns true if it was accepted (only in CHOICE). */
    public boolean choose(boolean give) {
        if (phase != Phase.CHOICE) return false;
        gave = give;
        scroll = 0;
        phase = Phase.CREDITS;
        t = 0;
        return true;
    }

    /** Advances time by {@code dt} seconds. */
    public void tick(double dt) {
        // IDLE and DONE ignore time. In CHOICE, t keeps growing, but only choose() leaves that
        // phase.
        if (phase == Phase.IDLE || phase == Phase.DONE) return;
        t += dt;
        switch (phase) {
            // advance resets t to zero, dropping any overshoot past the phase length.
            case SHAKE -> { if (t >= SHAKE) advance(Phase.TEXT1); }
            case TEXT1 -> { if (t >= TEXT1) advance(Phase.TEXT2); }
            case TEXT2 -> { if (t >= TEXT2) advance(Phase.CHOICE); }
            case CREDITS -> {
                scroll += SCROLL * dt;
                // Only an explicit FALSE (keepsake kept) cuts the credits at 11 s, about 374 px
                // in. TRUE and null both scroll to the end.
                if (gave == Boolean.FALSE && t >= KEPT_RUN) {
                    advance(Phase.REWIND);
                } else if (scroll >= creditsLength) {
                    advance(Phase.DONE);
                }
            }
            case REWIND -> {
                // Scroll back with an accelerating speed.
                double p = t / REWIND;
                // Speed climbs from 34 to 340 px/s, which covers about 34 * 6 * 4 = 816 px over
                // the 6 s.
                double reverseSpeed = SCROLL * (1 + 9 * p * p);
                scroll = scroll - reverseSpeed * dt;
                if (t >= REWIND) advance(Phase.JUMPSCARE);
            }
            case JUMPSCARE -> { if (t >= JUMPSCARE) advance(Phase.DONE); }
            default -> {}
        }
    }

    private void advance(Phase next) {
        phase = next;
        t = 0;
    }

    // --- Render reads (what the screen paints right now) -------------------------

    public Phase phase() { return phase; }
    public double time() { return t; }
    public Boolean gave() { return gave; }
    public double scroll() { return scroll; }
    public boolean active() { return phase != Phase.IDLE && phase != Phase.DONE; }

    /** Screen-wide white fade, 0..1: rises across SHAKE, then held at full in every later phase. */
    public float white() {
        return switch (phase) {
            case IDLE -> 0f;
            // The exponent 1.6 makes the fade start slowly: halfway through SHAKE it is about
            // 0.33.
            case SHAKE -> (float) Math.min(1.0, Math.pow(t / SHAKE, 1.6));
            default -> 1f;
        };
    }

    /** Camera shake amplitude in pixels. */
    public float shake() {
        if (phase == Phase.SHAKE) return (float) (2 + 10 * (t / SHAKE));
        // The leftover shake fades from 6 px to 0 over the first 1.5 s of TEXT1.
        if (phase == Phase.TEXT1) return (float) Math.max(0, 6 * (1 - t / 1.5));
        if (phase == Phase.REWIND) return (float) (3 * t / REWIND); // growing during the rewind
        return 0;
    }

    /** Text alpha, 0..1: fades in on each line, fades out at the end of the first. */
    public float textAlpha() {
        double len = phase == Phase.TEXT1 ? TEXT1 : phase == Phase.TEXT2 ? TEXT2 : 0;
        if (phase != Phase.TEXT1 && phase != Phase.TEXT2) {
            return phase == Phase.CHOICE ? 1f : 0f;
        }
        double in = Math.min(1.0, t / 1.2);
        // TEXT2 never fades out, and CHOICE holds at full, so the second line stays up through the
        // choice.
        double out = phase == Phase.TEXT2 ? 1.0 : Math.min(1.0, (len - t) / 1.2);
        return (float) Math.max(0, Math.min(in, out));
    }

    /** The two keepsake buttons are up. */
    public boolean showButtons() { return phase == Phase.CHOICE; }

    /** The jumpscare is showing. */
    public boolean scare() { return phase == Phase.JUMPSCARE; }
}
