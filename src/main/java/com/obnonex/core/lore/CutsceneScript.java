package com.obnonex.core.lore;

import java.util.List;

/**
 * What every cutscene provides: its timing, its cues and its camera, body and mix curves, each
 * as a function of the scene's own clock.
 */
public interface CutsceneScript {

    /** The episode number. */
    int id();

    /** The cue timeline's length, in ticks. */
    int length();

    /** Skip timing, in ticks. */
    int skipHold();

    int skipTo();

    /** The tick the stand-up begins. */
    int riseStart();

    /** The cues, in tick order. */
    List<ReunionCutscene.Cue> cues();

    /** Engine ticks to timeline ticks; the identity unless a scene overrides it. */
    default double timeline(double engineTick) { return engineTick; }

    /** The sound event of every cue, in cue order. */
    default List<String> soundEvents() {
        // Stream.toList returns an unmodifiable list.
        return cues().stream().map(ReunionCutscene.Cue::event).toList();
    }

    /** The cue whose line plays at a tick, or null. */
    default ReunionCutscene.Cue lineAt(double tick) { return ReunionCutscene.lineAt(cues(), tick); }

    /** The speaker at a tick. */
    default int speakerAt(double tick) { return ReunionCutscene.speakerAt(cues(), tick); }

    /** The camera at progress 0..1. */
    ReunionCutscene.Key camera(double progress);

    /** The scene's shots. */
    List<ShotRig.Shot> shots();

    /** Height: {@code rising} for the stand-up, else the sit-down (0..1). */
    double height(boolean rising, double progress);

    /** The sit depth at a progress. */
    double sit(double progress);

    /** The scoot gait angles at a progress. */
    double[] scootGait(double progress);

    double fear(double error, double sit);

    /** The body form at a progress. */
    ReunionCutscene.Form form(double progress);

    /** A hush depth (0..1) at a tick; zero by default. */
    default double hush(double tick) { return 0; }

    /** The scene for an episode: 2 and 3 have their own, anything else plays the default. */
    static CutsceneScript of(int episode) {
        // Episode 3 uses ReunionCutscene.BONUS. Episode 1, zero and any other number get
        // ReunionCutscene.SCRIPT.
        return episode == 2 ? KevDeanCutscene.SCRIPT : episode == 3 ? ReunionCutscene.BONUS : ReunionCutscene.SCRIPT;
    }
}
