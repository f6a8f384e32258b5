package com.obnonex.core;

import com.obnonex.core.lore.Chapter1Sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Tom's voice: picks his spoken lines and vocal sounds, and builds the sound cues for them.
 *
 <p>Rules enforced here:
 <ol>
 <li>Lines and vocals each have a minimum gap between them.
 <li>Glimpse lines and far laughs only happen by chance.
 <li>Bags deal their whole list out before any line repeats.
 </ol>
 */
public final class TomVoice {

    public static final double LINE_GAP = 150;     // minimum time between spoken lines
    public static final double VOCAL_GAP = 45;    // minimum time between vocal sounds

    public static final double GLIMPSE_LINE_CHANCE = 0.22;
    public static final int RARE_ONE_IN = 6;
    public static final double FAR_LAUGH_CHANCE = 0.08;
    public static final int SOB_ONE_IN = 5;
    public static final double BREATH_LURE_CHANCE = 0.5;

    private final Random rnd;
    /**
     * Starting at negative infinity lets the first line and the first vocal pass their gap checks
     * at once.
     */
    private double lastLine = Double.NEGATIVE_INFINITY;
    private double lastVocal = Double.NEGATIVE_INFINITY;
    private final List<String> glimpseBag = new ArrayList<>();
    private final List<String> netherBag = new ArrayList<>();

    public TomVoice(java.util.Random rnd) { this.rnd = rnd; }

    // ----------------------------------------------------------- the three events

    /**
     * The line for a scare moment, or null while the line gap has not passed.
     */
    public String momentLine(TomMoments.Moment m, boolean nether, double now) {
        if (now - lastLine < LINE_GAP)
            return null;
        String line;
        // In the nether the moment is ignored. This bag is shared with glimpse(), so both draw
        // from one rotation.
        if (nether)
            line = draw(netherBag, java.util.List.of(Chapter1Sounds.tomScare(8), Chapter1Sounds.tomScare(9)));
        else
            line = switch (m) {
                case ABOVE -> Chapter1Sounds.tomScare(1);
                case BEHIND -> Chapter1Sounds.tomScare(2);
                case CREVICE -> Chapter1Sounds.tomScare(6);
            };
        lastLine = now;
        return line;
    }

    /** ...and the snicker rides along, except for the moment above. */
    public String momentVocal(TomMoments.Moment m, double now) {
        // A refused vocal leaves lastVocal alone.
        if (m == TomMoments.Moment.ABOVE || now - lastVocal < VOCAL_GAP)
            return null;
        lastVocal = now;
        return "tom_v_snicker_ghost";
    }

    /**
     * A sighting just happened. Sometimes a line is said; otherwise, at night outside the nether, sometimes a far laugh
     * or, more rarely, a sob.
     */
    public String glimpse(boolean night, boolean nether, double now) {
        // A gap that has passed is not used up by a failed roll. One call gives at most one of
        // line or vocal, with the line tried first.
        if (now - lastLine >= LINE_GAP && rnd.nextDouble() < GLIMPSE_LINE_CHANCE) {
            lastLine = now;
            if (nether) return draw(netherBag, java.util.List.of(Chapter1Sounds.tomScare(8), Chapter1Sounds.tomScare(9)));
            // The rare line bypasses the bag; overall it comes 0.22 × 1/6 of the time once the gap
            // has passed.
            if (rnd.nextInt(RARE_ONE_IN) == 0) return Chapter1Sounds.tomScare(7);
            return draw(glimpseBag, java.util.List.of(Chapter1Sounds.tomScare(3), Chapter1Sounds.tomScare(4), Chapter1Sounds.tomScare(5)));
        }
        if (night && !nether && now - lastVocal >= VOCAL_GAP && rnd.nextDouble() < FAR_LAUGH_CHANCE) {
            lastVocal = now;
            // One far laugh in five becomes a sob.
            return rnd.nextInt(SOB_ONE_IN) == 0 ? "tom_v_laugh_sob" : "tom_v_laugh_far";
        }
        return null;
    }

    /** Whether a lure comes with breathing; half the time. */
    public boolean breathLure() { return rnd.nextDouble() < BREATH_LURE_CHANCE; }

    private String draw(List<String> bag, List<String> all) {
        // Refills only when empty, so each entry is dealt once per round in random order.
        if (bag.isEmpty()) bag.addAll(all);
        return bag.remove(rnd.nextInt(bag.size()));
    }

    // ----------------------------------------------------------- placing a sound in the world

    /**
     * A spoken line from the given offset.
     */
    public static ContextSoundScheduler.Cue line(String event, double fx, double fy, double fz, int delay) {
        return cue("tom_line", event, 0.75f, 1.0f, fx, fy, fz, delay);
    }

    /** A vocal sound from the given offset; far laughs and sobs are quieter. */
    public static ContextSoundScheduler.Cue vocal(String event, double fx, double fy, double fz, int delay) {
        // Matches bare names only; a namespaced "penumbra:tom_v_laugh_far" gets 0.5.
        float gain = "tom_v_laugh_far".equals(event) || "tom_v_laugh_sob".equals(event) ? 0.35f : 0.5f;
        return cue("tom_vocal", event, gain, 0.95f, fx, fy, fz, delay);
    }

    /**
     * A whispered breath just above, with slightly random volume, pitch and sideways offset; height capped at 1.6.
     */
    public static ContextSoundScheduler.Cue breathAbove(java.util.Random rnd, double ceilingDy) {
        // Gain 0.35–0.45, pitch 0.95–1.05, sideways offsets within ±0.4. The height has no lower
        // bound.
        return cue("tom_above_breath", "penumbra:tom_v_whisper_breath",
                0.35f + 0.1f * rnd.nextFloat(), 0.95f + 0.1f * rnd.nextFloat(),
                (rnd.nextDouble() - 0.5) * 0.8, Math.min(ceilingDy, 1.6), (rnd.nextDouble() - 0.5) * 0.8, 0);
    }

    /** Builds a layered cue; events without a namespace get "penumbra:". */
    static ContextSoundScheduler.Cue cue(String category, String event, float gain, float pitch,
                                         double fx, double fy, double fz, int delay) {
        String id = event.contains(":") ? event : "penumbra:" + event;
        double[] e = GlimpseSounds.audible(fx, fy, fz);              // the offset the sound is actually played from
        // Falls back to 40 ticks when no length is known for the id.
        int len = SoundLengths.ticksOr(id, pitch, 40);
        return new ContextSoundScheduler.Cue(
                category, id, true, gain, pitch,
                e[0], e[1], e[2], delay,
                false, ContextSoundScheduler.Kind.LAYER, 2, len,
                Math.max(4, len / 5), 0.9f, e[0], e[1], e[2], SoundSequencer.PRIO_HIGH);
    }

    /** Assemble a beat — utility so callers can add cues without dealing with Lists otherwise */
    public static List<ContextSoundScheduler.Cue> list(ContextSoundScheduler.Cue... cues) {
        // Null cues are skipped, so an optional cue can be passed without a check.
        List<ContextSoundScheduler.Cue> out = new ArrayList<>(cues.length);
        for (ContextSoundScheduler.Cue c : cues)
            if (c != null)
                out.add(c);
        return out;
    }
}
