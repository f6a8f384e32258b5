package com.obnonex.client.rig;

/**
 * Humanoid body geometry: one set of proportions that {@link #build} emits as bones and
 * boxes into a {@link RigSpec} builder.
 *
 * <p>The torso is split into pelvis, a lower and an upper spine bone, so the spine can bend
 * in the middle. Each arm runs clavicle, upper arm, forearm and hand; each hand has a palm,
 * two two-segment fingers and a two-segment thumb. Each leg runs thigh, shin, foot and toes.
 * Joints get cap boxes that ease the seam between a bone and its parent.
 *
 * <p>All dims are public fields; set them after construction to re-tune the figure
 * without touching the geometry.
 */
public final class Humanoid {

    // ---- per-instance sources ------------------------------------------------------
    public RigSpec.Src head, body, rArm, lArm, rLeg, lLeg;
    /** Source for the neck box, or null → {@link #head}. */
    public RigSpec.Src neckSrc;

    // ---- tunable dimensions --------------------------------------------------------
    public float hipX = 2.0f, hipY = 12f;     // legs
    public float thigh = 6f, shin = 5f;
    public int   legW = 4, legD = 4;
    public float footFront = 3f, footBack = 2f;
    public float pelvisH = 3f;
    public float spineLo = 4f, spineHi = 5f;
    public float neck = 1f, neckZ = 0f;
    public float clavX = 1.5f;                // clavicle offset from the spine
    public int   chestW = 8, chestD = 4;
    public int   headW = 8, headH = 8, headD = 8;
    public float shoulderX = 6f, shoulderDrop = 2f;
    public float[] upper = {5f, 5f}, fore = {4.5f, 4.5f};   // [r,l] upper/forearm length
    public int   armW = 4, armD = 4;

    // ---- hand: a child of the forearm — palm, two fingers and a thumb.
    public float palmT = 1.5f, palmW = 3.5f, palmL = 2.5f;  // palm slab: thick × wide × long
    public float finger = 1.2f;                              // finger segment length
    public float[] hand = {1f, 1f};                          // [r,l] hand-size multiplier

    /** Side tokens, r then l. */
    public static final String[] SIDES = {"r", "l"};

    /** Bone name for a side, e.g. {@code r_upper}. */
    public static String b(String side, String bone) { return side + "_" + bone; }

