/*
 * Renders Kev and Dean during their shared cutscene and poses their rigs while it runs. Each
 * method first checks inScene, so outside the scene the poses fall back to the entity's own state
 * and draw hands rendering back to the normal renderer. Inside the scene, the cutscene time picks
 * one of four forms: the monster form is left to the normal renderer, the gone form draws nothing,
 * the human form is drawn with the shared HumanFormModel, and any other form draws a crumbling
 * body with a white form over it. The human model lives in a static field that init must fill
 * before person can draw anything.
 */
package com.obnonex.client;

import com.obnonex.client.rig.Motion;
import com.obnonex.client.rig.RigWorld;
import com.obnonex.core.lore.KevDeanCutscene;
import com.obnonex.core.lore.ReunionCutscene;
import com.obnonex.core.rig.BodyPoser;
import com.obnonex.lore.DeanEntity;
import com.obnonex.lore.KevEntity;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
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
 * Draws Kev and Dean through their cutscene: the dissolving white forms and
 * the human forms they take at the end.
 */
final class KevDeanForms {

    private KevDeanForms() {}

    static final class_2960 KEV_WHITE = tex("rig/kev_white");
    static final class_2960 DEAN_WHITE = tex("rig/dean_white");
    static final class_2960 DEAN_HEALED = tex("rig/dean_healed");

    static final class_2960 HUMAN_KEV = tex("rig/human_kev");
    static final class_2960 HUMAN_DEAN = tex("rig/human_dean");
    static final class_2960 HUMAN_KEV_GLOW = tex("rig/human_kev_glow");
    static final class_2960 HUMAN_DEAN_GLOW = tex("rig/human_dean_glow");

    private static class_2960 tex(String path) {
        // Builds the id in the "penumbra" namespace, so "rig/kev_white" becomes
        // "textures/entity/rig/kev_white.png".
        return class_2960.method_60655("penumbra", "textures/entity/" + path + ".png");
    }

    /** The three dissolve stages of each body. */
    static final class_2960[] KEV_DISSOLVE = stages("rig/kev_dissolve");
    static final class_2960[] DEAN_DISSOLVE = stages("rig/dean_dissolve");

    private static class_2960[] stages(String name) {
        class_2960[] r = new class_2960[3];
        // The stage suffixes run from 1 to 3, so "rig/kev_dissolve" gives kev_dissolve_1.png
        // through kev_dissolve_3.png.
        for (int i = 0; i < r.length; i++) r[i] = tex(name + "_" + (i + 1));
        return r;
    }

    /** Size of Kev's human form relative to Dean's. */
    static final float KEV_SIZE = 0.8F;

    /** Blocks dropped per unit of kneel; currently no drop. */
    static final float KNEEL_DROP = 0.0F;

    /**
     * Built once by init and shared by both characters; while it is null, person returns without
     * drawing.
     */
    private static HumanFormModel human;

    static void init(class_5617.class_5618 ctx) {
        // The check keeps repeated init calls from replacing a model that is already built.
        if (human == null) {
            human = new HumanFormModel(ctx.method_32167(HumanFormModel.LAYER));
        }
    }

    /** Is this entity part of the running Kev and Dean scene? */
    static boolean inScene(class_1309 e) {
        return CutsceneClient.kevDean() && CutsceneClient.inScene(e);
    }

    static boolean healed(class_1309 e) {
        // Reads the time with a tickDelta of 0, so the flag changes only on whole ticks, once
        // burns drops below 0.5.
        return inScene(e) && KevDeanCutscene.burns(CutsceneClient.time(0)) < 0.5;
    }

    /** 0..1 as the burns fade during the scene; zero outside it. */
    static float healing(class_1309 e, float tickDelta) {
        // Inverts burns, so burns of 0.3 give a healing of 0.7.
        return inScene(e) ? (float) (1 - KevDeanCutscene.burns(CutsceneClient.time(tickDelta))) : 0;
    }

