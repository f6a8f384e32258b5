package com.obnonex.lore.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.obnonex.PenumbraMain;

import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_7151;

/**
 * An abandoned house whose plan is {@link HousePiece}. A site is skipped when it
 * is on water or too steep to sit level.
 * One codec type, distinguished by the {@code house} kind tag.
 */
public final class PenumbraHouse extends class_3195 {

    /**
     * The house field is written as kind.id and read back through Kind.of, so Kind.of(kind.id)
     * must give back the same kind or a saved structure reloads as another house.
     */
    public static final MapCodec<PenumbraHouse> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            method_42697(i),
            Codec.STRING.fieldOf("house").forGetter(h -> h.kind.id)
    ).apply(i, PenumbraHouse::new));

    /** The largest surface spread (in blocks) a house site may have to be kept. */
    public static final int MAX_SLOPE = 4;

    public final HousePiece.Kind kind;

    public PenumbraHouse(class_3195.class_7302 config, String house) {
        super(config);
        this.kind = HousePiece.Kind.of(house);
    }

    @Override
    public Optional<class_3195.class_7150> method_38676(class_3195.class_7149 ctx) {
        // gated: the homes ride the lore flags.
        if (!PenumbraMain.config().loreEnabled || !PenumbraMain.config().loreHouses) return Optional.empty();
        // The site corner; every sample below lies at or beyond it on x and z.
        int x0 = ctx.comp_568().method_8326(), z0 = ctx.comp_568().method_8328();
        class_2350 front = class_2350.class_2353.field_11062.method_10183(ctx.comp_566());
        // Drawn once here and handed to the piece, so the piece is built from this one seed.
        long seed = ctx.comp_566().method_43055();
        // A house must sit on level ground: sample the surface at the footprint's
        // corners and centre and skip the site if it spreads too much.
        int w = Math.max(kind.w(), kind.d()) - 1, d = w;
        // The footprint is sampled as a square of side max(w, d). A 7 by 5 kind gives w = d = 6,
        // so the corners sit at 0 and 6 and the centre at (3, 3).
        int[][] ring = {{0, 0}, {w, 0}, {0, d}, {w, d}, {w / 2, d / 2}};
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, sum = 0;
        for (int[] c : ring) {
            int x = x0 + c[0], z = z0 + c[1];
            int top = ctx.comp_562().method_16397(x, z, class_2902.class_2903.field_13194,
                    ctx.comp_569(), ctx.comp_564());
            int into = ctx.comp_562().method_16397(x, z, class_2902.class_2903.field_13195,
                    ctx.comp_569(), ctx.comp_564());
            // The two heightmaps disagree wherever the column is covered by water.
            if (top != into) return Optional.empty();   // never build on water
            min = Math.min(min, top); max = Math.max(max, top); sum += top;
        }
        // With MAX_SLOPE 4, surfaces from 64 to 68 pass and 64 to 69 are skipped.
        if (max - min > MAX_SLOPE) return Optional.empty();   // too steep to seat the house

        // Surfaces 64, 65, 66, 65 and 65 sum to 325. Their average is 65, so the floor sits at 64.
        int floorY = Math.round(sum / (float) ring.length) - 1;   // the averaged level
        class_2338 pos = new class_2338(x0, floorY, z0);
        return Optional.of(new class_3195.class_7150(pos,
                p -> p.method_35462(new HousePiece(kind, seed, x0, floorY, z0, front))));
    }

    @Override
    public class_7151<?> method_41618() { return StructureContent.HOUSE_TYPE; }
}
