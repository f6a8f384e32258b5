package com.obnonex.client;

import com.obnonex.client.rig.Motion;
import com.obnonex.client.rig.RigWorld;
import com.obnonex.core.lore.ReunionCutscene;
import com.obnonex.core.rig.BodyPoser;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;

/**
 * How the reunion pair is drawn while the cutscene runs: the white forms, their dissolve stages and
 * the restored human bodies, posed through {@link HumanFormModel} on the shared {@link RigWorld} ground.
 */
final class CutsceneForms {
    static final class_2960 TOM_STITCHED = class_2960.method_60655("penumbra", "textures/entity/tom_stitched.png");
    static final class_2960 GLIMPSE_WHITE = class_2960.method_60655("penumbra", "textures/entity/glimpse_white.png");
    static final class_2960 CRAWLER_WHITE = class_2960.method_60655("penumbra", "textures/entity/crawler_white.png");

    /** Tom's flesh. */
    static final class_2960 HUMAN_TOM = class_2960.method_60655("penumbra", "textures/entity/rig/human_tom.png");
    /** Guilberte's flesh. */
    static final class_2960 HUMAN_GUILBERTE = class_2960.method_60655("penumbra",
        "textures/entity/rig/human_guilberte.png");
    static final class_2960 HUMAN_TOM_GLOW = class_2960.method_60655("penumbra",
        "textures/entity/rig/human_tom_glow.png");
    static final class_2960 HUMAN_GUILBERTE_GLOW = class_2960.method_60655("penumbra",
        "textures/entity/rig/human_guilberte_glow.png");

    /** The three cracked stages of each white form. */
    static final class_2960[] TOM_DISSOLVE = stages("tom_dissolve");
    static final class_2960[] CRAWLER_DISSOLVE = stages("crawler_dissolve");

    private static HumanFormModel human;

    static final float REAR_DEG = 72.0F;
    static final float ARM_OUT = 0.6F;
    static final float ARM_IN = 0.45F;
    static final float FORE_IN = 0.75F;

    private CutsceneForms() {}

    /** {@code textures/entity/<name>_1..3.png}. */
    private static class_2960[] stages(String name) {
        class_2960[] r = new class_2960[3];
        for (int i = 0; i < 3; i++) {
            r[i] = class_2960.method_60655("penumbra", "textures/entity/" + name + "_" + (i + 1) + ".png");
        }
        return r;
    }

    /** Bakes the shared human model once. */
    static void init(class_5617.class_5618 ctx) {
        if (human == null) {
            human = new HumanFormModel(ctx.method_32167(HumanFormModel.LAYER));
        }
    }

    /**
     * The texture for the given dissolve amount: whole below 0.12, one of the three cracked stages
     * after that, and nothing at all from 0.9 on.
     */
    static class_2960 crumble(class_2960 whole, class_2960[] stages, double c) {
        if (c < 0.12) return whole;
        // From 0.90 on there is no texture at all, so a caller has to handle null here.
        if (c >= 0.90) return null;
        // Each cracked stage covers 0.26 of dissolve. 0.12–0.38 gives the first, 0.38–0.64 the
        // second and 0.64–0.90 the third; c = 0.5 gives (0.38 / 0.26) = 1, the second.
        int step = (int) ((c - 0.12) / 0.26);
        // The cap keeps the index in range if rounding just under 0.90 yields step 3.
        return stages[Math.min(2, step)];
    }

    /** Brightness → an opaque ARGB colour. */
    static int glow(double b) {
        // Brightness is clamped to 0.15..1, so v stays within 38..255. b = 0.5 gives v = 128 and
        // RGB (122, 128, 138), with blue capped at 255.
        int v = (int) Math.round(255 * Math.max(0.15, Math.min(1.0, b)));
        // A faint cool tint.
        return 0xFF000000 | (Math.max(0, v - 6) << 16) | (v << 8) | Math.min(255, v + 10);
    }

