package com.obnonex.core.structure;

import com.obnonex.core.lore.KailanProps;

import java.util.Random;

/**
 * Kailan's Observatory: footprint, palette, marks and loose-page glyphs.
 *
 * Layout: an end-stone island with an uneven rim and a brick path from the
 * dock at its north edge to a two-floor purpur block; a balcony sticks out
 * over the void on the east side.
 */
public final class ObservatoryPlan {

    private ObservatoryPlan() {}

    /**
     * The blueprint spans W x H x D, so x 0..32, y 0..25 and z 0..31. The dome caps reach ROOF + 3
     * = 25, which is the top layer H allows.
     */
    public static final int W = 33, D = 32, DECK = 12, H = 26, GROUND = 12;
    public static final int UPPER = 17, ROOF = 22;
    public static final int CX = 16, CZ = 16;                 // island center
    /**
     * The outer walls of the central block are x 8..24 and z 8..20. The balcony hangs east of X1
     * at x 25..30, z 8..13.
     */
    public static final int X0 = CX - 8, X1 = CX + 8, Z0 = CZ - 8, Z1 = CZ + 4;

    /** Marker names. */
    public static final String ENTRANCE = "entrada",
            DOOR = "porta",
            BOOK = "livro",
            LETTERS = "cartas",
            SCOPE_CHEST = "bau_luneta",
            BALCONY = "sacada",
            LANDING = "patamar",
            CORRIDOR_END = "corredor_fim",
            DOME = "cupula",
            WINDOW_OUTSIDE = "janela_fora",
            PUMPKIN_STAND = "suporte_abobora",
            BED = "cama", EGG = "ovo";

    /** The three memories in the order they are met. */
    public static final String[] MEMORIES =
            {"memoria_primeiro_bloco", "memoria_janela", "memoria_sacada"};
    /** Prop marker names. */
    public static final String FIRST_BLOCK = "primeiro_bloco",
            WINDOW = "janela",
            RULES = "regras",
            TELESCOPE = "luneta",
            PUMPKIN = "abobora",
            STAR_MAP = "mapa_estrelas";
    public static final String[] PROPS = {FIRST_BLOCK, WINDOW, RULES, TELESCOPE,
            PUMPKIN, STAR_MAP, PUMPKIN_STAND};

    // Relative marks.
    public static final int[] MARK_ENTRANCE     = {15, 13,  0};  // dock edge
    /**
     * Marks are literal coordinates and are not derived from CX, CZ, X0 or X1, so they must be
     * moved by hand whenever the layout moves.
     */
    public static final int[] MARK_FIRST_BLOCK = {15, 12,  1};  // set into the path
    public static final int[] MARK_MEMORY_1     = {15, 13,  2};  // on the path
    public static final int[] MARK_MEMORY_2     = {22, 13, 13};  // study
    public static final int[] MARK_MEMORY_3     = {27, 18, 10};  // balcony
    /**
     * The telescope stands on a fence on the balcony floor (y 17), at X1 + 2, UPPER + 2, Z0 + 4.
     */
    public static final int[] MARK_TELESCOPE   = {26, 19, 12};  // balcony
    /**
     * z 8 is the north rail row of the balcony, so the pumpkin sits on top of the wall at y 18.
     */
    public static final int[] MARK_PUMPKIN     = {28, 19,  8};  // balcony rail
    /**
     * This is the same point as MARK_MEMORY_3.
     */
    public static final int[] MARK_BALCONY      = {27, 18, 10};
    // The painted window in the east wall, two panels wide.
    public static final int WINDOW_X = 24, WINDOW_Z0 = 14, WINDOW_Z1 = 13;

    /** Loot table ids of the two chests. */
    public static final String LOOT_BEDROOM = "observatorio_quarto";
    public static final String LOOT_SCOPE = "observatorio_luneta";

    /** Book id given to the lectern. */
    public static final String BOOK_ID = "kailan";
    /** Prefix of the sign text keys. */
    public static final String SIGN_PREFIX = "penumbra.sign.kailan.";

