package com.obnonex.core.structure;

import java.util.Random;

/**
 * Fortaleza anexa do nether: salão central, oficina, quarto, varanda sobre a lava e a prisão
 * do kev, ligados por túneis, com dois poços que sobem até o convés.
 */
public final class FortressAnnexPlan {
    private FortressAnnexPlan() {
    }

    /**
     * The footprint is 31 by 31 cells, coordinates 0..30 on x and z.
     */
    public static final int SIZE = 31;
    /** Camada do piso dos aposentos. */
    public static final int FLOOR = 4;
    /** Camada do teto dos aposentos. */
    public static final int CEILING = 10;
    public static final int CROSSING_OFFSET = 6;

    /** Quantos blocos o convés fica acima do teto, sem elevação extra. */
    public static final int DECK_ABOVE_CEILING = 6;

    /** Altura do convés (onde saem os poços) para uma elevação extra; negativos contam como 0. */
    public static int deck(int extraRise) {
        // Example: deck(0) = 10 + 6 = 16 and deck(3) = 19. Negative values give 16.
        return CEILING + DECK_ABOVE_CEILING + Math.max(0, extraRise);
    }

    /** Altura do blueprint: o convés mais uma camada. */
    public static int height(int extraRise) {
        // Example: height(0) = 17, holding layers 0..16.
        return deck(extraRise) + 1;
    }

    public static final String HUB = "hub";

    /** Marcador da posição do kev na prisão. */
    public static final String KEV = "kev";
    public static final String BOOK = "livro";

    /** Marcadores das três memórias: oficina, quarto e varanda. */
    public static final String[] MEMORIES = {"memoria_oficina", "memoria_quarto", "memoria_varanda"};

    public static final String ENTRANCE = "entrada";
    public static final String KEV_ENTRANCE = "entrada_kev";
    public static final String LOOT = "penumbra:chests/fortaleza";
    public static final String BOOK_ID = "fortaleza";

    // Posições dos marcadores das memórias.
    public static final int[] MARK_WORKSHOP = new int[]{15, 5, 6};
    public static final int[] MARK_BEDROOM = new int[]{27, 5, 14};
    public static final int[] MARK_BALCONY = new int[]{6, 5, 15};

    /** Tijolo do juramento, na parede leste do quarto. */
    public static final int[] BRICK = new int[]{29, 5, 15};
    /** Paredes de riscos, na parede leste da varanda. */
    public static final int[][] TALLY = new int[][]{{8, 6, 16}, {8, 6, 17}, {8, 6, 18}};
    /** Puxador da oficina. */
    public static final int[] PULLER = new int[]{15, 7, 5};
    /** Posição alta da bigorna, presa ao puxador. */
    public static final int[] ANVIL_UP = new int[]{15, 6, 5};
    /** Posição baixa da bigorna. */
    public static final int[] ANVIL_DOWN = new int[]{15, 5, 5};
    /** Alavanca da oficina. */
    public static final int[] LEVER = new int[]{16, 6, 2};

    public static final String BRICK_BLOCK = "penumbra:tijolo_juramento";
    public static final String TALLY_BLOCK = "penumbra:parede_riscos";
    public static final String PULLER_BLOCK = "penumbra:puxador";

    // Colunas dos dois poços: o da entrada (com escada) e o do kev.
    public static final int SHAFT_X = 14;
    public static final int SHAFT_Z = 12;
    public static final int KEV_SHAFT_X = 15;
    public static final int KEV_SHAFT_Z = 23;

