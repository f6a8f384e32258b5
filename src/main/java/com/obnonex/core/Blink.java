package com.obnonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

/**
 * The blink, decided in one place.
 *
 * <p>A thing appearing while the lids are closed is not a thing the player saw, so changes can
 * be anchored to one closure. This class owns the eyelids: it schedules natural blinks, grants
 * or refuses requested ones, and tells listeners when a blink starts and when the eye is shut.
 *
 * <p>A <i>natural</i> blink comes at random intervals. A <i>strained</i> blink is scheduled with
 * {@link #soon}. Listeners registered with {@link #onClosed} are told when the lids are shut.
 */
public final class Blink {

    /** Seconds for the lid to close. */
    public static final double CLOSE_S = 0.07;

    /**
     * A whole blink lasts 0.07 + 0.04..0.06 + 0.12 = 0.23..0.25 s.
     */
    public static final double HOLD_MIN = 0.04;
    public static final double HOLD_MAX = 0.06;
    public static final double OPEN_S = 0.12;

    /** Seconds between natural blinks at nominal frequency: six to fifteen. */
    public static final double NATURAL_MIN = 6.0;

    /**
     * Both bounds are divided by the naturalFreq passed to step.
     */
    public static final double NATURAL_MAX = 15.0;

    /** Minimum gap after a blink before a requested one is granted. */
    public static final double REFLEX_GAP = 0.7;

    /** Lid closure at which vision is considered lost. */
    public static final double CLOSED = 0.90;

    public enum Reason {
        NATURAL,
        /** A sharp turn of the camera. */
        TURN,
        /** Something passed through the player's view. */
        PASS,
        /** A scare; always granted or queued. */
        SCARE,
        /** A strained blink scheduled with {@link #soon}. */
        STARE,
        /** A request made by the test harness; exempt from the reflex gap. */
        TEST,
        /** Darkness; exempt from the reflex gap. */
        DARK
    }

    private final Random rnd;
    private final List<Listener> listeners = new ArrayList<>();

    /** Internal clock, advanced from {@link #step}; independent of wall time. */
    private double t = 0;

    /**
     * NaN means no blink is in progress. lastEnd starts far in the past so the first request is
     * not held back by the reflex gap.
     */
    private double start = Double.NaN;
    private double hold = HOLD_MIN;
    private double lastEnd = -100;
    private double nextNatural = Double.NaN;
    /**
     * This never exceeds 1.
     */
    private int queued;
    private boolean firedClosed;
    private Reason reason = Reason.NATURAL;
    private double strainAt = Double.NaN;

    /** Test-only time scalar; 1 in play. Lengthens blinks and schedules by the same factor. */
    private double timeScale = 1.0;

    private int count;

    public interface Listener {
        default void starting(Reason r) {
        }

        default void closed(Reason r) {
        }
    }

    public Blink(Random rnd) {
        this.rnd = rnd;
    }

    /** Total time of one blink, seconds. */
    public static double length(double hold) {
        return CLOSE_S + hold + OPEN_S;
    }