    /** The scene's glow for this frame; zero outside the scene or before the glow starts. */
    static int glow(class_1309 e, float tickDelta) {
        if (!inScene(e)) return 0;
        double g = KevDeanCutscene.glow(CutsceneClient.time(tickDelta));
        // A glow of zero or less returns 0 directly and is not passed to CutsceneForms.glow.
        return g <= 0 ? 0 : CutsceneForms.glow(g);
    }

    // ==================== rig poses to run this frame ====================

    /** Poses Kev; while he holds Dean, his grips go to Dean's shoulders. */
    static void poseKev(LoreModels.Kev m, class_1309 e, float tickDelta) {
        boolean in = inScene(e);
        double t = CutsceneClient.time(tickDelta);
        m.lookUp = in ? (float) KevDeanCutscene.lookUp(t) : 0;
        m.held = in && KevDeanCutscene.held(t);
        // The shoulder seat is used only outside the scene, so the cutscene pose always takes
        // precedence over it.
        m.shoulder = !in && e instanceof KevEntity k && k.onShoulder();
        // Looks for a partner only while Kev is holding, so the grips keep their previous values
        // at other times.
        class_1297 dean = m.held ? CutsceneClient.partner(e) : null;
        if (dean != null) {
            class_243 pos = e.method_30950(tickDelta);
            float by = class_3532.method_17821(tickDelta, e.field_6220, e.field_6283);
            var rw = new RigWorld(e.method_37908(), pos, by, 1, 1);

            class_243 dp = dean.method_30950(tickDelta);
            class_243 to = pos.method_1020(dp).method_18805(1, 0, 1);
            // This is the flat direction from Dean to Kev. If the two stand within about 0.001
            // blocks, it falls back to +Z instead of normalising a zero vector.
            to = to.method_1027() < 1e-6 ? new class_243(0, 0, 1) : to.method_1029();
            // Gives the horizontal perpendicular, so a direction of (0,0,1) gives a side of
            // (-1,0,0).
            class_243 side = new class_243(-to.field_1350, 0, to.field_1352);

            /* The shoulders come down with Dean's kneel. */
            double kneel = KevDeanCutscene.kneel(t);
            // With no kneel the shoulder point is (1.3)*0.9375 = 1.21875 above Dean; at full kneel
            // it is 0.88*0.9375 = 0.825. It is then moved 0.12 toward Kev.
            class_243 sh = dp.method_1031(0, (1.3 - 0.42 * kneel) * 0.9375, 0)
                    .method_1019(to.method_1021(0.12));
            // The two grips sit 0.24 to either side of that point and are converted into Kev's
            // model space through his RigWorld.
            m.gripR = rw.toModel(sh.method_1019(side.method_1021(-0.24)));
            m.gripL = rw.toModel(sh.method_1019(side.method_1021(0.24)));
        }
    }

    /** Poses Dean: motion, ground, his arms around Kev and the kneel. */
    static void poseDean(LoreModels.Dean m, class_1309 e, float tickDelta) {
        class_243 pos = e.method_30950(tickDelta);
        float by = class_3532.method_17821(tickDelta, e.field_6220, e.field_6283);
        // Motion.update returns the walked amount in slot 0 and the turn rate in slot 1.
        double[] mo = Motion.update(e, pos, by, e.field_6012 + tickDelta);
        m.walked = mo[0];
        m.turnRate = mo[1];
        /* While emerging or leaving outside the scene he is posed on flat ground. */
        boolean crevice = !inScene(e) && e instanceof DeanEntity d
                && (d.emergeProgress(tickDelta) < 1 || d.leaveProgress(tickDelta) > 0);
        var rw = new RigWorld(e.method_37908(), pos, by, 0.9375, 1);
        m.ground = crevice ? BodyPoser.Ground.FLAT : rw;
        // Both hug targets are cleared every frame, so they stay null whenever there is no
        // partner.
        m.hugL = null;
        m.hugR = null;
        class_1297 kev = CutsceneClient.partner(e);
        if (kev != null) {
            class_243 kp = kev.method_30950(tickDelta);
            class_243 away = kp.method_1020(pos).method_18805(1, 0, 1);
            double len = away.method_1033();
            // Directions shorter than 0.001 fall back to +Z. Otherwise the vector is divided by
            // its length, which gives the same unit vector as normalising.
            away = len < 0.001 ? new class_243(0, 0, 1) : away.method_1021(1 / len);
            class_243 side = new class_243(-away.field_1350, 0, away.field_1352);
            // The hug centre is 0.42 above Kev and 0.2 past him on the far side from Dean. The
            // hands sit 0.13 to either side of it.
            class_243 back = kp.method_1031(0, 0.42, 0).method_1019(away.method_1021(0.2));
            m.hugR = rw.toModel(back.method_1019(side.method_1021(0.13)));
            m.hugL = rw.toModel(back.method_1019(side.method_1021(-0.13)));
        }
        boolean in = inScene(e);
        double t = CutsceneClient.time(tickDelta);
        float memoryKneel = e instanceof DeanEntity dean ? dean.kneelAmount(tickDelta) : 0;
        // Outside the scene the kneel comes from Dean's own kneelAmount, which lets a kneel
        // continue from the entity's state.
        m.kneel = in ? (float) KevDeanCutscene.kneel(t) : memoryKneel;
        m.hug = in ? (float) KevDeanCutscene.hugArms(t) : 0;
        m.healed = in && KevDeanCutscene.burns(t) < 0.5;
    }

