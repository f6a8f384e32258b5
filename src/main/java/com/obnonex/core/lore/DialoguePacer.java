package com.obnonex.core.lore;

import com.obnonex.core.SoundLengths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps voiced cutscene lines from overlapping. A line is not shortened to make room; instead its
 * start is pushed back until the previous line has finished plus a breathing gap. The added time
 * carries forward through a piecewise-linear warp from designed (scene) time to real time, which
 * the rest of the script is read through.
 * <p>
 * Pure: no game types.
 */
public final class DialoguePacer {

    /** Gap after a line when the same speaker continues. */
    public static final int SAME_SPEAKER = 10;
    /** Gap after a longer line when another speaker follows. */
    public static final int OTHER_SPEAKER = 18;
    /** Gap after a short line when another speaker follows. */
    public static final int AFTER_SHORT = 16;
    /** Gap after a heavy line; shorter when the same speaker continues. */
    public static final int AFTER_HEAVY = 28;
    public static final int AFTER_HEAVY_SAME = 20;
    /** Minimum gap before a revealing line. */
    public static final int BEFORE_REVEAL = 36;
    /** Lines shorter than this (ticks) count as short. */
    public static final int SHORT_LINE = 24;
    /** Assumed length of a line with no known duration and no usable estimate. */
    public static final int UNKNOWN_LINE = 60;

    /** Mood bits of a {@link Line}. */
    public static final int NORMAL = 0, HEAVY = 1, REVEAL = 2;

    private DialoguePacer() {}

    /** A voiced line: designed start tick, length in ticks (must be positive), speaker and mood bits. */
    public record Line(int tick, int len, int speaker, int mood) {
        public Line {
            if (len <= 0) throw new IllegalArgumentException("line length " + len);
        }
    }

    /** Minimum ticks between the end of {@code prev} and the start of {@code next}. */
    public static int gap(Line prev, Line next) {
        int g;
        boolean same = prev.speaker() == next.speaker();
        // A heavy previous line takes precedence over the speaker and short-line rules, and a
        // reveal can only lengthen the gap. For example, a 20-tick normal line followed by another
        // speaker gets 16 ticks.
        if ((prev.mood() & HEAVY) != 0) g = same ? AFTER_HEAVY_SAME : AFTER_HEAVY;
        else if (same) g = SAME_SPEAKER;
        else g = prev.len() < SHORT_LINE ? AFTER_SHORT : OTHER_SPEAKER;
        if ((next.mood() & REVEAL) != 0) g = Math.max(g, BEFORE_REVEAL);
        return g;
    }

    /**
     * Length of a voice cue in ticks from the sound's measured duration. When the duration is
     * unknown, falls back to {@code fuseEstimate} if positive, else {@link #UNKNOWN_LINE}.
     */
    public static int voiceTicks(String sound, int fuseEstimate) {
        // Bare names get the penumbra namespace before the length lookup.
        String id = sound.contains(":") ? sound : "penumbra:" + sound;
        int t = SoundLengths.ticks(id, 1f);
        // A result of -1 from SoundLengths means there is no measured duration.
        return t == -1 ? (fuseEstimate > 0 ? fuseEstimate : UNKNOWN_LINE) : t;
    }

    /**
     * Piecewise-linear map between designed (scene) time and real time. Outside the knots time
     * runs one to one.
     */
    public static final class Warp {
        private final double[] scene;   // designed time of each knot, non-decreasing
        private final double[] real;    // real time of each knot, non-decreasing
        private final int[] starts;      // real start of each input line, by input index

        Warp(double[] scene, double[] real, int[] starts) {
            this.scene = scene;
            this.real = real;
            this.starts = starts;
        }

        /**
         * One knot at (0, 0) and no lines, so every time maps to itself.
         */
        public static final Warp IDENTITY = new Warp(new double[] {0}, new double[] {0}, new int[0]);

