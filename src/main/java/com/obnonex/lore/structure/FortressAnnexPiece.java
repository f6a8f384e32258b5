/*
 * A structure piece that places the annex beneath a fortress crossing. Only seed and extra are
 * stored; the Blueprint is rebuilt from them on first use by FortressAnnexPlan, both at generation
 * and after loading from NBT. The piece's orientation turns plan coordinates into world ones, both
 * when painting through BlueprintPainter and when converting the plan's markers into a
 * FortressSites.Site.
 */
package com.obnonex.lore.structure;

import com.obnonex.core.lore.MemoryProps;
import com.obnonex.core.structure.Blueprint;
import com.obnonex.core.structure.FortressAnnexPlan;
import com.obnonex.core.structure.FortressSites;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

// a casamata abaixo da cruz da fortaleza: o plano sai da semente e da expansão.

public final class FortressAnnexPiece extends class_3443 {

    /**
     * Inputs to FortressAnnexPlan.build. They are saved as Seed and Extra so a reloaded piece
     * rebuilds its plan from the same values.
     */
    private final long seed;
    private final int extra;

    /**
     * Lazy cache that is never written to NBT.
     */
    private Blueprint plan;

    public FortressAnnexPiece(long seed, int extra, class_3341 crossing, class_2350 orientation) {
        // The box is computed statically because super needs it before the fields exist.
        super(StructureContent.ANNEX_PIECE, 0, boxUnder(crossing, extra));

        this.seed = seed;
        this.extra = extra;

        // Set here so later plan-to-world conversions follow this orientation.
        method_14926(orientation);
    }

    /**
     * Reads the keys method_14943 writes; renaming a key on only one side breaks loading.
     */
    public FortressAnnexPiece(class_6625 context, class_2487 nbt) {
        super(StructureContent.ANNEX_PIECE, nbt);

        this.seed = nbt.method_10537("Seed");
        this.extra = nbt.method_10550("Extra");
    }

    /**
     * A 31×31 footprint that starts CROSSING_OFFSET before the crossing's min x and z, with its
     * floor 12+extra below the crossing's min y. A crossing at min y 70 with extra 3 gives y 55,
     * and the top is 55 + height(3) − 1.
     */
    public static class_3341 boxUnder(class_3341 crossing, int extra) {
        int x = crossing.method_35415() - FortressAnnexPlan.CROSSING_OFFSET;
        int z = crossing.method_35417() - FortressAnnexPlan.CROSSING_OFFSET;
        int y = crossing.method_35416() - (12 + extra);

        return new class_3341(
                x, y, z,
                x + 30,
                y + FortressAnnexPlan.height(extra) - 1,
                z + 30
        );
    }

    // só a faixa das salas: as 11 camadas de baixo da caixa.

    public static class_3341 roomsUnder(class_3341 crossing, int extra) {
        // A box starting at y 55 gives rooms spanning 55 to 65.
        class_3341 box = boxUnder(crossing, extra);

        return new class_3341(
                box.method_35415(), box.method_35416(), box.method_35417(),
                box.method_35418(), box.method_35416() + 10, box.method_35420()
        );
    }

    @Override
    protected void method_14943(class_6625 context, class_2487 nbt) {
        nbt.method_10544("Seed", seed);
        nbt.method_10569("Extra", extra);
    }

    public Blueprint plan() {
        // The first call builds the plan; later calls reuse it.
        if (plan == null) {
            plan = FortressAnnexPlan.build(seed, extra);
        }

        return plan;
    }

    // marcador da planta → posição no mundo, já pela orientação da peça.

    public class_2338 world(int[] local) {
        // Takes an {x, y, z} plan array, such as a marker or crevice, and converts it through
        // method_33781.
        return method_33781(local[0], local[1], local[2]).method_10062();
    }

    private static FortressSites.P point(class_2338 pos) {
        return new FortressSites.P(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    // o sítio, lido das marcas que o próprio plano pôs
    public FortressSites.Site site(long id) {
        // The plan must hold every MEMORIES key, plus "kev", "livro" and "entrada".
        Blueprint plan = plan();

        java.util.List<FortressSites.P> memories = new java.util.ArrayList<>();

        for (String key : FortressAnnexPlan.MEMORIES) {
            memories.add(point(world(plan.markers.get(key))));
        }

        java.util.List<FortressSites.P> crevices = new java.util.ArrayList<>();

        for (int[] crevice : plan.crevices) {
            crevices.add(point(world(crevice)));
        }

        // Bounds come from field_15315's min and max corners in world coordinates. The world
        // images of local (0,0,0), (1,0,0) and (0,0,1) let MemoryProps.axes read how the plan axes
        // are turned in the world.
        return new FortressSites.Site(
                id,
                point(world(plan.markers.get("kev"))),
                memories,
                crevices,
                point(world(plan.markers.get("livro"))),
                point(world(plan.markers.get("entrada"))),
                new FortressSites.P(field_15315.method_35415(), field_15315.method_35416(), field_15315.method_35417()),
                new FortressSites.P(field_15315.method_35418(), field_15315.method_35419(), field_15315.method_35420()),
                // eixos do sítio = a orientação da peça no mundo
                MemoryProps.axes(
                        xyz(world(new int[]{0, 0, 0})),
                        xyz(world(new int[]{1, 0, 0})),
                        xyz(world(new int[]{0, 0, 1}))
                )
        );
    }

    private static int[] xyz(class_2338 pos) {
        return new int[]{pos.method_10263(), pos.method_10264(), pos.method_10260()};
    }

    @Override
    public void method_14931(class_5281 world, class_5138 accessor, class_2794 generator, class_5819 random, class_3341 box, class_1923 chunk, class_2338 pos) {
        // The Target delegates to the piece's own methods, so painting gets this piece's rotation
        // and offset, and box clips to the region being generated.
        BlueprintPainter.paint(plan(), new BlueprintPainter.Target() {

            @Override
            public class_2338 at(int x, int y, int z) {
                return method_33781(x, y, z);
            }

            @Override
            public void put(class_5281 world, class_2680 state, int x, int y, int z, class_3341 box) {
                method_14917(world, state, x, y, z, box);
            }

            @Override
            public void pour(class_5281 world, class_2680 state, int x, int y, int z, class_3341 box) {
                method_14936(world, state, x, y, z, box);
            }
        }, world, box, random);
    }
}
