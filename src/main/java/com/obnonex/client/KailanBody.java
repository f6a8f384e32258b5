package com.obnonex.client;

import com.obnonex.client.rig.KailanRig;
import com.obnonex.client.rig.RigModel;
import com.obnonex.core.rig.BodyPoser;
import com.obnonex.core.rig.Quat;
import com.obnonex.core.rig.Skeleton;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5599;
import net.minecraft.class_5607;
import net.minecraft.class_630;
import net.minecraft.class_7833;

/**
 * Kailan's rigged figure ({@link KailanRig}): one shared body, posed by a
 * {@link BodyPoser} in one of a few modes, drawn with a skin, the eyes at full
 * bright and an optional glow shell on the inflated halo mesh.
 */
public final class KailanBody {

    /** How far the halo mesh is inflated, in model pixels. */
    static final float HALO_PX = 0.6f;
    /** Colour of the glow shell before scaling. */
    static final int GLOW_RGB = 0xC89CFF;
    private static final int SEED = 13;

    public enum Mode { IDLE, KNEEL, HUG, HOLD, WAVE, TALK, LOOK_UP }

    private static KailanBody instance;

    private final RigModel rig;
    private final RigModel halo;
    private final BodyPoser p;
    /** Upper arm + forearm length (the offsets of forearm and hand), to size the reach targets. */
    private final double arm;

    private KailanBody(class_630 root, class_630 haloRoot) {
        this.rig = new RigModel(KailanRig.SPEC, root);
        this.halo = new RigModel(KailanRig.SPEC, haloRoot);
        this.p = new BodyPoser(KailanRig.SPEC.skeleton());
        this.arm = p.sk.bone(p.fore[0]).rest[1] + p.sk.bone(p.hand[0]).rest[1];
    }

    /** The body mesh. */
    public static class_5607 texturedModelData() {
        return KailanRig.SPEC.model(0.0f);
    }

    /** The same mesh, inflated, for the glow shell. */
    public static class_5607 halo() {
        return KailanRig.SPEC.model(HALO_PX);
    }

    /** The shared body, baked on first use. */
    public static KailanBody get() {
        if (instance == null) {
            class_5599 models = class_310.method_1551().method_31974();
            instance = new KailanBody(models.method_32072(KailanRig.LAYER), models.method_32072(KailanRig.HALO));
        }
        return instance;
    }

