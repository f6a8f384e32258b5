/*
 * Lists the dread event kinds, each paired with a tier and a numeric cost; the encounter tier is
 * the expensive one (70 to 75 against 1 for a minor kind), and parse turns text back into a kind.
 */
package com.obnonex.core;

import java.util.Locale;

/** Kinds of dread events, each with a tier and a cost. */
public enum DreadKind {
    AMBIENT(Tier.MINOR, 1),
    HALLUCINATION(Tier.MINOR, 1),
    FALSE_ALARM(Tier.MINOR, 1),
    PRESENCE(Tier.PRESENCE, 4),
    BASE_WRONG(Tier.PRESENCE, 4),
    HOME(Tier.PRESENCE, 14),
    NIGHTMARE(Tier.PRESENCE, 6),
    SIGHTING(Tier.ENCOUNTER, 70),
    HUNT(Tier.ENCOUNTER, 75),
    JUMPSCARE(Tier.ENCOUNTER, 75),
    /**
     * STORY is the only kind that costs nothing.
     */
    STORY(Tier.STORY, 0);

    public enum Tier { MINOR, PRESENCE, ENCOUNTER, STORY }

    public final Tier tier;
    /** Cost charged for this kind. */
    public final double cost;

    DreadKind(Tier tier, double cost) { this.tier = tier; this.cost = cost; }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    public boolean encounter() { return tier == Tier.ENCOUNTER; }

    /**
     * Trims and upper-cases first, so " hunt " gives HUNT; null or an unknown name gives null
     * instead of throwing.
     */
    public static DreadKind parse(String s) {
        if (s == null) return null;
        try { return valueOf(s.trim().toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return null; }
    }
}
