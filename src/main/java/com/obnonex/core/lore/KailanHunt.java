/*
 * Runs Kailan's visits during the hunt on a private clock that moves only through tick, and
 * returns lists of Step for the caller to carry out. A visit goes from idle to a chosen action: an
 * APPEAR step, a WARN for strikes and pushes, the DO a random 2 to 3 seconds in, then LEAVE, after
 * which gap sets when the next visit begins. The action cooldowns in last, the shared quiet
 * between lines, laugh timing and the once-only leak lines all read that one clock. As a result,
 * gazed, arrowAt and line measure time from the latest tick.
 */
package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Kailan's hunt as a pure model: it picks his actions and lines over time; the caller
 * carries them out.
 */
public final class KailanHunt {

    /** The gap between his visits, before scaling ({@link #gap}). */
    public static final double GAP_MIN = 12.0;
    public static final double GAP_MAX = 25.0;
    /** The gap once the dragon is nearly down. */
    public static final double DESPAIR_MIN = 8.0;
    public static final double DESPAIR_MAX = 14.0;
    public static final double APPEAR_MIN = 2.0;
    public static final double APPEAR_MAX = 3.0;
    /** Seconds before a strike or push that the warning comes. */
    public static final double WARN = 1.0;
    /**
     * Cooldowns in seconds of hunt time, counted from the last time that action was actually done,
     * not merely started.
     */
    public static final double STRIKE_WAIT = 20.0;
    public static final double PUSH_WAIT = 45.0;
    public static final double LAUGH_WAIT = 40.0;
    public static final double LAUGH_AFTER_PUSH = 3.0;
    public static final double PUSH_LAUGH_CHANCE = 0.6;
    public static final double MISSED_LAUGH_CHANCE = 0.5;
    public static final double CALL_WAIT = 60.0;
    public static final double STEAL_WAIT = 60.0;
    /** Minimum quiet between two unforced lines. */
    public static final double LINE_GAP = 8.0;
    /**
     * SPARE_AT is a health threshold, RELIGHTS caps relights for the whole hunt, and the BELOW
     * values are compared with Situation.dragon.
     */
    public static final float SPARE_AT = 6.0F;
    public static final int RELIGHTS = 2;
    public static final double LEAK_BELOW = 0.5;
    public static final double DESPAIR_BELOW = 0.15;
    public static final double LEAK_CHANCE = 0.35;

    public enum Action {
        BEHIND,
        STRIKE,
        PUSH,
        CALL,
        ARROW_BLOCK,
        RELIGHT,
        STEAL,
        GUARD,
        SPARE,
    }

    public enum Kind {
        APPEAR,
        WARN,
        DO,
        LEAVE,
        /** One line, given as its sound event name. */
        SAY,
    }

    /**
     * SAY steps carry only a line, with a null action; every other kind carries an action and a
     * null line.
     */
    public record Step(Kind kind, Action action, String line) {
        static Step of(Kind k, Action a) { return new Step(k, a, null); }
        static Step say(String line) { return new Step(Kind.SAY, null, line); }
    }

    /** What the hunt needs to know about the world around the player. */
    public record Situation(
        double dragon,
        float health,
        boolean crouching,
        boolean edge,
        boolean perched,
        boolean nearHead,
        boolean crystalGap,
        boolean placed,
        int difficulty) {}

    /**
     * Each number is turned into a sound event name through Chapter3Sounds.sinister; the LEAK
     * count also caps how many leak lines can ever play.
     */
    public enum Group {
        BEHIND(17, 18, 19),
        STRIKE(20, 21, 44),
        PUSH(22, 23),
        CROUCHED(24),
        CALL(25, 26),
        ARROW(29),
        RELIGHT(27, 28),
        STEAL(30, 31),
        GUARD(32, 33),
        SPARE(34),
        LEAK(37, 38, 39, 40, 41),
        DESPAIR(42, 43),
        LOCK(14, 15, 16),
        DEATH(35),
        BACK(36);

        final int[] lines;
        Group(int... lines) { this.lines = lines; }
        public List<String> events() {
            List<String> l = new ArrayList<>();
            for (int n : lines) l.add(Chapter3Sounds.sinister(n));
            return l;
        }
    }

    private final Random rnd;
    /**
     * last holds the hunt time each action was last done; pools holds the lines of each group not
     * yet drawn since its last refill.
     */
    private final Map<Action, Double> last = new EnumMap<>(Action.class);
    private final Map<Group, List<String>> pools = new EnumMap<>(Group.class);
    /** Leak lines already played; each plays only once. */
    private final Set<String> leaked = new HashSet<>();
    private double t;
    /**
     * next is when the next visit may start (the first comes 4 seconds in); the -999 defaults let
     * the first line and laugh pass their gap checks, and laughAt of -1 means no laugh is pending.
     */
    private double next, lastLine = -999, lastLaugh = -999, laughAt = -1;
    private int relights;
    private boolean despairSaid;
    /** What he is doing right now; null between visits. */
    private Action running;
    /**
     * start is the hunt time the visit began; appear is the seconds from start until the action
     * lands.
     */
    private double start, appear;
    private boolean warned, done, leakNow;

