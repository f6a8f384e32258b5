/*
 * Names the kinds of space an environment scan can report, marks which ones count as underground,
 * and packs sets of them into int bitmasks with one bit per constant.
 */
package com.obnonex.core;

import java.util.Locale;

/** High-level space recognized by the environment scan. */
public enum EnvContext {
    OPEN(false),
    CAVE(true),
    LARGE_CAVE(true),
    TIGHT_TUNNEL(true),
    ABYSS(true),
    RAVINE(true),
    UNDERGROUND_WATER(true),
    DEEP_DARK(true),
    MINESHAFT(true),
    FOREST_NIGHT(false);

    public final boolean underground;

    EnvContext(boolean underground) { this.underground = underground; }

    /**
     * Bits follow ordinal, so reordering or inserting constants shifts every mask built from them.
     */
    public int bit() { return 1 << ordinal(); }

    public static int mask(EnvContext... contexts) {
        int flags = 0;
        for (EnvContext context : contexts) flags |= context.bit();
        return flags;
    }

    /**
     * Holds exactly the constants flagged underground.
     */
    public static final int UNDERGROUND = mask(CAVE, LARGE_CAVE, TIGHT_TUNNEL, ABYSS, RAVINE,
            UNDERGROUND_WATER, DEEP_DARK, MINESHAFT);
    /**
     * Covers every context except OPEN.
     */
    public static final int SCARY = UNDERGROUND | FOREST_NIGHT.bit();

    /**
     * Lists each constant once, from DEEP_DARK down to OPEN.
     */
    public static final EnvContext[] PRIORITY = {
            DEEP_DARK, ABYSS, MINESHAFT, UNDERGROUND_WATER, RAVINE,
            TIGHT_TUNNEL, LARGE_CAVE, CAVE, FOREST_NIGHT, OPEN
    };

    /**
     * Names come out in declaration order, not PRIORITY order: mask(FOREST_NIGHT, CAVE) gives
     * "cave,forest_night"; flags of 0 give "open".
     */
    public static String describe(int flags) {
        StringBuilder out = new StringBuilder();
        for (EnvContext context : values()) {
            if ((flags & context.bit()) == 0) continue;
            if (out.length() > 0) out.append(',');
            out.append(context.name().toLowerCase(Locale.ROOT));
        }
        return out.length() == 0 ? "open" : out.toString();
    }
}