    /**
     * The white form, scaled by {@link ReunionCutscene#formScale} around {@code midY} and handed to
     * {@code draw} as full-bright light plus a colour that brightens with the dissolve.
     */
    static void white(class_4587 m, class_4597 vc, class_2960 tex, double t, float midY,
                      BiConsumer<class_4588, int[]> draw) {
        float s = (float) ReunionCutscene.formScale(t);
        // Starts at 0.25 and reaches 1 once dissolve is 0.75, so the colour brightens as the form
        // dissolves.
        double alpha = Math.min(1.0, 0.25 + ReunionCutscene.dissolve(t));
        m.method_22903();
        // Translate, scale, translate back: the form grows and shrinks about height midY rather
        // than its feet. The push and pop keep this off the caller's matrices.
        m.method_46416(0, midY, 0);
        m.method_22905(s, s, s);
        m.method_46416(0, -midY, 0);
        // {full-bright light, colour}
        draw.accept(vc.getBuffer(class_1921.method_23026(tex)),
            new int[]{15728880, glow(alpha * (0.45 + ReunionCutscene.glow(t)) * GlowPerson.nearDim(m))});
        m.method_22909();
    }

    /**
     * The restored flesh: the shared human model posed from the cutscene's own progress, standing on
     * the real ground once fully grown.
     */
    static void person(class_1297 e, float bodyYaw, class_4587 m, class_4597 vc,
                       boolean tom, double t) {
        // Returns before the push, so an unbaked model leaves the matrix stack balanced.
        if (human == null) return;
        m.method_22903();
        float td = (float) (t % 1.0); // mid-tick, so the idle breath never skips

        class_243 pos = e.method_30950(td);
        double[] mo = Motion.update(e, pos, bodyYaw, t);
        human.walked = mo[0]; human.turnRate = mo[1];
        double s = ReunionCutscene.formScale(t);
        human.scale = 0.94 * s;
        // Real terrain is followed only once fully grown (scale ≥ 0.999); while still growing the
        // body stands on flat ground.
        human.ground = s >= 0.999 ? new RigWorld(e.method_37908(), pos, bodyYaw, 0.94, 1.0)
                                  : BodyPoser.Ground.FLAT;

        // Age is whole ticks plus the same fraction, matching the mid-tick breath.
        personPose(human, e.field_6012 + td, bodyYaw, m, tom, t);
        GlowPerson.draw(human, m, vc, tom ? HUMAN_TOM : HUMAN_GUILBERTE,
            tom ? HUMAN_TOM_GLOW : HUMAN_GUILBERTE_GLOW, ReunionCutscene.glow(t), GlowPerson.distance(e));
        m.method_22909();
    }

    /** Tom's white form: the walking gait over the whole limb set, the hug and the talking jaw. */
    static void tomPose(GlimpseModel model, double ct) {
        var g = ReunionCutscene.tomGait(ct);
        float ph = (float) g[0], wa = (float) g[1];
        // Below 0.01 gait weight the walk is skipped and the base pose is left as it is.
        if (wa > 0.01f) {
            float swing = class_3532.method_15374(ph) * wa;
            model.part("right_leg").field_3654 += -swing * 0.5f;
            model.part("left_leg").field_3654 += swing * 0.5f;
            // Shins bend only one way (negative sine clipped to 0), 1.2 rad behind the leg swing;
            // the left shin runs half a stride (π) later.
            model.part("right_shin").field_3654 += 0.8f * wa
                * Math.max(0f, class_3532.method_15374(ph + 1.2f));
            model.part("left_shin").field_3654 += 0.8f * wa
                * Math.max(0f, class_3532.method_15374(ph + 1.2f + (float) Math.PI));
            // |cos| dips the hips twice per stride cycle.
            model.part("hips").field_3656 -= Math.abs(class_3532.method_15362(ph)) * 0.9f * wa;
            model.part("hips").field_3674 += swing * 0.05f;
            model.part("torso").field_3675 -= swing * 0.10f;
            model.part("torso").field_3654 += 0.08f * wa;
            model.part("right_arm").field_3654 += swing * 0.30f;
            model.part("left_arm").field_3654 -= swing * 0.30f;
            model.part("head").field_3674 -= swing * 0.04f;
        }

        // The hug: the arms open in the first half, then wrap around in the second, layered over
        // the walking swing.
        float h2 = hug(ct);
        if (h2 > 0f) {
            // into ramps 0→1 over the first half of the hug and burrow over the second. h2 = 0.25
            // gives into 0.5 and burrow 0; h2 = 0.75 gives into 1 and burrow 0.5.
            float into = Math.min(1.0f, h2 * 2.0f), burrow = Math.max(0.0f, h2 * 2.0f - 1.0f);
            for (String side : new String[]{"right", "left"}) {
                // sg mirrors the yaw targets for the left side.
                float sg = side.equals("right") ? 1f : -1f;
                var arm = model.part(side + "_arm");
                // These assign rather than add, so once into reaches 1 the walking swing on the
                // upper arms is fully replaced.
                arm.field_3654 = class_3532.method_16439(into, arm.field_3654, -0.95f) + 0.20f * burrow;
                arm.field_3675 = class_3532.method_16439(into, arm.field_3675, ARM_OUT * sg) - 1.05f * sg * burrow;
                arm.field_3674 = class_3532.method_16439(into, arm.field_3674, 0f);
                var fore = model.part(side + "_forearm");
                fore.field_3654 = class_3532.method_16439(burrow, fore.field_3654, -0.35f);
                fore.field_3675 = class_3532.method_16439(burrow, fore.field_3675, -FORE_IN * sg);
            }
            model.part("torso").field_3654 += 0.22f * h2;
            model.part("head").field_3674 += 0.22f * h2;
            model.part("head").field_3654 += 0.30f * h2;
        }

        // And the jaw, while he speaks.
        int sp = CutsceneClient.speaker();
        if (sp == 1 || sp == 3)
            model.part("jaw").field_3654 += 0.28f * Math.abs(class_3532.method_15374((float) ct * 0.9f));
    }

