package com.obnonex.client;

import com.obnonex.core.DarkSight;
import com.obnonex.core.lore.ReunionCutscene;
import com.obnonex.crawler.CrawlerEntity;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_927;

/**
 * Renders the crawler. The pose comes from the procedural rig ({@link CrawlerRig}, {@link CrawlerModel});
 * here we add the climb pivot swing, the reunion cutscene forms and dissolve, and the emissive layers
 * (eyes, the {@code monsterRim} rim, the dark-sight silhouette, the stalk glow).
 */
final class CrawlerRenderer extends class_927<CrawlerEntity, CrawlerModel> {
    static final class_2960 TEXTURE = class_2960.method_60655("penumbra", "textures/entity/crawler.png");
    /** Emissive overlay: the eyes that glow in the dark. */
    static final class_2960 EYES = class_2960.method_60655("penumbra", "textures/entity/crawler_eyes.png");
    /** The rim layer, drawn only when {@code monsterRim} is on. */
    static final class_2960 RIM = class_2960.method_60655("penumbra", "textures/entity/crawler_rim.png");
    /** Dim repaint used while shaders are active. */
    static final class_2960 TEXTURE_DIM = class_2960.method_60655("penumbra", "textures/entity/crawler_dim.png");

    /** Climb pivot in blocks: height and forward offset. */
    static final float CLIMB_PIVOT_Y = 11f / 16f, CLIMB_PIVOT_Z = 3f / 16f;

    /**
     * Feature layers draw in the order they are added: Eyes, then Glow.
     */
    CrawlerRenderer(class_5617.class_5618 ctx) {
        super(ctx, new CrawlerModel(ctx.method_32167(CrawlerModel.LAYER)), 0f);
        // No base shadow.
        this.field_4672 = 0f;
        method_4046(new Eyes(this));
        method_4046(new LoreRenderers.Glow<>(this));
        CutsceneForms.init(ctx);
    }

    @Override
    public void method_4054(CrawlerEntity e, float yaw, float tickDelta, class_4587 matrices,
            class_4597 consumers, int light) {
        if (GlimpseRenderer.IrisShadow.active()) return; // not drawn in the shadow pass
        if (ScareChoreoClient.hiddenNow(e)) return; // hidden by a running scare
        // The model reads its pose from this crawler's rig.
        method_4038().rig = CrawlerRig.of(e);
        // The reunion cutscene form, or null outside it.
        var form = CutsceneClient.form(e);
        double t = CutsceneClient.time(tickDelta);
        // Scripted hold during the cutscene, none otherwise.
        method_4038().hold = form == null ? 0f : (float) ReunionCutscene.hold(t);
        // The mouth moves while speaker 2 or 3 is talking.
        int sp = form == null ? 0 : CutsceneClient.speaker();
        // One model instance serves every crawler, so rig, hold and talk are rewritten on every
        // call, even outside the cutscene.
        method_4038().talk = (sp == 2 || sp == 3) ? 1f : 0f;
        if (form == ReunionCutscene.Form.GONE) return;
        if (form == ReunionCutscene.Form.HUMAN) {
            // The human form is drawn by CutsceneForms using the interpolated body yaw, bypassing
            // this model entirely.
            CutsceneForms.person(e, class_3532.method_17821(tickDelta, e.field_6220, e.field_6283),
                    matrices, consumers, false, t);
            return;
        }
        // Crumbling: the body draws normally with the dissolve texture.
        if (form == ReunionCutscene.Form.WHITE && crumbling(e) != null) {
            super.method_4054(e, yaw, tickDelta, matrices, consumers, light);
            return;
        }
        // White form before the crumble: body skipped, layers drawn fullbright.
        if (form == ReunionCutscene.Form.WHITE) {
            // The static flag makes method_24302 return null for this one call. It must be reset
            // afterwards or every later crawler would lose its body.
            CrawlerRenderer.whiteOnly = true;
            // 0xF000F0 is passed as the light, so the feature layers draw fullbright.
            super.method_4054(e, yaw, tickDelta, matrices, consumers, 0xF000F0);
            CrawlerRenderer.whiteOnly = false;
            return;
        }
        // Outside the cutscene, the world light is adjusted by this crawler's dark-sight level.
        super.method_4054(e, yaw, tickDelta, matrices, consumers,
                com.obnonex.core.DarkSight.bodyLight(light, DarkSightClient.of(e)));
    }

    // While set, the body layer is skipped and only the feature layers draw.
    private static boolean whiteOnly;

    @Override
    protected net.minecraft.class_1921 method_24302(CrawlerEntity e,
            boolean showBody, boolean translucent, boolean showOutline) {
        return whiteOnly ? null
                : super.method_24302(e, showBody, translucent, showOutline);
    }

    @Override
    protected void method_4042(CrawlerEntity e, class_4587 matrices, float amount) {
        // The white form scales with the cutscene.
        if (CutsceneClient.form(e) == ReunionCutscene.Form.WHITE) {
            // Evaluated at tickDelta 0, so the scale changes once per tick, not per frame.
            float s = (float) ReunionCutscene.formScale(CutsceneClient.time(0f));
            matrices.method_22905(s, s, s);
        }
    }

