package com.obnonex.core.structure;

import java.util.Random;

/** Casa do Guilberte: casa de abeto com ateliê e dormitório e, abaixo dela, uma caverna.
 *  A casa ocupa x=1..8, z=1..8; o túnel desce em x=11..13 até a câmara. */
public final class GuiHousePlan {
    /**
     * The cave floor is GROUND - 9 and its stone shell starts one block below that, so at 10 the
     * shell bottom lands on y=0. A smaller value pushes it below the blueprint.
     */
    public static final int GROUND = 10;

    /**
     * Sized tight to the contents: x reaches 14 (tunnel wall and chamber shell), y reaches
     * GROUND+7=17 (roof slabs), and z reaches 12 (chamber shell).
     */
    public static final int W = 15, H = 18, D = 13;

    public static final String BOOK_ID   = "casa_guilberte";
    public static final String LOOT      = "penumbra:chests/casa_guilberte";
    public static final String INSIDE_MIN = "dentro_min";
    public static final String INSIDE_MAX = "dentro_max";
    public static final String DOOR       = "porta";
    public static final String BOOK       = "livro";
    public static final String CAVE       = "caverna";

    private GuiHousePlan() {}

    /** Mapa de parede: 2×2 peças. {x, y, z}, parte 0..3. */
    public static final int[][] MAP = {
        {2, 13, 7}, {3, 13, 7}, {2, 12, 7}, {3, 12, 7}
    };
    /** Corda de mergulho. */
    public static final int[] ROPE     = {7, 12, 3};
    /** Lâmpadas ao longo do túnel. */
    public static final int[][] LAMPS  = {{11, 11, 2}, {11, 9, 4}, {11, 7, 6}, {11, 5, 8}};
    /** Interruptor das lâmpadas. */
    public static final int[] SWITCH   = {11, 12, 0};

    public static final String MAP_BLOCK    = "penumbra:mapa_parede";
    public static final String ROPE_BLOCK   = "penumbra:corda_mergulho";
    public static final String LAMP_BLOCK   = "penumbra:lampada_tom";
    public static final String SWITCH_BLOCK = "penumbra:interruptor_tom";

