/*
 * Answers the core platform's ground questions from a live world: which cells are solid, where
 * feet can stand, what is a hazard, what counts as natural ground, and the lower world limit.
 * Every query first moves the single mutable pos to the cell it asks about, then reads the block
 * or fluid state there. feet chains shape, solid and unsafe, and each of those re-aims pos before
 * it reads. Because pos is shared, an instance should stay on one thread, and its queries must not
 * interleave.
 */
package com.obnonex.lore;

import com.obnonex.core.lore.StageCheck;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_7923;

// terreno real do cercamento → lógica de plataforma (core):
// massas sólidas, base de pé, solo natural vs construção, lava/fogo.

public final class WorldTerrain implements StageCheck.Ground {

    private final class_1937 world;
    /**
     * Reused cursor for every lookup. Each method sets it before reading and never relies on a
     * value left by an earlier call.
     */
    private final class_2338.class_2339 pos = new class_2338.class_2339();

    public WorldTerrain(class_1937 world) {
        this.world = world;
    }

    /**
     * solid and feet both treat a shape for which method_1110 holds as empty space.
     */
    private class_265 shape(int x, int y, int z) {
        pos.method_10103(x, y, z);

        return world.method_8320(pos).method_26220(world, pos);
    }

    @Override
    public boolean solid(int x, int y, int z) {
        return !shape(x, y, z).method_1110();
    }

    /**
     * Rejects a cell for standing. Any fluid rules it out first, then a fixed set of tags and
     * blocks. With floor set, two more blocks count; feet passes floor=true only for the cell
     * below the feet.
     */
    private boolean unsafe(int x, int y, int z, boolean floor) {
        pos.method_10103(x, y, z);

        // A cell whose fluid state fails method_15769 is unsafe before its block is even looked
        // at.
        if (!world.method_8316(pos).method_15769()) {
            return true;
        }

        class_2680 state = world.method_8320(pos);

        if (state.method_26164(class_3481.field_21952)
                || state.method_26164(class_3481.field_23799)
                || state.method_27852(class_2246.field_10029)
                || state.method_27852(class_2246.field_16999)
                || state.method_27852(class_2246.field_27879)
                || state.method_27852(class_2246.field_10343)
                || state.method_27852(class_2246.field_10606)) {
            return true;
        }

        // These two blocks only matter underfoot; at body or head height they pass.
        return floor && (state.method_27852(class_2246.field_10092) || state.method_27852(class_2246.field_28048));
    }

    /**
     * Returns the absolute height the feet rest at in cell (x,y,z), or NaN when there is no
     * footing. Either the cell holds a low shape and the feet stand on top of it inside the cell,
     * or the cell is empty and the block below supplies the floor.
     */
    @Override
    public double feet(int x, int y, int z) {
        class_265 here = shape(x, y, z);
        double top;

        if (!here.method_1110()) {
            top = here.method_1105(class_2350.class_2351.field_11052);

            // Anything taller than 0.6 is a wall, not a step. A shape top of 0.5 at y=64 gives
            // feet at 64.5, while a full 1.0 fails.
            if (top > 0.6) {
                return Double.NaN;
            }

            top += y;

            // The feet sit inside this cell, so both cells above must be clear for the body.
            if (solid(x, y + 1, z) || solid(x, y + 2, z)) {
                return Double.NaN;
            }
        } else {
            class_265 below = shape(x, y - 1, z);

            if (below.method_1110()) {
                return Double.NaN;
            }

            top = below.method_1105(class_2350.class_2351.field_11052);

            // The block below must reach at least half height. A full block at 63 gives 1.0, so
            // feet at 64.0; a shape topping at 0.4 fails.
            if (top < 0.5) {
                return Double.NaN;
            }

            top += y - 1;

            if (solid(x, y + 1, z)) {
                return Double.NaN;
            }

            // A block below that rises past this cell's floor pokes the body into y+2. For
            // example, max 1.5 at 63 gives 64.5 > 64.01. The 0.01 keeps an exact 64.0 from
            // triggering this.
            if (top > y + 0.01 && solid(x, y + 2, z)) {
                return Double.NaN;
            }
        }

        // Hazard pass after the geometry checks: body and head cells without the floor-only
        // blocks, and the cell below with them.
        if (unsafe(x, y, z, false)
                || unsafe(x, y + 1, z, false)
                || unsafe(x, y - 1, z, true)) {
            return Double.NaN;
        }

        return top;
    }

    /**
     * Narrower than unsafe. Only fluids with tag field_15518 count here, plus unsafe's first two
     * block tags and field_10092, which unsafe counts only underfoot.
     */
    @Override
    public boolean hazard(int x, int y, int z) {
        pos.method_10103(x, y, z);

        if (world.method_8316(pos).method_15767(class_3486.field_15518)) {
            return true;
        }

        class_2680 state = world.method_8320(pos);
        return state.method_26164(class_3481.field_21952)
                || state.method_26164(class_3481.field_23799)
                || state.method_27852(class_2246.field_10092);
    }

    /**
     * Order matters. A state for which method_31709 holds is never natural, whatever tag it has.
     * Next, field_15503-tagged states are decided by property field_11200, then the tag and block
     * lists apply, and last any registry id whose path ends in "_ore".
     */
    @Override
    public boolean natural(int x, int y, int z) {
        pos.method_10103(x, y, z);

        class_2680 state = world.method_8320(pos);

        if (state.method_31709()) {
            return false;
        }

        if (state.method_26164(class_3481.field_15503)) {
            // Natural unless the state has field_11200 and it is true.
            return !state.method_28498(class_2397.field_11200) || !state.method_11654(class_2397.field_11200);
        }

        if (state.method_26164(class_3481.field_25806)
                || state.method_26164(class_3481.field_25807)
                || state.method_26164(class_3481.field_29822)
                || state.method_26164(class_3481.field_15466)
                || state.method_26164(class_3481.field_29823)
                || state.method_26164(class_3481.field_15467)
                || state.method_26164(class_3481.field_21953)
                || state.method_26164(class_3481.field_44471)
                || state.method_26164(class_3481.field_20339)
                || state.method_26164(class_3481.field_15462)
                || state.method_26164(class_3481.field_36265)) {
            return true;
        }

        if (state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_10460)
                || state.method_27852(class_2246.field_10471)
                || state.method_27852(class_2246.field_10114)
                || state.method_27852(class_2246.field_22090)
                || state.method_27852(class_2246.field_27114)
                || state.method_27852(class_2246.field_28049)
                || state.method_27852(class_2246.field_28048)
                || state.method_27852(class_2246.field_29032)
                || state.method_27852(class_2246.field_28680)
                || state.method_27852(class_2246.field_28411)
                || state.method_27852(class_2246.field_10597)
                || state.method_27852(class_2246.field_28686)) {
            return true;
        }

        // Matches by name only: a path like "x_ore" passes, while "ore_x" does not.
        return class_7923.field_41175.method_10221(state.method_26204()).method_12832().endsWith("_ore");
    }

    /**
     * Only the lower bound is checked; y equal to method_31607 counts as inside.
     */
    @Override
    public boolean outside(int y) {
        return y < world.method_31607();
    }
}
