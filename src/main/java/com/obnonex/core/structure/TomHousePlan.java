/*
 * Builds a fixed house layout as a 13-by-10-by-13 Blueprint: a plank-walled room with a gabled
 * stair roof, a slab porch and a small well. The palette call maps single characters to
 * block-state strings, and every later set or fill call places those characters at x, y, z cells.
 * Custom blocks go at the cells given by the public coordinate arrays, while markers and features
 * tag the door, lectern, interior bounds, chests and sign with string keys. The seed only chooses
 * which cobblestone cells near the well turn mossy.
 */
package com.obnonex.core.structure;

import java.util.Random;

public final class TomHousePlan {

    private TomHousePlan() {
    }

    public static final int W = 13;
    public static final int H = 10;
    public static final int D = 13;

    public static final String BOOK_ID = "casa_tom";
    public static final String LOOT = "penumbra:chests/casa_tom";

    public static final String INSIDE_MIN = "dentro_min";
    public static final String INSIDE_MAX = "dentro_max";
    public static final String DOOR = "porta";

    public static final String BOOK = "livro";

    /**
     * Each array is an x, y, z cell inside the W by H by D grid, and build places the matching
     * custom block there, so any code reading these constants finds the same cells; LINES holds
     * three cells along x at y=5, just under the BEAM cell at y=6.
     */
    public static final int[] BUCKET = {6, 3, 4};
    public static final int[] SCORE = {5, 2, 4};
    public static final int[][] LINES = {{5, 5, 7}, {6, 5, 7}, {7, 5, 7}};
    public static final int[] BEAM = {6, 6, 7};
    public static final int[] ROD = {9, 2, 6};

    public static final String BUCKET_BLOCK = "penumbra:balde_porta";
    public static final String SCORE_BLOCK = "penumbra:placar_porta";
    public static final String LINES_BLOCK = "penumbra:linhas_viga";
    public static final String BEAM_BLOCK = "penumbra:viga_marcada";
    public static final String ROD_BLOCK = "penumbra:vara_gui";