    /** Emit the biped bones into a new builder and return it. */
    public RigSpec.Builder build(String id, int texW, int texH, int srcW, int srcH) {
        RigSpec.Builder r = RigSpec.builder(id, texW, texH, srcW, srcH);
        float cw = chestW, cd = chestD;

        // ---- spine: pelvis ▸ spine_lo ▸ spine_hi ▸ neck ▸ head -------------------
        r.bone("pelvis", null, 0, hipY, 0)
         .box(-cw / 2f, -pelvisH, -cd / 2f, chestW, Math.round(pelvisH + 1f), chestD, 0, 0, 0, body, 0.72, 1.0);
        // The box starts 1 below this bone's top and is 2 longer than spineLo, so it overlaps both
        // neighbours by 1; defaults give 6.
        int loH = Math.round(spineLo + 2f);
        r.bone("spine_lo", "pelvis", 0, -pelvisH, 0)
         .box(-cw / 2f, -spineLo - 1f, -cd / 2f, chestW, loH, chestD, -0.35f, 0, -0.3f, body, 0.38, 0.8);
        r.bone("spine_hi", "spine_lo", 0, -spineLo, 0)
         .box(-cw / 2f, -spineHi, -cd / 2f, chestW, Math.round(spineHi), chestD, 0.05f, 0, 0.1f, body, 0.0, 0.45);
        // The neck box grows with the chest. The stock 8 × 4 chest gives 0.2 on x and z.
        r.bone("neck", "spine_hi", 0, -spineHi, neckZ)
         .box(-1.5f, -2f, -1.5f, 3, 3, 3, 0.2f * cw / 8f, 0, 0.2f * cd / 4f, new RigSpec.Map2(neckSrc != null ? neckSrc : head, 0.8, 1.0, "side"));
        r.bone("head", "neck", 0, -neck, 0)
         .box(-headW / 2f, -headH + 0.5f, -headD / 2f, headW, headH, headD, 0, 0, 0, head, 0.0, 1.0);

        // ---- arms: clav ▸ upper ▸ (cap) ▸ fore ▸ (cap) ▸ hand — per mirrored side --
        for (int i = 0; i < 2; i++) {
            String s = SIDES[i];
            // Mirror factor. Every side-dependent x offset is multiplied by it, so the right and
            // left sides stay symmetric.
            float sg = i == 0 ? -1f : 1f;             // r ← -X, l ← +X
            RigSpec.Src arm = i == 0 ? rArm : lArm;
            // upper, fore and hand are read at index i in SIDES order, so each array needs at
            // least two entries.
            float up = upper[i], fo = fore[i], aw = armW, ad = armD, hs = hand[i];

            // clavicle: spine_hi → shoulder
            r.bone(b(s, "clav"), "spine_hi", sg * clavX, -spineHi + 1f, 0);
            // upper arm, hanging from the shoulder
            r.bone(b(s, "upper"), b(s, "clav"), sg * (shoulderX - clavX), shoulderDrop - 1f, 0)
             .box(-aw / 2f, -2f, -ad / 2f, armW, Math.round(up + 3f), armD, 0, 0, 0, arm, 0.0, 0.45 * up / 5.4);
            r.cap(b(s, "upper"), 0, 0, 0)   // shoulder cap
             .box(-aw / 2f, -1.5f, -ad / 2f, armW, 3, armD, -0.2f, -0.2f, -0.2f, arm, 0.0, 0.2);

            // forearm; its texture band continues on from the upper arm's
            float total = up + fo + 2.4f;                    // upper+fore+hand extents
            // Elbow and wrist as fractions of the arm's texture band. The extra 2.4 in total
            // leaves the last part of the band to the hand. Defaults: total 11.9, e0 = 4.5/11.9 ≈
            // 0.378, e1 = 9.5/11.9 ≈ 0.798.
            double e0 = (up - 0.5) / total, e1 = (up + fo) / total;
            r.bone(b(s, "fore"), b(s, "upper"), 0, up, 0)
             .box(-aw / 2f, -1f, -ad / 2f, armW, Math.round(fo + 1.5f), armD, -0.25f, 0, -0.25f, arm,
                  e0, Math.min(1.0, e1 + 0.04));
            r.cap(b(s, "fore"), 0, 0, 0)   // elbow cap
             .box(-aw / 2f, -1.2f, -ad / 2f, armW, 2, armD, -0.12f, 0.15f, -0.12f, arm,
                  e0 - 0.05, e0 + 0.08)
             .box(-aw / 2f + 0.5f, -1.6f, -ad / 2f + 0.5f, armW - 1, 3, armD - 1, 0.05f, 0, 0.05f, arm,
                  e0 - 0.05, e0 + 0.10);

            // hand, scaled by the per-side hand multiplier
            float pt = palmT * hs, pw = palmW * hs, pl = palmL * hs, fg = finger * hs;
            // palm
            r.bone(b(s, "hand"), b(s, "fore"), 0, fo, 0)
             .box(-1f, -0.5f, -2f, 2, 3, 4, (pt - 2f) / 2f, (pl - 3f) / 2f, (pw - 4f) / 2f, arm, 0.82, 0.97);
            // two fingers, each base → tip
            float kn = pl - 0.25f;   // knuckle plane
            for (int g = 0; g < 2; g++) {
                String f = g == 0 ? "fa" : "fb";
                // Each finger is centred on one half of the palm width and is 0.05 narrower than
                // that half. With pw = 3.5: fz = ±0.875, fw = 1.7.
                float fz = (g == 0 ? -1 : 1) * pw / 4f, fw = pw / 2f - 0.05f;   // palm-width frame
                // The finger base sits on the knuckle plane, 0.25 inside the palm's far end, so
                // the joint stays covered.
                r.bone(b(s, f + "1"), b(s, "hand"), 0, kn, fz)    // base → knuckle
                 .box(-0.5f, 0f, -1f, 1, 1, 2, (pt*0.75f - 1f) / 2f, (fg - 1f) / 2f + 0.05f, (fw - 2f) / 2f,
                      arm, 0.93, 1.0);
                // The tip bone starts one base-segment length (fg) down the finger, which is where
                // the base box ends.
                r.bone(b(s, f + "2"), b(s, f + "1"), 0, fg, 0)     // knuckle → tip
                 .box(-0.5f, 0f, -1f, 1, 1, 2, (pt*0.7f - 1f) / 2f, (fg*0.9f - 1f) / 2f + 0.05f, (fw*0.9f - 2f) / 2f,
                      arm, 0.95, 1.0);
            }
            // the opposed thumb
            r.bone(b(s, "th1"), b(s, "hand"), -sg * pt * 0.20f, 0.5f * hs, -pw / 2f + 0.2f)
             .box(-0.5f, 0f, -0.5f, 1, 1, 1, (pt*0.7f - 1f) / 2f, (fg*1.1f - 1f) / 2f + 0.05f, 0.05f, arm, 0.90, 1.0);
            // The offset matches the 1.1 × fg length of the th1 box, so the tip starts where the
            // base ends.
            r.bone(b(s, "th2"), b(s, "th1"), 0, fg * 1.1f, 0)
             .box(-0.5f, 0f, -0.5f, 1, 1, 1, (pt*0.6f - 1f) / 2f, (fg - 1f) / 2f + 0.05f, -0.05f, arm, 0.94, 1.0);
        }

        // ---- legs: thigh ▸ (cap) ▸ shin ▸ (cap) ▸ foot ▸ toes — per mirrored side --
        for (int i = 0; i < 2; i++) {
            String s = SIDES[i];
            float sg = i == 0 ? -1f : 1f;
            RigSpec.Src leg = i == 0 ? rLeg : lLeg;
            float lw = legW, ld = legD;
            // Distance from the sole to the ankle, chosen so the sole lands at y=24 whatever the
            // leg lengths; defaults give 24 − 12 − 6 − 5 = 1. If hipY + thigh + shin exceeds 24,
            // this goes negative and the foot box sits above the ankle.
            float ankle = 24f - hipY - thigh - shin;          // ground lands at y=24
            float total = thigh + shin + ankle;
            // Knee and ankle as fractions of the leg's texture band; defaults give total 12, k0 =
            // 0.5, k1 = 11/12 ≈ 0.917. The boxes below widen these by small margins, so
            // neighbouring bands overlap at each joint.
            double k0 = thigh / total, k1 = (thigh + shin) / total;   // knee, ankle
            // The hips are spread ±hipX about the pelvis, mirrored by sg.
            r.bone(b(s, "thigh"), "pelvis", sg * hipX, 0, 0)
             .box(-lw / 2f, -1f, -ld / 2f, legW, Math.round(thigh + 2f), legD, 0, 0, 0, leg, 0.0, k0 + 0.06);
            r.cap(b(s, "thigh"), 0, 0, 0)   // hip cap
             .box(-lw / 2f, -1.2f, -ld / 2f, legW, 2, legD, 0.1f, 0.1f, 0.1f, leg, 0.0, 0.12);
            r.bone(b(s, "shin"), b(s, "thigh"), 0, thigh, 0)
             .box(-lw / 2f, -0.5f, -ld / 2f, legW, Math.round(shin + 1f), legD, -0.2f, 0, -0.2f, leg,
                  k0 - 0.03, k1 + 0.02);
            r.cap(b(s, "shin"), 0, 0, 0)   // knee cap
             .box(-lw / 2f, -1.1f, -ld / 2f, legW, 2, legD, -0.1f, 0.1f, -0.1f, leg,
                  k0 - 0.06, k0 + 0.08)
             .box(-lw / 2f + 0.5f, -1.5f, -ld / 2f + 0.5f, legW - 1, 3, legD - 1, 0.1f, 0, 0.1f, leg,
                  k0 - 0.06, k0 + 0.08);
            // foot: one sole mapping shared by the foot and toe boxes
            int fd = Math.round(footFront + footBack);
            // The foot and toes share one Map2, so the sole texture reads as a single surface.
            RigSpec.Map2 sole = new RigSpec.Map2(leg, 0.86, 1.0, "sole");
            r.bone(b(s, "foot"), b(s, "shin"), 0, shin, 0)   // sole at ground
             .box(-lw / 2f, ankle - 2f, -footFront, legW, 2, fd, -0.15f, 0, 0, sole);
            r.cap(b(s, "foot"), 0, 0, 0)   // ankle cap
             .box(-lw / 2f + 0.5f, -1f, -ld / 2f + 0.5f, legW - 1, 2, legD - 1, 0.05f, 0.05f, 0.05f, leg,
                  k1 - 0.05, k1 + 0.05);
            // toes, hinged at the front of the foot
            float toe = Math.max(0.8f, footFront * 0.45f);
            // The hinge is at sole height at the front edge of the foot box (z = −footFront), so
            // the toes bend from the tip of the foot.
            r.bone(b(s, "toes"), b(s, "foot"), 0, ankle, -footFront)
             .box(-lw / 2f, -1.75f, -Math.round(toe), legW, 2, Math.round(toe),
                  -0.25f, -0.25f, 0, sole);
        }
        // This returns the builder, not a spec. Callers finish it with build() and can add parts
        // first.
        return r;
    }

    // ---- vanilla-64 sources (the player/entity atlas) ------------------------------
    public static final RigSpec.Src P_HEAD = new RigSpec.Src(0,  0, 8, 8, 8, false);
    public static final RigSpec.Src P_BODY = new RigSpec.Src(16, 16, 8, 12, 4, false);
    public static final RigSpec.Src P_RARM = new RigSpec.Src(40, 16, 4, 12, 4, false);
    public static final RigSpec.Src P_LARM = new RigSpec.Src(32, 48, 4, 12, 4, false);
    public static final RigSpec.Src P_RLEG = new RigSpec.Src(0,  16, 4, 12, 4, false);
    public static final RigSpec.Src P_LLEG = new RigSpec.Src(16, 48, 4, 12, 4, false);

    /** A Humanoid wired to the vanilla 64×64 entity atlas. */
    public static Humanoid person() {
        // Keeps every default dimension and only wires the atlas sources.
        Humanoid h = new Humanoid();
        h.head = P_HEAD; h.body = P_BODY;
        h.rArm = P_RARM; h.lArm = P_LARM;
        h.rLeg = P_RLEG; h.lLeg = P_LLEG;
        return h;
    }
}
