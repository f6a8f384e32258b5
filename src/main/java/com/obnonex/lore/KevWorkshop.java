/*
 * Generates the workshop ruin as a world structure and can also build it on demand. Placement
 * reads two heightmaps at the chunk's center column and gives up when they differ. Otherwise it
 * adds one Piece at the chunk's start corner, facing a horizontal direction drawn from the
 * context. buildAt makes the same Piece centered on a given origin, places it at once and returns
 * the Kev's world spot. The Piece clears a W×H×D interior and lays down a random floor and
 * foundation, corner pillars, crumbling walls with a front door gap, a beam, a patchy roof and
 * fixed furniture. It then adds a chest holding the Dean book plus random stacks, and three signs.
 */
package com.obnonex.lore;

import com.mojang.serialization.MapCodec;
import com.obnonex.PenumbraMain;

import java.util.Optional;

import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_2199;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2401;
import net.minecraft.class_2465;
import net.minecraft.class_2487;
import net.minecraft.class_2508;
import net.minecraft.class_2509;
import net.minecraft.class_2561;
import net.minecraft.class_2595;
import net.minecraft.class_2625;
import net.minecraft.class_2665;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3418;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6626;
import net.minecraft.class_7151;
import net.minecraft.class_7225;
import net.minecraft.class_8242;

/**
 * A oficina do Dean: ruina pequena com o bau do livro do Dean. Nasce so em terreno seco (superficie
 * igual ao fundo) e tambem pode ser erguida direto no mundo por buildAt.
 */
public final class KevWorkshop extends class_3195 {
    /**
     * Built from the constructor taking the structure config, so worldgen can rebuild the
     * structure from data.
     */
    public static final MapCodec<KevWorkshop> CODEC = method_42699(KevWorkshop::new);
    /**
     * Local size of the single piece: 9 wide in x, 7 tall, 9 deep in z; local coordinates below
     * run 0..8, 0..6, 0..8.
     */
    public static final int W = 9, H = 7, D = 9;

    public KevWorkshop(class_3195.class_7302 config) {
        super(config);
    }

    @Override
    public Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        // A config switch turns natural generation off entirely; buildAt does not check it.
        if (!PenumbraMain.config().loreKevWorkshop) return Optional.empty();
        int x = context.comp_568().method_33940();
        int z = context.comp_568().method_33942();
        int surface = context.comp_562()
                .method_16397(x, z, class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
        int floor = context.comp_562()
                .method_16397(x, z, class_2902.class_2903.field_13195, context.comp_569(), context.comp_564());
        /* com agua por cima, nao nasce. */
        if (surface != floor) return Optional.empty();
        // The piece sits on the surface heightmap reading; addPieces receives the collector
        // through the lambda.
        return method_41612(context, class_2902.class_2903.field_13194, c -> addPieces(c, context));
    }

    private static void addPieces(class_6626 collector, class_3195.class_7149 context) {
        // y is 0 here because the Piece constructor ignores it and always starts at y 64.
        class_2338 origin = new class_2338(context.comp_568().method_8326(), 0, context.comp_568().method_8328());
        collector.method_35462(new Piece(origin.method_10263(), origin.method_10260(),
                class_2350.class_2353.field_11062.method_10183(context.comp_566())));
    }

    @Override
    public class_7151<?> method_41618() {
        return LoreContent.WORKSHOP_TYPE;
    }

    public static class_2338 buildAt(class_3218 level, class_2338 origin, class_2350 dir) {
        // Subtracting 4 centers the 9-wide footprint on origin: with origin x 100 the piece spans
        // x 96..104, likewise in z.
        Piece piece = new Piece(origin.method_10263() - 4, origin.method_10260() - 4, dir);
        // Places the piece immediately using the level's own structure accessor, chunk generator
        // and random, with the chunk containing origin and origin as pivot.
        piece.method_14931(level, level.method_27056(), level.method_14178().method_12129(),
                level.method_8409(), class_3341.method_14665(), new class_1923(origin), origin);
        // Read after placement so the spot reflects wherever placement left the piece.
        return piece.kevSpot();
    }

    public static final class Piece extends class_3418 {

        public Piece(int x, int z, class_2350 facing) {
            super(LoreContent.WORKSHOP_PIECE, x, 64, z, W, H, D, facing);
        }

        public Piece(class_2487 tag) {
            super(LoreContent.WORKSHOP_PIECE, tag);
        }

