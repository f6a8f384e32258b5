/*
 * Builds a house structure piece of one of two kinds, each with a fixed box size, ground offset
 * and blueprint source. The placing constructor sizes and orients the box from the kind. The NBT
 * constructor restores only the kind and the seed, and the blueprint is rebuilt lazily from them
 * on first use. Placement hands the plan to BlueprintPainter with a Target that routes local
 * coordinates and block writes through this piece, and inside() turns two plan markers into a
 * world box.
 */
package com.obnonex.lore.structure;

import com.obnonex.core.structure.Blueprint;
import com.obnonex.core.structure.GuiHousePlan;
import com.obnonex.core.structure.TomHousePlan;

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

/** Uma casa gerada como estrutura, pintada via {@link BlueprintPainter} sobre
 *  o {@link Blueprint} do seu tipo (Tom ou Guilberte). */
public final class HousePiece extends class_3443 {
    public enum Kind {
        TOM("tom"), GUILBERTE("guilberte");
        public final String id;
        Kind(String id) { this.id = id; }
        public static Kind of(String id) {
            // Any id other than "guilberte" or "gui" falls back to TOM, including null or an
            // unknown string; calling equals on the literal keeps null from throwing.
            return "guilberte".equals(id) || "gui".equals(id) ? GUILBERTE : TOM;
        }
        /** largura, altura e profundidade da caixa da casa. */
        public int w() { return this == TOM ? 13 : 15; }
        /**
         * Example: a GUILBERTE box is 15 wide, 18 tall and 13 deep with ground() 10, so its lower
         * 10 layers sit below the ground level given to the constructor.
         */
        public int h() { return this == TOM ? 10 : 18; }
        public int d() { return this == TOM ? 13 : 13; }
        /** altura do solo acima da base da caixa (0 = assenta no chão). */
        public int ground() { return this == TOM ? 0 : 10; }
        public Blueprint plan(long seed) {
            return this == TOM ? TomHousePlan.build(seed) : GuiHousePlan.build(seed);
        }
    }

    public final Kind kind;
    private final long seed;
    /**
     * Blueprint cache, not written to NBT; plan() rebuilds it from kind and seed.
     */
    private Blueprint plan;

    public HousePiece(Kind kind, long seed, int x, int groundY, int z, class_2350 front) {
        // a base da caixa fica ground() blocos abaixo do solo
        super(StructureContent.HOUSE_PIECE, 0, class_3443.method_35454(x, groundY - kind.ground(), z,
                front, kind.w(), kind.h(), kind.d()));
        this.kind = kind;
        this.seed = seed;
        this.method_14926(front);
    }

    public HousePiece(class_6625 ctx, class_2487 nbt) {
        super(StructureContent.HOUSE_PIECE, nbt);
        // The saved id goes through Kind.of, so a missing or unknown string reloads as TOM.
        this.kind = Kind.of(nbt.method_10558("Kind"));
        this.seed = nbt.method_10537("Seed");
    }

    @Override protected void method_14943(class_6625 ctx, class_2487 nbt) {
        nbt.method_10582("Kind", this.kind.id);
        nbt.method_10544("Seed", this.seed);
    }

    public Blueprint plan() {
        // Built once per instance, so every later placement call on the same piece reuses one
        // plan.
        if (this.plan == null) this.plan = this.kind.plan(this.seed);
        return this.plan;
    }

    /** Coordenada MUNDO de um marcador origem-relativo `[x,y,z]`. */
    public class_2338 world(int[] local) {
        // The [x,y,z] array is in the piece's local frame; the offset applies this piece's
        // orientation, and the result is made immutable so callers can keep it.
        return this.method_33781(local[0], local[1], local[2]).method_10062();
    }

    /** A caixa interior da casa, entre os marcadores dentro_min e dentro_max. */
    public class_3341 inside() {
        Blueprint bp = this.plan();
        class_2338 min = this.world(bp.markers.get("dentro_min"));
        class_2338 max = this.world(bp.markers.get("dentro_max"));
        // Both dentro_min and dentro_max must exist in the plan, since world() indexes the marker
        // array directly.
        return class_3341.method_34390(min, max);
    }

    @Override
    public void method_14931(class_5281 world, class_5138 accessor, class_2794 gen, class_5819 rng,
                             class_3341 chunkBox, class_1923 chunk, class_2338 pivot) {
        // The painter gets the chunk box so writes stay inside the chunk being generated; put and
        // pour hand local coordinates to the superclass block helpers.
        BlueprintPainter.paint(this.plan(), new BlueprintPainter.Target() {
            @Override public class_2338 at(int x, int y, int z) { return HousePiece.this.method_33781(x, y, z); }
            @Override public void put(class_5281 w, class_2680 st, int x, int y, int z, class_3341 b) { HousePiece.this.method_14917(w, st, x, y, z, b); }
            @Override public void pour(class_5281 w, class_2680 st, int x, int y, int z, class_3341 b) { HousePiece.this.method_14936(w, st, x, y, z, b); }
        }, world, chunkBox, rng);
    }

}
