/*
 * Holds one environment scan as plain fields: the context bitmask and primary context, horizontal
 * and vertical measures, the biggest drop and a dark look target with their positions, and block
 * counts. Callers read context through has and scary, and debug prints it all on one line.
 */
package com.obnonex.core;

import java.util.Locale;

/** Environment scan results as plain numbers, never Minecraft blocks. */
public final class EnvSnapshot {
    /**
     * Starts false.
     */
    public boolean ready;
    /** {@link EnvContext} bitmask. */
    public int flags;
    /**
     * Defaults to OPEN, so scary() is false until a scan sets it.
     */
    public EnvContext primary = EnvContext.OPEN;
    public boolean covered;
    public boolean night;

    public double meanH;
    public double medianH;
    public double maxH;
    public double longestX;
    public double longestZ;
    public double ceiling;
    /** Largest drop found, with its position. */
    public double maxDrop;
    public double dropX;
    public double dropY;
    public double dropZ;

    public boolean darkLook;
    public double lookX;
    public double lookY;
    public double lookZ;
    public double lookDist;

    public double reverb;
    public int water;
    public int mine;
    public int sculk;
    public int foliage;

    /** Horizontal forward direction. */
    public double forwardX = 0, forwardZ = 1;

    /**
     * Tests one bit of flags; primary is not consulted.
     */
    public boolean has(EnvContext c) { return (flags & c.bit()) != 0; }

    /**
     * Depends only on primary, so flags may still hold underground bits while this returns false.
     */
    public boolean scary() { return primary != EnvContext.OPEN; }

    /**
     * Locale.ROOT keeps the decimal point a dot; the look distance is appended only when darkLook
     * is true.
     */
    public String debug() {
        return String.format(Locale.ROOT,
                "primary=%s flags=[%s] ready=%s covered=%s night=%s | horiz mean=%.1f median=%.1f max=%.1f ceiling=%.1f drop=%.1f reverb=%.2f | water=%d mine=%d sculk=%d foliage=%d | darkLook=%s%s",
                primary.name().toLowerCase(Locale.ROOT), EnvContext.describe(flags), ready, covered, night,
                meanH, medianH, maxH, ceiling, maxDrop, reverb, water, mine, sculk, foliage,
                darkLook, darkLook ? String.format(Locale.ROOT, " (%.1f blocks)", lookDist) : "");
    }
}
