package com.obnonex.client.rig;

import net.minecraft.class_2960;
import net.minecraft.class_5601;

/**
 * The client rigs, each a {@link RigSpec}. DEAN and KEV are authored with the {@link Humanoid}
 * preset, DEAN with extra {@link RigSpec.Builder#fixed} cosmetics.
 */
public final class Rigs {
    private Rigs() {}

    /** Humanoid from the default preset. */
    public static final RigSpec HUMAN = Humanoid.person().build("human", 128, 64, 64, 64).build();

    /** Steve-sized humanoid with a melt over the face and drips, on a 64×64 source skin. */
    public static final RigSpec DEAN = dean();

    /** Compact humanoid on a 64×32 source skin, with mirrored left limbs. */
    public static final RigSpec KEV = kev();

    /**
     * Layer ids are penumbra:rig_<id>; the second part names the model layer.
     */
    public static final class_5601 HUMAN_LAYER = layer("human", "main");
    public static final class_5601 HUMAN_HALO = layer("human", "halo");
    public static final class_5601 HUMAN_HALO_WIDE = layer("human", "halo_wide");
    public static final class_5601 DEAN_LAYER = layer("dean", "main");
    public static final class_5601 KEV_LAYER = layer("kev", "main");

    private static class_5601 layer(String id, String name) {
        return new class_5601(class_2960.method_60655("penumbra", "rig_" + id), name);
    }

    public static class_2960 tex(String name) {
        return class_2960.method_60655("penumbra", "textures/entity/rig/" + name + ".png");
    }

    /** Arm, leg and toe part names of the shell. */
    public static final String[] SHELL_HIDDEN = {"r_fa1", "r_fa2", "r_fb1", "r_fb2", "r_th1", "r_th2",
            "l_fa1", "l_fa2", "l_fb1", "l_fb2", "l_th1", "l_th2", "r_toes", "l_toes"};

    /**
     * These three rigs are built during class initialisation, so an "atlas too small" failure here
     * fails loading Rigs.
     */
    static RigSpec dean() {
        Humanoid h = new Humanoid();
        h.head = new RigSpec.Src(0, 0, 8, 8, 8, false);
        h.body = new RigSpec.Src(16, 16, 8, 12, 4, false);
        h.rArm = new RigSpec.Src(40, 16, 3, 12, 3, false);
        h.lArm = new RigSpec.Src(40, 32, 3, 8, 3, false);
        h.rLeg = new RigSpec.Src(0, 16, 4, 12, 4, false);
        h.lLeg = new RigSpec.Src(0, 32, 4, 12, 4, false);
        h.armD = 3;
        h.armW = 3;
        h.shoulderX = 5.5f;
        h.upper = new float[]{5.0f, 4.0f};
        h.fore = new float[]{4.5f, 2.5f};
        h.hand = new float[]{1.0f, 0.7f};
        h.palmW = 3.0f;
        // Packs into a 128×64 atlas from a 64×64 source. Humanoid declares head, pelvis, r_hand
        // and l_fore first, so the fixed parts below can parent to them.
        RigSpec.Builder b = h.build("dean", 128, 64, 64, 64);
        RigSpec.Src melt = new RigSpec.Src(32, 0, 8, 3, 1, false), drip = new RigSpec.Src(56, 0, 1, 3, 1, false);
        // melt across the face, then single drips on head, chest and both arms
        b.fixed("melt", "head", 0, -1.5f, -4.2f, 0.25f, 0, 0).box(-4, 0, -0.5f, 8, 3, 1, 0, 0, 0, melt, 0, 1);
        // The drips share one source region but each box still gets its own atlas slot.
        b.fixed("melt_drip", "head", -2, 1.5f, -4.4f, 0, 0, 0).box(-0.5f, 0, -0.5f, 1, 3, 1, 0, 0, 0, drip, 0, 1);
        b.fixed("chest_drip", "pelvis", 1.5f, -1, -2.3f, 0, 0, 0).box(-0.5f, 0, -0.5f, 1, 3, 1, 0, 0, 0, drip, 0, 1);
        // The −0.1 dilation on x and z makes this drip slightly thinner than the others before the
        // halo is added.
        b.fixed("right_drip", "r_hand", 0.4f, 1.2f, 0.3f, 0, 0, 0).box(-0.5f, 0, -0.5f, 1, 3, 1, -0.1f, 0, -0.1f, drip, 0, 1);
        b.fixed("left_drip", "l_fore", 0.5f, 2.0f, 0.6f, 0, 0, 0).box(-0.5f, 0, -0.5f, 1, 3, 1, 0, 0, 0, drip, 0, 1);
        return b.build();
    }

    /**
     * Packs into a 64×64 atlas from a 64×32 source skin.
     */
    static RigSpec kev() {
        Humanoid h = new Humanoid();
        // one source region per limb pair; the left side is its mirror
        RigSpec.Src arm = new RigSpec.Src(44, 0, 2, 8, 2, false);
        RigSpec.Src leg = new RigSpec.Src(44, 12, 2, 5, 2, false);
        h.head = new RigSpec.Src(0, 0, 6, 5, 5, false);
        h.body = new RigSpec.Src(22, 0, 6, 5, 4, false);
        h.rArm = arm;
        // Same source region as the right arm, read mirrored.
        h.lArm = arm.flip();
        h.rLeg = leg;
        h.lLeg = leg.flip();
        h.hipY = 19.0f;
        h.hipX = 1.6f;
        h.thigh = 2.5f;
        h.shin = 1.8f;
        h.legD = 2;
        h.legW = 2;
        h.footFront = 1.5f;
        h.footBack = 1.0f;
        h.pelvisH = 1.5f;
        h.spineLo = 1.5f;
        h.spineHi = 2.0f;
        h.neck = 0.5f;
        h.neckZ = -1.0f;
        h.clavX = 1.0f;
        h.chestW = 6;
        h.chestD = 4;
        h.headW = 6;
        h.headH = 5;
        h.headD = 5;
        h.shoulderX = 3.8f;
        h.shoulderDrop = 1.5f;
        h.armD = 2;
        h.armW = 2;
        h.upper = new float[]{3.6f, 3.6f};
        h.fore = new float[]{3.4f, 3.4f};
        h.palmT = 1.0f;
        h.palmW = 1.8f;
        h.palmL = 1.3f;
        h.finger = 1.1f;
        return h.build("kev", 64, 64, 64, 32).build();
    }

}