        /** Onde o Kev fica dentro da oficina, ja em coordenadas do mundo. */
        class_2338 kevSpot() {
            // Local (2,1,4) is turned into world coordinates through the piece's facing, then made
            // immutable so callers can keep it.
            return method_33781(2, 1, 4).method_10062();
        }

        @Override
        public void method_14931(class_5281 world, class_5138 accessor, class_2794 generator,
                class_5819 random, class_3341 box, class_1923 chunkPos, class_2338 pivot) {
            // Must succeed before anything is placed; when it returns false the whole piece is
            // skipped.
            if (!method_14839(world, box, 0)) return;
            class_2680 air = class_2246.field_10124.method_9564();
            class_2680 base = class_2246.field_10445.method_9564();

            // limpa o interior
            method_14940(world, box, 0, 1, 0, W - 1, H - 1, D - 1, air, air, false);
            // chao misturado, com fundacao descendo ate o terreno
            for (int x = 0; x < W; x++) for (int z = 0; z < D; z++) {
                // Picks one of four floor blocks by weight: 0..3 base (40%), 4..5 (20%), 6..8
                // (30%), 9 (10%).
                int i = random.method_43048(10);
                class_2680 f = i < 4 ? base : i < 6 ? class_2246.field_9989.method_9564()
                        : i < 9 ? class_2246.field_9975.method_9564() : class_2246.field_10253.method_9564();
                method_14917(world, f, x, 0, z, box);
                // The base block fills downward from local y -1, so the floor does not hang over a
                // dip in the terrain.
                method_14936(world, base, x, -1, z, box);
            }

            // pilares nos cantos
            for (int[] p : new int[][]{{0, 0}, {W - 1, 0}, {0, D - 1}, {W - 1, D - 1}}) {
                // Each corner pillar is 3 or 4 blocks tall.
                int h = 3 + random.method_43048(2);
                for (int y = 1; y <= h; y++) method_14917(world, class_2246.field_10436.method_9564(), p[0], y, p[1], box);
            }

            // paredes em ruina, com a porta no meio da frente
            for (int i = 1; i < D - 1; i++) {
                // The front row is z=0 and the back row z=D-1; only x = D/2 = 4 in the front row
                // gets the door gap.
                wall(world, box, random, i, 0, i == D / 2);
                wall(world, box, random, i, D - 1, false);
            }
            // Side rows are x=0 and x=W-1; corners are left out because the pillars stand there.
            for (int i = 1; i < W - 1; i++) {
                wall(world, box, random, 0, i, false);
                wall(world, box, random, W - 1, i, false);
            }

            // viga atravessada
            for (int x = 0; x < W; x++) method_14917(world,
                    class_2246.field_10037.method_9564().method_11657(class_2465.field_11459,
                            class_2350.class_2351.field_11048), x, 4, 5, box);
            // cobertura esburacada no fundo
            for (int x = 0; x < W; x++) for (int z = D - 3; z < D; z++)
                if (random.method_43048(3) != 0) method_14917(world, class_2246.field_10071.method_9564(), x, 5, z, box);

            // Fixed furniture, all at local coordinates rotated with the piece's facing; each call
            // is clipped to box.
            method_14917(world, class_2246.field_10485.method_9564(), 4, 1, 5, box);
            method_14917(world, class_2246.field_10414.method_9564()
                    .method_11657(class_2199.field_9883, class_2350.field_11034), 4, 2, 5, box);
            method_14917(world, class_2246.field_23985.method_9564(), 4, 3, 5, box);
            method_14917(world, class_2246.field_10615.method_9564()
                    .method_11657(class_2665.field_10927, class_2350.field_11034), 2, 1, 5, box);
            method_14917(world, class_2246.field_10615.method_9564()
                    .method_11657(class_2665.field_10927, class_2350.field_11039), 6, 1, 5, box);

            // A row of two identical blocks at x 2..3, z 6, with a directional block just behind
            // at z 7.
            method_14917(world, class_2246.field_10091.method_9564(), 2, 1, 6, box);
            method_14917(world, class_2246.field_10091.method_9564(), 3, 1, 6, box);
            method_14917(world, class_2246.field_10363.method_9564()
                    .method_11657(class_2401.field_11177, class_2350.field_11043)
                    .method_11657(class_2401.field_11007, class_2738.field_12475), 3, 1, 7, box);
            method_14917(world, class_2246.field_16329.method_9564(), 6, 1, 6, box);

            // A 1×2×2 stack at x=1 covering y 1..2 and z 6..7.
            for (int y = 1; y <= 2; y++) for (int z : new int[]{6, 7}) method_14917(world, class_2246.field_10504.method_9564(), 1, y, z, box);
            method_14917(world, class_2246.field_10343.method_9564(), 1, 3, 7, box);
            method_14917(world, class_2246.field_10343.method_9564(), 7, 3, 1, box);

            method_14917(world, class_2246.field_10343.method_9564(), 7, 1, 7, box);
            method_14917(world, class_2246.field_10593.method_9564(), 7, 1, 4, box);
            method_14917(world, class_2246.field_16328.method_9564(), 7, 1, 3, box);
            method_14917(world, class_2246.field_27099.method_9564(), 7, 2, 3, box);

            // bau com o livro do Dean
            class_2338 chest = method_33781(6, 1, 7);
            // The block is only written, and the inventory only filled, when the chest's world
            // position lies in the current box, so a chest outside the chunk being generated is
            // skipped.
            if (box.method_14662(chest)) {
                method_14917(world, class_2246.field_10034.method_9564()
                        .method_11657(class_2281.field_10768, class_2350.field_11043), 6, 1, 7, box);
                if (world.method_8321(chest) instanceof class_2595 c) {
                    // Slot 13 gets the Dean book; slots 3, 21 and 10 get stacks of 3..7, 1..3 and
                    // 2..5 items.
                    c.method_5447(13, LoreBookItem.of("dean"));
                    c.method_5447(3, new class_1799(class_1802.field_8759, 3 + random.method_43048(5)));
                    c.method_5447(21, new class_1799(class_1802.field_8620, 1 + random.method_43048(3)));
                    c.method_5447(10, new class_1799(class_1802.field_8276, 2 + random.method_43048(4)));
                }
            }

            // placas
            sign(world, box, 2, 1, 2, 6, "penumbra.workshop.sign1.");
            sign(world, box, 6, 1, 2, 10, "penumbra.workshop.sign2.");
            sign(world, box, 5, 1, 7, 8, "penumbra.workshop.sign3.");
        }