    @Override
    protected void method_4058(CrawlerEntity e, class_4587 matrices, float animationProgress,
            float bodyYaw, float tickDelta, float scale) {
        super.method_4058(e, matrices, animationProgress, bodyYaw, tickDelta, scale);
        if (CutsceneClient.form(e) != null)
            CutsceneForms.rearTransform(matrices, CutsceneClient.time(tickDelta));
        // Swing the whole body onto the wall about the climb pivot.
        float c = e.climbAnim(tickDelta);
        // Translate, rotate, translate back: this turns the body about the pivot rather than about
        // the model origin. When c is 1, it gives a full 90 degrees.
        if (c > 0.001f) {
            matrices.method_46416(0f, CLIMB_PIVOT_Y, CLIMB_PIVOT_Z);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(90f * c));
            matrices.method_46416(0f, -CLIMB_PIVOT_Y, -CLIMB_PIVOT_Z);
        }
    }

    @Override
    protected float method_4039(CrawlerEntity entity) {
        return 180f;
    }

    /** The reunion's dissolve texture, or null outside the crumble. */
    private static class_2960 crumbling(CrawlerEntity e) {
        // The dissolve only starts once the scale-in has reached full size.
        if (CutsceneClient.form(e) != ReunionCutscene.Form.WHITE
                || ReunionCutscene.formScale(CutsceneClient.time(0f)) < 1) return null;
        return CutsceneForms.crumble(TEXTURE, CutsceneForms.CRAWLER_DISSOLVE,
                ReunionCutscene.dissolve(CutsceneClient.time(0f)));
    }

    @Override
    public class_2960 method_3931(CrawlerEntity entity) {
        // Cutscene white: the dissolve while crumbling, else the white repaint.
        var crumble = crumbling(entity);
        if (crumble != null) return crumble;
        if (CutsceneClient.form(entity) == ReunionCutscene.Form.WHITE)
            return CutsceneForms.CRAWLER_WHITE;
        // The dim repaint replaces the normal texture whenever shaders are on.
        return GlimpseRenderer.IrisShadow.shaders() ? TEXTURE_DIM : TEXTURE;
    }

    /** Emissive layers - rendered fullbright. */
    static final class Eyes extends class_3887<CrawlerEntity, CrawlerModel> {
        Eyes(class_3883<CrawlerEntity, CrawlerModel> ctx) {
            super(ctx);
        }

        @Override
        public void method_4199(class_4587 matrices, class_4597 consumers, int light, CrawlerEntity e,
                float limbAngle, float limbDistance, float tickDelta, float animationProgress,
                float headYaw, float headPitch) {
            // White form: a glowing white overlay that follows the cutscene's dissolve and glow.
            if (CutsceneClient.form(e) == ReunionCutscene.Form.WHITE) {
                double ct = CutsceneClient.time(tickDelta);
                // a floor keeps the form visible from the start
                double in = Math.min(1.0, 0.25 + ReunionCutscene.dissolve(ct));
                method_17165().method_2828(matrices,
                        consumers.getBuffer(class_1921.method_23026(CutsceneForms.CRAWLER_WHITE)),
                        0xF000F0, class_4608.field_21444,
                        CutsceneForms.glow(in * (0.45 + ReunionCutscene.glow(ct))));
                return;
            }
            float seen = TensionClient.stalkGlow(e);
            float hl = DarkSightClient.of(e);
            // Rim light: brighter while stalked, cooled by dark sight.
            if (PenumbraClient.config().monsterRim) {
                // Rim multiplier: with seen 1, it is 2.6 when hl is 0 and 1.8 when hl is 1.
                method_17165().method_2828(matrices,
                        consumers.getBuffer(class_1921.method_23026(CrawlerRenderer.RIM)), 0xF000F0,
                        class_4608.field_21444,
                        com.obnonex.core.DarkSight.coldRim(
                                GlimpseRenderer.scaled(GlimpseRenderer.rimColor(light),
                                        1.0f + 1.6f * seen * (1.0f - 0.5f * hl)), hl));
            }
            // The silhouette also requires monsterRim, so turning the rim off hides both layers.
            if (hl > 0.01f && PenumbraClient.config().monsterRim) {
                // Dark sight: a faint fullbright silhouette of the body.
                method_17165().method_2828(matrices,
                        consumers.getBuffer(class_1921.method_23026(CrawlerRenderer.TEXTURE)),
                        0xF000F0, class_4608.field_21444, GlimpseRenderer.silhouette(hl));
            }
            // The eyes always draw outside the white form. Being stalked at seen 1 brightens them
            // by 30% before the dark-sight factor.
            method_17165().method_2828(matrices,
                    consumers.getBuffer(class_1921.method_23026(CrawlerRenderer.EYES)), 0xF000F0,
                    class_4608.field_21444,
                    GlimpseRenderer.scaled(GlimpseRenderer.eyeColor(light),
                            (1f + 0.3f * seen) * com.obnonex.core.DarkSight.eyeMul(hl)));
        }
    }

}
