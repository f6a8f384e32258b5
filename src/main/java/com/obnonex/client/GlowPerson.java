package com.obnonex.client;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5599;

import org.joml.Matrix4f;

/**
 * Glowing human forms: a posed {@link HumanFormModel} drawn full bright in its skin, its glow texture
 * over it, and two soft shells on the inflated halo meshes. The glow dims close to the camera so a
 * form at arm's length does not white out the view.
 */
final class GlowPerson {
    private GlowPerson() {}

    /** Warm white of the glow. */
    static final int WARM = 0xFFF0D8;

    /** The shells: the halo meshes, baked on first use. */
    private static HumanFormModel inner, outer;

    /** 0.35 at the camera, rising to 1 from about three blocks away (the translation of the current matrix). */
    static double nearDim(class_4587 m) {
        Matrix4f p = m.method_23760().method_23761();
        double d = Math.sqrt(p.m30() * p.m30() + p.m31() * p.m31() + p.m32() * p.m32());
        return 0.35 + 0.65 * smooth((d - 0.8) / 2.2);
    }

    /** Distance from the camera to the entity. */
    static double distance(class_1297 e) {
        return class_310.method_1551().field_1773.method_19418().method_19326().method_1022(e.method_19538());
    }

    /**
     * Draws an already posed and placed form: the skin, the glow layer by {@code glow} (dimmed near
     * the camera), and from a little way off ({@code dist} blocks) the shells.
     */
    static void draw(HumanFormModel human, class_4587 m, class_4597 vc, class_2960 skin, class_2960 glowTex,
                     double glow, double dist) {
        human.render(m, vc.getBuffer(class_1921.method_23578(skin)), 15728880, class_4608.field_21444, -1);
        if (glow <= 0.01) return;
        double k = glow * nearDim(m);
        human.render(m, vc.getBuffer(class_1921.method_23026(glowTex)), 15728880, class_4608.field_21444,
            scaled(WARM, k));
        // Right up close the shells would fill the view.
        double far = smooth((dist - 1.5) / 4.0);
        if (far > 0.01) shells(human, m, vc, glowTex, scaled(WARM, 0.5 * k * far), scaled(WARM, 0.2 * k * far));
    }

    /** An opaque vertex colour: {@code rgb} scaled by {@code k}, clamped. */
    static int scaled(int rgb, double k) {
        k = Math.max(0.0, k);
        int r = (int) Math.min(255, Math.round((rgb >> 16 & 255) * k));
        int g = (int) Math.min(255, Math.round((rgb >> 8 & 255) * k));
        int b = (int) Math.min(255, Math.round((rgb & 255) * k));
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Two additive shells over the form, copying its pose: the tight halo in {@code innerColor}, the
     * wide one in {@code outerColor}. Callers pulse the colours.
     */
    static void shells(HumanFormModel human, class_4587 m, class_4597 vc, class_2960 tex,
                       int innerColor, int outerColor) {
        if (inner == null) {
            class_5599 models = class_310.method_1551().method_31974();
            inner = new HumanFormModel(models.method_32072(HumanFormModel.HALO));
            outer = new HumanFormModel(models.method_32072(HumanFormModel.HALO_WIDE));
        }
        inner.copyPose(human);
        outer.copyPose(human);
        inner.render(m, vc.getBuffer(class_1921.method_23026(tex)), 15728880, class_4608.field_21444, innerColor);
        outer.render(m, vc.getBuffer(class_1921.method_23026(tex)), 15728880, class_4608.field_21444, outerColor);
    }

    private static double smooth(double x) {
        double u = Math.max(0.0, Math.min(1.0, x));
        return u * u * (3.0 - 2.0 * u);
    }
}
