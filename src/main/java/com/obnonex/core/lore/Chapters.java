package com.obnonex.core.lore;

/**
 * The chapter gate: which chapter a lore stage belongs to, and whether a chapter lies inside
 * a configured chapter limit.
 */
public final class Chapters {

    private Chapters() {}

    public static final int RELEASED = 3;

    /** The last chapter; limits are clamped to it. */
    public static final int LAST = 3;

    /** The chapter a lore stage belongs to. */
    public static int of(LoreStage s) {
        return switch (s) {
            case TOM -> 1;
            case KEV, PORTAL -> 2;
            // The switch has no default, so a new LoreStage will not compile until it is mapped
            // here.
            case END, DONE -> LAST;
        };
    }

    /** Clamps a chapter limit to 1..LAST. */
    public static int clampLimit(int n) {
        // Zero or less becomes 1 and anything past 3 becomes 3, so chapter 1 is always open.
        return Math.max(1, Math.min(LAST, n));
    }

    /** Whether this chapter lies inside the limit. */
    public static boolean open(int chapter, int limit) {
        return chapter <= clampLimit(limit);
    }

    /** Kailan is active when the stage says so and chapter 3 is open. */
    public static boolean kailanActive(LoreStage s, int limit) {
        return s.kailanActive() && open(LAST, limit);
    }

    /** The ending is active when the stage has it pending and chapter 3 is open. */
    public static boolean endingActive(LoreStage s, int limit) {
        return s.endingPending() && open(LAST, limit);
    }

    /** Whether the stage's chapter lies past the limit. */
    public static boolean waitingForNext(LoreStage s, int limit) {
        // For example, a KEV stage under limit 1 waits, since 2 > 1.
        return of(s) > clampLimit(limit);
    }
}