    /**
     * True if column (x, z) is land. The radius can be as low as 14.1, so the circle alone need
     * not reach z 0. The strip x 14..17 at z 0 keeps the dock on land for every seed.
     */
    static boolean island(int x, int z, double[] jitter) {
        // The corner under the balcony stays clear of land.
        if (x >= 25 && z <= 13) return false;
        double dx = x - CX, dz = z - CZ;
        // A jittered circle plus the dock strip on the north edge.
        return Math.sqrt(dx * dx + dz * dz) <= radius(Math.atan2(dz, dx), jitter)
                || (z == 0 && x >= CX - 2 && x <= CX + 1);
    }

    /** Radius of the island at the angle: 15.2 base ± interpolated jitter. */
    static double radius(double angle, double[] jitter) {
        // atan2 returns -π..π, so t runs from 0 to jitter.length. With 36 samples, angle 0 gives t
        // 18. At angle π, t equals the length and the modulo wraps i back to 0.
        double t = (angle + Math.PI) / (2 * Math.PI) * jitter.length;
        int i = (int) Math.floor(t) % jitter.length, j = (i + 1) % jitter.length;
        double f = t - Math.floor(t);
        // Jitter lies in [-1.1, 1.1), so the radius stays within about 14.1..16.3.
        return 15.2 + jitter[i] * (1 - f) + jitter[j] * f;
    }

