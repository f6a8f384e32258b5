/*
 * Turns the prop layouts from HouseProps into concrete block positions and states inside a placed
 * house piece, then writes or checks them in a world. frame derives a MemoryProps.Frame from how
 * the piece maps local points to world points, and Place pairs that frame with the piece's facing.
 * states converts a layout code and a time value into an ordered map from position to state, which
 * both apply and untouched read. ensure puts back missing prop blocks without overwriting occupied
 * cells. HousePropBlocks.register() must have run first, since block() returns its static fields.
 */
package com.obnonex.lore;

import com.obnonex.core.lore.HouseProps;
import com.obnonex.core.lore.MemoryProps;
import com.obnonex.lore.structure.HousePiece;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_243;
import net.minecraft.class_2465;
import net.minecraft.class_2470;
import net.minecraft.class_2680;

public final class HouseRooms {

    private HouseRooms() {}

    /**
     * Block-set flag for every write here. Value 2 sends the change to clients, and because bit 1
     * is not set, no neighbour updates are triggered.
     */
    public static final int FLAGS = 2;

    /**
     * Maps the local origin and the unit points on x and z through the piece. MemoryProps.axes
     * compares them to derive an integer axis code, and the frame is anchored at the world
     * position of the local origin.
     */
    public static MemoryProps.Frame frame(HousePiece piece) {
        class_2338 origin = piece.world(ORIGIN);
        class_2338 ox = piece.world(new int[] { 1, 0, 0 });
        class_2338 oz = piece.world(new int[] { 0, 0, 1 });

        int[] sx = arr(origin), bx = arr(ox), bz = arr(oz);
        int perm = MemoryProps.axes(sx, bx, bz);

        return MemoryProps.Frame.of(origin.method_10263(), origin.method_10264(), origin.method_10260(), ORIGIN, perm);
    }

    static int[] arr(class_2338 p) { return new int[] { p.method_10263(), p.method_10264(), p.method_10260() }; }

    /**
     * Shared mutable array that frame passes on to Frame.of, so it must not be modified.
     */
    static final int[] ORIGIN = { 0, 0, 0 };

    public static class_2338 pos(MemoryProps.Frame frame, int[] slot) {
        int[] p = frame.cell(slot);
        return new class_2338(p[0], p[1], p[2]);
    }

    /**
     * Subtracts half a block from ux and uz before the frame transform, so a local point (0.5, y,
     * 0.5) maps to where the corner (0, y, 0) would.
     */
    public static class_243 point(MemoryProps.Frame frame, double ux, double uy, double uz) {
        double[] w = frame.world(ux - 0.5, uy, uz - 0.5);
        return new class_243(w[0], w[1], w[2]);
    }

    public static class_243 point(MemoryProps.Frame frame, double[] s) {
        return point(frame, s[0], s[1], s[2]);
    }

    /**
     * The frame plus the piece's horizontal facing; a piece without a facing gets the default
     * chosen in of.
     */
    public record Place(MemoryProps.Frame frame, class_2350 facing) {

        public static Place of(HousePiece piece) {
            return new Place(HouseRooms.frame(piece),
                            piece.method_14934() != null ? piece.method_14934() : class_2350.field_11043);
        }

        public class_2338 pos(int[] slot) {
            return HouseRooms.pos(frame, slot);
        }
    }

    /**
     * Plane indices 0, 1 and 2 map to fixed horizontal directions; any other value, including a
     * negative one, falls to the fourth.
     */
    static class_2350 planName(int plane) {
        return switch (plane) {
            case 0 -> class_2350.field_11034;
            case 1 -> class_2350.field_11043;
            case 2 -> class_2350.field_11039;
            default -> class_2350.field_11035;
        };
    }

    /**
     * Builds the state in plan orientation first, with facing from the spot, beam axis from that
     * facing, stage clamped to the kind's max, the map part and the lamp flag, and only then turns
     * it for the piece. For example, level 7 with a kind max of 3 is placed at stage 3.
     */
    public static class_2680 state(Place place, HouseProps.Spot spot, int level, boolean lit) {
        class_2248 block = block(spot.kind());
        class_2680 state = block.method_9564();

        class_2350 placed = planName(spot.facing());
        // Lines has no facing property, and setting a property that a state lacks throws, hence
        // the check.
        if (state.method_28498(class_2383.field_11177)) {
            state = state.method_11657(class_2383.field_11177, placed);
        }
        if (block == HousePropBlocks.BEAM) {
            state = state.method_11657(class_2465.field_11459, placed.method_10166());
        }
        state = state.method_11657(HousePropBlocks.stageOf(block), Math.min(level, spot.kind().max));

        if (block == HousePropBlocks.MAP) {
            state = state.method_11657(HousePropBlocks.MapPart.PART, spot.part());
        }
        if (block == HousePropBlocks.LAMP) {
            state = state.method_11657(HousePropBlocks.Lamp.LIT, lit);
        }

        // adapt the plan orientation to the facing of the house piece
        class_2350 f = place.facing();
        // The mirror comes before the rotation. One of these facings gets only the mirror, one of
        // the next pair gets only the rotation, the facing in both lists gets the mirror then the
        // rotation, and the default facing is left as planned.
        if (f == class_2350.field_11035 || f == class_2350.field_11039) {
            state = state.method_26185(class_2415.field_11300);
        }
        if (f == class_2350.field_11034 || f == class_2350.field_11039) {
            state = state.method_26186(class_2470.field_11463);
        }
        return state;
    }