    /**
     * Lid closure at {@code sec} seconds into a blink: 0 open, 1 shut.
     *
     * <p>Fast down, a short hold, slower up.
     */
    public static double lid(double sec, double hold) {
        // Written as a negation so NaN and negative times also give an open lid.
        if (!(sec > 0)) return 0;
        if (sec < CLOSE_S) {
            double p = sec / CLOSE_S;
            // Smoothstep blended with a square, so the lid starts slowly and speeds up.
            return 0.6 * (p * p * (3 - 2 * p)) + 0.4 * (p * p);
        }
        sec -= CLOSE_S;
        if (sec < hold) return 1;
        sec -= hold;
        if (sec < OPEN_S) {
            double p = sec / OPEN_S;
            // The lids lift slower than they fall.
            return 1 - (1 - Math.pow(1 - p, 2.2));
        }
        return 0;
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    /** Test harness only: stretches every blink and schedule. */
    public void setTimeScale(double k) {
        // The scale is kept within 0.05..20.
        timeScale = Math.max(0.05, Math.min(20, k));
    }

    /**
     * Grant the blink visually, now. The caller is responsible for moving state under cover.
     * Refused blinks return false and change nothing.
     */
    public boolean request(Reason r) {
        boolean busy = blinking();
        // A scare that starts now also sets queued = 1, so it always produces two blinks back to
        // back. BlinkLatency counts on that second blink.
        if (r == Reason.SCARE) {
            // A scare is never refused, but only one extra blink can ever be pending.
            if (busy) queued = Math.max(queued, 1);
            else {
                begin(r);
                queued = 1;
            }
            return true;
        }
        if (busy) return false;
        // Too soon after the last blink. TEST, NATURAL and DARK are exempt from the gap.
        if (r != Reason.TEST && r != Reason.NATURAL && r != Reason.DARK && (t - lastEnd) < REFLEX_GAP) return false;
        begin(r);
        return true;
    }

    private void begin(Reason r) {
        start = t;
        reason = r;
        firedClosed = false;
        // A scare's hold is shorter than any self-initiated closure.
        hold = r == Reason.SCARE ? 0.03 : HOLD_MIN + rnd.nextDouble() * (HOLD_MAX - HOLD_MIN);
        count++;
        // start and reason are set before listeners run, so a listener already sees blinking() as
        // true.
        for (var l : listeners) l.starting(r);
    }

    /**
     * Advance the clock, fire natural blinks and due strained closures.
     *
     * @param naturalFreq scheduling multiplier (0 = natural blinks off, scheduled ones kept)
     */
    public void step(double dt, double naturalFreq) {
        if (!(dt > 0)) return;
        // Clamp as wall time, then advance at the test speed.
        t += Math.min(0.25, dt) / timeScale;

        if (blinking()) {
            double s = t - start;
            // The time check keeps closed from firing before 80% of CLOSE_S, which is 0.056 s.
            if (!firedClosed && lid(s, hold) >= CLOSED && s >= CLOSE_S * 0.8) {
                firedClosed = true;
                for (var l : listeners) l.closed(reason);
            }
            if (s >= length(hold)) {
                // If one large step jumps past the shut span, closed still fires exactly once
                // before the blink ends.
                if (!firedClosed) {
                    firedClosed = true;
                    for (var l : listeners) l.closed(reason);
                }
                start = Double.NaN;
                lastEnd = t;
                // The next natural blink is timed from the end of this one.
                scheduleNatural(naturalFreq);
                if (queued > 0) {
                    queued--;
                    // The queued scare blinks immediately, bypassing the reflex gap.
                    lastEnd = -100;
                    begin(Reason.SCARE);
                }
            }
            // While the lids move, strained and natural blinks are not considered.
            return;
        }

        // A refused stare keeps its slot and is tried again on the next step.
        if (!Double.isNaN(strainAt) && t >= strainAt && request(Reason.STARE)) {
            strainAt = Double.NaN;
            return;
        }
        // Clearing the schedule makes re-enabling draw a fresh interval instead of firing an
        // overdue one.
        if (naturalFreq <= 0) {
            nextNatural = Double.NaN;
            return;
        }
        if (Double.isNaN(nextNatural)) scheduleNatural(naturalFreq);
        // Here the eye is open and NATURAL skips the gap, so this request is always granted.
        if (t >= nextNatural) request(Reason.NATURAL);
    }

    private void scheduleNatural(double freq) {
        if (freq <= 0) {
            nextNatural = Double.NaN;
            return;
        }
        // For example, freq = 2 gives 3..7.5 s.
        nextNatural = t + (NATURAL_MIN + rnd.nextDouble() * (NATURAL_MAX - NATURAL_MIN)) / freq;
    }

    /**
     * Request a strained blink {@code seconds} from now. An earlier pending request is kept. If
     * the blink is refused when the time comes, the demand waits instead of being lost.
     */
    public void soon(double seconds) {
        double at = t + seconds;
        // A later request never pushes back an earlier pending one.
        if (Double.isNaN(strainAt) || strainAt > at) strainAt = at;
    }

    public boolean blinking() {
        return !Double.isNaN(start);
    }

    /** Closure at this instant, 0 open .. 1 shut. */
    public double closure() {
        return blinking() ? lid(t - start, hold) : 0;
    }

    public boolean closed() {
        return closure() >= CLOSED;
    }

    public Reason reason() {
        return reason;
    }

    public int count() {
        return count;
    }

    /** Everything cancelled. */
    public void reset() {
        start = Double.NaN;
        queued = 0;
        strainAt = Double.NaN;
        nextNatural = Double.NaN;
    }

    // ------------------------------------------------------------------ the singleton
    // The shared instance used by the game.

    private static final Blink GAME = new Blink(new Random());

    public static Blink game() {
        return GAME;
    }

    /** The shared eye is shut this frame. */
    public static boolean isClosed() {
        return GAME.closed();
    }

    public static void onClosed(Consumer<Reason> r) {
        // Only the closed event is forwarded. The listener stays for the life of the shared
        // instance.
        GAME.addListener(new Listener() {
            @Override
            public void closed(Reason reason) {
                r.accept(reason);
            }
        });
    }

    // ---------------------------------------------------------- turn detection

    /**
     * Recognizes a sharp turn from rotation alone: either a sustained high speed or a large
     * sweep inside a short window.
     *
     * <p>An impossible rotation between two frames is treated as no rotation.
     */
    public static final class TurnDetector {
        /**
         * SPEED and REARM are in angle units per second, HOLD and WINDOW in seconds, and SWEEP in
         * angle units.
         */
        public static final double SPEED = 300;
        public static final double HOLD = 0.05;
        public static final double SWEEP = 70;
        public static final double WINDOW = 0.25;
        /** One turn fires once; re-arm only after the speed drops below this. */
        public static final double REARM = 120;

        /**
         * A NaN prevYaw marks the first frame, which only records the pose.
         */
        private double prevYaw = Double.NaN, prevPitch;
        private double fast, speed;
        private boolean armed = true;

        private final double[] times = new double[64];
        private final double[] angles = new double[64];
        private int n;
        private double clock;

        /** @return true exactly once, on the frame a turn is recognized. */
        public boolean feed(double dt, double yaw, double pitch) {
            if (!(dt > 0)) return false;
            if (Double.isNaN(prevYaw)) {
                prevYaw = yaw;
                prevPitch = pitch;
                return false;
            }
            double dy = CameraMotion.wrap(yaw - prevYaw);
            double dp = pitch - prevPitch;
            prevYaw = yaw;
            prevPitch = pitch;
            double step = Math.sqrt(dy * dy + dp * dp);
            // An impossible rotation between two frames is a reset, not a turn.
            if (step / dt > 6000) step = 0;
            clock += dt;

            // This is a one-pole filter with a 0.03 s time constant. At dt = 0.05, a is about
            // 0.81.
            double a = 1 - Math.exp(-dt / 0.03);
            speed += (step / dt - speed) * a;

            // This is a ring of 64 frames. Above 256 frames per second, the window holds more
            // frames than the ring, and the oldest are left out of the sweep.
            times[n % times.length] = clock;
            angles[n % times.length] = step;
            n++;
            double sweep = 0;
            for (int i = 1; i <= Math.min(n, times.length); i++) {
                int k = (n - i) % times.length;
                // Entries are visited newest first, so the first one outside the window ends the
                // scan.
                if (clock - times[k] > WINDOW) break;
                sweep += angles[k];
            }

            fast = speed >= SPEED ? fast + dt : 0;

            // Samples are still recorded while disarmed. Clearing n on re-arm empties the window,
            // so the sweep that fired cannot fire again.
            if (!armed) {
                if (speed < REARM) {
                    armed = true;
                    n = 0;
                }
                return false;
            }
            if (fast >= HOLD || sweep >= SWEEP) {
                armed = false;
                return true;
            }
            return false;
        }

        public double speed() {
            return speed;
        }

        public void reset() {
            prevYaw = Double.NaN;
            fast = speed = 0;
            armed = true;
            n = 0;
        }
    }

    // ------------------------------------------------------------ pass detection

    /**
     * Decides, from observable facts only, that something has just passed through the player's
     * field of view: either it crossed near the centre of the view, or it moved into view from
     * outside it at close range.
     */
    public static final class PassDetector {

        /** Inside this angle of the view is the centre of attention. */
        public static final double CENTER = 22;

        /** Angular sweep that counts as crossing the view. */
        public static final double CROSS_SPEED = 6.0;

        /** Farthest distance at which a crossing counts. */
        public static final double CROSS_RANGE = 20.0;

        /** Farthest distance at which entering the view counts. */
        public static final double ENTER_RANGE = 7.0;

        /** Least movement for entering the view to count. */
        public static final double MIN_MOVE = 0.08;

        /** Movement beyond this is a teleport, not walking. */
        public static final double TELEPORT = 2.0;

        /**
         * The angles and halfFov must share units. The 0.04 floor rejects still targets for both
         * tests; only entering the view also needs MIN_MOVE.
         */
        public static boolean passes(double angleNow, double anglePrev, double sweep, double distance,
                                     double moved, double halfFov, boolean los) {
            // No line of sight, a teleport, or barely any movement is no pass.
            if (!los || moved > TELEPORT || moved < 0.04) return false;
            // Either endpoint within CENTER counts, so a fast pass that straddles the centre still
            // qualifies.
            boolean crossing = distance <= CROSS_RANGE
                && sweep >= CROSS_SPEED
                && Math.min(angleNow, anglePrev) <= CENTER;
            // Moving from outside the field of view into it.
            boolean born = distance <= ENTER_RANGE
                && moved >= MIN_MOVE
                && anglePrev > halfFov
                && angleNow <= halfFov;
            return crossing || born;
        }
    }
}