    // ==================== drawing ====================

    /** How far Dean is lowered while kneeling, in blocks. */
    static float kneelDrop(class_1309 e, float tickDelta) {
        if (!inScene(e)) {
            return e instanceof DeanEntity d ? KNEEL_DROP * d.kneelAmount(tickDelta) : 0;
        }
        return KNEEL_DROP * (float) KevDeanCutscene.kneel(CutsceneClient.time(tickDelta));
    }

    /**
     * Draws the cutscene form in place of the normal model. Returns false when
     * the normal renderer should draw the entity itself.
     */
    static boolean draw(class_1309 e, boolean kev, float tickDelta, class_4587 m, class_4597 vc,
            int light, Runnable pose, BiConsumer<class_4588, int[]> draw, float scale) {
        if (!inScene(e)) return false;
        double t = CutsceneClient.time(tickDelta);
        ReunionCutscene.Form form = KevDeanCutscene.form(t);
        // Returning false means the normal renderer draws the monster form. Returning true for
        // GONE suppresses drawing entirely.
        if (form == ReunionCutscene.Form.MONSTER) return false;
        if (form == ReunionCutscene.Form.GONE) {
            return true;
        }

        float body = class_3532.method_17821(tickDelta, e.field_6220, e.field_6283);
        if (form == ReunionCutscene.Form.HUMAN) {
            person(e, body, m, vc, kev, t);
            return true;
        }

        // This push is matched by the pop at 211; the push at 203 is matched by the pop at 210.
        m.method_22903();
        m.method_22907(class_7833.field_40716.rotationDegrees(180 - body));
        m.method_22905(scale, scale, scale);
        if (!kev) {
            // The translation comes after the scale, so the drop is divided by scale to keep it in
            // blocks: a 0.5 drop at scale 0.5 becomes 1 scaled unit.
            m.method_46416(0, -kneelDrop(e, tickDelta) / scale, 0);
        }
        /* The flip and offset a living entity's model is drawn with. */
        m.method_22905(-1, -1, 1);
        m.method_46416(0, -1.501F, 0);
        // The pose callback runs after the transforms are set and before either body is drawn, so
        // both bodies use this frame's pose.
        pose.run();
        class_2960 crumbling = CutsceneForms.crumble(kev ? LoreRenderers.KEV : DEAN_HEALED,
                kev ? KEV_DISSOLVE : DEAN_DISSOLVE, KevDeanCutscene.dissolve(t));
        float s = (float) KevDeanCutscene.formScale(t);
        // The crumbling body is drawn only when crumble gives a texture and the white form has
        // reached full size.
        if (crumbling != null && s >= 1) {
            draw.accept(vc.getBuffer(class_1921.method_23578(crumbling)), new int[] {light, -1});
        }
        // Starts at 0.25 and rises with the dissolve, capped at 1. A dissolve of 0.75 or more
        // gives the full value.
        double in = Math.min(1, 0.25 + KevDeanCutscene.dissolve(t));
        /* The white form scales about its middle. */
        float midY = kev ? 1.15F : 0.75F;
        m.method_22903();
        // Translating up by midY, scaling, and translating back keeps the point at height midY
        // fixed while the rest of the form shrinks toward it.
        m.method_46416(0, midY, 0);
        m.method_22905(s, s, s);
        m.method_46416(0, -midY, 0);
        /* 15728880 is full-bright light. */
        draw.accept(vc.getBuffer(class_1921.method_23026(kev ? KEV_WHITE : DEAN_WHITE)),
                new int[] {15728880, CutsceneForms.glow(in * (0.45 + KevDeanCutscene.glow(t)) * GlowPerson.nearDim(m))});
        m.method_22909();
        m.method_22909();
        return true;
    }