        /** Designed time to real time. */
        public double real(double scene) {
            // Before the first knot and after the last, time runs one to one, offset from that
            // knot.
            if (scene <= this.scene[0]) return real[0] + (scene - this.scene[0]);
            for (int i = 1; i < this.scene.length; i++) {
                if (scene <= this.scene[i]) {
                    double ds = this.scene[i] - this.scene[i - 1];
                    // Two knots with the same designed time (lines sharing a tick) make a vertical
                    // step, and that tick maps to the earlier real time.
                    if (ds <= 0) return real[i - 1];
                    return real[i - 1] + (scene - this.scene[i - 1]) * (real[i] - real[i - 1]) / ds;
                }
            }
            int n = this.scene.length - 1;
            return real[n] + (scene - this.scene[n]);
        }

        /** {@link #real} rounded to a whole tick. */
        public int realTick(int sceneTick) {
            return (int) Math.round(real(sceneTick));
        }

        /** Real time back to designed time. */
        public double scene(double real) {
            if (real <= this.real[0]) return scene[0] + (real - this.real[0]);
            for (int i = 1; i < this.real.length; i++) {
                if (real <= this.real[i]) {
                    double dr = this.real[i] - this.real[i - 1];
                    // Inside such a vertical step, any real time maps to that single designed
                    // tick.
                    if (dr <= 0) return scene[i];
                    return scene[i - 1] + (real - this.real[i - 1]) * (scene[i] - scene[i - 1]) / dr;
                }
            }
            int n = this.real.length - 1;
            return scene[n] + (real - this.real[n]);
        }

        /** Real start tick of input line {@code i}. */
        public int start(int i) {
            return starts[i];
        }

        public int lines() {
            return starts.length;
        }

        /** Total ticks added by pacing. */
        public int added() {
            int n = scene.length - 1;
            return (int) Math.round(real[n] - scene[n]);
        }

        /** True when pacing added no time. */
        public boolean identity() {
            return added() == 0;
        }
    }

    /** Supplies the mood bits of a line from its event name. */
    public interface Moods {
        int of(String event);
    }

    /**
     * Paces the lines so that none starts before the previous one has ended plus its gap. Lines
     * are processed in tick order; any delay is carried over to all later lines.
     */
    public static Warp pace(List<Line> lines) {
        int n = lines.size();
        // Order by designed tick; ties keep input order.
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        Arrays.sort(order, (a, b) ->
                lines.get(a).tick() != lines.get(b).tick()
                        ? Integer.compare(lines.get(a).tick(), lines.get(b).tick())
                        : Integer.compare(a, b));

        List<double[]> knots = new ArrayList<>(); // {scene, real}
        // The warp always starts at (0, 0), so a line with a negative tick makes addKnot throw.
        knots.add(new double[] {0, 0});
        int[] starts = new int[n];

        double offset = 0;            // delay accumulated so far
        Line prev = null;
        double prevReal = 0;           // real start of the previous line
        for (int k = 0; k < n; k++) {
            Line cur = lines.get(order[k]);
            double natural = cur.tick() + offset;
            if (prev != null) {
                // For line A at tick 0, 40 long, speaker 0, and line B at tick 30, speaker 1, need
                // = 0 + 40 + 18 = 58. B is delayed 28 ticks, and knot (30, 58) gives real(15) =
                // 29.
                double need = prevReal + prev.len() + gap(prev, cur);
                double delay = Math.max(0, need - natural);
                if (delay > 0) {
                    // Pin the previous line so the stretch falls between it and this one.
                    addKnot(knots, prev.tick(), prevReal);
                    offset += delay;
                    natural += delay;
                }
            }
            addKnot(knots, cur.tick(), natural);
            // Stored by input index, so Warp.start follows the caller's list order, not tick
            // order.
            starts[order[k]] = (int) Math.round(natural);
            prev = cur;
            prevReal = natural;
        }

        double[] s = new double[knots.size()], r = new double[knots.size()];
        for (int i = 0; i < knots.size(); i++) {
            s[i] = knots.get(i)[0];
            r[i] = knots.get(i)[1];
        }
        return new Warp(s, r, starts);
    }

