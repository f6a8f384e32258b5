/*
 * Places a bridge between two points at a fixed deck height as a structure piece, drawing each
 * cell of a KailanBridgePlan into the world. The piece keeps only the seed, the two endpoints and
 * the height. The bounding box comes from a plan built in the constructor, while plan() rebuilds
 * the plan lazily from the stored values. Placement runs two passes per chunk: it first clears two
 * blocks of air above deck-level cells, then sets each cell's block by kind, adding lanterns above
 * intact posts and text on signs.
 */
package com.obnonex.lore.structure;

import com.obnonex.core.structure.KailanBridgePlan;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/** A ponte de Kailan como piece de worldgen, pintada célula a célula a partir
 *  de um {@link KailanBridgePlan}: pedra, lajes, postes com lanterna, folhas
 *  soltas e placas. */
public final class KailanBridgePiece extends class_3443 {
    public final long seed;
    /**
     * Endpoints (ax,az) and (bx,bz) in world coordinates and deck height y; they are saved to and
     * read from the "Ponte" int array in this order.
     */
    public final int ax, az, bx, bz, y;
    private KailanBridgePlan plan;

    public KailanBridgePiece(long seed, int ax, int az, int bx, int bz, int y) {
        // The plan built here only sizes the box and is not kept, so plan() builds it again on
        // first use.
        super(StructureContent.BRIDGE_PIECE, 0, box(KailanBridgePlan.build(seed, ax, az, bx, bz, y)));
        this.seed = seed;
        this.ax = ax; this.az = az; this.bx = bx; this.bz = bz; this.y = y;
    }

    public KailanBridgePiece(class_6625 ctx, class_2487 nbt) {
        super(StructureContent.BRIDGE_PIECE, nbt);
        this.seed = nbt.method_10537("Seed");
        int[] p = nbt.method_10561("Ponte");
        // An array with at least five entries is read by position; a shorter one leaves all five
        // values at 0.
        this.ax = p.length > 4 ? p[0] : 0; this.az = p.length > 4 ? p[1] : 0;
        this.bx = p.length > 4 ? p[2] : 0; this.bz = p.length > 4 ? p[3] : 0;
        this.y = p.length > 4 ? p[4] : 0;
    }

    /** Caixa ocupada pela ponte inteira, a partir dos limites do plano. */
    static class_3341 box(KailanBridgePlan plan) {
        int[] b = plan.bounds();
        // bounds() is read as minX, minY, minZ, maxX, maxY, maxZ, the order the box constructor
        // takes.
        return new class_3341(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    @Override
    protected void method_14943(class_6625 ctx, class_2487 nbt) {
        nbt.method_10544("Seed", this.seed);
        nbt.method_10539("Ponte", new int[]{this.ax, this.az, this.bx, this.bz, this.y});
    }

    public KailanBridgePlan plan() {
        if (this.plan == null) this.plan = KailanBridgePlan.build(this.seed, this.ax, this.az, this.bx, this.bz, this.y);
        return this.plan;
    }

    /**
     * Shared block state for STONE and LEDGE cells.
     */
    private static final class_2680 STONE = class_2246.field_10471.method_9564();

    @Override
    public void method_14931(class_5281 world, class_5138 accessor, class_2794 gen, class_5819 rng,
                             class_3341 chunkBox, class_1923 chunk, class_2338 pivot) {
        KailanBridgePlan p = this.plan();
        // abre 2 blocos de ar acima das células no nível do tabuleiro
        class_2680 air = class_2246.field_10124.method_9564();
        for (KailanBridgePlan.Cell c : p.cells) {
            // Only cells at the deck height get headroom; cells at any other height are skipped
            // here.
            if (c.y() != p.y) continue;
            for (int dy = 1; dy <= 2; dy++) {
                class_2338 at = new class_2338(c.x(), c.y() + dy, c.z());
                // Each position is checked against the chunk box, so one chunk call writes only
                // its own part; positions that are already air are left alone.
                if (chunkBox.method_14662(at) && !world.method_8320(at).method_26215()) world.method_8652(at, air, 2);
            }
        }
        // Every PAGE cell gets this one block state, turned to the facing that direction()
        // computes from the endpoints.
        String foliaEstado = "penumbra:folha_solta[facing=" + direction(p) + ",page=10]";
        for (KailanBridgePlan.Cell c : p.cells) {
            class_2338 at = new class_2338(c.x(), c.y(), c.z());
            // Cells outside the chunk box are left to the call that generates their chunk.
            if (!chunkBox.method_14662(at)) continue;
            switch (c.kind()) {
                case STONE, LEDGE -> world.method_8652(at, STONE, 2);
                case SLAB -> world.method_8652(at,
                    BlueprintPainter.state("minecraft:purpur_slab[type=top]"), 2);
                case CHIPPED -> world.method_8652(at,
                    BlueprintPainter.state("minecraft:purpur_slab[type=bottom]"), 2);
                case POST, POST_BROKEN -> {
                    // Both post kinds get the post block; only an intact POST also gets a lantern
                    // one block above it.
                    world.method_8652(at, class_2246.field_10132.method_9564(), 2);
                    if (c.kind() == KailanBridgePlan.Kind.POST)
                        world.method_8652(at.method_10084(),
                            BlueprintPainter.state("minecraft:lantern[hanging=false]"), 2);
                }
                case PAGE -> world.method_8652(at, BlueprintPainter.state(foliaEstado), 2);
                case SIGN -> {
                    // arg = "texto|rotação"
                    String[] a = c.arg().split("\\|");
                    world.method_8652(at, BlueprintPainter.state(
                        "minecraft:dark_oak_sign[rotation=" + a[1] + "]"), 2);
                    BlueprintPainter.sign(world, at, a[0]);
                }
            }
        }

    }

    static String direction(KailanBridgePlan p) {
        double dx = p.bx - p.ax, dz = p.bz - p.az;
        // Picks the dominant horizontal axis, with X winning ties, and returns the direction from
        // b back toward a. Example: a=(0,0), b=(10,3) gives dx=10 and dz=3, so X dominates and
        // dx>0 yields "west".
        return Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? "west" : "east") : (dz > 0 ? "north" : "south");
    }
}