    /** The human form, grown from the feet as the form scale rises. */
    private static void person(class_1309 e, float bodyYaw, class_4587 m, class_4597 vc, boolean kev, double t) {
        // Nothing is drawn when init has not run.
        if (human == null) return;
        m.method_22903();
        float s = (float) KevDeanCutscene.formScale(t);
        float size = kev ? KEV_SIZE : 1;
        float turn = (float) KevDeanCutscene.turn(t);
        boolean going = KevDeanCutscene.phaseAt((int) t) == KevDeanCutscene.Phase.FADE;
        // Kev's reach reads the curve 8 time units earlier, so he lags behind Dean.
        float reach = (float) KevDeanCutscene.reach(kev ? t - 8 : t);
        float down = going ? 0 : 0.85F * turn;
        float hands = 1 - turn;
        int sp = CutsceneClient.speaker();
        // Speaker 3 makes both characters talk, speaker 1 only Kev, and speaker 2 only Dean.
        float talk = sp == 3 || sp == (kev ? 1 : 2) ? 1 : 0;
        // During FADE this ramps at 1.6 times progress, so it reaches 1 at a progress of 0.625.
        float up = going ? (float) Math.min(1, KevDeanCutscene.progress(t) * 1.6) : 0;

        m.method_22907(class_7833.field_40716.rotationDegrees(180 - bodyYaw));
        // The form is lifted by 0.9*(1-s)*size before scaling, so at s=0.5 Kev (size 0.8) rises by
        // 0.36.
        m.method_22904(0, 0.9 * (1 - s) * size, 0);
        float k = s * (kev ? 0.94F : 0.94F) * size;
        // The negative x and y flip the model the same way as the white form, with k as the size.
        m.method_22905(-k, -k, k);
        m.method_46416(0, -1.501F, 0);
        // The fractional part of t acts as the tick delta for the position and the animation time.
        float td = (float) (t % 1);
        class_243 pos = e.method_30950(td);
        double[] mo = Motion.update(e, pos, bodyYaw, t);
        human.walked = mo[0];
        human.turnRate = mo[1];
        human.scale = k;
        // The ground follows the world only once the form has grown to full size; while it is
        // smaller, the ground is flat.
        human.ground = s >= 0.999 ? new RigWorld(e.method_37908(), pos, bodyYaw, k, 1) : BodyPoser.Ground.FLAT;
        double[] g = KevDeanCutscene.pairGait(t);
        // The gait's first two values are kept, and the third is replaced with 1.0 for Kev and
        // 1.25 for Dean.
        if (g != null) g = new double[] {g[0], g[1], kev ? 1.0 : 1.25};
        human.pose(e.field_6012 + td, reach, down, hands, talk, up, kev ? 2 : 3, g);
        GlowPerson.draw(human, m, vc, kev ? HUMAN_KEV : HUMAN_DEAN, kev ? HUMAN_KEV_GLOW : HUMAN_DEAN_GLOW,
                KevDeanCutscene.glow(t), GlowPerson.distance(e));
        m.method_22909();
    }

}
