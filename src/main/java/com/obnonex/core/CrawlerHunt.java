package com.obnonex.core;

import java.util.Locale;

/**
 * The crawler's hunting state machine. It only decides <b>what state the crawler is in and
 * why</b>, from signals the caller observes:
 *
 * <pre>
 *   APPROACH   moving toward the player
 *   FROZEN     gait freeze
 *   STARED     stopped because the player is looking at it
 *   LURK       stopped at the edge of light it avoids
 *   REPOSITION no progress for too long: move elsewhere, then resume
 *   STRIKE     close enough to hit
 *   FLEE       giving up
 * </pre>
 *
 * <p>Pure Java: the caller samples the world and feeds the facts in.
 */
public final class CrawlerHunt {
    /**
     * No progress for this long is a stall; progress means the distance shrank by at least
     * {@link #PROGRESS_MIN}.
     */
    public static final double STUCK_SECONDS = 5;
    public static final double PROGRESS_MIN = 1.5;
    /** Repositions allowed when far away; two more are allowed within {@link #CLOSE_LEAP}. */
    public static final int MAX_REPOSITIONS = 3;
    public static final double REPOSITION_MIN = 7.0;
    public static final double REPOSITION_MAX = 13.0;
    /** Within this distance stalls are handled with less patience and more repositions. */
    public static final double CLOSE_LEAP = 8;
    /** close-range patience: consecutive no-progress seconds tolerated before a reposition */
    public static final double STUCK_CLOSE_SECONDS = 2.5;

    public enum State { APPROACH, FROZEN, STARED, LURK, REPOSITION, STRIKE, FLEE }

    /** Why the machine is in its current state. */
    public enum Why { NONE, GAIT_FREEZE, STARE, LIGHT_EDGE, NO_PATH, STUCK, FLEEING }

    /** One tick's worth of observed facts; the caller samples, this decides. */
    public static final class Inputs {
        /** straight-line distance to the player */
        public double distance;
        /** the gait's speed multiplier this tick (0 while frozen) */
        public double speed;
        /** the player is looking at it */
        public boolean stared;
        /** stopped at the edge of light it avoids */
        public boolean blockedByLight;
        /** a path is currently issued */
        public boolean hasPath = true;
        /** reason to give up from {@link CrawlerRules} (NONE while hunting) */
        public CrawlerRules.Reason giveUp = CrawlerRules.Reason.NONE;
        public boolean inReach;
    }

    private State state = State.FROZEN;
    private Why why = Why.GAIT_FREEZE;
    /**
     * MAX_VALUE makes the first moving tick always count as progress.
     */
    private double best = Double.MAX_VALUE;
    private int noProgressTicks;
    private int repositions;
    private int ticks;
    private CrawlerRules.Reason fleeReason = CrawlerRules.Reason.NONE;

    /** Advance one tick and return the state to act on. */
    public State step(Inputs in) {
        ticks++;
        // A strike lasts a single tick: the next step turns it into FLEE whatever the inputs, and
        // FLEE is permanent.
        if (state == State.FLEE || state == State.STRIKE) {
            state = State.FLEE;
            why = Why.FLEEING; // terminal: after a strike or flee the crawler keeps fleeing
            return state;
        }
        // Giving up outranks reach, so a crawler told to give up never strikes that tick.
        if (in.giveUp != CrawlerRules.Reason.NONE) {
            fleeReason = in.giveUp;
            return set(State.FLEE, Why.FLEEING);
        }
        // Reach is checked before stare and light, so a stared-at crawler in reach still strikes.
        if (in.inReach) return set(State.STRIKE, Why.NONE);
        if (in.speed <= 0) {
            // Standing still is not a stall; restart the progress window.
            resetProgress(in.distance);
            return in.stared ? set(State.STARED, Why.STARE)
                    : in.blockedByLight ? set(State.LURK, Why.LIGHT_EDGE)
                    : set(State.FROZEN, Why.GAIT_FREEZE);
        }
        if (in.blockedByLight) {
            resetProgress(in.distance);
            return set(State.LURK, Why.LIGHT_EDGE);
        }
        // Progress means beating the best distance by more than PROGRESS_MIN. With best 10, the
        // distance must drop below 8.5, so jitter is not progress.
        if (in.distance < best - PROGRESS_MIN) {
            best = in.distance;
            noProgressTicks = 0;
        } else {
            noProgressTicks++;
        }
        // Close to the player: less patience and more repositions.
        double allowedSeconds = in.distance <= CLOSE_LEAP ? STUCK_CLOSE_SECONDS : STUCK_SECONDS;
        // Both limits depend on the current distance. The count is never reset here, so after
        // using 3 repositions far away, only two more are possible up close.
        int allowedRepositions = in.distance <= CLOSE_LEAP ? MAX_REPOSITIONS + 2 : MAX_REPOSITIONS;
        // At 20 ticks per second, the limits are 100 ticks far away and 50 ticks close.
        if (noProgressTicks >= allowedSeconds * 20 && repositions < allowedRepositions) {
            repositions++;
            noProgressTicks = 0;
            // A reposition starts a fresh progress window, so the new route gets full patience.
            best = Double.MAX_VALUE;
            return set(State.REPOSITION, Why.STUCK);
        }
        // After more than 40 ticks (2 s) without progress, approaching is tagged STUCK. A missing
        // path takes precedence and is tagged NO_PATH.
        return set(State.APPROACH, in.hasPath
                ? (noProgressTicks > 40 ? Why.STUCK : Why.NONE) : Why.NO_PATH);
    }

    /** The reposition could not be carried out; go back to approaching, still marked as stuck. */
    public void repositionFailed() {
        // The reposition already counted stays counted, and the progress window is not restarted.
        state = State.APPROACH;
        why = Why.STUCK;
    }

    /** Keep the closest distance seen and restart the no-progress count. */
    private void resetProgress(double distance) {
        best = Math.min(best, distance);
        noProgressTicks = 0;
    }

    private State set(State s, Why w) {
        state = s;
        why = w;
        return s;
    }

    public State state() { return state; }

    public Why why() { return why; }

    /** How many repositions have fired. */
    public int repositions() { return repositions; }

    public CrawlerRules.Reason fleeReason() { return fleeReason; }

    /** One-line diagnosis for logs. */
    public String describe() {
        return String.format(Locale.ROOT, "%s%s repos=%d/%d stuck=%.1fs",
                state.name().toLowerCase(Locale.ROOT),
                why == Why.NONE ? "" : "(" + why.name().toLowerCase(Locale.ROOT) + ")",
                repositions, MAX_REPOSITIONS, noProgressTicks / 20.0);
    }
}
