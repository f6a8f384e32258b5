/*
 * Builds and poses the client models for three mobs. Kev and Dean each wrap a RigModel around the
 * skeleton of their own BodyPoser. animate lays down a base pose, and method_2819 layers
 * state-weighted poses on top of it: Kev's startle, crouch, leap and call, and Dean's kneel and
 * hug. It then solves the skeleton and copies it into the rig with rig.apply, and method_2828
 * renders the rig. The non-private fields are inputs read during posing; this code only gives them
 * defaults. Kailan instead keeps parts looked up by name from a tree it builds itself and sets
 * their angles directly.
 */
package com.obnonex.client;

import com.obnonex.client.rig.RigModel;
import com.obnonex.client.rig.Rigs;
import com.obnonex.core.rig.BodyPoser;
import com.obnonex.core.rig.Gait;
import com.obnonex.core.rig.Quat;
import com.obnonex.core.rig.Skeleton;
import com.obnonex.lore.DeanEntity;
import com.obnonex.lore.KailanEntity;
import com.obnonex.lore.KevEntity;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

/** The three lore mobs' models. Kev and Dean are posed by a {@link BodyPoser}
 * over the fused rig; Kailan keeps a classic low-poly part frame. */
final class LoreModels {
    private LoreModels() {}

    /**
     * Kev and Dean reuse the layers declared by Rigs, while Kailan's layer is built here from the
     * "penumbra" namespace and a "main" layer name.
     */
    static final class_5601 KEV = Rigs.KEV_LAYER;
    static final class_5601 DEAN = Rigs.DEAN_LAYER;
    static final class_5601 KAILAN =
            new class_5601(class_2960.method_60655("penumbra", "kailan"), "main");

    /**
     * Kev's model: one BodyPoser skeleton is reposed on each method_2819 call and then copied into
     * the rig parts.
     */
    static final class Kev extends class_583<KevEntity> {
        private final RigModel rig;
        final BodyPoser p;
        /**
         * startle, crouch, leap and call are blend weights passed to lerpTo, so 0 leaves the pose
         * untouched and 1 reaches the target; lookUp lowers the look's second argument by 0.55 per
         * unit.
         */
        float lookUp, call, startle, crouch, leap;
        /**
         * held forces the packed pose exactly as a stuck entity does; shoulder layers the perched
         * pose over the base pose.
         */
        boolean held, shoulder;
        /**
         * Optional hand targets for the packed pose; a null entry falls back to an offset from
         * that side's shoulder.
         */
        double[] gripR, gripL;
        /** Ground under the feet this tick; FLAT when no terrain is known. */
        BodyPoser.Ground ground = BodyPoser.Ground.FLAT;
        /** Odometer distance; negative when unknown, so the limb angle drives the gait. */
        double walked = -1;

        Kev(class_630 root) {
            super(class_1921::method_23578);
            this.rig = new RigModel(Rigs.KEV, root);
            // The rig and the poser are both built from Rigs.KEV, so the bones the poser edits
            // line up with the parts that rig.apply writes.
            this.p = new BodyPoser(Rigs.KEV.skeleton());
        }

        static class_5607 texturedModelData() {
            return Rigs.KEV.model(0);
        }

        class_630 root() { return rig.root(); }

