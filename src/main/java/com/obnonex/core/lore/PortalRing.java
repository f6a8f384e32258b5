package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

/**
 * End portal ring logic: twelve frames around a 3x3 centre, three per side, all facing
 * the centre (the north side faces south, and so on). Rings lie flat at one height.
 * Pure; the caller reads the world through a {@link Grid} and does the lighting.
 */
public final class PortalRing {

    private PortalRing() {}

    /** This order matters: ordinals travel as ints. */
    public enum Dir { NORTH, SOUTH, WEST, EAST }

    public enum Kind {
        /** The placed reunion frame is the twelfth frame of a ring. */
        COMPLETES,
        /** The reunion frame was used on a frame of a full ring of twelve. */
        KEY_COMPLETES,
        /** It sits in a ring slot but faces the wrong way. */
        WRONG_FACING,
        /** A ring is there, but frames are missing or turned. */
        MISSING_FRAMES,
        /** No ring around it. */
        NOT_A_RING
    }

    /** An end frame: where it faces and whether it holds an eye. */
    public record Frame(Dir facing, boolean eye) {}

    /** Reads frames; null where there is none. */
    public interface Grid {
        Frame at(int x, int y, int z);
    }

    /** A frame slot relative to the centre, and the way a frame there must face. */
    public record Slot(int dx, int dz, Dir facing) {}

    /** {@code facing} is the slot's facing; cx, y, cz the ring's centre (for a ring that was found). */
    public record Result(Kind kind, Dir facing, int cx, int y, int cz) {}

    /** The twelve slots, in order around the ring (north side west to east, then clockwise). */
    public static final List<Slot> SLOTS = List.of(
            new Slot(-1, -2, Dir.SOUTH), new Slot(0, -2, Dir.SOUTH), new Slot(1, -2, Dir.SOUTH),
            new Slot(2, -1, Dir.WEST), new Slot(2, 0, Dir.WEST), new Slot(2, 1, Dir.WEST),
            new Slot(1, 2, Dir.NORTH), new Slot(0, 2, Dir.NORTH), new Slot(-1, 2, Dir.NORTH),
            new Slot(-2, 1, Dir.EAST), new Slot(-2, 0, Dir.EAST), new Slot(-2, -1, Dir.EAST));

    /** A reunion frame was placed at x,y,z facing {@code facing}; eyes may be missing, the caller lights them. */
    public static Result placed(Grid g, int x, int y, int z, Dir facing) {
        Slot best = null;
        int bestCount = 0;
        for (Slot s : SLOTS) {
            int n = framed(g, x - s.dx(), y, z - s.dz(), s);
            if (n > bestCount) {
                best = s;
                bestCount = n;
            }
        }
        if (best == null) return new Result(Kind.NOT_A_RING, facing, x, y, z);
        int cx = x - best.dx(), cz = z - best.dz();
        Kind k = best.facing() != facing ? Kind.WRONG_FACING
                : bestCount == SLOTS.size() - 1 ? Kind.COMPLETES : Kind.MISSING_FRAMES;
        return new Result(k, best.facing(), cx, y, cz);
    }

    /** The reunion frame was used on the end frame at x,y,z: KEY_COMPLETES when its ring has all twelve. */
    public static Result keyUsed(Grid g, int x, int y, int z) {
        Frame f = g.at(x, y, z);
        if (f == null) return new Result(Kind.NOT_A_RING, Dir.NORTH, x, y, z);
        Slot best = null;
        int bestCount = 0;
        for (Slot s : SLOTS) {
            if (s.facing() != f.facing()) continue;
            int n = framed(g, x - s.dx(), y, z - s.dz(), null);
            if (n > bestCount) {
                best = s;
                bestCount = n;
            }
        }
        // the used frame counts itself: one alone is no ring
        if (best == null || bestCount < 2) return new Result(Kind.NOT_A_RING, f.facing(), x, y, z);
        Kind k = bestCount == SLOTS.size() ? Kind.KEY_COMPLETES : Kind.MISSING_FRAMES;
        return new Result(k, best.facing(), x - best.dx(), y, z - best.dz());
    }

    /**
     * A ring through the frame at x,y,z with eleven lit frames and one empty slot where
     * {@code open.applyAsInt(x, z)} is 1: {gapX, gapY, gapZ, centreX, centreZ, gap facing ordinal}, or null.
     */
    public static int[] elevenLit(Grid g, int x, int y, int z, IntBinaryOperator open) {
        Frame f = g.at(x, y, z);
        if (f == null) return null;
        for (Slot s : SLOTS) {
            if (s.facing() != f.facing()) continue;
            int cx = x - s.dx(), cz = z - s.dz();
            Slot gap = null;
            int lit = 0;
            for (Slot o : SLOTS) {
                Frame at = g.at(cx + o.dx(), y, cz + o.dz());
                if (at == null) {
                    if (gap != null) break;
                    gap = o;
                } else if (at.facing() == o.facing() && at.eye()) {
                    lit++;
                }
            }
            if (gap != null && lit == SLOTS.size() - 1
                    && open.applyAsInt(cx + gap.dx(), cz + gap.dz()) == 1)
                return new int[] { cx + gap.dx(), y, cz + gap.dz(), cx, cz, gap.facing().ordinal() };
        }
        return null;
    }

    /** Slots of the ring centred at cx,y,cz lacking a frame or an eye, as {x, y, z}, in ring order. */
    public static List<int[]> missingEyes(Grid g, int cx, int y, int cz) {
        List<int[]> out = new ArrayList<>();
        for (Slot s : SLOTS) {
            Frame f = g.at(cx + s.dx(), y, cz + s.dz());
            if (f == null || !f.eye()) out.add(new int[] { cx + s.dx(), y, cz + s.dz() });
        }
        return out;
    }

    /** Frames facing the right way in the ring centred at cx,y,cz, the slot {@code skip} left out. */
    private static int framed(Grid g, int cx, int y, int cz, Slot skip) {
        int n = 0;
        for (Slot s : SLOTS) {
            if (s == skip) continue;
            Frame f = g.at(cx + s.dx(), y, cz + s.dz());
            if (f != null && f.facing() == s.facing()) n++;
        }
        return n;
    }
}