    /**
     * Poses the body. {@code t} drives breath and idle drift, {@code sinceStart}
     * (ticks since the pose began) the pose's own gesture cycles, {@code talk}
     * (0..1) the talking nod, {@code x} an extra head turn in radians.
     */
    public void pose(Mode mode, float t, float sinceStart, float talk, float x) {
        Skeleton sk = p.sk;
        p.begin(t);
        p.relaxed(t, SEED, 1.0, mode == Mode.IDLE ? 0.6 : 0.25);
        if (mode == Mode.KNEEL) p.kneel(1, 0.1);
        else p.stand(1.0);

        // the slow glance of an idle body, one cycle per 200 ticks
        double glance = 0.25 * Math.sin(sinceStart * Math.PI * 2 / 200.0);
        double nod = talk * Math.sin(t * 0.55) * 0.07;
        double cycle = sinceStart * Math.PI * 2;
        for (int i = 0; i < 2; i++) {
            double s = BodyPoser.sg(i);
            double[] sh = sk.pos(p.upper[i]);
            switch (mode) {
                case HUG -> {
                    // arms around someone in front, elbows out
                    p.reach(i, Quat.V.add(sh, new double[]{-s * 0.3 * arm, 0.45 * arm, -0.5 * arm}),
                            new double[]{s, 0.3, 0.2}, 1.0);
                    p.aimHand(i, new double[]{-s, 0.1, -0.3}, new double[]{0, 0, 1}, 1.0);
                    p.grip(i, 0.35, false);
                }
                case HOLD -> {
                    // both hands cupped in front of the chest, palms up
                    p.reach(i, Quat.V.add(sh, new double[]{-s * 0.17 * arm, 0.37 * arm, -0.3 * arm}),
                            new double[]{s * 0.8, 1.0, 0.5}, 1.0);
                    p.aimHand(i, new double[]{-s * 0.3, 0.0, -1.0}, new double[]{0, -1, 0}, 1.0);
                    p.grip(i, 0.3, false);
                }
                case WAVE -> {
                    if (i == 0) {
                        // the right hand raised high, waving side to side every 20 ticks
                        p.reach(0, Quat.V.add(sh, new double[]{-1.5 + 2.5 * Math.sin(cycle / 20.0),
                                -0.75 * arm, -2.0}), new double[]{-1, 0.2, 0.3}, 1.0);
                        p.aimHand(0, new double[]{0, -1, 0}, new double[]{0, 0, -1}, 1.0);
                        p.grip(0, 0.1, false);
                    }
                }
                case TALK -> {
                    if (i == 0) {
                        // one open hand turning over in front, every 40 ticks
                        double g = Math.sin(cycle / 40.0);
                        p.reach(0, Quat.V.add(sh, new double[]{1.5, (0.5 + 0.05 * g) * arm, -0.4 * arm}),
                                new double[]{-1, 1.0, 0.3}, 1.0);
                        p.aimHand(0, new double[]{0.2, 0.0, -1.0}, new double[]{0.3 * g, -1, 0}, 0.8);
                        p.grip(0, 0.15, false);
                    }
                }
                case LOOK_UP -> {
                    // shoulders open as the head goes back
                    sk.bone(p.upper[i]).roll += -s * 0.25;
                    sk.bone(p.clav[i]).roll += -s * 0.08;
                }
                default -> {
                }
            }
        }
        switch (mode) {
            case KNEEL -> p.look(x, 0.35 + nod, 0.05);
            case HUG, HOLD -> p.look(x, 0.3 + nod, 0);
            case WAVE -> p.look(x, -0.1 + nod, 0);
            case TALK -> p.look(x + 0.1 * Math.sin(t * 0.05), nod, 0.08 * talk);
            case LOOK_UP -> {
                sk.bone(p.spineHi).pitch -= 0.12;
                p.look(x, -0.7 + nod, 0);
            }
            default -> p.look(x + glance, 0.05 + nod, 0);
        }
        sk.solve();
        rig.apply(sk);
    }

    /**
     * Draws the posed body at the feet: turned to {@code yawDeg}, flipped and
     * scaled. Below full {@code alpha} the skin is translucent; {@code glow}
     * lights the halo shell.
     */
    public void draw(class_4587 m, class_4597 vc, class_2960 skin, class_2960 eyes, int light,
                     float yawDeg, float alpha, float glow) {
        float a = Math.max(0.0f, Math.min(1.0f, alpha));
        m.method_22903();
        m.method_22907(class_7833.field_40716.rotationDegrees(180.0f - yawDeg));
        m.method_22905(-KailanRig.SCALE, -KailanRig.SCALE, KailanRig.SCALE);
        m.method_46416(0.0f, -1.501f, 0.0f);
        if (a >= 0.99f) {
            rig.render(m, vc.getBuffer(class_1921.method_23578(skin)), light, class_4608.field_21444, -1);
        } else {
            rig.render(m, vc.getBuffer(class_1921.method_23580(skin)), light, class_4608.field_21444,
                    Math.round(255 * a) << 24 | 0xFFFFFF);
        }
        rig.render(m, vc.getBuffer(class_1921.method_23026(eyes)), 15728880, class_4608.field_21444,
                GlowPerson.scaled(0xFFFFFF, a));
        if (glow > 0.01f) {
            halo.copyPose(rig);
            halo.render(m, vc.getBuffer(class_1921.method_23026(KailanRig.GLOW)), 15728880,
                    class_4608.field_21444, GlowPerson.scaled(GLOW_RGB, glow * a));
        }
        m.method_22909();
    }
}