    /**
     * Covers every Kind; it returns null for each one until HousePropBlocks.register() has run.
     */
    public static class_2248 block(HouseProps.Kind kind) {
        return switch (kind) {
            case BEAM -> HousePropBlocks.BEAM;
            case BUCKET -> HousePropBlocks.BUCKET;
            case LAMP -> HousePropBlocks.LAMP;
            case LINES -> HousePropBlocks.LINES;
            case MAP -> HousePropBlocks.MAP;
            case ROD -> HousePropBlocks.ROD;
            case ROPE -> HousePropBlocks.ROPE;
            case SCORE -> HousePropBlocks.SCORE;
            case SWITCH -> HousePropBlocks.SWITCH;
        };
    }

    /**
     * World positions of every spot in the layout for code, in HouseProps.of order, with
     * duplicates kept.
     */
    public static List<class_2338> cells(MemoryProps.Frame frame, int code) {
        List<class_2338> out = new ArrayList<>();
        for (HouseProps.Spot spot : HouseProps.of(code)) out.add(pos(frame, spot.cell()));
        return out;
    }

    /**
     * True when any GUI lamp spot holds a lamp block in a lit state; any other block at those
     * cells counts as unlit.
     */
    static boolean lit(class_1937 world, Place place) {
        for (HouseProps.Spot spot : HouseProps.GUI) {
            if (spot.kind() != HouseProps.Kind.LAMP) continue;
            class_2680 at = world.method_8320(place.pos(spot.cell()));
            if (at.method_27852(HousePropBlocks.LAMP) && at.method_11654(HousePropBlocks.Lamp.LIT)) return true;
        }
        return false;
    }

    /**
     * LinkedHashMap keeps HouseProps order; if two spots share a cell, the later state wins but
     * keeps the first one's place in iteration. A negative tick gives level 0 everywhere, which
     * untouched uses as the baseline, and lamps are always unlit here.
     */
    public static Map<class_2338, class_2680> states(class_1937 world, Place place, int code, double tick) {
        Map<class_2338, class_2680> out = new LinkedHashMap<>();
        for (HouseProps.Spot spot : HouseProps.of(code)) {
            int level = tick < 0 ? 0 : HouseProps.stage(spot, tick);
            out.put(place.pos(spot.cell()), state(place, spot, level, false));
        }
        return out;
    }

    public static int apply(class_1937 world, Place place, int code, double cycle) {
        int placed = 0;
        for (Map.Entry<class_2338, class_2680> e : states(world, place, code, cycle).entrySet()) {
            // Cells already in the wanted state are skipped, so the count reflects real changes;
            // applying the same cycle twice in a row returns 0 the second time.
            if (world.method_8320(e.getKey()).equals(e.getValue())) continue;
            world.method_8652(e.getKey(), e.getValue(), FLAGS);
            placed++;
        }
        return placed;
    }

    /**
     * True only if every cell still holds its level-0 state; an empty layout returns true.
     */
    public static boolean untouched(class_1937 world, Place place, int code) {
        for (Map.Entry<class_2338, class_2680> e : states(world, place, code, -1).entrySet()) {
            if (!world.method_8320(e.getKey()).equals(e.getValue())) return false;
        }
        return true;
    }

    /**
     * Puts back only missing props. A cell already holding the wanted block is left alone even if
     * its state differs, and a cell holding anything other than air or the two listed blocks is
     * never overwritten. Replacements take the spot's last stage when immersed, and level 0
     * otherwise.
     */
    public static void ensure(class_1937 world, Place place, int code, boolean immersed) {
        for (HouseProps.Spot spot : HouseProps.of(code)) {
            class_2338 at = place.pos(spot.cell());
            class_2680 current = world.method_8320(at);
            class_2248 wanted = block(spot.kind());
            if (current.method_27852(wanted)) continue;

            boolean free = current.method_26215()
                    || current.method_27852(class_2246.field_10348)
                    || current.method_27852(class_2246.field_10431);
            if (free) {
                world.method_8652(at, state(place, spot, immersed ? HouseProps.last(spot) : 0, false),
                        FLAGS);
            }
        }
    }
}
