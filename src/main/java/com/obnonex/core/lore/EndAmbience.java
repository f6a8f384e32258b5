package com.obnonex.core.lore;

/**
 * Picks the End's ambient loops by zone: a base loop, an optional zone layer, and their levels.
 * Pure mapping without game types.
 */
public final class EndAmbience {

    public static final int FADE = 40;

    private EndAmbience() {}

    public enum Zone {
        /** No ambience. */
        NONE,
        /** The End in general. */
        END,
        /** On the bridge. */
        BRIDGE,
        /** Inside the observatory. */
        OBSERVATORY
    }

    /** The zone for the current position; NONE unless in the End and open. */
    public static Zone zone(boolean endWorld, boolean endReached, boolean observatory, boolean bridgeOrSpire) {
        if (!endWorld || !endReached) return Zone.NONE;
        // The observatory wins over the bridge when both flags are set.
        if (observatory) return Zone.OBSERVATORY;
        if (bridgeOrSpire) return Zone.BRIDGE;
        return Zone.END;
    }

    /** The zone for an ordinal; an unknown ordinal gives {@code NONE}. */
    public static Zone of(int ordinal) {
        Zone[] z = Zone.values();
        // Maps a stored ordinal back to a zone, so reordering Zone changes what stored values
        // mean.
        return ordinal >= 0 && ordinal < z.length ? z[ordinal] : Zone.NONE;
    }

    /** The base loop of the zone, or null for NONE. */
    public static String base(Zone z) {
        return z == Zone.NONE ? null : "end_ambience_loop";
    }

    /** The zone's extra layer loop, or null if it has none. */
    public static String layer(Zone z) {
        return switch (z) {
            case BRIDGE -> "bridge_wind_loop";
            case OBSERVATORY -> "observatory_room_loop";
            default -> null;
        };
    }

    /** The level of the base loop in the zone. */
    public static float baseLevel(Zone z) {
        // This switch covers every zone, so a new zone will not compile until it is given a level
        // here.
        return switch (z) {
            case NONE -> 0f;
            case END -> 1.0f;
            case BRIDGE -> 0.75f;
            case OBSERVATORY -> 0.4f;
        };
    }

    /** Ambience level during scenes: silent in the finale, half during a memory, full otherwise. */
    public static float sceneLevel(boolean finaleIsCutscene, boolean intimateFlashback) {
        return finaleIsCutscene ? 0f : intimateFlashback ? 0.5f : 1.0f;
    }

    /**
     * Extra pause in ticks before the next repetition of a loop. Real looping files need none;
     * otherwise only the observatory loop waits.
     */
    public static int repeatDelay(String event, boolean realOggLoop) {
        if (realOggLoop) return 0;
        // When the observatory loop is not a real looping file, it waits 160 ticks between
        // repeats.
        return "observatory_room_loop".equals(event) ? 160 : 0;
    }
}