    /**
     * Deterministic blueprint. The {@code seed} varies the island outline and
     * the block mix; the marks stay fixed.
     */
    public static Blueprint build(long seed) {
        // Every draw from r below happens in a fixed order. Moving, adding or removing one changes
        // the whole layout for the same seed.
        Random r = new Random(seed);
        Blueprint b = new Blueprint(W, H, D);

        // The palette has one char per block state. Panel and page glyphs are registered later
        // with chars from U+2460 upward, clear of these ASCII ones.
        b.block('.', "minecraft:air")
         .block('E', "minecraft:end_stone")
         .block('B', "minecraft:end_stone_bricks")
         .block('P', "minecraft:purpur_block")
         .block('I', "minecraft:purpur_pillar[axis=y]")
         .block('O', "minecraft:obsidian")
         .block('o', "minecraft:dark_oak_planks")
         .block('g', "minecraft:purple_stained_glass")
         .block('w', "minecraft:end_stone_brick_wall")
         .block('_', "minecraft:purpur_slab[type=bottom]")
         .block('d', "minecraft:dark_oak_door[facing=north,half=lower,hinge=left,open=false]")
         .block('D', "minecraft:dark_oak_door[facing=north,half=upper,hinge=left,open=false]")
         .block('L', "minecraft:lantern[hanging=true]")
         .block('l', "minecraft:lantern[hanging=false]")
         .block('|', "minecraft:chain[axis=y]")
         .block('f', "minecraft:dark_oak_fence")
         .block('1', "minecraft:purpur_stairs[facing=east]")
         .block('2', "minecraft:purpur_stairs[facing=north]")
         .block('k', "minecraft:chorus_plant[down=true,up=true]")
         .block('K', "minecraft:chorus_flower[age=5]")
         .block('c', "minecraft:purple_carpet")
         .block('H', "minecraft:bookshelf")
         .block('a', "minecraft:dark_oak_stairs[facing=south]")
         .block('A', "minecraft:dark_oak_stairs[facing=west]")
         .block('=', "minecraft:lectern[facing=south,has_book=true]")
         .block('C', "minecraft:chest[facing=south]")
         .block('3', "minecraft:purple_bed[facing=north,part=foot]")
         .block('4', "minecraft:purple_bed[facing=north,part=head]")
         .block('t', "minecraft:dark_oak_slab[type=top]")
         .block('m', "minecraft:dark_oak_slab[type=bottom]")
         .block('v', "minecraft:candle[candles=1,lit=false]")
         .block('s', "minecraft:dark_oak_wall_sign[facing=south]")
         .block('n', "minecraft:dark_oak_sign[rotation=4]")
         .block('N', "minecraft:dark_oak_sign[rotation=12]")
         .block('F', "penumbra:kailan_first_block[estado=0]")
         .block('Q', "penumbra:kailan_pumpkin[facing=south,estado=0]")
         .block('q', "penumbra:kailan_pumpkin[facing=south,estado=0]")
         .block('T', "penumbra:kailan_telescope[direcao=4,estado=0]");

        // 1) END-STONE ISLAND with an uneven rim, chorus plants and dock.
        double[] jitter = new double[36];
        for (int i = 0; i < jitter.length; i++) jitter[i] = r.nextDouble() * 2.2 - 1.1;
        for (int z = 0; z < D; z++) for (int x = 0; x < W; x++) {
            if (!island(x, z, jitter)) continue;
            // Thicker toward the center, with an occasional shallower column.
            double dx = x - CX, dz = z - CZ;
            double edge = radius(Math.atan2(dz, dx), jitter);
            // k is 1 at the center and 0 at or past the rim; the dock strip lies past the rim.
            double k = Math.max(0, 1 - Math.sqrt(dx * dx + dz * dz) / edge);
            // At the center, depth is 13 (or 12), and max(0, …) fills y 0..12. At the rim, depth
            // is 1 or 0, and even 0 still sets the surface block at GROUND.
            int depth = 1 + (int) Math.round(12 * Math.pow(k, 0.65)) - (r.nextInt(4) == 0 ? 1 : 0);
            for (int y = Math.max(0, GROUND - depth); y <= GROUND; y++) b.set(x, y, z, 'E');
        }
        // Adds a second layer under the dock strip, x 14..17 at z 0.
        b.fill(CX - 2, GROUND - 1, 0, CX + 1, GROUND, 0, 'E');       // dock
        // A brick path runs from the dock to the door.
        for (int z = 1; z < 8; z++) {
            // The path covers x 15..16 from z 1 to 7 and ends at the door in the north wall (z 8).
            // About one block in five on x 16 is plain end stone.
            b.set(CX - 1, GROUND, z, 'B').set(CX, GROUND, z, r.nextInt(5) == 0 ? 'E' : 'B');
        }
        for (int[] c : new int[][]{{11, 25, 3}, {21, 26, 2}, {5, 18, 2}}) {
            // Chorus only grows where the ground is end stone. c[2] is the total height, flower
            // included.
            if (b.get(c[0], GROUND, c[1]) != 'E') continue;
            b.fill(c[0], GROUND + 1, c[1], c[0], GROUND + c[2] - 1, c[1], 'k');
            b.set(c[0], GROUND + c[2], c[1], 'K');
        }
        // Fence posts topped with lanterns flank the path at z 4.
        for (int x : new int[]{12, 19}) b.set(x, 13, 4, 'f').set(x, 14, 4, 'l');

        // 2) CENTRAL TWO-FLOOR BLOCK: purpur with end-stone bricks and
        //    occasional end stone, obsidian only at the corners.
        for (int y = GROUND; y <= ROOF; y++) for (int z = Z0; z <= Z1; z++) for (int x = X0; x <= X1; x++) {
            boolean wall = (x == X0 || x == X1 || z == Z0 || z == Z1);
            boolean slab = (y == GROUND || y == UPPER || y == ROOF);
            // Inside the shell only the floors at GROUND, UPPER and ROOF stay solid; everything
            // else is cleared to air.
            if (!wall && !slab) { b.set(x, y, z, '.'); continue; }
            int k = r.nextInt(10);
            // The mix is 6 in 10 purpur, 3 in 10 bricks and 1 in 10 end stone.
            b.set(x, y, z, k < 6 ? 'P' : k < 9 ? 'B' : 'E');
        }
        for (int[] c : new int[][]{{X0, Z0}, {X1, Z0}, {X0, Z1}, {X1, Z1}}) {
            // This runs to ROOF + 1 so the corners rise through the parapet row, which the parapet
            // loop then skips.
            b.fill(c[0], GROUND, c[1], c[0], ROOF + 1, c[1], 'O');
        }

        // 3) ENTRANCE: two inner walls split the ground floor into three
        //    rooms joined by doorways; the door faces the dock.
        b.fill(CX - 3, GROUND + 1, Z0 + 1, CX - 3, GROUND + 4, Z1 - 1, 'P');
        // The inner walls are at x 13 and x 19, cover z 9..19, and are four blocks high.
        b.fill(CX + 3, GROUND + 1, Z0 + 1, CX + 3, GROUND + 4, Z1 - 1, 'P');
        // Cuts two-high doorways at z 16 through each inner wall.
        b.fill(CX - 3, GROUND + 1, Z1 - 4, CX - 3, GROUND + 2, Z1 - 4, '.');
        b.fill(CX + 3, GROUND + 1, Z1 - 4, CX + 3, GROUND + 2, Z1 - 4, '.');
        // The door sits in the north wall at x 16, at the end of the path.
        b.set(CX, GROUND + 1, Z0, 'd').set(CX, GROUND + 2, Z0, 'D');

        b.marker(DOOR, CX, GROUND + 1, Z0 + 1);
        b.set(CX + 1, GROUND + 2, Z0 - 1, 's')
         .feature(CX + 1, GROUND + 2, Z0 - 1, "sign", SIGN_PREFIX + "door.");
        // Empty fence post beside the door where the pumpkin can stand.
        b.set(CX - 2, GROUND + 1, Z0 - 1, 'f').marker(PUMPKIN_STAND, CX - 2, GROUND + 2, Z0 - 1);

        // 3b) MEMORY 1: the first block set into the path.
        b.set(MARK_FIRST_BLOCK[0], MARK_FIRST_BLOCK[1], MARK_FIRST_BLOCK[2], 'F');
        // Placed after the path, so 'F' replaces the brick at (15, 12, 1).
        b.marker(FIRST_BLOCK, MARK_FIRST_BLOCK[0], MARK_FIRST_BLOCK[1], MARK_FIRST_BLOCK[2]);
        b.marker(ENTRANCE, MARK_ENTRANCE[0], MARK_ENTRANCE[1], MARK_ENTRANCE[2]);
        b.marker(MEMORIES[0], MARK_MEMORY_1[0], MARK_MEMORY_1[1], MARK_MEMORY_1[2]);

        // 4) STAIR around a central pillar up through a hole in the upper floor.
        b.fill(CX, GROUND + 1, CZ - 2, CX, ROOF - 1, CZ - 2, 'I');
        // The steps climb one block per entry around the north and east sides of the pillar at
        // (16, 14). The fifth step, at y 17, is the upper floor block itself.
        int[][] ring = {{CX - 1, CZ - 3}, {CX, CZ - 3}, {CX + 1, CZ - 3}, {CX + 1, CZ - 2}, {CX + 1, CZ - 1}};
        char[] steps = {'1', '1', '2', '2', 'P'};
        for (int k = 0; k < ring.length; k++) b.set(ring[k][0], GROUND + 1 + k, ring[k][1], steps[k]);
        // Opens the upper floor above steps 1 to 3 for headroom. This must follow the shell loop,
        // which made y 17 solid.
        for (int k = 1; k <= 3; k++) b.set(ring[k][0], GROUND + 5, ring[k][1], '.');

        // 5) UPPER LANDING and corridor.
        b.set(CX - 2, UPPER - 1, Z0 + 2, 'L').set(CX + 2, UPPER - 1, Z0 + 10, 'L');
        b.set(CX - 2, UPPER + 1, Z0 + 6, 'N').feature(CX - 2, UPPER + 1, Z0 + 6, "sign", SIGN_PREFIX + "landing.");
        b.marker(LANDING, CX + 1, UPPER + 1, Z0 + 7);
        b.marker(CORRIDOR_END, CX + 3, UPPER + 1, Z0 + 10);

        // BEDROOM (west room of the ground floor).
        b.set(CX - 6, GROUND + 1, Z0 + 10, '3').set(CX - 6, GROUND + 1, Z0 + 11, '4');
        b.marker(BED, CX - 6, GROUND + 1, Z0 + 10);
        b.set(CX - 6, GROUND + 2, Z0 + 11, 's').feature(CX - 6, GROUND + 2, Z0 + 11, "sign", SIGN_PREFIX + "bed.");
        b.set(CX - 6, GROUND + 1, Z0 + 9, 'C').feature(CX - 6, GROUND + 1, Z0 + 9, "items", LOOT_BEDROOM)
         .marker(LETTERS, CX - 6, GROUND + 1, Z0 + 9);
        b.set(CX - 4, GROUND + 1, Z0 + 11, 'f').set(CX - 4, GROUND + 2, Z0 + 11, 'q');
        b.fill(CX - 6, GROUND + 1, Z0 + 3, CX - 4, GROUND + 1, Z0 + 6, 'c');
        b.set(CX - 5, UPPER - 1, Z0 + 6, 'L');
        b.feature(CX - 7, GROUND + 2, Z0 + 6, "painting", "kailan_five/east");

        // THE WINDOW: glass in the east wall around a 2x3 painted window.
        for (int y = GROUND + 1; y <= GROUND + KailanProps.WINDOW_H; y++) {
            // Glass strips flank the panels in the east wall, at z 10..11 and z 16..17.
            b.set(WINDOW_X, y, Z0 + 2, 'g').set(WINDOW_X, y, Z0 + 3, 'g')
             .set(WINDOW_X, y, Z0 + 8, 'g').set(WINDOW_X, y, Z0 + 9, 'g');
            for (int col = 0; col < KailanProps.WINDOW_W; col++) {
                // The row is counted from the lowest window row, which is 0 at y 13.
                int part = KailanProps.part(col, y - GROUND - 1, KailanProps.WINDOW_W);
                // Column 0 goes to WINDOW_Z0 (z 14) and every other column goes to WINDOW_Z1 (z
                // 13).
                panel(b, WINDOW_X, y, col == 0 ? WINDOW_Z0 : WINDOW_Z1,
                        "penumbra:painted_window", "west", part, "estado=0", 0x2500);
            }
        }
        b.marker(WINDOW, WINDOW_X, GROUND + 1, WINDOW_Z0);
        // Viewpoint just outside the window.
        b.marker(WINDOW_OUTSIDE, WINDOW_X + 1, GROUND + 2, WINDOW_Z1);

        // Rules: a 3x2 panel on the south wall of the study.
        for (int row = 0; row < KailanProps.RULES_H; row++) for (int col = 0; col < KailanProps.RULES_W; col++)
            panel(b, X0 + 13 + col, GROUND + 2 + row, Z1 - 1, "penumbra:rules_wall", "south",
                    KailanProps.part(col, row, KailanProps.RULES_W), "estado=5", 0x2510);
        // The marker sits on panel piece column 0, row 0.
        b.marker(RULES, X0 + 13, GROUND + 2, Z1 - 1);

        b.set(X0 + 13, GROUND + 1, Z0 + 3, 'a');                            // reading seat
        b.fill(X0 + 12, GROUND + 1, Z0 + 4, X0 + 14, GROUND + 1, Z0 + 4, 'c');
        b.fill(X0 + 12, GROUND + 1, Z0 + 1, X0 + 13, GROUND + 2, Z0 + 1, 'H');  // short shelves
        b.set(X0 + 14, GROUND + 1, Z0 + 8, '=')                             // lectern
         .feature(X0 + 14, GROUND + 1, Z0 + 8, "lectern", BOOK_ID)
         .marker(BOOK, X0 + 14, GROUND + 1, Z0 + 8);
        b.set(X0 + 13, UPPER - 1, Z0 + 6, 'L');
        b.marker(MEMORIES[1], MARK_MEMORY_2[0], MARK_MEMORY_2[1], MARK_MEMORY_2[2]);

        // STAR MAP: a 6x3 panel on the south wall of the upper floor.
        for (int row = 0; row < KailanProps.STAR_H; row++) for (int col = 0; col < KailanProps.STAR_W; col++)
            panel(b, X0 + 5 + col, UPPER + 1 + row, Z1 - 1, "penumbra:star_map_wall", "south",
                    KailanProps.part(col, row, KailanProps.STAR_W), "aceso=false", 0x2520);
        b.marker(STAR_MAP, X0 + 5, UPPER + 1, Z1 - 1);

        // Paintings on the west and north walls of the upper floor.
        b.feature(X0 + 1, UPPER + 2, Z0 + 10, "painting", "kailan_dragon_1/east");
        b.feature(X0 + 1, UPPER + 2, Z0 + 7, "painting", "kailan_dragon_2/east");
        b.feature(X0 + 1, UPPER + 2, Z0 + 3, "painting", "kailan_dragon_3/east");
        b.feature(X0 + 3, UPPER + 2, Z0 + 1, "painting", "kailan_dragon_4/north");
        b.feature(X0 + 13, UPPER + 2, Z0 + 1, "painting", "kailan_gui_drawing/north");
        for (int z = Z0 + 7; z <= Z0 + 9; z++) for (int y = UPPER + 2; y <= UPPER + 3; y++) b.set(X1, y, z, 'g');  // 3x2 east window
        for (int x = CX - 1; x <= CX + 1; x++) b.set(x, UPPER + 2, Z0, 'g');                                      // 3x1 north window
        b.set(CX + 4, UPPER + 1, Z0 + 10, 't').set(CX + 5, UPPER + 1, Z0 + 10, 't').set(CX + 4, UPPER + 2, Z0 + 10, 'v');

        // Spyglass chest at the end of the corridor.
        b.set(CX + 6, UPPER + 1, Z0 + 10, 'C').set(CX + 6, UPPER + 2, Z0 + 10, 'm')
         .feature(CX + 6, UPPER + 1, Z0 + 10, "items", LOOT_SCOPE)
         .marker(SCOPE_CHEST, CX + 6, UPPER + 1, Z0 + 10);

        b.fill(X0 + 4, UPPER + 1, Z0 + 3, X0 + 6, UPPER + 1, Z0 + 4, 'c');   // rug

        // Hanging lanterns under the roof.
        b.set(X0 + 2, UPPER + 4, Z0 + 2, 'L').set(X0 + 2, UPPER + 4, Z0 + 10, 'L')
         .set(X0 + 14, UPPER + 4, Z0 + 4, 'L');

        // Opening in the roof under the dome, and a few dark-oak patches.
        b.fill(X0 + 5, ROOF, Z0 + 3, X0 + 11, ROOF, Z0 + 9, '.');
        for (int i = 0; i < 5; i++) {
            // lx 9..11 and lz 9..19 keep the patches inside the walls and west of the opening,
            // which starts at x 13.
            int lx = X0 + 1 + r.nextInt(3), lz = Z0 + 1 + r.nextInt(11);
            b.set(lx, ROOF, lz, 'o');
        }

        // 6) PARAPET around the roof, between the obsidian corners.
        for (int x = X0; x <= X1; x++) for (int z = Z0; z <= Z1; z++) {
            boolean edge = (x == X0 || x == X1 || z == Z0 || z == Z1);
            // Skips the obsidian corners set in step 2.
            if (edge && b.get(x, ROOF + 1, z) != 'O') b.set(x, ROOF + 1, z, 'w');
        }

        // 7) DOME: a broken purpur ring and eight pillars; the four on the
        //    middle axes are capped with obsidian, the corners with purpur.
        for (int x = CX - 5; x <= CX + 5; x++) for (int z = Z0 + 1; z <= Z1 - 1; z++) {
            boolean onRing = (x == CX - 5 || x == CX + 5 || z == Z0 + 1 || z == Z1 - 1);
            // Every ring block where (x + z) is a multiple of 3 is left out. Coordinates here are
            // never negative, so % stays within 0..2.
            if (onRing && (x + z) % 3 != 0) b.set(x, ROOF + 1, z, 'P');
        }
        for (int[] c : new int[][]{{CX - 4, Z0 + 2}, {CX + 4, Z0 + 2}, {CX - 4, Z0 + 10}, {CX + 4, Z0 + 10},
                {CX, Z0 + 2}, {CX, Z0 + 10}, {CX - 4, Z0 + 6}, {CX + 4, Z0 + 6}}) {
            b.fill(c[0], ROOF + 1, c[1], c[0], ROOF + 2, c[1], 'I');
            // Caps sit at y 25, the top layer of the blueprint.
            b.set(c[0], ROOF + 3, c[1], (c[0] == CX || c[1] == Z0 + 6) ? 'O' : 'P');
        }
        b.marker(DOME, CX, ROOF + 1, CZ - 2);

        // 8) Lanterns on chains from purpur brackets over the north face.
        for (int x : new int[]{CX - 6, CX + 6}) b.set(x, ROOF - 1, Z0 - 1, '|').set(x, ROOF - 2, Z0 - 1, 'L');
        // The brackets sit in the roof row at z 7, just outside the north wall, above each chain
        // and lantern.
        b.set(CX - 6, ROOF, Z0 - 1, 'P').set(CX + 6, ROOF, Z0 - 1, 'P');

        // 9) BALCONY over the void on the east side, with the telescope.
        b.fill(X1 + 1, UPPER, Z0 + 1, X1 + 5, UPPER, Z0 + 4, 'P');
        // Together with the rim fills below, the floor covers x 25..30, z 8..13. These two layers
        // underneath step the support inward.
        b.fill(X1 + 1, UPPER - 1, Z0 + 2, X1 + 3, UPPER - 1, Z0 + 3, 'P');
        b.set(X1 + 1, UPPER - 2, Z0 + 2, 'P').set(X1 + 1, UPPER - 2, Z0 + 3, 'P');  // underside
        // Rail walls run along z 8 and z 13, then along x 30.
        for (int x = X1 + 1; x <= X1 + 6; x++) { b.set(x, UPPER + 1, Z0, 'w').set(x, UPPER + 1, Z0 + 5, 'w'); }
        for (int z = Z0; z <= Z0 + 5; z++) b.set(X1 + 6, UPPER + 1, z, 'w');
        b.fill(X1 + 6, UPPER, Z0, X1 + 6, UPPER, Z0 + 5, 'P')
         .fill(X1 + 1, UPPER, Z0, X1 + 6, UPPER, Z0, 'P')
         .fill(X1 + 1, UPPER, Z0 + 5, X1 + 6, UPPER, Z0 + 5, 'P');

        // This opening through the east wall at x 24 joins the upper floor to the balcony.
        b.fill(X1, UPPER + 1, Z0 + 2, X1, UPPER + 2, Z0 + 3, '.');      // doorway
        b.set(MARK_TELESCOPE[0], MARK_TELESCOPE[1] - 1, MARK_TELESCOPE[2], 'f');     // support
        b.set(MARK_TELESCOPE[0], MARK_TELESCOPE[1],     MARK_TELESCOPE[2], 'T');     // telescope
        b.marker(TELESCOPE, MARK_TELESCOPE[0], MARK_TELESCOPE[1], MARK_TELESCOPE[2]);

        // 10) Pumpkin on the balcony rail.
        b.set(MARK_PUMPKIN[0], MARK_PUMPKIN[1], MARK_PUMPKIN[2], 'Q');
        b.marker(PUMPKIN, MARK_PUMPKIN[0], MARK_PUMPKIN[1], MARK_PUMPKIN[2]);

        b.set(X1 + 5, UPPER + 1, Z0 + 2, 'A');                        // seat
        b.set(X1 + 6, UPPER + 2, Z0 + 3, 'n').feature(X1 + 6, UPPER + 2, Z0 + 3, "sign", SIGN_PREFIX + "balcony.");
        // Page 11 sits in the north-east corner of the balcony.
        PagePlacer.put(b, X1 + 4, UPPER + 1, Z0 + 1, 11, "south");
        b.marker(BALCONY, MARK_BALCONY[0], MARK_BALCONY[1], MARK_BALCONY[2]);
        b.marker(MEMORIES[2], MARK_MEMORY_3[0], MARK_MEMORY_3[1], MARK_MEMORY_3[2]);

        b.marker(EGG, X1 + 3, UPPER + 1, Z0 + 3);
        return b;
    }

    /** Places one panel piece, registering its palette char as {@code base + part}. */
    private static void panel(Blueprint b, int x, int y, int z, String block,
                              String facing, int part, String extra, int base) {
        // Bases are 0x10 apart, so a part of 16 or more would reuse the next kind's chars. The
        // char depends only on base and part, so each base must always be used with the same
        // block, facing and extra.
        char c = (char) (base + part);
        b.block(c, block + "[facing=" + facing + "," + extra + ",parte=" + part + "]");
        b.set(x, y, z, c);
    }
}
