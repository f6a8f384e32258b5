package com.obnonex.client;

import com.obnonex.client.rig.Motion;
import com.obnonex.client.rig.RigWorld;
import com.obnonex.core.DarkSight;
import com.obnonex.core.rig.BodyPoser;
import com.obnonex.lore.KevClingEntity;
import com.obnonex.lore.KevEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_927;

/**
 * The ceiling cling: drawn with Kev's own model, hanging upside down from the ceiling, leaping onto its victim
 * and holding on to the victim's back, and otherwise standing on the ground like Kev.
 */
final class KevClingRenderer extends class_927<KevClingEntity, KevClingRenderer.Model> {

    KevClingRenderer(class_5617.class_5618 ctx) {
        super(ctx, new Model(ctx.method_32167(LoreModels.KEV)), 0f);
        this.field_4672 = 0f;
        this.method_4046(new Eyes(this));
    }

    @Override
    public class_2960 method_3931(KevClingEntity e) { return LoreRenderers.KEV; }

    /** Upside-down amount: 1 = drawn hanging from the ceiling, 0 = upright. */
    private float flip;

    @Override
    protected void method_4058(KevClingEntity e, class_4587 matrices, float ageInTicks, float rotationYaw,
                               float tickDelta, float scale) {
        // flip is the field set in method_4054 just before it calls super, so it only holds this
        // entity's value during that call. The lift goes before the inherited transforms and the
        // roll after them. For example, flip 0.5 lifts by half the height and rolls 90°.
        if (flip <= 0.001f) { super.method_4058(e, matrices, ageInTicks, rotationYaw, tickDelta, scale); return; }
        // lift by the entity height and roll about Z, so the model hangs with its feet at the top of the box
        matrices.method_46416(0, e.method_17682() * flip, 0);
        super.method_4058(e, matrices, ageInTicks, rotationYaw, tickDelta, scale);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(180f * flip));
    }

    /** Ticks a leap takes. */
    static final float LEAP_OFF = 6f;

    @Override
    public void method_4054(KevClingEntity e, float yaw, float tickDelta, class_4587 matrices,
                            class_4597 consumers, int light) {
        if (GlimpseRenderer.IrisShadow.active()) return;        // not drawn in the shader shadow pass
        class_310 mc = class_310.method_1551();
        float now = e.field_6012 + tickDelta;
        int st = e.state();

        // whenever the state changes, blend from the origin drawn last frame into the new one
        class_243 own = e.method_30950(tickDelta);
        // -9 counts as never drawn: the first frame adopts the current state without blending.
        if (e.drawnState == -9) e.drawnState = st;
        if (st != e.drawnState) {
            // Blends from where it was last shown, not from the entity position, so a change in
            // mid-leap continues from what was on screen.
            e.blendFrom = (e.lastDrawn != null ? e.lastDrawn : own);
            e.blendStart = now;
            e.drawnState = st;
        }
        // reset the pose each frame; the branches below set only what they need
        LoreModels.Kev k = this.method_4038().kev;
        // The model is shared by every cling this renderer draws, so each field is reset. A pose
        // left from one entity would otherwise show on the next.
        k.lookUp = 0f; k.shoulder = false; k.held = false;
        k.startle = 0f; k.crouch = 0f; k.leap = 0f; k.call = 0f;
        k.gripL = null; k.gripR = null;
        k.ground = BodyPoser.Ground.FLAT; k.walked = -1;
        class_1297 c = mc.field_1687 == null ? null : mc.field_1687.method_8469(e.victimId());
        class_1657 pl = c instanceof class_1657 pp ? pp : null;
        boolean firstPerson = pl != null && pl == mc.method_1560() && mc.field_1690.method_31044().method_31034();
        float since = now - e.blendStart;
        float bodyNow = class_3532.method_17821(tickDelta, e.field_6220, e.field_6283);   // the body's facing this frame
        class_243 at = own;             // the origin the model draws at this frame
        float drawYaw = bodyNow;        // the yaw the model draws at this frame
        flip = 0f;
        switch (st) {
            case KevClingEntity.PERCH:
                flip = 1f;        // hanging from the ceiling
                k.crouch = 0.55f + 0.08f * class_3532.method_15374(now * 0.09f);
                k.lookUp = 0.85f;
                break;
            case KevClingEntity.DROP:
            case KevClingEntity.CLING:
                if (pl == null) break;
                float py = firstPerson ? pl.method_5705(tickDelta) : class_3532.method_17821(tickDelta, pl.field_6220, pl.field_6283);
                class_243 back = KevEntity.spot(pl, 1, py, pl.method_30950(tickDelta), pl.method_18276());
                drawYaw = py;
                if (st == KevClingEntity.DROP) {
                    // leaping onto the victim's back, turning upright on the way
                    float k2 = Math.min(1f, e.inState(tickDelta) / LEAP_OFF);
                    class_243 from = e.blendFrom != null ? e.blendFrom : own;
                    at = from.method_35590(back, k2 * k2);
                    flip = 1f - KevMotion.ease(k2);
                    k.leap = 1f;
                    drawYaw = class_3532.method_17821(k2, bodyNow, py);
                    // in first person, hide it once it is about to reach the camera
                    if (firstPerson && at.method_1031(0, 0.35, 0).method_1022(pl.method_5836(tickDelta)) < 0.9) return;
                    break;
                }
                // lastDrawn is kept at the back spot even though nothing is drawn, so a later
                // state change blends from there.
                if (firstPerson) { e.lastDrawn = back; return; }        // the first-person view gets the hands overlay instead
                at = back;
                k.held = true;
                // both hands grip over the victim's shoulders, with a slight shake
                RigWorld rw = new RigWorld(e.method_37908(), at, py, 1, 1);
                double r = Math.toRadians(py);
                // For yaw 0, fwd is (0,0,1) and right is (-1,0,0).
                class_243 fwd = new class_243(-Math.sin(r), 0, Math.cos(r)), right = new class_243(-Math.cos(r), 0, -Math.sin(r));
                // Grip height is 1.38 above the feet when standing and 1.12 when sneaking, 0.16
                // forward.
                class_243 top = pl.method_30950(tickDelta).method_1031(0, pl.method_18276() ? 1.12 : 1.38, 0).method_1019(fwd.method_1021(0.16));
                float shake = 0.03f * class_3532.method_15374(now * 2.1f);
                // The shake is added on opposite sides, so the hands move apart and together by up
                // to 0.03.
                k.gripR = rw.toModel(top.method_1019(right.method_1021(0.22 + shake)).method_1031(0, 0.2, 0));
                k.gripL = rw.toModel(top.method_1019(right.method_1021(-0.22 - shake)).method_1031(0, 0.2, 0));
                break;
            default:
                k.walked = Motion.update(e, own, bodyNow, now)[0];
                if (e.method_5740()) { flip = 1f; k.crouch = 0.4f; break; }
                if (since < LEAP_OFF && e.blendFrom != null) {                  // hop from the previous origin
                    float k2 = since / LEAP_OFF;
                    // The arc peaks 0.5 above the straight line halfway, at 3 ticks.
                    at = e.blendFrom.method_35590(own, KevMotion.ease(k2)).method_1031(0, 0.5 * class_3532.method_15374(k2 * (float) Math.PI), 0);
                    k.leap = 1f - k2;
                    break;
                }
                k.ground = new RigWorld(e.method_37908(), own, bodyNow, 1, 1);
                break;
        }
        // Early returns skip this, except the first-person CLING path, which sets it itself.
        e.lastDrawn = at;
        // draw at `at` by offsetting from the entity's own position
        class_243 off = at.method_1020(own);
        // bodyNow was read before this overwrite. Setting all four yaw fields makes super draw at
        // drawYaw whatever they held.
        e.field_6220 = drawYaw; e.field_6283 = drawYaw; e.field_6259 = drawYaw; e.field_6241 = drawYaw;
        matrices.method_22903();
        matrices.method_22904(off.field_1352, off.field_1351, off.field_1350);
        super.method_4054(e, drawYaw, tickDelta, matrices, consumers, DarkSight.bodyLight(light, DarkSightClient.of(e)));
        matrices.method_22909();
    }

    /** Full-bright pass over just the eyes, plus the rim silhouette, driven by the shared DarkSight ramp. */
    static final class Eyes extends class_3887<KevClingEntity, Model> {
        Eyes(class_3883<KevClingEntity, Model> ctx) { super(ctx); }

        @Override
        public void method_4199(class_4587 matrices, class_4597 consumers, int light, KevClingEntity e,
                                float limbAngle, float limbDistance, float tickDelta, float animationProgress,
                                float headYaw, float headPitch) {
            // Full after 40 ticks, but only the PERCH state below uses the fade.
            float fade = Math.min(1f, (e.field_6012 + tickDelta) / 40f);      // eyes come on slowly, not a flash
            float k = e.state() == KevClingEntity.PERCH ? 0.7f * fade : 1f;       // dimmer on the ceiling
            float hl = DarkSightClient.of(e);
            // While perching, the eyes brighten up to 1.4 times as DarkSight rises.
            k *= DarkSight.eyeMul(hl) * (e.state() == KevClingEntity.PERCH ? 1f + 0.4f * hl : 1f);
            this.method_17165().method_2828(matrices,
                    consumers.getBuffer(class_1921.method_23026(LoreRenderers.KEV_EYES)),
                    15728880, class_4608.field_21444, GlimpseRenderer.scaled(GlimpseRenderer.eyeColor(light), k));
            if (hl > 0.01f && PenumbraClient.config().monsterRim)
                this.method_17165().method_2828(matrices,
                        consumers.getBuffer(class_1921.method_23026(LoreRenderers.KEV)),
                        15728880, class_4608.field_21444, GlimpseRenderer.scaled(GlimpseRenderer.silhouette(hl), 1.6f));
        }
    }

    /** Wraps the Kev model so the renderer can re-pose it each frame. */
    static final class Model extends class_583<KevClingEntity> {
        final LoreModels.Kev kev;

        Model(class_630 root) {
            super(class_1921::method_23578);
            this.kev = new LoreModels.Kev(root);
        }

        @Override
        public void method_2819(KevClingEntity e, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
            // Passes no entity and zero head angles, so the pose comes from the kev fields the
            // renderer set each frame.
            this.kev.method_2819(null, limbAngle, limbDistance, animationProgress, 0f, 0f);
        }

        @Override
        public void method_2828(class_4587 matrices, class_4588 consumer, int light, int overlay, int color) {
            this.kev.method_2828(matrices, consumer, light, overlay, color);
        }
    }
}