    public KailanHunt(Random rnd) { this.rnd = rnd; this.next = 4.0; }

    public double time() { return t; }
    public Action running() { return running; }
    public int relights() { return relights; }

    /** Damage by difficulty, capped so that health above 6 is never taken below 2. */
    public static float damage(int difficulty, float health) {
        // Example: difficulty 3 with health 9 gives min(8, 7) = 7, but health 6 is not above 6, so
        // the full 8 applies.
        float d = difficulty <= 1 ? 4.0F : difficulty >= 3 ? 8.0F : 6.0F;
        if (health > 6) d = Math.min(d, health - 2);
        return Math.max(0, d);
    }

    /** The gap after a visit: shorter as the dragon weakens, shorter on higher difficulty. */
    public static double gap(double dragon, int difficulty, double roll) {
        // Example: dragon 0.5, difficulty 2, roll 0.5 gives 12 + 0.5 * 13 = 18.5, then 18.5 *
        // 0.875 = 16.19; below 0.15 the dragon scaling is skipped and the range is 8 to 14.
        boolean despair = dragon < DESPAIR_BELOW;
        double g = despair
            ? DESPAIR_MIN + roll * (DESPAIR_MAX - DESPAIR_MIN)
            : GAP_MIN + roll * (GAP_MAX - GAP_MIN);
        if (!despair) g *= 0.75 + 0.25 * Math.max(0, Math.min(1, dragon));
        g *= difficulty <= 1 ? 1.3 : difficulty >= 3 ? 0.85 : 1.0;
        return g;
    }

    private boolean ready(Action a, double wait) {
        Double l = last.get(a);
        return l == null || t - l >= wait;
    }

    /** Picks the next action: SPARE at low health, GUARD while perched, else a weighted roll. */
    Action choose(Situation s) {
        if (s.health() <= SPARE_AT) return Action.SPARE;
        if (s.perched()) return Action.GUARD;
        List<Action> can = new ArrayList<>();
        List<Integer> weight = new ArrayList<>();
        // Weights with everything eligible are STRIKE 5, PUSH 6, RELIGHT 4, STEAL 3 and BEHIND 2,
        // for a total of 20. BEHIND is always added, so total is at least 2 and nextInt gets a
        // positive bound.
        if (ready(Action.STRIKE, STRIKE_WAIT)) add(can, weight, Action.STRIKE, 5);
        if (s.edge() && ready(Action.PUSH, PUSH_WAIT)) add(can, weight, Action.PUSH, 6);
        if (s.crystalGap() && relights < RELIGHTS) add(can, weight, Action.RELIGHT, 4);
        if (s.placed() && ready(Action.STEAL, STEAL_WAIT)) add(can, weight, Action.STEAL, 3);
        add(can, weight, Action.BEHIND, 2);
        int total = 0; for (int w : weight) total += w;
        int r = rnd.nextInt(total);
        // Example: r = 7 with all five present passes STRIKE (7 - 5 = 2) and lands on PUSH (2 - 6
        // < 0).
        for (int i = 0; i < can.size(); i++) {
            r -= weight.get(i);
            if (r < 0) return can.get(i);
        }
        return Action.BEHIND;
    }

    private static void add(List<Action> can, List<Integer> w, Action a, int weight) {
        can.add(a); w.add(weight);
    }