    /** Rear the form back by up to 72 degrees about the X axis, pivoting 0.45 along Z. */
    static void rearTransform(class_4587 matrices, double t) {
        float r = rear(t);
        // When r ≤ 0 the matrices are left untouched.
        if (r <= 0f) return;
        // Only the Z offset is undone afterwards, so at full rear the form also rises by 0.12.
        matrices.method_46416(0f, 0.12f * r, 0.45f);
        matrices.method_22907(class_7833.field_40714
            .rotationDegrees(REAR_DEG * r));
        matrices.method_46416(0f, 0f, -0.45f);
    }

    static float rear(double t) { return (float) ReunionCutscene.rear(t); }

    static float hug(double t) { return (float) ReunionCutscene.hugArms(t); }

    /**
     * Writes straight into m with no push or pop of its own; person pushes before calling and pops
     * after drawing.
     */
    static HumanFormModel personPose(HumanFormModel model, float age, float bodyYaw, class_4587 m,
                                     boolean tom, double t) {
        float s = (float) ReunionCutscene.formScale(t);
        // The phase is looked up by whole tick, so it changes only on tick boundaries.
        var ph = ReunionCutscene.phaseAt((int) t);
        float turn = (float) ReunionCutscene.turn(t);
        float reach = (float) ReunionCutscene.reach(t);
        // Nothing is held during the fade, when heldUp lifts instead.
        float held = ph == ReunionCutscene.Phase.FADE ? 0f : 0.85f * turn;
        float rest = 1f - turn;
        // Talking while this one (1 Tom, 2 Guilberte) or both (3) speak.
        int sp = CutsceneClient.speaker();
        float talk = (sp == 3 || sp == (tom ? 1 : 2)) ? 1f : 0f;

        // Rises through the fade.
        float heldUp = ph == ReunionCutscene.Phase.FADE
            ? (float) Math.min(1.0, ReunionCutscene.progress(t) * 1.6) : 0f;

        m.method_22907(class_7833.field_40716.rotationDegrees(180.0f - bodyYaw));
        // Lift while still growing, then flip into model space.
        m.method_22904(0.0, 0.9 * (1.0f - s), 0.0);
        // Scale 0.5 means the lift above was 0.45; at full size there is none. X and Y are negated
        // for model space.
        m.method_22905(-s * 0.94f, -s * 0.94f, s * 0.94f);
        m.method_46416(0.0f, -1.501f, 0.0f);
        model.pose(age, reach, held, rest, talk, heldUp, tom ? 0 : 1, ReunionCutscene.pairGait(t));
        return model;
    }
}
