package com.obnonex.client.rig;

import net.minecraft.class_2960;
import net.minecraft.class_5601;

/**
 * The Kailan rig: a {@link Humanoid} on the vanilla atlas sources with Kailan's own
 * proportions, plus its model layers and textures.
 */
public final class KailanRig {
    private KailanRig() {}

    /** Uniform scale for the whole Kailan figure. */
    public static final float SCALE = 1.22f;

    /** The spec — the humanoid layout plus Kailan's own sources and overrides. */
    public static final RigSpec SPEC = spec();

    /**
     * Wires the same sources as Humanoid.person(), then overrides the proportions.
     */
    static RigSpec spec() {
        Humanoid h = new Humanoid();
        h.head = Humanoid.P_HEAD; h.body = Humanoid.P_BODY;
        h.rArm = Humanoid.P_RARM; h.lArm = Humanoid.P_LARM;
        h.rLeg = Humanoid.P_RLEG; h.lLeg = Humanoid.P_LLEG;
        // A high hip makes the legs long. The ankle still resolves so the sole lands at y=24: 24 −
        // 3 − 10.5 − 10 = 0.5.
        h.hipY = 3f;              // legs start high, so they are long
        h.thigh = 10.5f; h.shin = 10f;
        h.hipX = 1.6f;
        h.legD = 2;               // thin legs
        h.legW = 2;
        h.footFront = 2.5f;       // smaller feet than a person's
        h.footBack = 1f;
        h.pelvisH = 2.5f;
        h.spineLo = 4f; h.spineHi = 5f;
        h.chestW = 7; h.chestD = 3;   // smaller torso than a person
        h.neck = 2.5f; h.neckZ = -0.5f;   // long neck, set slightly forward
        h.clavX = 1.2f;
        h.headW = 7; h.headH = 7; h.headD = 7;  // smaller head
        h.shoulderX = 4.6f;       // narrower shoulders
        h.shoulderDrop = 1.5f;
        h.armD = 2;               // thin arms
        h.armW = 2;
        h.upper = new float[]{9f, 9f}; h.fore = new float[]{8.5f, 8.5f};  // long arms
        h.palmT = 1f; h.palmW = 2f; h.palmL = 2.2f; h.finger = 2.1f;   // long fine fingers, narrow hand
        // The texture is 128×64 while the source rects are laid out for 64×64.
        return h.build("kailan", 128, 64, 64, 64).build();
    }

    public static final class_5601 LAYER = new class_5601(
            class_2960.method_60655("penumbra", "rig_kailan"), "main");
    /**
     * Same resource location as LAYER. Only the layer name tells them apart.
     */
    public static final class_5601 HALO = new class_5601(
            class_2960.method_60655("penumbra", "rig_kailan"), "halo");
    public static class_2960 tex(String name) { return Rigs.tex(name); }

    /** Kailan's textures. */
    public static final class_2960 SKIN  = tex("kailan_ender");
    public static final class_2960 HALF  = tex("kailan_ender_half");
    public static final class_2960 EYES  = tex("kailan_ender_eyes");
    public static final class_2960 GLOW  = tex("kailan_ender_glow");
    public static final class_2960 GHOST = tex("kailan_ender_ghost");
}