    /**
     * The same seed gives the same structure only while the number and order of r calls stay
     * unchanged. Adding or moving a draw shifts every later random choice.
     */
    public static Blueprint build(long seed) {
        Random r = new Random(seed);
        final int g = GROUND;
        Blueprint b = new Blueprint(W, H, D);

        b.block('.', "minecraft:air").block('~', "minecraft:cave_air")
         .block('p', "minecraft:spruce_planks")
         .block('Y', "minecraft:stripped_spruce_log[axis=y]")
         .block('c', "minecraft:cobblestone").block('m', "minecraft:mossy_cobblestone")
         .block('t', "minecraft:tuff_bricks")
         .block('n', "minecraft:spruce_stairs[facing=north,half=bottom,shape=straight]")
         .block('s', "minecraft:spruce_stairs[facing=south,half=bottom,shape=straight]")
         .block('e', "minecraft:spruce_stairs[facing=east,half=bottom,shape=straight]")
         .block('w', "minecraft:spruce_stairs[facing=west,half=bottom,shape=straight]")
         .block('_', "minecraft:spruce_slab[type=bottom]")
         .block('-', "minecraft:glass_pane[east=true,west=true]")
         .block('!', "minecraft:glass_pane[north=true,south=true]")
         .block('d', "minecraft:spruce_door[facing=north,half=lower,hinge=right,open=false]")
         .block('D', "minecraft:spruce_door[facing=north,half=upper,hinge=right,open=false]")
         .block('=', "minecraft:lectern[facing=south,has_book=true]")
         .block('M', "minecraft:cartography_table")
         .block('B', "minecraft:bookshelf")
         .block('&', "minecraft:chest[facing=south]")
         .block('$', "minecraft:chest[facing=west]")
         .block('b', "minecraft:barrel[facing=up]")
         .block('U', "minecraft:water_cauldron[level=3]")
         .block('|', "minecraft:chain[axis=y]")
         .block('L', "minecraft:lantern[hanging=true]").block('l', "minecraft:lantern[hanging=false]")
         .block('1', "minecraft:gray_bed[facing=north,part=foot]")
         .block('2', "minecraft:gray_bed[facing=north,part=head]")
         .block('g', "minecraft:gray_carpet")
         .block('S', "minecraft:spruce_wall_sign[facing=south]")
         .block('K', "minecraft:stone").block('k', "minecraft:tuff")
         .block('R', "minecraft:dripstone_block")
         .block('v', "minecraft:pointed_dripstone[vertical_direction=down,thickness=tip]")
         .block('f', "minecraft:pointed_dripstone[vertical_direction=down,thickness=frustum]")
         .block('^', "minecraft:pointed_dripstone[vertical_direction=up,thickness=tip]")
         .block('F', "minecraft:pointed_dripstone[vertical_direction=up,thickness=frustum]")
         .block('a', "minecraft:water")
         .block('α', MAP_BLOCK + "[estado=0,facing=south,parte=0]")
         .block('β', MAP_BLOCK + "[estado=0,facing=south,parte=1]")
         .block('γ', MAP_BLOCK + "[estado=0,facing=south,parte=2]")
         .block('δ', MAP_BLOCK + "[estado=0,facing=south,parte=3]")
         .block('ε', ROPE_BLOCK + "[estado=0,facing=west]")
         .block('ζ', LAMP_BLOCK + "[aceso=false,estado=0,facing=east]")
         .block('η', SWITCH_BLOCK + "[estado=0,facing=east]");

        // ===== piso e interior vazio =====
        for (int z = 1; z <= 8; z++)
            for (int x = 1; x <= 8; x++) {
                b.set(x, g, z, 'p').feature(x, g - 1, z, "foundation", "c");
                // Clears four blocks of headroom over the whole 8×8. The wall loop below then
                // overwrites the rim, so this must run first.
                for (int y = g + 1; y <= g + 4; y++) b.set(x, y, z, '.');
            }
        // Paredes externas de espessura 1.
        for (int z = 1; z <= 8; z++)
            for (int x = 1; x <= 8; x++) {
                if (x == 1 || x == 8 || z == 1 || z == 8) {
                    // One draw per perimeter block, in z-then-x order; one in three base blocks is
                    // mossy.
                    b.set(x, g + 1, z, r.nextInt(3) == 0 ? 'm' : 'c');
                    b.set(x, g + 2, z, 't').set(x, g + 3, z, 'p').set(x, g + 4, z, 'p');
                }
            }
        // Cantos: toras.
        for (int[] c : new int[][]{ {1,1},{8,1},{1,8},{8,8} }) b.fill(c[0], g + 1, c[1], c[0], g + 4, c[1], 'Y');
        // Porta de entrada (frente, dz=1).
        b.set(4, g + 1, 1, 'd').set(4, g + 2, 1, 'D').marker(DOOR, 4, g + 1, 1);
        // Janelas.
        b.set(2, g + 3, 1, '-').set(6, g + 3, 1, '-').set(3, g + 3, 8, '-').set(6, g + 3, 8, '-');
        // Panes on the x=1 and x=8 walls connect north–south. Those on z=1 and z=8 use the
        // east–west variant.
        b.set(1, g + 3, 4, '!').set(1, g + 3, 6, '!').set(8, g + 3, 5, '!');
        // ===== telhado de abeto em degraus =====
        ring(b, g + 5, 0, 9);
        // Eaves: the ring spans 0..9, one block past the walls, and this fill caps the 1..8 square
        // inside it.
        b.fill(1, g + 5, 1, 8, g + 5, 8, 'p');
        // The second tier steps in by one, and its fill and the slab layer cover 2..7.
        ring(b, g + 6, 1, 8);
        b.fill(2, g + 6, 2, 7, g + 6, 7, 'p');
        b.fill(2, g + 7, 2, 7, g + 7, 7, '_');

        // ===== ATELIÊ =====
        b.set(2, g + 1, 7, 'M');
        b.set(3, g + 1, 7, '&').feature(3, g + 1, 7, "items", "guilberte");
        b.set(4, g + 1, 7, '=').feature(4, g + 1, 7, "lectern", BOOK_ID).marker(BOOK, 4, g + 1, 7);
        b.set(5, g + 1, 7, 'B').set(5, g + 2, 7, 'B').set(6, g + 1, 7, 'B');

        // ===== DORMITÓRIO =====
        b.set(2, g + 1, 3, '1').set(2, g + 1, 4, '2');
        b.set(7, g + 1, 2, 'b').set(7, g + 2, 2, 'l');                              // barril + lanterna
        b.set(7, g + 1, 3, '$').feature(7, g + 1, 3, "items", "guilberte_mergulho"); // baú com itens de mergulho
        b.set(7, g + 1, 4, 'U');                                                    // caldeirão de água
        b.set(6, g + 4, 3, '|').set(6, g + 3, 3, 'L');                              // lanterna pendurada na corrente
        b.set(7, g + 1, 6, '$').feature(7, g + 1, 6, "loot", LOOT);                 // baú com loot
        // tapete
        b.fill(3, g + 1, 3, 5, g + 1, 5, 'g');
        // Lanterna pendurada direto no teto, sem corrente.
        b.set(4, g + 4, 5, 'L');

        // ===== placa ao lado da porta + marcadores do interior =====
        b.set(3, g + 2, 0, 'S').feature(3, g + 2, 0, "sign", "penumbra.casa.guilberte.placa.");
        // Inside bounds stop one block short of the walls: x and z run 2..7, and y runs from
        // floor+1 to the ceiling at g+4.
        b.marker(INSIDE_MIN, 2, g + 1, 2).marker(INSIDE_MAX, 7, g + 4, 7);

        // ===== páginas no interior =====
        PagePlacer.put(b, 2, g + 1, 5, 5, "east");

        // ============================ CAVERNA ============================
        int gf = g - 9;   // piso da câmara; a água fica nesse nível
        // Câmara de pedra com ar de caverna e teto de dripstone.
        b.fill(4, gf - 1, 8, 14, gf + 6, 12, 'K');
        // The shell covers x 4..14, z 8..12, from gf-1 to gf+6. Air fills the inner 5..13 × 9..11
        // from gf+1 to gf+5, leaving stone at gf as the floor.
        b.fill(5, gf + 1, 9, 13, gf + 5, 11, '~');
        b.fill(5, gf + 6, 9, 13, gf + 6, 11, 'R');
        // Entrada e rampa descendo até a câmara.
        b.fill(11, g, 0, 13, g, 0, 'K');
        // The entrance row z=0 lies just outside the house front, which starts at z=1.
        b.fill(11, g + 1, 0, 13, g + 4, 0, '.');
        for (int i = 0; i <= 8; i++) {
            // Each step drops one block per block of z. Step i=0 is at g on z=1; step i=8 is at
            // g-8=2 on z=9, one above the chamber floor gf=1.
            int z = 1 + i, floor = g - i;
            b.fill(11, floor - 1, z, 13, floor, z, r.nextInt(4) == 0 ? 'k' : 'K');
            // Os primeiros degraus ficam abertos até a altura da casa; os demais são túnel.
            boolean open = i <= 4;
            // Steps 0..4 are open to the surface up to g+4. From step 5 on, the tunnel is four
            // blocks high under a dripstone roof at floor+5.
            int top = open ? g + 4 : floor + 4;
            b.fill(11, floor + 1, z, 13, top, z, open ? '.' : '~');
            // paredes laterais
            int wallTop = open ? g : floor + 5;
            for (int y = floor - 1; y <= wallTop; y++) {
                b.set(10, y, z, r.nextInt(3) == 0 ? 'R' : 'K');
                b.set(14, y, z, r.nextInt(3) == 0 ? 'R' : 'K');
            }
            if (!open) {
                b.fill(11, floor + 5, z, 13, floor + 5, z, 'R');
                // On odd roofed steps a stalactite hangs under the roof at a random x in 11..13.
                if (i % 2 == 1) b.set(11 + r.nextInt(3), floor + 4, z, 'v');
            }
        }
        // Moldura de dripstone na entrada do túnel.
        b.fill(10, g + 1, 0, 10, g + 3, 0, 'R').fill(14, g + 1, 0, 14, g + 3, 0, 'R')
         .fill(10, g + 4, 0, 14, g + 4, 0, 'R');
        b.set(12, g + 3, 0, 'v');                              // estalactite na entrada
        b.marker(CAVE, 12, g + 1, 0);
        // Ar na junção da rampa com a câmara e poça de água.
        b.fill(11, gf + 1, 9, 13, gf + 5, 9, '~');
        b.fill(6, gf, 10, 8, gf, 11, 'a');
        // Corrente pendurada sobre a água.
        b.fill(7, gf + 2, 10, 7, gf + 5, 10, '|');
        b.set(12, gf + 1, 11, 'l').set(9, gf + 5, 9, 'L');     // lanternas
        // estalactites
        b.set(5, gf + 5, 9, 'f').set(5, gf + 4, 9, 'v');
        b.set(10, gf + 5, 11, 'v').set(12, gf + 5, 9, 'f').set(12, gf + 4, 9, 'v');
        // A frustum under a tip makes a two-block stalagmite.
        b.set(5, gf + 1, 11, 'F').set(5, gf + 2, 11, '^');     // estalagmites
        b.set(9, gf + 1, 9, '^').set(13, gf + 1, 10, '^');     // estalagmites
        b.marker("gruta", 9, gf + 1, 10);
        // Blocos do mod: mapa de parede, corda, lâmpadas e interruptor.
        char[] parts = {'α', 'β', 'γ', 'δ'};
        // MAP entries get parts 0..3 in order, so reordering MAP changes which quarter lands
        // where. These blocks go in after every fill because earlier fills cover their spots: the
        // z=0 entrance air would erase the switch and the ramp air would erase the lamps.
        for (int i = 0; i < 4; i++) b.set(MAP[i][0], MAP[i][1], MAP[i][2], parts[i]);
        b.set(ROPE[0], ROPE[1], ROPE[2], 'ε');
        for (int[] l : LAMPS) b.set(l[0], l[1], l[2], 'ζ');
        b.set(SWITCH[0], SWITCH[1], SWITCH[2], 'η');
        // Páginas na câmara.
        PagePlacer.put(b, 9, gf + 1, 11, 2, "west");

        return b;
    }

    /**
     * Stair ring on the square lo..hi at height y. The north and south rows take the corners, and
     * the east and west rows run lo+1..hi-1. With 0 and 9 this is a 10×10 ring.
     */
    private static void ring(Blueprint b, int y, int lo, int hi) {
        b.fill(lo, y, lo, hi, y, lo, 'n');
        b.fill(lo, y, hi, hi, y, hi, 's');
        b.fill(lo, y, lo + 1, lo, y, hi - 1, 'e');
        b.fill(hi, y, lo + 1, hi, y, hi - 1, 'w');
    }

}
