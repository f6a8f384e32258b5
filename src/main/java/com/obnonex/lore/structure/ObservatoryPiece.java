/*
 * Represents the observatory as one structure piece whose box size depends on the facing axis and
 * whose blocks come from an ObservatoryPlan built from the seed. Only the seed is saved by this
 * class, and the plan is rebuilt lazily on first use. The world() overloads convert local
 * positions and markers to world coordinates through the piece's orientation, which
 * ObservatoryData uses to locate markers and axes. Placement hands the plan to BlueprintPainter
 * with a Target that routes block writes through this piece.
 */
package com.obnonex.lore.structure;

import com.obnonex.core.structure.Blueprint;
import com.obnonex.core.structure.ObservatoryPlan;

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

/** O observatório como piece de worldgen, pintado via {@link BlueprintPainter}
 *  sobre o {@link Blueprint} de {@link ObservatoryPlan}. */
public final class ObservatoryPiece extends class_3443 {
    public final long seed;
    private Blueprint plan;

    public ObservatoryPiece(long seed, int originX, int originY, int originZ, class_2350 facing) {
        // The origin is the box's minimum corner, not its centre.
        super(StructureContent.OBSERVATORY_PIECE, 0, box(originX, originY, originZ, facing));
        this.seed = seed;
        // Set after super so that world() and block writes rotate local coordinates by facing.
        this.method_14926(facing);
    }

    public ObservatoryPiece(class_6625 ctx, class_2487 nbt) {
        super(StructureContent.OBSERVATORY_PIECE, nbt);
        this.seed = nbt.method_10537("Seed");
    }

    /** A caixa do observatório a partir do canto mínimo, girada conforme
     *  {@code facing} (33×32 ao longo de Z, 32×33 ao longo de X, 26 de altura). */
    public static class_3341 box(int originX, int originY, int originZ, class_2350 facing) {
        // Example: a Z-axis facing at origin (0,64,0) gives x 0..32, y 64..89, z 0..31; any other
        // axis gives x 0..31 and z 0..32.
        boolean alongZ = facing.method_10166() == class_2350.class_2351.field_11051;
        int sx = alongZ ? 33 : 32;
        int sz = alongZ ? 32 : 33;
        return new class_3341(originX, originY, originZ, originX + sx - 1, originY + 26 - 1, originZ + sz - 1);
    }

    @Override
    protected void method_14943(class_6625 ctx, class_2487 nbt) {
        nbt.method_10544("Seed", this.seed);
    }

    public Blueprint plan() {
        // Built once per instance and reused by chunk placement and by ObservatoryData.site().
        if (this.plan == null) this.plan = ObservatoryPlan.build(this.seed);
        return this.plan;
    }

    /** coordenada MUNDO de um marcador origem-relativo `[x,y,z]` */
    public class_2338 world(int[] local) {
        return this.method_33781(local[0], local[1], local[2]).method_10062();
    }

    /** coordenada MUNDO de uma posição local da piece. */
    public class_2338 world(int x, int y, int z) {
        // ObservatoryData calls this with (0,0,0), (1,0,0) and (0,0,1) to get the piece's axes in
        // world space.
        return this.method_33781(x, y, z).method_10062();
    }

    @Override
    public void method_14931(class_5281 world, class_5138 accessor, class_2794 gen, class_5819 rng,
                             class_3341 chunkBox, class_1923 chunk, class_2338 pivot) {
        // Writes are limited to chunkBox, so each chunk call draws only its slice of the plan.
        BlueprintPainter.paint(this.plan(), new BlueprintPainter.Target() {
            @Override public class_2338 at(int x, int y, int z) { return ObservatoryPiece.this.method_33781(x, y, z); }
            @Override public void put(class_5281 w, class_2680 st, int x, int y, int z, class_3341 b) { ObservatoryPiece.this.method_14917(w, st, x, y, z, b); }
            @Override public void pour(class_5281 w, class_2680 st, int x, int y, int z, class_3341 b) { ObservatoryPiece.this.method_14936(w, st, x, y, z, b); }
        }, world, chunkBox, rng);

    }

}