    /**
     * Steps run in order and later set or fill calls overwrite earlier ones, which the walls, roof
     * and fixtures depend on; since the Random only feeds the cobblestone patch, equal seeds give
     * equal blueprints.
     */
    public static Blueprint build(long seed) {
        Random r = new Random(seed);
        Blueprint b = new Blueprint(W, H, D);
        // '@' and '$' map to the same chest state, and the two characters let the later feature
        // calls attach different data to each chest.
        b.block('.', "minecraft:air").block('p', "minecraft:spruce_planks").block('o', "minecraft:oak_planks").block('Y', "minecraft:stripped_oak_log[axis=y]").block('X', "minecraft:oak_log[axis=x]").block('c', "minecraft:cobblestone").block('m', "minecraft:mossy_cobblestone").block('n', "minecraft:spruce_stairs[facing=north,half=bottom,shape=straight]").block('s', "minecraft:spruce_stairs[facing=south,half=bottom,shape=straight]").block('_', "minecraft:spruce_slab[type=bottom]").block('f', "minecraft:spruce_fence").block('-', "minecraft:glass_pane[east=true,west=true]").block('!', "minecraft:glass_pane[north=true,south=true]").block('d', "minecraft:spruce_door[facing=north,half=lower,hinge=left,open=false]").block('D', "minecraft:spruce_door[facing=north,half=upper,hinge=left,open=false]").block('|', "minecraft:chain[axis=y]").block('u', "minecraft:cauldron").block('L', "minecraft:lantern[hanging=true]").block('l', "minecraft:lantern[hanging=false]").block('G', "minecraft:grindstone[face=ceiling,facing=east]").block('N', "minecraft:note_block[instrument=bell,note=6,powered=false]").block('>', "minecraft:tripwire_hook[attached=true,facing=east,powered=false]").block('<', "minecraft:tripwire_hook[attached=true,facing=west,powered=false]").block('h', "minecraft:tripwire_hook[attached=false,facing=west,powered=false]").block('t', "minecraft:tripwire[attached=true,east=true,west=true,north=false,south=false,disarmed=false,powered=false]").block('b', "minecraft:barrel[facing=up]").block('1', "minecraft:light_blue_bed[facing=north,part=foot]").block('2', "minecraft:light_blue_bed[facing=north,part=head]").block('@', "minecraft:chest[facing=east]").block('$', "minecraft:chest[facing=east]").block('=', "minecraft:lectern[facing=south,has_book=true]").block('C', "minecraft:crafting_table").block('w', "minecraft:light_blue_carpet").block('y', "minecraft:yellow_carpet").block('S', "minecraft:spruce_wall_sign[facing=south]").block('k', "minecraft:barrel[facing=north]").block('α', BUCKET_BLOCK + "[estado=0,facing=north]").block('β', SCORE_BLOCK + "[estado=0,facing=north]").block('γ', LINES_BLOCK + "[estado=0]").block('δ', BEAM_BLOCK + "[axis=x,estado=0]").block('ε', ROD_BLOCK + "[estado=0,facing=west]");
        // Floors go down first because floor also turns blank cells above them into air, and the
        // walls and fixtures placed afterwards overwrite that air.
        for (int z = 3; z <= 11; z++) {
            for (int x = 2; x <= 10; x++) {
                floor(b, x, z, 'o');
            }
        }
        for (int z = 0; z <= 2; z++) {
            for (int x = 3; x <= 9; x++) {
                floor(b, x, z, '_');
            }
        }
        // This 3-by-3 patch under the well is drawn in a fixed z-then-x order, so the seed decides
        // which cells are mossy, about one in three on average.
        for (int z = 0; z <= 2; z++) {
            for (int x = 0; x <= 2; x++) {
                floor(b, x, z, r.nextInt(3) == 0 ? 'm' : 'c');
            }
        }

        // A solid spruce box for x 2..10, y 1..4, z 3..11 is hollowed to x 3..9, z 4..10, leaving
        // walls one block thick, and the loop then swaps the four wall corners for upright logs.
        b.fill(2, 1, 3, 10, 4, 11, 'p').fill(3, 1, 4, 9, 4, 10, '.');
        for (int[] c : new int[][]{{2, 3}, {10, 3}, {2, 11}, {10, 11}}) {
            b.fill(c[0], 1, c[1], c[0], 4, c[1], 'Y');
        }
        // The '-' panes sit in the z=3 and z=11 walls and connect east-west; the '!' panes sit in
        // the x=2 and x=10 walls and connect north-south.
        b.set(4, 2, 3, '-').set(8, 2, 3, '-').set(5, 2, 11, '-').set(7, 2, 11, '-');
        b.set(2, 2, 6, '!').set(2, 2, 8, '!').set(10, 2, 6, '!').set(10, 2, 8, '!');
        b.set(6, 1, 3, 'd').set(6, 2, 3, 'D');
        b.marker(DOOR, 6, 1, 3);
        // Roof layer i sits at y=5+i, with stair rows stepping inward from z=2 and z=12 and the
        // x=2 and x=10 end walls narrowing with them. At i=4 the stairs land at z=6 and z=8, and
        // 3+4 <= 11-4 still holds, so only z=7 gets filled.
        for (int i = 0; i <= 4; i++) {
            int y = 5 + i;
            b.fill(1, y, 2 + i, 11, y, 2 + i, 'n');
            b.fill(1, y, 12 - i, 11, y, 12 - i, 's');
            if (3 + i <= 11 - i) {
                b.fill(2, y, 3 + i, 2, y, 11 - i, 'p');
                b.fill(10, y, 3 + i, 10, y, 11 - i, 'p');
                b.fill(3, y, 3 + i, 9, y, 11 - i, '.');
            }
        }
        // The slab row caps the ridge at y=9, z=7, overwriting the planks and air left there by
        // the last roof layer.
        b.fill(1, 9, 7, 11, 9, 7, '_');
        // A log beam spans the room at y=6, z=7, and its cell at x=6 is later replaced by the BEAM
        // block.
        b.fill(3, 6, 7, 9, 6, 7, 'X');
        b.set(4, 5, 7, '|').set(4, 4, 7, '|').set(4, 3, 7, 'L');
        b.set(8, 5, 7, '|').set(8, 4, 7, 'G');

        // A tripwire runs along the inside of the front wall at y=1, z=4, with the hooks at x=5
        // and x=7 facing each other across the wire at x=6, between a note block and a barrel.
        b.set(4, 1, 4, 'N').set(5, 1, 4, '>').set(6, 1, 4, 't').set(7, 1, 4, '<').set(8, 1, 4, 'k');
        b.set(9, 2, 5, 'h').set(9, 3, 5, 'h');
        b.set(BUCKET[0], BUCKET[1], BUCKET[2], 'α').set(SCORE[0], SCORE[1], SCORE[2], 'β');
        for (int[] l : LINES) {
            b.set(l[0], l[1], l[2], 'γ');
        }
        b.set(BEAM[0], BEAM[1], BEAM[2], 'δ').set(ROD[0], ROD[1], ROD[2], 'ε');
        b.set(9, 1, 9, '1').set(9, 1, 10, '2');

        // Both chests use the same block, but one gets an "items" feature and the other a loot
        // feature naming LOOT.
        b.set(3, 1, 10, '@').feature(3, 1, 10, "items", "tom");
        b.set(3, 1, 8, '$').feature(3, 1, 8, "loot", LOOT);

        b.set(7, 1, 10, '=').feature(7, 1, 10, "lectern", BOOK_ID).marker(BOOK, 7, 1, 10);
        b.set(3, 1, 5, 'C').set(3, 2, 5, 'l').set(9, 1, 7, 'b');
        b.fill(5, 1, 6, 7, 1, 8, 'w').set(6, 1, 7, 'y');

        b.set(3, 1, 0, 'f').set(9, 1, 0, 'f').set(3, 2, 0, 'l');
        b.fill(0, 1, 1, 0, 3, 1, 'f').fill(2, 1, 1, 2, 3, 1, 'f').fill(0, 4, 1, 2, 4, 1, 'X');
        b.set(1, 3, 1, '|').set(1, 2, 1, '|').set(1, 1, 1, 'u');

        b.set(5, 2, 2, 'S').feature(5, 2, 2, "sign", "penumbra.casa.tom.placa.");
        // These markers bound exactly the hollow interior carved out by the wall fill: x 3..9, y
        // 1..4, z 4..10.
        b.marker(INSIDE_MIN, 3, 1, 4).marker(INSIDE_MAX, 9, 4, 10);
        PagePlacer.put(b, 8, 1, 10, 1, "south");
        PagePlacer.put(b, 8, 1, 5, 4, "west");
        return b;
    }

    /**
     * Sets the floor block at y=0 and records a "foundation" feature one cell below it, at y=-1.
     */
    private static void floor(Blueprint b, int x, int z, char c) {
        b.set(x, 0, z, c).feature(x, -1, z, "foundation", "c");
        for (int y = 1; y < 4; y++) {
            // Only cells still reading ' ' become air, so anything already placed in y 1..3 is
            // kept, and y=4 is never touched.
            if (b.get(x, y, z) == ' ') b.set(x, y, z, '.');
        }
    }
}