    /** Advance the hunt by {@code dt}; returns the steps to carry out. */
    public List<Step> tick(double dt, Situation s) {
        List<Step> out = new ArrayList<>();
        t += dt;

        // The despair line is forced past the line gap and said once per hunt.
        if (s.dragon() < DESPAIR_BELOW && !despairSaid) {
            despairSaid = true;
            say(out, Group.DESPAIR, true);
        }

        if (laughAt >= 0 && t >= laughAt) {
            laughAt = -1;
            // A pending laugh after a push plays only while he is away or merely lurking behind;
            // otherwise it is dropped.
            if (running == null || running == Action.BEHIND) laugh(out, 1.0);
        }

        if (running == null) {
            if (t < next) return out;
            Action a = choose(s);
            begin(a);
            // The leak flag is set only while some leak line remains unplayed, and never for
            // SPARE.
            if (s.dragon() < LEAK_BELOW && a != Action.SPARE
                    && leaked.size() < Group.LEAK.lines.length && rnd.nextDouble() < LEAK_CHANCE)
                leakNow = true;
            // SPARE and GUARD act at once with no approach; the other actions first show him
            // appearing and then wait for appear seconds.
            if (a == Action.SPARE || a == Action.GUARD) {
                out.add(Step.of(Kind.DO, a));
                say(out, a == Action.SPARE ? Group.SPARE : Group.GUARD, false);
            } else {
                out.add(Step.of(Kind.APPEAR, a));
                say(out, Group.BEHIND, false);
            }
            return out;
        }

        double since = t - start;
        Action a = running;
        boolean warns = a == Action.STRIKE || a == Action.PUSH;

        // The leak fires halfway to the action, before the action can land.
        if (leakNow && since >= appear * 0.5 && !done) {
            leakNow = false;
            String l = leak();
            if (l != null) {
                // A leak line replaces the action and ends the visit.
                out.add(Step.say(l));
                lastLine = t;
                finish(out, s);
                return out;
            }
        }

        if (a == Action.GUARD) {
            if (!s.perched()) {
                finish(out, s);
            } else if (s.nearHead() && s.health() > SPARE_AT && ready(Action.STRIKE, STRIKE_WAIT)) {
                // Switch to a strike, with its warning due one second from now.
                running = Action.STRIKE; start = t - appear + 1.0; warned = false;
            } else if (since > 12.0) {
                finish(out, s);
            }
            return out;
        }
        if (a == Action.SPARE) {
            if (since > 4.0) finish(out, s);
            return out;
        }

        if (warns && !warned && since >= appear - WARN) {
            warned = true;
            out.add(Step.of(Kind.WARN, a));
        }
        if (!done && since >= appear) {
            done = true;
            // A strike on a player already at or below SPARE_AT becomes a spare line, and a push
            // on a crouching player becomes a forced taunt. Neither sets a cooldown in last.
            if (a == Action.STRIKE && s.health() <= SPARE_AT) {
                say(out, Group.SPARE, false);
            } else if (a == Action.PUSH && s.crouching()) {
                say(out, Group.CROUCHED, true);
            } else if (a != Action.BEHIND) {
                out.add(Step.of(Kind.DO, a));
                last.put(a, t);
                if (a == Action.RELIGHT) relights++;
                if (a == Action.PUSH && t - lastLaugh >= LAUGH_WAIT && rnd.nextDouble() < PUSH_LAUGH_CHANCE)
                    laughAt = t + LAUGH_AFTER_PUSH;
                say(out, switch (a) {
                    case STRIKE -> Group.STRIKE;
                    case PUSH -> Group.PUSH;
                    case RELIGHT -> Group.RELIGHT;
                    case STEAL -> Group.STEAL;
                    default -> Group.BEHIND;
                }, false);
            }
        }
        // He stays 0.6 seconds after the action; a visit that only lurked behind may laugh as it
        // leaves.
        if (done && since >= appear + 0.6) {
            if (a == Action.BEHIND) laugh(out, MISSED_LAUGH_CHANCE);
            finish(out, s);
        }
        return out;
    }

    private void laugh(List<Step> out, double chance) {
        // A laugh needs LAUGH_WAIT since the last laugh, 2 seconds since any line, and a passed
        // roll; it does not reset the line gap.
        if (t - lastLaugh < LAUGH_WAIT || t - lastLine < 2.0 || rnd.nextDouble() >= chance) return;
        lastLaugh = t;
        out.add(Step.say("kai_v_laugh_low"));
    }

    private void begin(Action a) {
        running = a;
        start = t;
        // begin clears the per-visit flags so nothing from the previous visit carries over.
        appear = APPEAR_MIN + rnd.nextDouble() * (APPEAR_MAX - APPEAR_MIN);
        done = false;
        warned = false;
        leakNow = false;
    }

    private void finish(List<Step> out, Situation s) {
        out.add(Step.of(Kind.LEAVE, running));
        running = null;
        // The gap is measured from the moment he leaves, using the dragon and difficulty at that
        // point.
        next = t + gap(s.dragon(), s.difficulty(), rnd.nextDouble());
    }

    private String leak() {
        // Returns the first leak line in group order that has not played yet, or null once every
        // one has.
        for (String l : Group.LEAK.events()) if (leaked.add(l)) return l;
        return null;
    }

    /** Answers being looked at with a CALL, at most once per {@link #CALL_WAIT}. */
    public List<Step> gazed() {
        List<Step> out = new ArrayList<>();
        if (!ready(Action.CALL, CALL_WAIT)) return out;
        last.put(Action.CALL, t);
        out.add(Step.of(Kind.DO, Action.CALL));
        // The CALL line is forced, so looking at him is answered even inside the line gap.
        say(out, Group.CALL, true);
        return out;
    }

    /** Crystals whose arrow has already been blocked. */
    private final Set<Integer> blocked = new HashSet<>();

    /** Blocks an arrow at a crystal, once per crystal. */
    public List<Step> arrowAt(int crystal) {
        List<Step> out = new ArrayList<>();
        // The set is never cleared, so each crystal gets at most one block for the life of this
        // hunt.
        if (!blocked.add(crystal)) return out;
        out.add(Step.of(Kind.DO, Action.ARROW_BLOCK));
        say(out, Group.ARROW, true);
        return out;
    }

    public String line(Group g, boolean force) {
        // Unforced lines need LINE_GAP of quiet, while forced ones also reset lastLine. Lines are
        // drawn without replacement, so every line of a group plays before any repeats.
        if (!force && t - lastLine < LINE_GAP) return null;
        List<String> pool = pools.computeIfAbsent(g, k -> new ArrayList<>());
        if (pool.isEmpty()) pool.addAll(g.events());
        String l = pool.remove(rnd.nextInt(pool.size()));
        lastLine = t;
        return l;
    }

    private void say(List<Step> out, Group g, boolean force) {
        String l = line(g, force);
        if (l != null) out.add(Step.say(l));
    }
}