    /**
     * Monta a fortaleza. {@code seed} sorteia o material da casca e as rachaduras do piso da prisão;
     * {@code riseSeed} eleva o convés (ver {@link #deck}).
     */
    public static Blueprint build(long seed, int riseSeed) {
        Random r = new Random(seed);
        // The same value as deck(riseSeed). In this method "ceiling" is the deck layer, not
        // CEILING.
        int ceiling = CEILING + DECK_ABOVE_CEILING + Math.max(0, riseSeed);
        Blueprint b = new Blueprint(SIZE, ceiling + 1, SIZE);

        // 'z' and '%' map to the same block. They stay separate labels so count() and used() can
        // tell the random cracked shell apart from the cracked bricks that seal passages and shaft
        // tops.
        b.block('.', "minecraft:cave_air")
         .block('#', "minecraft:nether_bricks")
         .block('%', "minecraft:cracked_nether_bricks")
         .block('z', "minecraft:cracked_nether_bricks")
         .block('n', "minecraft:netherrack")
         .block('K', "minecraft:blackstone")
         .block('Q', "minecraft:polished_blackstone_bricks")
         .block('q', "minecraft:cracked_polished_blackstone_bricks")
         .block('C', "minecraft:chiseled_nether_bricks")
         .block('L', "minecraft:ladder[facing=north]")
         .block('c', "minecraft:cobweb")
         .block('h', "minecraft:hay_block")
         .block('_', "minecraft:brown_carpet")
         .block('-', "minecraft:red_carpet")
         .block('o', "minecraft:soul_lantern[hanging=false]")
         .block('O', "minecraft:soul_lantern[hanging=true]")
         .block('|', "minecraft:chain[axis=y]")
         .block('A', "minecraft:damaged_anvil[facing=east]")
         .block('E', "minecraft:enchanting_table")
         .block('B', "minecraft:bookshelf")
         .block('T', "minecraft:smithing_table")
         .block('G', "minecraft:grindstone[face=floor,facing=north]")
         .block('p', "minecraft:sticky_piston[facing=east]")
         .block('P', "minecraft:sticky_piston[facing=west]")
         .block('r', "minecraft:redstone_wire")
         .block('v', "minecraft:lever[face=wall,facing=south,powered=false]")
         .block('J', "penumbra:tijolo_juramento[facing=west,riscos=0]")
         .block('R', "penumbra:parede_riscos[facing=west,metade=false,riscos=0]")
         .block('X', "penumbra:puxador[estado=0]")
         .block('a', "minecraft:anvil[facing=east]")
         .block('s', "minecraft:nether_brick_stairs[facing=east]")
         .block('u', "minecraft:cauldron")
         .block('b', "minecraft:barrel[facing=up]")
         .block('1', "minecraft:red_bed[facing=east,part=foot]")
         .block('2', "minecraft:red_bed[facing=east,part=head]")
         .block('3', "minecraft:gray_bed[facing=east,part=foot]")
         .block('4', "minecraft:gray_bed[facing=east,part=head]")
         .block('F', "minecraft:nether_brick_fence")
         .block('l', "minecraft:lava")
         .block('m', "minecraft:magma_block")
         .block('S', "minecraft:soul_sand")
         .block('W', "minecraft:nether_wart[age=3]")
         .block('$', "minecraft:chest[facing=west]")
         .block('&', "minecraft:chest[facing=south]")
         .block('=', "minecraft:lectern[facing=south,has_book=true]")
         .block('g', "minecraft:gilded_blackstone");

        // massa maciça até o teto: casca de tijolo (às vezes rachado), miolo misturado
        for (int y = 0; y <= CEILING; y++)
            for (int z = 0; z < SIZE; z++)
                for (int x = 0; x < SIZE; x++) {
                    boolean skin = x == 0 || z == 0 || x == SIZE - 1 || z == SIZE - 1
                        || y == 0 || y == CEILING;
                    // One roll is made for every cell, in y, z, x order, and the prison floor
                    // draws from the same Random afterwards. Any change to this loop or to the
                    // number of rolls changes every later roll for a given seed. The shell is
                    // cracked on rolls 0-1 (20%). The core is brick on 0-5, netherrack on 6-7 and
                    // blackstone on 8-9.
                    int k = r.nextInt(10);
                    char c = skin ? (k < 2 ? 'z' : '#') : (k < 6 ? '#' : k < 8 ? 'n' : 'K');
                    b.set(x, y, z, c);
                }

        // salão central e poço de entrada com escada até o convés
        b.room(11, 4, 11, 19, CEILING, 19, '#', '.');
        // This solid column above the hall ceiling must come before the ladder, because the ladder
        // then carves its core at x=14, z=12.
        b.fill(13, CEILING, 11, 15, ceiling - 2, 13, '#');
        b.fill(SHAFT_X, 5, SHAFT_Z, SHAFT_X, ceiling - 1, SHAFT_Z, 'L');
        // The deck cell of the shaft is cracked brick, and the entrance marker sits on that cell.
        b.set(SHAFT_X, ceiling, SHAFT_Z, '%');
        b.marker(ENTRANCE, SHAFT_X, ceiling, SHAFT_Z);
        b.marker(HUB, 15, 5, 15);
        b.set(17, 5, 17, '=').feature(17, 5, 17, Blueprint.LECTERN, BOOK_ID).marker(BOOK, 17, 5, 17);
        b.set(18, 5, 14, '$').feature(18, 5, 14, Blueprint.LOOT, LOOT);
        b.set(12, 4, 17, 'S').set(12, 4, 18, 'S').set(13, 4, 18, 'S');
        b.set(12, 5, 17, 'W').set(12, 5, 18, 'W').set(13, 5, 18, 'W');
        b.set(15, 9, 15, 'O');
        PagePlacer.put(b, 12, 5, 16, 8, "east");
        b.fill(17, 8, 12, 17, 9, 12, '|');
        b.set(18, 9, 18, 'c').set(12, 9, 13, 'c').set(18, 5, 12, 'c');

        // oficina, ao norte do salão
        b.room(9, 4, 1, 21, CEILING, 8, '#', '.');
        // The gap through the mass runs from the hall's north wall (z=11) to the workshop. The
        // workshop's south wall (z=8) is replaced by cracked brick, closing the way.
        b.fill(16, 5, 11, 17, 7, 11, '.');
        b.fill(16, 5, 9, 17, 7, 10, '.');
        b.fill(16, 5, 8, 17, 7, 8, '%'); // passagem fechada por tijolo rachado
        b.set(16, 9, 10, 'c');
        b.set(15, 5, 4, 'E');
        b.set(ANVIL_UP[0], ANVIL_UP[1], ANVIL_UP[2], 'a').set(PULLER[0], PULLER[1], PULLER[2], 'X');
        b.fill(PULLER[0], PULLER[1] + 1, PULLER[2], PULLER[0], 9, PULLER[2], '|');
        b.set(13, 5, 4, 'p').set(17, 5, 4, 'P');
        // No wire at x=15. That cell is ANVIL_DOWN, where the anvil at ANVIL_UP lands.
        b.set(13, 5, 5, 'r').set(14, 5, 5, 'r').set(16, 5, 5, 'r').set(17, 5, 5, 'r');
        b.set(LEVER[0], LEVER[1], LEVER[2], 'v');
        b.fill(10, 5, 2, 12, 6, 2, 'B').fill(18, 5, 2, 20, 6, 2, 'B');
        b.set(10, 7, 2, 'B').set(20, 7, 2, 'B');
        b.set(11, 5, 6, 'T').set(10, 5, 6, 'G').set(19, 5, 7, 'u').set(20, 5, 6, 'b');
        b.set(20, 5, 4, '$').feature(20, 5, 4, Blueprint.ITEMS, "oficina");
        b.set(12, 9, 4, 'O').set(18, 9, 4, 'O');
        b.set(10, 9, 2, 'c').set(20, 9, 2, 'c').set(10, 5, 7, 'c');
        // Chiseled brick goes in the floor under each memory marker. The bedroom and balcony
        // markers follow the same pattern.
        b.set(15, 4, 6, 'C').marker(MEMORIES[0], MARK_WORKSHOP[0], MARK_WORKSHOP[1], MARK_WORKSHOP[2]);
        PagePlacer.put(b, 12, 5, 3, 3, "south");

        // quarto, a leste do salão
        b.room(22, 4, 9, 29, CEILING, 21, '#', '.');
        // Open tunnel from the hall's east wall (x=19) to the bedroom's west wall (x=22).
        tunnel(b, false, new int[][]{{19, 16}, {20, 16}, {20, 17}, {21, 17}, {22, 17}});
        b.set(28, 5, 12, '2').set(27, 5, 12, '1');
        b.set(28, 5, 16, '4').set(27, 5, 16, '3');
        b.set(28, 5, 14, 'b').set(28, 6, 14, 'o');
        b.fill(24, 5, 12, 26, 5, 16, '-');
        b.set(23, 5, 20, '&').feature(23, 5, 20, Blueprint.ITEMS, "quarto");
        b.set(28, 5, 20, '$').feature(28, 5, 20, Blueprint.LOOT, LOOT);
        b.set(25, 9, 14, 'O');
        b.set(23, 9, 10, 'c').set(28, 9, 20, 'c').set(28, 9, 10, 'c');
        b.set(27, 4, 14, 'C').marker(MEMORIES[1], MARK_BEDROOM[0], MARK_BEDROOM[1], MARK_BEDROOM[2]);
        // x=29 is the bedroom's east wall. The brick is set after room() so it replaces wall
        // brick.
        b.set(BRICK[0], BRICK[1], BRICK[2], 'J');
        PagePlacer.put(b, 28, 5, 13, 6, "west");

        // varanda a oeste, sobre um fosso de lava
        b.room(1, 0, 9, 8, CEILING, 21, '#', '.');
        b.fill(5, 1, 10, 7, 4, 20, '#');
        b.fill(2, 1, 10, 4, 1, 20, 'l');
        b.set(2, 1, 10, 'm').set(4, 1, 20, 'm').set(2, 1, 20, 'm');
        // The hall's west wall (x=11) is closed with cracked brick. The mass between is cleared,
        // and the balcony's east wall (x=8) is opened, next to the TALLY cells on that wall.
        b.fill(11, 5, 14, 11, 6, 15, '%');
        b.fill(9, 5, 14, 10, 6, 15, '.');
        b.fill(8, 5, 14, 8, 6, 15, '.');
        for (int z = 10; z <= 20; z++)
            if (z != 15) b.set(5, 5, z, 'F'); // parapeito com uma abertura em z=15
        b.fill(3, 6, 12, 3, 9, 12, '|').fill(3, 7, 18, 3, 9, 18, '|');
        b.set(7, 9, 20, 'c').set(7, 9, 10, 'c');
        b.set(6, 4, 15, 'C').marker(MEMORIES[2], MARK_BALCONY[0], MARK_BALCONY[1], MARK_BALCONY[2]);
        for (int[] t : TALLY) b.set(t[0], t[1], t[2], 'R');
        b.set(4, 4, 15, 's').set(3, 3, 15, 's').set(2, 2, 15, 's');
        PagePlacer.put(b, 7, 5, 11, 7, "west");
        PagePlacer.put(b, 6, 5, 18, 9, "west");

        // prisão do kev, ao sul do salão, com piso rachado ao acaso e poço próprio até o convés
        b.room(11, 4, 22, 19, CEILING, 28, 'Q', '.');
        // 9 x 7 = 63 floor cells, each cracked with chance 1 in 4, drawn from the Random left over
        // after the solid mass.
        for (int z = 22; z <= 28; z++)
            for (int x = 11; x <= 19; x++)
                if (r.nextInt(4) == 0) b.set(x, 4, z, 'q');
        // The kev shaft starts at CEILING, cutting the prison roof. It is left as plain air with
        // no ladder, unlike the entrance shaft.
        b.fill(KEV_SHAFT_X, CEILING, KEV_SHAFT_Z, KEV_SHAFT_X, ceiling - 1, KEV_SHAFT_Z, '.');
        b.set(KEV_SHAFT_X, ceiling, KEV_SHAFT_Z, '%');
        b.marker(KEV_ENTRANCE, KEV_SHAFT_X, ceiling, KEV_SHAFT_Z);
        b.set(15, 5, 23, 'h').set(14, 5, 23, 'h').set(16, 5, 23, 'h');
        b.fill(13, 5, 25, 17, 5, 26, '_');
        b.set(12, 5, 27, 'o').set(18, 9, 27, 'c').set(12, 9, 23, 'c');
        b.set(17, 5, 27, 'g');
        b.marker(KEV, 15, 5, 25);

        // túneis: o da prisão aberto, os demais fechados no meio
        tunnel(b, false, new int[][]{{13, 19}, {13, 20}, {13, 21}, {12, 21}, {12, 22}});
        b.set(13, 6, 20, 'c');
        // The paths have 6, 6, 8 and 10 cells, so the plug falls at index 3, 3, 4 and 5.
        tunnel(b, true, new int[][]{{21, 6}, {22, 6}, {22, 7}, {22, 8}, {23, 8}, {23, 9}});
        tunnel(b, true, new int[][]{{9, 6}, {8, 6}, {7, 6}, {7, 7}, {7, 8}, {7, 9}});
        tunnel(b, true, new int[][]{{6, 21}, {6, 22}, {6, 23}, {7, 23}, {8, 23}, {9, 23}, {10, 23}, {11, 23}});
        tunnel(b, true, new int[][]{
            {24, 21}, {24, 22}, {24, 23}, {24, 24}, {24, 25},
            {23, 25}, {22, 25}, {21, 25}, {20, 25}, {19, 25}});

        // fendas de dois blocos espalhadas pelos aposentos e pela casca
        int[][] niches = {
            {12, 11}, {18, 11},
            {11, 13}, {19, 13},
            {11, 17}, {19, 18},
            {15, 19}, {17, 19},
            {15, 10},
            {10, 1}, {14, 1}, {20, 1},
            {9, 3}, {21, 3},
            {29, 12}, {29, 18}, {26, 21}, {26, 9},
            {5, 9}, {8, 20}, {8, 11},
            {18, 28}, {13, 28}, {19, 24},
        };
        // Many niches sit on room walls or in the mass, so carving two cells at y=5..6 opens a
        // recess there.
        for (int[] n : niches) b.crevice(n[0], 5, n[1], '.');
        return b;
    }

    /**
     * Abre um túnel de dois blocos de altura pelo caminho; {@code plugged} fecha a célula do meio com
     * tijolo rachado. Registra fendas na segunda e na penúltima célula.
     */
    private static void tunnel(Blueprint b, boolean plugged, int[][] path) {
        // Every cell is cleared on layers 5 and 6, the floor height of the rooms.
        for (int[] c : path) b.fill(c[0], 5, c[1], c[0], 6, c[1], '.');
        if (plugged) {
            // Example: a 6-cell path is plugged at index 3, the fourth cell.
            int[] m = path[path.length / 2];
            b.fill(m[0], 5, m[1], m[0], 6, m[1], '%');
        }
        // The path needs at least 2 cells. With exactly 2, the same two cells are recorded in
        // swapped order.
        int[] a = path[1];
        int[] z = path[path.length - 2];
        b.crevices.add(new int[]{a[0], 5, a[1]});
        b.crevices.add(new int[]{z[0], 5, z[1]});
    }
}