        private void wall(class_5281 world, class_3341 box, class_5819 random, int x, int z, boolean door) {
            // Wall height is 2 or 3. For the door, y 1..2 are skipped, leaving only a possible
            // third block above the gap.
            int h = 2 + random.method_43048(2);
            for (int y = 1; y <= h; y++) {
                if (door && y <= 2) continue; // o vao da porta
                // From y=2 up each block has a 1-in-5 chance of being left out. The y=1 row never
                // gets these random gaps.
                if (y >= 2 && random.method_43048(5) == 0) continue; // falhas na parede
                method_14917(world, y == 1 ? (random.method_43048(3) == 0 ? class_2246.field_9989 : class_2246.field_10445).method_9564()
                        : (random.method_43048(4) == 0 ? class_2246.field_9989 : class_2246.field_9975).method_9564(), x, y, z, box);
            }
        }

        /**
         * rot is the value for the sign's rotation property; key is the prefix for the four line
         * keys.
         */
        private void sign(class_5281 world, class_3341 box, int x, int y, int z, int rot, String key) {
            class_2338 pos = method_33781(x, y, z);
            // Skipped when the sign falls outside the box, so no block entity is looked up in an
            // unloaded area.
            if (!box.method_14662(pos)) return;
            method_14917(world, class_2246.field_10411.method_9564()
                    .method_11657(class_2508.field_11559, rot), x, y, z, box);
            if (!(world.method_8321(pos) instanceof class_2625 sign)) return;
            class_8242 text = new class_8242().method_49862(class_1767.field_7957);
            // Each line is a translatable key with the line number appended, e.g. key + "1"
            // through key + "4".
            for (int i = 0; i < 4; i++) text = text.method_49857(i, class_2561.method_43471(key + (i + 1)));
            // com mundo vivo seta direto; na geracao o texto entra via NBT
            if (sign.method_10997() != null) {
                sign.method_49840(text, true);
                sign.method_49849(true);
                return;
            }
            // The text is encoded with the world's registries into a front_text tag. If encoding
            // fails, only the waxed flag is applied.
            class_7225.class_7874 reg = world.method_30349();
            class_2487 nbt = new class_2487();
            class_8242.field_43298.encodeStart(reg.method_57093(class_2509.field_11560), text)
                    .result().ifPresent(n -> nbt.method_10566("front_text", n));
            nbt.method_10556("is_waxed", true);
            sign.method_58690(nbt, reg);
        }
    }
}