        /** Idle/walk/carry poses: packed when {@code stuck}, else walk
         * cycle by {@code walk} at {@code amount}.
         * {@code t} drives idle weight-shifts and parameter breathing. */
        void animate(float walk, float amount, float t, boolean stuck) {
            // ground is copied into the poser before begin, so every posing call in this pass sees
            // this tick's terrain; the spine tweaks below use += and build on what begin and
            // relaxed leave.
            Skeleton sk = p.sk;
            p.ground = ground;
            p.begin(t);
            // The idler: lazy bounded drift around the stance.
            p.relaxed(t, 5, 0.7, 0.0);
            // Chin held up and haunches down: a standing, literal animal.
            sk.bone(p.spineLo).pitch += 0.17;
            sk.bone(p.spineHi).pitch += 0.23;
            sk.bone(p.spineHi).roll += 0.08;
            // Skittering alertness: high-frequency nudges on top of the
            // slow look-up, and the head tilted to one side.
            float twitch = class_3532.method_15374(t * 0.31f) * 0.04f
                    + (class_3532.method_15374(t * 2.3f) > 0.97f ? 0.12f : 0f);
            // The second argument is 0.15 plus a slow ±0.05 term, minus 0.55 * lookUp; with lookUp
            // = 1 and the slow term at 0 it comes to 0.15 - 0.55 = -0.40.
            p.look(0, 0.15 + class_3532.method_15374(t * 0.07f) * 0.05 - 0.55 * lookUp,
                    -0.18 + twitch);

            double stride = 0.55;
            // Real locomotion walks distance; otherwise the limb angle drives it.
            double phase = walked >= 0
                    ? Gait.phase(walked, stride) : walk * 0.9;
            // Packed pose: both legs get fixed folded angles, with the thigh at -0.9 on side 0 and
            // -0.7 on side 1, splayed sideways by sg.
            if (stuck) {
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    sk.bone(p.thigh[i]).set(i == 0 ? -0.9 : -0.7, 0, -s * 0.35);
                    sk.bone(p.shin[i]).set(1.3, 0, 0);
                    sk.bone(p.foot[i]).set(0.6, 0, 0);
                }
                // The solve must come before sk.pos reads the shoulder positions, or the hands
                // would aim from the unfolded pose.
                sk.solve();
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    double[] sh = sk.pos(p.upper[i]);
                    double[] at = i == 0 ? gripR : gripL;
                    // For a side where sg gives 1, the fallback target is the shoulder moved by
                    // (-0.6, -1.5, -4.5).
                    if (at == null) at = Quat.V.add(sh, new double[]{-s * 0.6, -1.5, -4.5});
                    p.reach(i, at, new double[]{s, 0.2, 0.6}, 1.0);
                    p.aimHand(i, new double[]{-s * 0.3, 0.6, -1}, new double[]{0, 1, 0.2}, 1.0);
                    p.grip(i, 0.95, true);
                }
            } else {
                // Below an amount of 0.02 the legs stand instead of walking; the walk amount is
                // clamped to at most 1.
                if (amount > 0.02)
                    p.walk(phase, Math.min(1, amount), Gait.sweep(stride, 0.55, 1.0),
                            1.4, 0.55, 0);
                else p.stand(1.0);
                sk.solve(); // knuckles need the planted feet
                // The arm swing is scaled by the same clamped amount, so a standing pose gives
                // zero swing and the knuckles settle at gz = -2.5.
                double sw = Gait.armSwing(phase) * Math.min(1, amount);
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    double a = i == 0 ? sw : -sw; // forelimbs swing with their hips
                    // gx sits 0.6 to the side of the shoulder; gz moves with the swing, so a = 0.5
                    // gives gz = -2.5 - 1.1 = -3.6.
                    double gx = sk.pos(p.upper[i])[0] - s * 0.6;
                    double gz = -2.5 - 2.2 * a;
                    // A swinging knuckle follows the local surface and digs
                    // deeper only on the backswing.
                    double[] knuckle = {gx,
                            p.ground.y(gx, gz) - 2.7 - Math.max(0, -a) * 1.2, gz};
                    p.reach(i, knuckle, new double[]{s * 0.5, 0, 1}, 1.0);
                    p.aimHand(i, new double[]{0, 1, -0.6}, new double[]{-s, 0, 0}, 0.7);
                    p.grip(i, 0.65, false); // knuckle-walking: a loose fist
                }
            }
            rig.apply(sk);
        }

        /**
         * Order matters: base pose, then the perch, then the per-arm state blends, then the head
         * overrides, and a final solve and apply. A null entity is treated as not stuck.
         */
        @Override
        public void method_2819(KevEntity e, float limbAngle, float limbDistance,
                float animationProgress, float headYaw, float headPitch) {
            boolean stuck = (e != null && e.stuck()) || held;
            animate(limbAngle, limbDistance, animationProgress, stuck);
            Skeleton sk = p.sk;
            // Perched on a shoulder: legs folded, one hand holding on.
            if (shoulder) {
                for (int i = 0; i < 2; i++) {
                    sk.bone(p.thigh[i]).set(-1.45, BodyPoser.sg(i) * -0.15, 0);
                    sk.bone(p.shin[i]).set(1.25 + 0.1 * class_3532.method_15374(
                            animationProgress * 0.06f + i), 0, 0);
                    sk.bone(p.foot[i]).set(0.3, 0, 0);
                }
                sk.solve();
                double[] sh = sk.pos(p.upper[0]);
                p.reach(0, Quat.V.add(sh, new double[]{3.5, 1.5, -2.5}),
                        new double[]{-1, 0.2, -0.6}, 1.0);
                p.grip(0, 0.8, true);
                double[] shl = sk.pos(p.upper[1]);
                // The second hand gets a reach target with a null second argument, unlike every
                // other reach call here.
                p.reach(1, Quat.V.add(shl, new double[]{-0.5, 4.5, -2.5}),
                        null, 1.0);
                p.grip(1, 0.5, false);
                // Peering down, steadying himself (with a little breathing
                // so the perch is never perfectly still).
                p.look(0, -0.25 + class_3532.method_15374(animationProgress * 0.05f) * 0.05, -0.35);
            }
            // Chain the states over the base pose so call dominates startle.
            for (int i = 0; i < 2; i++) {
                double s = BodyPoser.sg(i);
                Skeleton.Bone u = sk.bone(p.upper[i]);
                Skeleton.Bone f = sk.bone(p.fore[i]);
                Skeleton.Bone th = sk.bone(p.thigh[i]);
                if (startle > 0) { // arms snap up, horizontal
                    lerpTo(u, startle, -1.6, -s * 0.5, 0);
                    // Only the forearm's pitch is blended; its yaw and roll keep whatever the base
                    // pose set.
                    f.pitch = class_3532.method_16439(startle, (float) f.pitch, -1.4f);
                    p.grip(i, 0.9, true);
                }
                if (crouch > 0) { // sink onto the haunches
                    lerpTo(u, crouch, 0.9, 0, -s * 0.2);
                    f.pitch = class_3532.method_16439(crouch, (float) f.pitch, -0.3f);
                }
                if (leap > 0) { // arms up, hands opening, legs coiled
                    lerpTo(u, leap, i == 0 ? -2.4 : -2.3, -s * 0.3, 0);
                    f.pitch = class_3532.method_16439(leap, (float) f.pitch, -0.15f);
                    lerpTo(th, leap, i == 0 ? -1.2 : -1.0, 0, 0);
                    Skeleton.Bone sh = sk.bone(p.shin[i]);
                    sh.pitch = class_3532.method_16439(leap, (float) sh.pitch, 1.5f);
                    // The grip opens as leap grows: at leap 0.5 it is 0.15 * 0.5 + 0.6 * 0.5 =
                    // 0.375.
                    p.grip(i, 0.15 * leap + 0.6 * (1 - leap), false);
                }
                if (call > 0) { // the wail: arms thrown up, shivering
                    // The same shiver expression is recomputed for the head further down, so the
                    // arms and head shiver in step, both scaled by call.
                    float shiver = class_3532.method_15374(animationProgress * 1.9f) * 0.08f * call;
                    lerpTo(u, call, (i == 0 ? -2.7 : -2.6) + shiver, s * 0.35, -s * 0.25);
                    f.pitch = class_3532.method_16439(call, (float) f.pitch, -0.35f);
                    p.grip(i, 0.1, false);
                }
            }
            // The pelvis shift is solved before stand(crouch) re-plants the feet. That is skipped
            // when packed or perched, because those poses set the legs themselves.
            if (crouch > 0) { // rump down, spine folds onto the haunches
                sk.bone(p.pelvis).off[1] += 1.4 * crouch;
                sk.bone(p.pelvis).off[2] += 0.6 * crouch;
                sk.solve();
                if (!stuck && !shoulder) p.stand(crouch);
                p.look(0, -0.3 * crouch, 0);
            }
            // At full startle the look's second argument is -0.45.
            if (startle > 0) p.look(0, -0.45 * startle, 0);
            if (call > 0) {
                Skeleton.Bone h = sk.bone(p.head);
                Skeleton.Bone n = sk.bone(p.neck);
                float shiver = class_3532.method_15374(animationProgress * 1.9f) * 0.08f * call;
                // The shiver is added after the blend, so the head's pitch at call 1 is -0.6 plus
                // the shiver rather than exactly -0.6.
                h.pitch = class_3532.method_16439(call, (float) h.pitch, -0.6f) + shiver;
                n.pitch = class_3532.method_16439(call, (float) n.pitch, -0.4f);
                h.roll = class_3532.method_16439(call, (float) h.roll, 0f);
            }
            // Bones were edited after the last solve, so this solve is needed before rig.apply
            // copies the skeleton.
            sk.solve();
            rig.apply(sk);
        }

        @Override
        public void method_2828(class_4587 matrices, class_4588 vertices, int light,
                int overlay, int color) {
            rig.render(matrices, vertices, light, overlay, color);
        }
    }

    /** Linear approach of pitch/yaw/roll toward a target pose by {@code k}. */
    static void lerpTo(Skeleton.Bone b, float k, double pitch, double yaw, double roll) {
        b.pitch += (pitch - b.pitch) * k;
        b.yaw += (yaw - b.yaw) * k;
        b.roll += (roll - b.roll) * k;
    }

    /**
     * Dean's model follows the same rig-plus-poser pattern as Kev, with melt parts whose
     * visibility follows healed.
     */
    static final class Dean extends class_583<DeanEntity> {
        private final RigModel rig;
        final BodyPoser p;
        /**
         * Looked up by name in the constructor, so these names must exist in the DEAN rig.
         */
        private final class_630[] melted; // drip parts, hidden once healed
        /** Turn rate fed to the head lag. */
        double turnRate;
        /**
         * kneel and hug are blend weights for the reunion poses; healed drives the melt parts'
         * field_3665 on each reunion call.
         */
        float kneel, hug;
        boolean healed;
        /**
         * Hand targets for the wrap phase of the hug; a null entry falls back to a fixed point of
         * (-s * 1.6, 10.5, -8.5).
         */
        double[] hugR, hugL;
        BodyPoser.Ground ground = BodyPoser.Ground.FLAT;
        double walked = -1;

        Dean(class_630 root) {
            super(class_1921::method_23578);
            this.rig = new RigModel(Rigs.DEAN, root);
            this.p = new BodyPoser(Rigs.DEAN.skeleton());
            this.melted = new class_630[] {rig.part("melt"), rig.part("melt_drip"),
                    rig.part("chest_drip"), rig.part("right_drip"), rig.part("left_drip")};
        }

        static class_5607 texturedModelData() {
            return Rigs.DEAN.model(0);
        }

        class_630 root() { return rig.root(); }

        void animate(float walk, float amount, float t) {
            Skeleton sk = p.sk;
            p.ground = ground;
            p.begin(t);
            // Heavier, slower drift than Kev's.
            p.relaxed(t, 9, 0.6, 0.4 * (1 - amount));
            // Weight shifted "half-left" (the knife), shoulder rolls with stride.
        sk.bone(p.spineLo).pitch += 0.1;
            sk.bone(p.spineHi).pitch += 0.12;
            // The roll is a fixed 0.05 plus a stride-driven wobble of up to ±0.05 that vanishes
            // when amount is 0.
            sk.bone(p.spineHi).roll += 0.05 + class_3532.method_15374(walk * 0.5f) * 0.05f * amount;
            // Blank stare, slightly off the horizon; lazy slow drift.
            p.look(0.1, 0.35, 0.42 + class_3532.method_15374(t * 0.04f) * 0.06);

            double stride = 0.9;
            // The stride is longer than Kev's (0.9), and the limb-angle fallback runs at half
            // speed, walk * 0.5.
            double phase = walked >= 0 ? Gait.phase(walked, stride) : walk * 0.5;
            if (amount > 0.02)
            p.walk(phase, Math.min(1, amount), Gait.sweep(stride, 0.68, 0.9375),
                            1.3, 0.68, 0.4);
            else p.stand(1.0);
            // Drag the left leg
            sk.bone(p.shin[1]).pitch *= 0.55;
            // Left foot tips forward with the stride
            sk.bone(p.foot[1]).pitch += 0.15 * amount;
            // Knife in the good hand, the other hand slack at his side:
            // the pose reads immediately as an off-hand.
            sk.bone(p.upper[0]).roll += 0.06;
            // Upper arm 1 keeps its current pitch minus 0.3 plus a slow ±0.05 drift, while its yaw
            // and roll are fixed at 0.1 and -0.2.
            sk.bone(p.upper[1]).set(sk.bone(p.upper[1]).pitch - 0.3
                    + class_3532.method_15374(t * 0.05f) * 0.05f, 0.1, -0.2);
            sk.bone(p.fore[1]).pitch -= 0.7;
            p.grip(1, 0.7, true);
            p.grip(0, 0.45, false);
            // headLag runs after the limbs and before the solve, fed by turnRate.
            p.headLag(turnRate, 0);
            sk.solve();
            rig.apply(sk);
        }

        @Override
        public void method_2819(DeanEntity e, float limbAngle, float limbDistance,
                float animationProgress, float headYaw, float headPitch) {
            // reunion runs after animate on every call, so kneel and hug always layer over the
            // walk or stand pose.
            animate(limbAngle, limbDistance, animationProgress);
            reunion();
        }

        /** The Kev reunion poses over whatever came before. */
        void reunion() {
            // The melt visibility is reassigned on each call, so a change to healed shows on the
            // next pose.
            for (class_630 m : melted) m.field_3665 = !healed;
            Skeleton sk = p.sk;
            if (kneel > 0) {
                p.kneel(kneel, 0.12 * kneel); // one knee to the grass, haunches over
                Skeleton.Bone h = sk.bone(p.head);
                h.roll = class_3532.method_16439(kneel, (float) h.roll, 0.08f);
                sk.solve();
            }
            if (hug > 0) { // open wide as Kev comes close, then wrap around his back
                // The hug splits into halves: hug 0.25 gives open 0.5 and wrap 0, while hug 0.75
                // gives open 1 and wrap 0.5, so the arms open fully before any wrapping starts.
                float open = Math.min(1, hug * 2);
                float wrap = Math.max(0, hug * 2 - 1);
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    Skeleton.Bone u = sk.bone(p.upper[i]);
                    Skeleton.Bone f = sk.bone(p.fore[i]);
                    lerpTo(u, open, -1.2, 0, s * -0.55);
                    f.pitch = class_3532.method_16439(open, (float) f.pitch, -0.35f);
                    p.grip(i, 0.15, false);
                    // Solving after each arm keeps the skeleton's positions current before the
                    // wrap phase reads them.
                    sk.solve();
                }
                // The reach and aim pair runs twice per arm when wrap is above 0, and the second
                // pass starts from the pose the first pass left.
                for (int pass = 0; pass < 2 && wrap > 0; pass++)
                    for (int i = 0; i < 2; i++) {
                        double s = BodyPoser.sg(i);
                        double[] at = i == 0 ? hugR : hugL;
                        if (at == null) at = new double[]{-s * 1.6, 10.5, -8.5};
                        p.reach(i, at, new double[]{s * 1, 0.4, 0.3}, wrap);
                        p.aimHand(i, new double[]{-s, 0.1, -0.3}, new double[]{0, 0, 1}, wrap);
                        p.grip(i, 0.15 + 0.35 * wrap, false);
                    }
                // The look is scaled by wrap, so it is neutral while the arms are only opening.
                p.look(0.2 * wrap, 0.25 * wrap, 0.1 * wrap); // chin down
            }
            sk.solve();
            rig.apply(sk);
        }

        @Override
        public void method_2828(class_4587 matrices, class_4588 vertices, int light,
                int overlay, int color) {
            rig.render(matrices, vertices, light, overlay, color);
        }
    }

    /**
     * Kailan's model uses plain parts. The constructor finds them by the names built in
     * texturedModelData, so renaming a part there breaks the lookup.
     */
    static final class Kailan extends class_583<KailanEntity> {
        private final class_630 root;
        private final class_630 torso, head, jaw, rightArm, leftArm, rightLeg, leftLeg;

        Kailan(class_630 root) {
            super(class_1921::method_23578);
            this.root = root;
            torso = root.method_32086("torso");
            // The head hangs under neck and torso, so torso rotation carries the head, the jaw and
            // both arms; the legs hang directly from the root.
            head = torso.method_32086("neck").method_32086("head");
            jaw = head.method_32086("jaw");
            rightArm = torso.method_32086("right_arm");
            leftArm = torso.method_32086("left_arm");
            rightLeg = root.method_32086("right_leg");
            leftLeg = root.method_32086("left_leg");
        }

        static class_5607 texturedModelData() {
            // The tree is built on a 64 by 64 texture. The arms are 34 long, with each hand
            // pivoted at 34 so it sits at the arm's end, and the 30-long legs hang from y = -6.
            class_5609 data = new class_5609();
            class_5610 r = data.method_32111();
            // Long legs hung from the hips.
            r.method_32117("right_leg", class_5606.method_32108()
                    .method_32101(0, 16).method_32097(-1f, 0f, -1f, 2f, 30f, 2f),
                    class_5603.method_32090(-2f, -6f, 0f));
            r.method_32117("left_leg", class_5606.method_32108()
                    .method_32101(0, 16).method_32096()
                    .method_32097(-1f, 0f, -1f, 2f, 30f, 2f),
                    class_5603.method_32090(2f, -6f, 0f));
            // The torso is built with a 0.28 first angle, the same base value animate writes, so
            // the idle pose matches the built pose.
            class_5610 torso = r.method_32117("torso", class_5606.method_32108()
                    .method_32101(28, 8).method_32097(-3.5f, -14f, -1.5f, 7f, 14f, 3f),
                    class_5603.method_32091(0f, -6f, 0f, 0.28f, 0f, 0f));
            class_5610 neck = torso.method_32117("neck", class_5606.method_32108()
                    .method_32101(50, 0).method_32097(-1f, -3f, -1f, 2f, 3f, 2f),
                    class_5603.method_32091(0f, -14f, 0f, 0.3f, 0f, 0f));
            class_5610 head = neck.method_32117("head", class_5606.method_32108()
                    .method_32101(0, 0).method_32097(-3.5f, -9f, -3f, 7f, 9f, 6f),
                    class_5603.method_32091(0f, -2.5f, 0f, -0.2f, 0f, 0.14f));
            // The crack: a crooked tooth at the apex of the head.
            head.method_32117("crack", class_5606.method_32108()
                    .method_32101(50, 6).method_32097(-0.5f, -3f, -0.5f, 1f, 3f, 1f),
                    class_5603.method_32091(1.2f, -9f, -0.5f, 0f, 0f, 0.35f));
            head.method_32117("jaw", class_5606.method_32108()
                    .method_32101(28, 0).method_32097(-2.5f, 0f, -4f, 5f, 3f, 4f),
                    class_5603.method_32091(0f, -0.5f, 1f, 0.5f, 0f, 0f));
            class_5610 ra = torso.method_32117("right_arm", class_5606.method_32108()
                    .method_32101(8, 16).method_32097(-1f, 0f, -1f, 2f, 34f, 2f),
                    class_5603.method_32091(-4.5f, -13f, 0f, -0.18f, 0f, 0.08f));
            ra.method_32117("right_hand", class_5606.method_32108()
                    .method_32101(20, 16).method_32097(-1.5f, 0f, -0.5f, 3f, 4f, 1f),
                    class_5603.method_32090(0f, 34f, 0f));
            class_5610 la = torso.method_32117("left_arm", class_5606.method_32108()
                    .method_32101(8, 16).method_32096()
                    .method_32097(-1f, 0f, -1f, 2f, 34f, 2f),
                    class_5603.method_32091(4.5f, -13f, 0f, -0.18f, 0f, -0.08f));
            la.method_32117("left_hand", class_5606.method_32108()
                    .method_32101(20, 16).method_32096()
                    .method_32097(-1.5f, 0f, -0.5f, 3f, 4f, 1f),
                    class_5603.method_32090(0f, 34f, 0f));
            return class_5607.method_32110(data, 64, 64);
        }

        class_630 root() { return root; }

        void animate(float walk, float amount, float t, boolean attacking) {
            // The legs swing opposite to each other, and the arms counter-swing at half the leg
            // amplitude; at amount 0 every swing term is 0.
            float sw = class_3532.method_15362(walk * 0.45f) * 0.45f * amount;
            rightLeg.field_3654 = sw;
            leftLeg.field_3654 = -sw;
            // With no swing and no attack, both arms sit at -0.18, their built first angle;
            // attacking adds -1.1 on the right and -0.9 on the left.
            rightArm.field_3654 = -0.18f - sw * 0.5f - (attacking ? 1.1f : 0f);
            leftArm.field_3654 = -0.18f + sw * 0.5f - (attacking ? 0.9f : 0f);
            // Head jerking on its long neck; the jaw never stops moving.
            float jerk = class_3532.method_15374(t * 1.7f) > 0.95f ? 0.25f : 0f;
            head.field_3674 = 0.14f + jerk;
            // The jaw's 0.5 base matches its built first angle, with a small ±0.05 movement added
            // by method_15374.
            jaw.field_3654 = 0.5f + class_3532.method_15374(t * 0.9f) * 0.05f;
            torso.field_3654 = 0.28f + (attacking ? 0.2f : 0f);
        }

        @Override
        public void method_2819(KailanEntity e, float limbAngle, float limbDistance,
                float animationProgress, float headYaw, float headPitch) {
            // e.method_6510() is passed straight through as the attacking flag.
            animate(limbAngle, limbDistance, animationProgress, e.method_6510());
        }

        @Override
        public void method_2828(class_4587 matrices, class_4588 vertices, int light,
                int overlay, int color) {
            // Rendering the root draws the whole tree, including the crack and hand parts that are
            // never animated.
            root.method_22699(matrices, vertices, light, overlay, color);
        }
    }
}
