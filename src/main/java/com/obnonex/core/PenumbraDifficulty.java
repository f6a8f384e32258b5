package com.obnonex.core;

import java.util.Locale;

/** One difficulty shared by the sanity, glimpse and crawler systems. */
public enum PenumbraDifficulty {
    /**
     * sanity(), glimpse() and crawler() use valueOf(name()), so these names must exist in those
     * enums. Otherwise valueOf throws. Reordering changes next().
     */
    LEVE, NORMAL, PESADELO;

    public String id() { return name().toLowerCase(Locale.ROOT); }

    public SanityModel.Difficulty sanity() { return SanityModel.Difficulty.valueOf(name()); }

    public GlimpseDirector.Difficulty glimpse() { return GlimpseDirector.Difficulty.valueOf(name()); }

    public CrawlerDifficulty crawler() { return CrawlerDifficulty.valueOf(name()); }

    /** The next difficulty, wrapping around after the last one. */
    public PenumbraDifficulty next() { return values()[(ordinal() + 1) % values().length]; }

    public static PenumbraDifficulty parse(String raw) {
        PenumbraDifficulty difficulty = parseOrNull(raw);
        return difficulty == null ? NORMAL : difficulty;
    }

    /** Accepts Portuguese IDs, English aliases, and the three old internal Easy/Normal/Hard names. */
    public static PenumbraDifficulty parseOrNull(String raw) {
        if (raw == null) return null;
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "leve", "light", "easy" -> LEVE;
            case "normal" -> NORMAL;
            case "pesadelo", "nightmare", "hard" -> PESADELO;
            default -> null;
        };
    }

    /** Tie goes to Normal, never to whichever subsystem happened to win the vote. */
    public static PenumbraDifficulty majority(String... values) {
        // Votes are indexed by ordinal. Null or unrecognized values cast no vote.
        int[] votes = new int[values().length];
        for (String value : values) {
            PenumbraDifficulty difficulty = parseOrNull(value);
            if (difficulty != null) votes[difficulty.ordinal()]++;
        }
        PenumbraDifficulty best = NORMAL;
        int bestVotes = votes[NORMAL.ordinal()];
        boolean tie = false;
        for (PenumbraDifficulty difficulty : values()) {
            if (difficulty == NORMAL) continue;
            if (votes[difficulty.ordinal()] > bestVotes) {
                best = difficulty;
                bestVotes = votes[difficulty.ordinal()];
                tie = false;
            } else if (votes[difficulty.ordinal()] == bestVotes && bestVotes > 0 && best != NORMAL) {
                tie = true;
            }
        }
        // Also returns normal when the leader only matches normal's count. Examples: "hard",
        // "normal" gives normal; "hard", "hard", "easy" gives pesadelo; no votes gives normal.
        if (tie || (best != NORMAL && votes[best.ordinal()] == votes[NORMAL.ordinal()])) return NORMAL;
        return best;
    }
}
