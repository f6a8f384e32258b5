package com.obnonex.core;

import java.util.Locale;

/**
 * The chosen play mode.
 *
 * <ul>
 *   <li><b>HISTORIA</b> — runs at the given difficulty.</li>
 *   <li><b>TERROR</b> — runs one step above the given difficulty, clamped at PESADELO.</li>
 * </ul>
 */
public enum GameMode {
    /**
     * Ordinals are decoded by of(int); reordering these constants changes what stored ordinals
     * mean.
     */
    HISTORIA,
    TERROR;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean story() {
        return this == HISTORIA;
    }

    /**
     * The difficulty the world should run at for this mode; a null difficulty counts as NORMAL.
     */
    public PenumbraDifficulty effective(PenumbraDifficulty d) {
        PenumbraDifficulty base = d == null ? PenumbraDifficulty.NORMAL : d;
        if (story()) return base;
        // Terror runs one step above its base; PESADELO stays PESADELO.
        return base == PenumbraDifficulty.PESADELO ? base
                : PenumbraDifficulty.values()[base.ordinal() + 1];
    }

    /** Tolerant parse (accents, separators, pt/en aliases); null when unrecognized. */
    public static GameMode parseOrNull(String s) {
        if (s == null) return null;
        // Lowercasing comes first, so uppercase accented letters are folded too. "_" and "-"
        // become spaces, so "only_horror" matches "only horror".
        String k = s.trim().toLowerCase(Locale.ROOT)
                .replace('ó', 'o').replace('í', 'i')
                .replace('_', ' ').replace('-', ' ');
        return switch (k) {
            case "historia", "story", "h" -> HISTORIA;
            case "terror", "so terror", "horror", "only horror", "t" -> TERROR;
            default -> null;
        };
    }

    /** Tolerant parse, defaulting to HISTORIA. */
    public static GameMode parse(String s) {
        GameMode m = parseOrNull(s);
        return m == null ? HISTORIA : m;
    }

    public static GameMode of(int ordinal) {
        GameMode[] v = values();
        // Out-of-range ordinals fall back to HISTORIA rather than throwing.
        return ordinal >= 0 && ordinal < v.length ? v[ordinal] : HISTORIA;
    }
}
