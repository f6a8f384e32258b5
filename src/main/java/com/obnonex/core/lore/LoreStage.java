package com.obnonex.core.lore;

import java.util.Locale;

/**
 * Where a world sits in the single lore timeline.
 *
 * <p>Anything that must not appear too early asks these questions instead of
 * comparing enum positions.</p>
 */
public enum LoreStage {
    /**
     * LoreState saves the ordinal, so reordering or inserting stages changes what existing saves
     * load as.
     */
    TOM,
    KEV,
    PORTAL,
    END,
    DONE;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static LoreStage parse(String s) {
        if (s == null) return null;
        // Trimmed and lower-cased, so " Kev " matches. Null or an unknown id gives null, not a
        // default.
        String k = s.trim().toLowerCase(Locale.ROOT);
        for (LoreStage v : values()) if (v.id().equals(k)) return v;
        return null;
    }

    public static LoreStage of(int ordinal) {
        LoreStage[] all = values();
        // An out-of-range saved ordinal, say 7 or -1, loads as TOM instead of throwing.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : TOM;
    }

    /** Tom and Guilberte haunt only the first stage. */
    public boolean hauntedByTomAndGuilberte() {
        return this == TOM;
    }

    /** Tom may come only in the first stage. */
    public boolean tomMayCome() {
        return this == TOM;
    }

    /** Kev is a presence you can meet. */
    public boolean kevActive() {
        return this == KEV;
    }

    /** Dean is active alongside Kev. */
    public boolean deanActive() {
        return this == KEV;
    }

    /** From PORTAL on, a lore frame works. */
    public boolean frameWorks() {
        // An ordinal test, so this also holds in DONE and in any stage added after PORTAL.
        return ordinal() >= PORTAL.ordinal();
    }

    /** From PORTAL on, the End is open. */
    public boolean endOpen() {
        return ordinal() >= PORTAL.ordinal();
    }

    /** Kailan is active only in the END stage. */
    public boolean kailanActive() {
        return this == END;
    }

    /** The ending is still to come while in the END stage. */
    public boolean endingPending() {
        return this == END;
    }
}
