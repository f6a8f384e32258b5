package com.obnonex.core.lore;

import com.obnonex.core.GameMode;

/**
 * One place that answers: which mode is this, and therefore which content
 * exists. Story mode (or a mode not yet resolved) is the default.
 */
public final class StoryGate {
    private StoryGate() {}

    /** True in story mode (or before mode resolution — canon default). */
    public static boolean story(GameMode mode) {
        // A null mode counts as story, so every gate below gives its story answer until the mode
        // is resolved.
        return mode == null || mode.story();
    }

    /** The single negation most gates read as. */
    public static boolean terrorExtras(GameMode mode) {
        return !story(mode);
    }

    /* ---- The Manor ---- */

    /** Tom/Gui haunting: always in terror; in story while the stage says so (or before any stage). */
    public static boolean hauntedByTomAndGuilberte(GameMode mode, LoreStage stage) {
        // In story a null stage still counts as haunted, unlike the other stage gates, which need
        // a stage.
        return !story(mode) || stage == null || stage.hauntedByTomAndGuilberte();
    }

    /** The Tom reunion: story-only, Tom stage. */
    public static boolean tomReunion(GameMode mode, LoreStage stage) {
        return story(mode) && stage == LoreStage.TOM;
    }

    /** Kev active: story-only, when the stage has Kev active. */
    public static boolean kevActive(GameMode mode, LoreStage stage) {
        return story(mode) && stage != null && stage.kevActive();
    }

    /* ---- Kev ---- */

    /** Kev clings: terror-only. */
    public static boolean kevClings(GameMode mode) {
        return !story(mode);
    }

    /** Kev appears only in the Nether: terror-only. */
    public static boolean kevOnlyInNether(GameMode mode) {
        return !story(mode);
    }

    /** Kev hands over a map: story-only. */
    public static boolean kevGivesMap(GameMode mode) {
        return story(mode);
    }

    /** The brothers' memories: story-only, Kev stage. */
    public static boolean brothersMemories(GameMode mode, LoreStage stage) {
        return story(mode) && stage == LoreStage.KEV;
    }

    /* ---- Dean ---- */

    /** Dean haunts: always in terror; in story up to and including the Kev stage. */
    public static boolean deanHaunts(GameMode mode, LoreStage stage) {
        // This relies on LoreStage declaration order: any stage declared before KEV also haunts. A
        // null stage in story gives false.
        return !story(mode) || (stage != null && stage.ordinal() <= LoreStage.KEV.ordinal());
    }

    /** Dean in full: always in terror; in story during the Kev stage only. */
    public static boolean deanFull(GameMode mode, LoreStage stage) {
        // Narrower than deanHaunts: in story, only the KEV stage itself.
        return !story(mode) || stage == LoreStage.KEV;
    }

    /** The Kev/Dean reunion: story-only, Kev stage. */
    public static boolean kevDeanReunion(GameMode mode, LoreStage stage) {
        return story(mode) && stage == LoreStage.KEV;
    }

    /* ---- Kailan ---- */

    /** Kailan active: always in terror; in story as the chapter schedule allows. */
    public static boolean kailanActive(GameMode mode, LoreStage stage, int chapterLimit) {
        if (!story(mode)) return true;
        // chapterLimit is passed through unchanged; a null stage in story is never active.
        return stage != null && Chapters.kailanActive(stage, chapterLimit);
    }

    /** The Kailan hunt: always in terror; in story after three Kailan memories. */
    public static boolean kailanHuntReady(GameMode mode, int kailanMemories) {
        // Exactly three memories are enough.
        return !story(mode) || kailanMemories >= 3;
    }

    /* ---- The End / endings ---- */

    /** The dragon lock: story-only. */
    public static boolean dragonLock(GameMode mode) {
        return story(mode);
    }

    /** The ending: story-only, as the chapter schedule allows. */
    public static boolean ending(GameMode mode, LoreStage stage, int chapterLimit) {
        return story(mode) && stage != null && Chapters.endingActive(stage, chapterLimit);
    }

    /** The End is locked: story-only, while the stage keeps it closed. */
    public static boolean endLocked(GameMode mode, LoreStage stage) {
        return story(mode) && stage != null && !stage.endOpen();
    }

    /** The Eleven frames: story-only. */
    public static boolean elevenFrames(GameMode mode) {
        return story(mode);
    }

    /** The diary: story-only. */
    public static boolean diary(GameMode mode) {
        return story(mode);
    }

    /** Books: Terror's side lives in the "terror/" folder; story keeps the originals. */
    public static String bookFolder(GameMode mode) {
        return story(mode) ? "" : "terror/";
    }
}