    /** Appends a knot; skips a repeat of the last one and rejects one that goes backwards. */
    private static void addKnot(List<double[]> knots, double s, double r) {
        double[] last = knots.get(knots.size() - 1);
        // A repeat happens when the pinned previous line is already the last knot, as with the
        // first line at tick 0.
        if (last[0] == s && last[1] == r) return;
        if (s < last[0] || r < last[1]) {
            throw new IllegalStateException("knots go back");
        }
        knots.add(new double[] {s, r});
    }

    /**
     * Applies the pacer to a whole script: voiced cues move to their paced starts, other cues,
     * the length and the skip target are mapped through the warp, and the timeline is read
     * through the inverse warp.
     */
    public static CutsceneScript paced(CutsceneScript base, Moods moods) {
        List<ReunionCutscene.Cue> cues = base.cues();
        List<Line> lines = new ArrayList<>();
        List<Integer> lens = new ArrayList<>();
        for (ReunionCutscene.Cue c : cues) {
            if (c.line() == null) continue;
            // lineTicks minus 8 serves as the fallback estimate, and the 8 is added back when the
            // cue is rebuilt.
            int len = voiceTicks(c.event(), c.lineTicks() - 8);
            lens.add(len);
            lines.add(new Line(c.tick(), len, c.speaker(), moods.of(c.event())));
        }
        Warp w = pace(lines);

        List<ReunionCutscene.Cue> out = new ArrayList<>();
        int li = 0;
        for (ReunionCutscene.Cue c : cues) {
            if (c.line() != null) {
                // li counts voiced cues in the same order they were added to lines, so it also
                // indexes the warp's starts.
                out.add(new ReunionCutscene.Cue(w.start(li), c.event(), c.line(), lens.get(li) + 8, c.speaker()));
                li++;
            } else {
                out.add(new ReunionCutscene.Cue(w.realTick(c.tick()), c.event(), null, 0, c.speaker()));
            }
        }
        // Paced starts can pass unvoiced cues, so the list is resorted. The sort is stable for
        // equal ticks.
        out.sort(Comparator.comparingInt(ReunionCutscene.Cue::tick));

        List<ReunionCutscene.Cue> fixed = List.copyOf(out);
        // Length and skip target stretch with the warp, while skipHold and riseStart are passed
        // through unchanged.
        int length = w.realTick(base.length());
        int skipTo = w.realTick(base.skipTo());
        return new CutsceneScript() {
            @Override public int id() { return base.id(); }
            @Override public int length() { return length; }
            @Override public int skipHold() { return base.skipHold(); }
            @Override public int skipTo() { return skipTo; }
            @Override public int riseStart() { return base.riseStart(); }
            @Override public List<ReunionCutscene.Cue> cues() { return fixed; }
            // Only the timeline is read through the inverse warp. Camera, shots, height, sit,
            // gait, fear, form and hush get the real tick as it is.
            @Override public double timeline(double tick) { return base.timeline(w.scene(tick)); }
            @Override public ReunionCutscene.Key camera(double tick) {
                return base.camera(tick);
            }
            @Override public List<com.obnonex.core.lore.ShotRig.Shot> shots() { return base.shots(); }
            @Override public double height(boolean rising, double tick) {
                return base.height(rising, tick);
            }
            @Override public double sit(double tick) { return base.sit(tick); }
            @Override public double[] scootGait(double tick) { return base.scootGait(tick); }
            @Override public double fear(double tick, double dist) {
                return base.fear(tick, dist);
            }
            @Override public ReunionCutscene.Form form(double tick) {
                return base.form(tick);
            }
            @Override public double hush(double tick) { return base.hush(tick); }
        };
    }
}
