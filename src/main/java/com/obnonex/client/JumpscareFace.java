package com.obnonex.client;

import com.obnonex.core.GlimpsePose;
import com.obnonex.core.JumpscareSequence;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5599;
import net.minecraft.class_583;
import net.minecraft.class_630;
import net.minecraft.class_7833;

/**
 * The 3-D face of the jumpscare hit: the monster's own model drawn over the HUD, its head coming at
 * the camera along {@link JumpscareSequence#faceDistance}, jaw dropping and head twitching. Tom's face
 * is the glimpse rig, Guilberte's the crawler; the other faces are only the flashed images.
 * While the face is drawn, {@link #jaw()} and {@link #twitch()} feed every posed model.
 */
final class JumpscareFace {
    private JumpscareFace() {}

    /** Pixels per block at distance 1, as a share of the screen height (the lens). */
    static final float LENS = 0.75f;
    /** Depth of the face over the HUD. */
    static final float Z = 200f;
    private static final int SEED = 0x5CA2E;

    private static float jaw, twitch;
    private static GlimpseModel glimpse;
    private static CrawlerModel crawler;

    /** Extra jaw pitch, radians; 0 except while the face is drawn. */
    static float jaw() {
        return jaw;
    }

    /** Extra head roll, radians; 0 except while the face is drawn. */
    static float twitch() {
        return twitch;
    }

    /** Draws the face during the HIT phase of {@code s}, {@code t} seconds in. */
    static void draw(class_332 ctx, JumpscareSequence s, double t, float tickDelta) {
        if (s.phase(t) != JumpscareSequence.Phase.HIT) return;
        boolean tom = s.face == JumpscareSequence.Face.TOM;
        if (!tom && s.face != JumpscareSequence.Face.GUI) return;
        class_310 mc = class_310.method_1551();
        if (glimpse == null) {
            class_5599 models = mc.method_31974();
            glimpse = new GlimpseModel(models.method_32072(GlimpseModel.LAYER));
            crawler = new CrawlerModel(models.method_32072(CrawlerModel.LAYER));
        }
        int w = ctx.method_51421(), h = ctx.method_51443();
        double d = s.faceDistance(t);
        float px = (float) (LENS * h / d);
        float x = (float) (w / 2.0 + s.faceOffsetX(t) * LENS * h / d);
        float time = (mc.field_1724 == null ? 0 : mc.field_1724.field_6012) + tickDelta;
        class_4597 vc = mc.method_22940().method_23000();
        class_4587 m = ctx.method_51448();
        jaw = (float) s.jaw(t);
        twitch = (float) s.headTwitch(t);
        m.method_22903();
        try {
            m.method_46416(x, h / 2f, Z);
            m.method_22905(px, px, px);
            // model front (-Z) toward the viewer; model +Y is already screen down
            m.method_22907(class_7833.field_40716.rotationDegrees(180f));
            if (tom) {
                glimpse.applyPose(GlimpsePose.STAND, SEED, time);
                m.method_46416(0f, (float) (GlimpsePose.STAND.headY - 1.501), 0f);
                face(glimpse, m, vc, GlimpseRenderer.TEXTURE, GlimpseRenderer.EYES);
            } else {
                crawler.animate(0f, 0f, time, SEED, true);
                class_630 head = crawler.root().method_32086("head");
                m.method_46416(-head.field_3657 / 16f, -head.field_3656 / 16f, -head.field_3655 / 16f);
                face(crawler, m, vc, CrawlerRenderer.TEXTURE, CrawlerRenderer.EYES);
            }
            ctx.method_51452();
        } finally {
            m.method_22909();
            jaw = 0f;
            twitch = 0f;
        }
    }

    /** Body in the hit's harsh full light, then the eyes. */
    private static void face(class_583<?> model, class_4587 m, class_4597 vc, class_2960 tex,
                             class_2960 eyes) {
        model.method_2828(m, vc.getBuffer(class_1921.method_23578(tex)), 15728880, class_4608.field_21444, -1);
        model.method_2828(m, vc.getBuffer(class_1921.method_23026(eyes)), 15728880, class_4608.field_21444, -1);
    }
}
