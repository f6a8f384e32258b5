/*
 * Poses a human-shaped skeleton procedurally and hands the result to a RigModel for drawing. Each
 * body, keyed by an integer seed, owns one BodyPoser kept in a map. Every posing call fetches it
 * through poser(), which copies in the current ground and records it as the last posed body. The
 * general pose method layers idle motion, gaze, legs and arm reach targets onto that skeleton. The
 * memory-pose methods do the same for a fixed set of scene poses, and the blend method poses twice
 * and eases between the two captures. The package-visible fields ground, scale, handTargets,
 * walked and turnRate are read while posing, so they must be set before the pose call they should
 * affect.
 */
package com.obnonex.client;

import com.obnonex.client.rig.RigModel;
import com.obnonex.client.rig.Rigs;
import com.obnonex.core.lore.MemoryScenes;
import com.obnonex.core.rig.BodyPoser;
import com.obnonex.core.rig.Gait;
import com.obnonex.core.rig.Pose;
import com.obnonex.core.rig.Quat;
import com.obnonex.core.rig.Skeleton;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5601;
import net.minecraft.class_5607;
import net.minecraft.class_630;

/**
 * Wraps the model-agnostic {@code rig.RigModel} with the human body plan
 * (see {@code rig.Rigs}). Pose math lives in {@code core.rig.BodyPoser};
 * rendering lives in {@link RigModel}.
 */
public final class HumanFormModel {

    /**
     * Package-visible aliases of the human layer handles that Rigs holds: the base layer and two
     * halo layers.
     */
    static final class_5601 LAYER = Rigs.HUMAN_LAYER;
    static final class_5601 HALO = Rigs.HUMAN_HALO;
    static final class_5601 HALO_WIDE = Rigs.HUMAN_HALO_WIDE;

    private final RigModel rig;
    /**
     * A body keeps its poser, and so its skeleton, across frames. Entries are never removed, so
     * each distinct seed adds one entry for the life of the model.
     */
    private final Map<Integer, BodyPoser> posers = new HashMap<>();
    /** Ground the feet plant on. */
    BodyPoser.Ground ground = BodyPoser.Ground.FLAT;
    /** The visual scale, used to size the gait sweep. */
    double scale = 0.94;
    /** Optional per-hand targets for the memory poses (null: the pose's default). */
    double[][] handTargets = new double[2][];

    /**
     * Posers are made lazily on first use. The rig built here is the one every pose is finally
     * applied to.
     */
    public HumanFormModel(class_630 root) {
        this.rig = new RigModel(Rigs.HUMAN, root);
    }

    /** The base mesh, without inflation. */
    public static class_5607 texturedModelData() {
        // An inflation of 0 gives the base mesh. halo passes its own inflation to the same
        // builder.
        return Rigs.HUMAN.model(0.0F);
    }

    /** The same mesh, inflated by {@code px}. */
    public static class_5607 halo(float px) {
        return Rigs.HUMAN.model(px);
    }

    /** The poser for one body — created on first use and remembered as the
     *  last one posed. */
    BodyPoser poser(int seed) {
        // The first call for a seed builds a poser over a fresh human skeleton, and later calls
        // return that same instance.
        BodyPoser p = posers.computeIfAbsent(seed,
                s -> new BodyPoser(Rigs.HUMAN.skeleton()));
        // The ground is reassigned on every fetch, so changing the field takes effect at the next
        // pose of every body.
        p.ground = ground;
        // Recording the poser here is what lets the public memoryPose apply last.sk and lets
        // skeleton() return the body just posed.
        last = p;
        return p;
    }

    /** The poser of the last body posed. */
    private BodyPoser last;

    /** Pose with no hands, talk or look-up, standing (no gait). */
    public void pose(float t, float reach, float headDown) {
        // Uses seed 0, so every body posed through this overload shares one poser.
        pose(t, reach, headDown, 0, 0, 0, 0, null);
    }

    /** The same, with the procedural knobs but no gait. */
    public void pose(float t, float reach, float headDown,
                     float hands, float talk, float lookUp, int seed) {
        pose(t, reach, headDown, hands, talk, lookUp, seed, null);
    }

    /**
     * Pose by an optional gait: {@code {phase, amount[, stride]}}; a null gait
     * stands still. {@code seed} desynchronises bodies.
     */
    public void pose(float t, float reach, float headDown,
                     float hands, float talk, float lookUp, int seed,
                     double[] gait) {
        // Order matters here: begin, then relaxed, then the adjustments below, which add to bone
        // angles with += and -= on top of what those two calls leave.
        BodyPoser p = poser(seed);
        p.begin(t);
        Skeleton sk = p.sk;
        // Offsetting time by the seed puts the sine-driven idle motions of different bodies out of
        // step. For example, seed 2 runs 74 time units ahead of seed 0.
        double tt = t + seed * 37;
        double phase = gait == null ? 0 : gait[0];
        double walkAmount = gait == null ? 0 : gait[1];
        // The stride comes from the optional third gait element. A gait of {0.3, 1.0} uses
        // WALK_STRIDE 1.25, while {0.3, 1.0, 2.1} uses 2.1.
        double stride = gait == null || gait.length <= 2 ? WALK_STRIDE : gait[2];
        // A recorded walked distance drives the phase instead of the given one.
        if (gait != null && walked >= 0) phase = Gait.phase(walked, stride);
        // The last argument falls as walking rises: a walkAmount of 0.25 passes 0.75, and a full
        // walk passes 0.
        p.relaxed(t, seed, 1.0, 1.0 - walkAmount);
        // Looking up tilts the upper spine by -0.08 and head-down by +0.08, so with both at 1 they
        // cancel.
        sk.bone(p.spineHi).pitch += -0.08 * lookUp + 0.08 * headDown;
        // The nod has an amplitude of 0.07 times talk, and it is 0 when talk is 0.
        double talkNod = talk * Math.sin(tt * 0.55) * 0.07;
        // The first argument's idle sway shrinks to nothing at lookUp 1. In the third argument,
        // even seeds lean one way by 0.10*hands and odd seeds the other. Negative odd seeds give a
        // remainder of -1, which is not 0, so they match positive odd seeds.
        p.look(Math.sin(tt * 0.017) * 0.07 * (1f - lookUp),
               0.4 * headDown - 0.32 * lookUp + talkNod,
               0.10 * hands * (seed % 2 == 0 ? 1 : -1) + Math.sin(tt * 0.013) * 0.03);

        // Legs — a moving body walks the gait; a still one stands.
        if (walkAmount > 0.01) {
            // Movements below 0.01 fall to the standing branch. The last argument drops to 0 once
            // hands or reach reaches 1; for example, hands 0.3 and reach 2 give 1 - max(0.3, 1) =
            // 0.
            p.walk(phase, walkAmount, Gait.sweep(stride, 0.6, scale), 2.6, 0.6,
                    1.0F - Math.max(hands, Math.min(1.0F, reach)));
        } else {
            p.stand(1.0);
        }
        // This runs in both branches, so a standing body still gets the call, with an amount of 0.
        p.followThrough(walkAmount);

        // turnRate defaults to 0 until a caller sets it.
        p.headLag(turnRate, 0.0);

        // Two incommensurate sines make an irregular shake bounded by ±0.4. Only the forward-reach
        // arm target uses it.
        float tremor = (float) (Math.sin(tt * 1.7) * 0.25 + Math.sin(tt * 2.9) * 0.15);

        for (int i = 0; i < 2; i++) {
            // s mirrors the x offsets between the two sides, so each target below is written once
            // for both arms.
            double s = BodyPoser.sg(i);
            // Shoulders roll with the look-up.
            sk.bone(p.upper[i]).roll += -s * 0.4 * lookUp;
            sk.bone(p.clav[i]).roll += -s * 0.08 * lookUp;
            // Solving after the roll changes makes sk.pos read each shoulder where the roll has
            // moved it. Because this sits inside the loop, the second arm also sees the first
            // arm's changes.
            sk.solve();
            double[] sh = sk.pos(p.upper[i]);
            // Hands held together in front of the body.
            if (hands > 0.01) {
                // Negative y points up in this skeleton, as the REACH_UP and SHOUT targets show,
                // and negative z points forward. This target therefore sits 7.5 below and 6.5 in
                // front of the shoulder.
                double[] tgt = Quat.V.add(sh,
                        new double[]{-s * 1.6, 7.5, -6.5});
                p.reach(i, tgt, new double[]{s * 0.8, 1.0, 0.5}, hands);
                p.aimHand(i, new double[]{-s * 0.2, -0.1, -1.0}, new double[]{-s * 0.6, -1.0, 0.0}, hands);
                p.grip(i, 0.18, false);
            }
            // Arms reaching forward, raised with the reach and shaken by the tremor.
            double r = Math.min(1.2, reach);
            // reach is clamped to 1.2, and the blend weight min(1, r*1.4) is full from r ≈ 0.714.
            // When hands and reach are both set, this block runs after the hands block on the same
            // arm, so its target takes over as far as its weight allows.
            if (r > 0.01) {
                // The target rises and moves forward with r. At r 0.5 it is 1.1 below the shoulder
                // (plus 0.2*tremor) and 6.4 forward; at r 1.2 it is 10.46 forward.
                double[] chTgt = Quat.V.add(sh,
                        new double[]{-s * 1.2, 2.2 - 2.2 * Math.min(1.0, r) + 0.2 * tremor, -(3.5 + 5.8 * r)});
                p.reach(i, chTgt, new double[]{s * 1.0, 1.0, 0.2}, Math.min(1f, r * 1.4));
                p.aimHand(i, new double[]{-s * 0.15, -1.0, -0.35}, new double[]{0.0, 0.3, -1.0}, Math.min(1f, r * 1.4));
                p.grip(i, 0.08, false);
            }
        }
        // Copies the finished skeleton into the rig's parts, ready for render.
        rig.apply(sk);
    }

    /** Poses one body in a memory scene pose; returns how far the body drops (seated poses). */
    private float memoryPose(BodyPoser p, MemoryScenes.Pose pose, float t, double travelled,
                             float talk, int seed) {
        Skeleton sk = p.sk;
        // A frozen pose holds its time still.
        boolean still = pose == MemoryScenes.Pose.FROZEN;
        // A frozen pose runs its idle motion and gaze at time 0. begin and bob still receive the
        // real t.
        float lt = still ? 0 : t;
        p.begin(t);
        // RUN, WALK and WALK_BACK take the gait branch below. Every other pose sets its legs in
        // the stance switch.
        boolean run = pose == MemoryScenes.Pose.RUN;
        boolean walk = pose == MemoryScenes.Pose.WALK || pose == MemoryScenes.Pose.WALK_BACK;
        // Frozen poses pass 0 where others pass 1, and gait poses pass 0 as the last argument.
        // This mirrors 1 - walkAmount in the general pose.
        p.relaxed(lt, seed, still ? 0 : 1, (run || walk) ? 0 : 1);
        double t2 = lt + seed * 37;
        p.look(Math.sin(t2 * 0.017) * 0.07, talk * Math.sin(t2 * 0.55) * 0.07,
               Math.sin(t2 * 0.013) * 0.03);
        // bob runs on t rather than lt. Several arm targets add it to make a slow up-and-down
        // swing.
        double bob = Math.sin(t * 0.8);
        // Only SCRATCH, HANDSHAKE, HAMMER, BUTTON, WRITE, PULL, HOLD_UP and REACH_UP read these
        // targets. A null entry keeps the pose's built-in target.
        double[][] tg = handTargets;
        // The value stays 0 unless a ledge-seated pose sets 0.6. The caller uses it to lower the
        // whole body.
        float seatDrop = 0f;
        if (run) {
            // The sprint — forward lean, arms pumping.
            sk.bone(p.spineLo).pitch += 0.12;
            sk.bone(p.spineHi).pitch += 0.06;
            for (int i = 0; i < 2; i++) {
                sk.bone(p.fore[i]).pitch -= 1.0;
                p.grip(i, 0.7, true);
            }
            // The phase is derived from the distance travelled, not from time, so the stride
            // length sets the cadence. The run uses a longer stride, a tighter sweep factor and
            // larger gait parameters than the walk.
            p.walk(Gait.phase(travelled, RUN_STRIDE), 1.0, Gait.sweep(RUN_STRIDE, 0.4, scale), 4.5, 0.4, 1.6);
        } else if (walk) {
            p.walk(Gait.phase(travelled, WALK_STRIDE), 0.85, Gait.sweep(WALK_STRIDE, 0.6, scale), 2.6, 0.6, 1.0);
        } else {
            // Poses that share a stance call the same poser routine. KNEEL, SCRATCH, HANDSHAKE and
            // HAMMER all kneel with the same arguments.
            switch (pose) {
                case KNEEL, SCRATCH, HANDSHAKE -> {
                    p.kneel(1, 0.05);
                }
                case SIT_FLOOR -> {
                    p.sitFloor(1, 0.25);
                }
                case CROUCH -> {
                    // Hips lowered, pushed back and pitched forward.
                    sk.bone(p.pelvis).off[1] += 6.5;
                    sk.bone(p.pelvis).off[2] += 2.5;
                    sk.bone(p.pelvis).pitch += 0.55;
                    sk.solve();
                    p.stand(1);
                }
                case SIT_LEDGE, HEAD_IN_HANDS, LOOK_SIDE -> {
                    // Ledge-seated poses (SIT_LEDGE, HEAD_IN_HANDS, LOOK_SIDE, SIT_READ) each
                    // report a drop of 0.6.
                    p.sitLedge(1, p.hipY);
                    seatDrop = 0.6f;
                }
                case HAMMER -> {
                    p.kneel(1, 0.05);
                }
                case FISH -> {
                    p.sitFloor(1, 0.35);
                }
                case SIT_READ -> {
                    p.sitLedge(1, p.hipY);
                    seatDrop = 0.6f;
                }
                case DUNK -> {
                    // Bent forward over the hips, no seat.
                    sk.bone(p.spineLo).pitch += 0.75;
                    sk.bone(p.spineHi).pitch += 0.45;
                    sk.bone(p.pelvis).off[2] += 2.5;
                    sk.solve();
                    p.stand(1);
                }
                case HANG -> {
                    // The legs are left as they are.
                }
                // Poses with no stance case, such as FROZEN or the ones only handled in the arm
                // switch, stand.
                default -> {
                    p.stand(1);
                }
            }
        }

        // Per-pose override of one or both hands.
        for (int i = 0; i < 2; i++) sk.solve();
        // Index 0 is the working arm in every one-handed case below, and shR is its shoulder.
        double[] shR = sk.pos(p.upper[0]);
        double[] shL = sk.pos(p.upper[1]);
        sk.point(p.head, new double[]{0, -3.5, 0});

        // Arm, head and spine overrides per pose, laid over the stance. Poses without a case keep
        // the relaxed arms.
        switch (pose) {
            case SCRATCH -> {
                p.look(0, 0.45, 0);
                // The working hand scratches in a small circle at the ground.
                double[] at = tg[0] != null ? tg[0] : new double[]{-2.5, p.ground.y(-2.5, -8.0) - 1.2, -8.0};
                p.reach(0, Quat.V.add(at, new double[]{0.6 * bob, 0, 0.4 * Math.sin(t * 1.6)}),
                        new double[]{-1, 0.5, 0.5}, 1.0);
                p.aimHand(0, new double[]{0.0, 1.0, -0.5}, new double[]{0.0, 1.0, 0.0}, 0.8);
                p.grip(0, 0.75, true); // a little claw curl on the working hand
                sk.solve();
                // The knee point is sampled after solving the reach. The free hand rests 1.4 above
                // it.
                double[] knee = sk.point(p.thigh[1], new double[]{0, 5.5, -2.5});
                p.reach(1, Quat.V.add(knee, new double[]{0, -1.4, 0}), new double[]{1.0, 0.4, 0.8}, 1.0);
                p.aimHand(1, new double[]{0.0, 0.3, -1.0}, new double[]{0.0, 1.0, 0.0}, 0.8);
            }
            case HANDSHAKE -> {
                // The hand bobs by 0.5*bob vertically around either the supplied target or a point
                // in front of the right shoulder.
                double[] at = tg[0] != null ? tg[0] : Quat.V.add(shR, new double[]{2.5, 5.5, -9.5});
                p.reach(0, Quat.V.add(at, new double[]{0, 0.5 * bob, 0}),
                        new double[]{-1.0, 1.0, 0.2}, 1.0);
                p.aimHand(0, new double[]{0.2, 0.0, -1.0}, new double[]{1.0, 0.0, 0.0}, 1.0);
                p.grip(0, 0.55, true);
                p.look(0.2, 0.1, 0);
            }
            case SIT_FLOOR -> {
                // Palms flat on the floor at each side.
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    double[] sh = sk.pos(p.upper[i]);
                    // Each palm is placed 1.5 outward and 5.5 toward +z, opposite to the forward
                    // -z, at 2.0 above the ground height there.
                    double gx = sh[0] + s * 1.5, gz = sh[2] + 5.5;
                    p.reach(i, new double[]{gx, p.ground.y(gx, gz) - 2.0, gz},
                            new double[]{s * 0.5, -0.2, 1.0}, 1.0);
                    p.aimHand(i, new double[]{0, 0.4, 1.0}, new double[]{0, 1, 0}, 1.0);
                    p.grip(i, 0.15, false);
                }
                // This is applied after both palms are placed.
                sk.bone(p.spineLo).pitch -= 0.20;
                p.look(0, -0.10 + 0.05 * Math.sin(t * 0.6), 0);
            }
            case CROUCH -> {
                p.reach(0, Quat.V.add(shR, new double[]{-0.5, 6.0, -6.0}), null, 1);
                p.look(0, 0.4, 0);
            }
            case HEAD_IN_HANDS -> {
                // Slouched spine, head down, palms framing the cheeks.
                sk.bone(p.spineLo).pitch += 0.20 + 0.03 * Math.sin(t * 1.3);
                sk.bone(p.spineHi).pitch += 0.15 + 0.03 * Math.sin(t * 1.3);
                p.look(0, 0.65, 0);
                sk.solve();
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    // Points on either side of the head, mirrored by s, that both palms reach to.
                    double[] cheek = sk.point(p.head, new double[]{s * 3.2, -2.2, -3.6});
                    p.reach(i, cheek, new double[]{s * 0.3, 1.0, -0.2}, 1.0);
                    p.aimHand(i, new double[]{0, -1.0, 0.0}, new double[]{-s, 0, 0}, 1.0);
                    p.grip(i, 0.25, false);
                }
            }
            case LOOK_SIDE -> {
                // Gaze off to the side.
                p.look(0.9, 0, 0);
            }
            case HAMMER -> {
                // tap stays within 0 to 1, so at its peak the hammer hand lifts 1.8 and draws back
                // 0.6 from its target, then returns as tap falls to 0.
                double tap = Math.abs(Math.sin(t * 0.9));
                double[] at = tg[0] != null ? tg[0] : Quat.V.add(shR, new double[]{0.5, 1.0, -7.5});
                p.reach(0, Quat.V.add(at, new double[]{0, -1.8 * tap, 0.6 * tap}),
                        new double[]{-1, 0.4, 0.6}, 1.0);
                p.grip(0, 0.9, true); // hammer grip
                // The second hand holds still at its target or in front of the left shoulder, with
                // a looser grip.
                double[] hold = tg[1] != null ? tg[1] : Quat.V.add(shL, new double[]{-1.0, 1.5, -7.5});
                p.reach(1, hold, new double[]{1.0, 0.4, 0.6}, 1.0);
                p.grip(1, 0.5, false);
                p.look(0, -0.05, 0);
            }
            case FISH -> {
                // Rod held out in front, both hands gripping.
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    double[] sh = sk.pos(p.upper[i]);
                    // The two hands sit at different points along the rod. Hand 0 is 1.8 across
                    // and 6.0 below its shoulder; hand 1 is 1.2 across and 7.2 below.
                    p.reach(i, Quat.V.add(sh, new double[]{-s * (1.8 - i * 0.6), 6.0 + i * 1.2, -6.5}),
                            new double[]{s, 1, 0.3}, 1.0);
                    p.grip(i, 0.85, true);
                }
                p.look(0, 0.12 + 0.03 * Math.sin(t * 0.05), 0);
            }
            case SIT_READ -> {
                // Hands settled on the knees, head down.
                sk.solve(); // the seated legs are in place; knees are known
                for (int i = 0; i < 2; i++) {
                    // This uses the same knee point on the thigh as SCRATCH, and each hand settles
                    // just above and inward of its own knee.
                    double[] knee = sk.point(p.thigh[i], new double[]{0, 5.5, -2.5});
                    p.reach(i, Quat.V.add(knee, new double[]{-BodyPoser.sg(i) * 1.5, -1.6, -0.5}),
                            new double[]{BodyPoser.sg(i), 0.4, 0.8}, 1.0);
                    p.grip(i, 0.3, false);
                }
                p.look(0, 0.6, 0);
                sk.bone(p.spineHi).pitch += 0.15;
            }
            case DUNK -> {
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    double[] sh = sk.pos(p.upper[i]);
                    p.reach(i, Quat.V.add(sh, new double[]{s * 3.0, 8.0, -4.0}),
                            new double[]{s, 0.3, 0.6}, 1.0);
                    p.grip(i, 0.6, true); // hands cupping
                }
                p.look(0, 0.7, 0);
            }
            case HANG -> {
                // Arms slightly raised, hands half closed.
                for (int i = 0; i < 2; i++) {
                    sk.bone(p.upper[i]).pitch += 0.10;
                    sk.bone(p.fore[i]).pitch += 0.15;
                    p.grip(i, 0.5, false);
                }
                p.look(0, 0.7, 0);
            }
            case POINT -> {
                p.reach(0, Quat.V.add(shR, new double[]{-1.5, -1.0, -9.2}), new double[]{-1.0, 0.6, 0.4}, 1.0);
                p.aimHand(0, new double[]{-0.1, -0.1, -1.0}, new double[]{1.0, 0.0, 0.0}, 1.0);
                p.grip(0, 0.9, true);
                // The index finger stays straight.
                Skeleton.Bone ix = sk.bone(p.fa1[0]);
                sk.bone(p.fa2[0]).roll = -0.05;
                ix.roll = -0.05;
                p.look(-0.15, -0.05, 0);
            }
            case LAUGH -> {
                // Bent over laughing, hands on the belly.
                sk.bone(p.spineLo).pitch += 0.18 + 0.08 * Math.sin(t * 0.7);
                sk.bone(p.spineHi).pitch += 0.12 + 0.05 * Math.sin(t * 0.7);
                p.look(0, 0.25, 0);
                sk.solve();
                for (int i = 0; i < 2; i++) {
                    // Belly points are taken on the lower spine after its sway was solved, so the
                    // hands ride the laughing motion.
                    double[] belly = sk.point(p.spineLo, new double[]{-BodyPoser.sg(i) * 1.6, -1.5, -3.2});
                    p.reach(i, belly, new double[]{BodyPoser.sg(i), 0.6, 0.6}, 1.0);
                    p.aimHand(i, new double[]{BodyPoser.sg(i) * -1.0, 0.2, 0}, new double[]{0, 0, 1}, 0.8);
                }
            }
            case COVER_MOUTH -> {
                // Hand over the mouth.
                sk.bone(p.spineHi).pitch += 0.12;
                p.look(0.1, 0.1, 0);
                sk.solve();
                // A point in front of the solved head, where the open hand covers the mouth.
                double[] mouth = sk.point(p.head, new double[]{0.4, -1.8, -5.2});
                p.reach(0, mouth, new double[]{-0.4, 1.0, 0.3}, 1.0);
                p.aimHand(0, new double[]{1.0, -0.6, 0.0}, new double[]{0, 0, 1}, 1.0);
                p.grip(0, 0.10, false);
            }
            case SHOUT -> {
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    double[] sh = sk.pos(p.upper[i]);
                    // Each fist goes 8.5 above and 3.5 outward from its shoulder, with the upper
                    // spine arched back.
                    p.reach(i, Quat.V.add(sh, new double[]{s * 3.5, -8.5, -1.5}),
                            new double[]{s, 0.3, 0.8}, 1.0);
                    p.grip(i, 0.8, true); // fists to the sky
                }
                sk.bone(p.spineHi).pitch -= 0.15;
                p.look(0, -0.55, 0);
            }
            case WORK -> {
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    double[] sh = sk.pos(p.upper[i]);
                    // The two hands get opposite signs of bob, so one rises while the other falls,
                    // by up to 0.8.
                    double w = (i == 0 ? 1 : -1) * bob;
                    p.reach(i, Quat.V.add(sh, new double[]{-s * 2.5, 7.0 + w * 0.8, -6.5}),
                            new double[]{s, 1.0, 0.3}, 1.0);
                    p.aimHand(i, new double[]{-s * 0.4, 0.5, -1.0}, new double[]{0, 1, 0}, 0.8);
                    p.grip(i, 0.6, true);
                }
                p.look(0, 0.45, 0);
            }
            case LIFT_FOOT -> {
                // One leg raised with the knee bent, arms out for balance.
                Skeleton.Bone th = sk.bone(p.thigh[1]), sh = sk.bone(p.shin[1]);
                // set replaces the leg bones' rotations outright instead of adding to the stance.
                // The foot is tucked up and the pelvis is shifted 0.8 over the planted leg.
                th.set(-0.9, 0, 0);     // raised forward
                sh.set(0.35, 0, 0);     // knee bent — foot tucks up
                sk.bone(p.foot[1]).set(0.3, 0, 0);
                sk.bone(p.pelvis).off[0] -= 0.8; // weight over the planted leg
                // Opposite rolls on the two upper arms swing both arms outward.
                sk.bone(p.upper[0]).roll += 0.45; // balance arms, outward
                sk.bone(p.upper[1]).roll -= 0.45;
                p.look(0, 0.30, 0);
            }
            case PROUD -> {
                // The fist goes 8.5 above the shoulder.
                p.reach(0, Quat.V.add(shR, new double[]{-1.5, -8.5, -2.5}),
                        new double[]{-1, 0.2, 0.6}, 1.0);
                p.grip(0, 0.9, true); // fist up
                p.look(0, -0.2, 0);
                sk.bone(p.spineHi).pitch -= 0.08;
            }
            case BUTTON -> {
                // Pressing with the index finger straight.
                double[] at = tg[0] != null ? tg[0] : Quat.V.add(shR,
                        new double[]{0.5, 1.5, -8.5});
                // The default point is in front of the right shoulder, and the index finger is
                // straightened by the roll overrides below.
                p.reach(0, at, new double[]{-1, 1.0, 0.3}, 1.0);
                p.aimHand(0, new double[]{0, -0.2, -1}, new double[]{0, 0, -1}, 1.0);
                p.grip(0, 0.85, true);
                Skeleton.Bone ix = sk.bone(p.fa1[0]);
                sk.bone(p.fa2[0]).roll = -0.10;
                ix.roll = -0.10;
            }
            case WRITE -> {
                double[] wall = tg[0] != null ? tg[0] : Quat.V.add(shR,
                        new double[]{1.8, 1.8, -8.0});
                // y runs at twice the frequency of x, so the chalk traces a figure-eight of width
                // 1.4 and height 2.0 around the wall point.
                double[] st = {0.7 * Math.sin(t * 0.55), 1.0 * Math.sin(t * 1.1), 0.0};
                p.reach(0, Quat.V.add(wall, st), new double[]{-1, 0.7, 0.4}, 1.0);
                p.aimHand(0, new double[]{0.3, -0.4, -1}, new double[]{0.4, 0, -1}, 1.0);
                p.grip(0, 0.8, true); // chalk
                // The free hand rests flat, near the left shoulder, unless a second target is
                // given.
                double[] flat = tg[1] != null ? tg[1] : Quat.V.add(shL, new double[]{-0.6, 0.6, -8.2});
                p.reach(1, flat, new double[]{1.0, 0.6, 0.6}, 1.0);
                p.aimHand(1, new double[]{-0.2, -1.0, -0.1}, new double[]{0, 0, -1}, 1.0);
                p.grip(1, 0.12, false); // steadying the board
                p.look(-0.1, 0.15, 0);
                sk.bone(p.spineHi).pitch += 0.06;
            }
            case REACH_UP -> {
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    double[] sh = sk.pos(p.upper[i]);
                    double[] at = tg[i] != null ? tg[i] : Quat.V.add(sh,
                            new double[]{-s * 1.0, -11.5, -3.0});
                    // Both hands go up to 11.5 above their shoulders unless per-hand targets
                    // replace them.
                    p.reach(i, at, new double[]{s, 0.2, 0.6}, 1.0);
                    p.aimHand(i, new double[]{0, -1.0, -0.3}, new double[]{0, 0, -1}, 0.8);
                    p.grip(i, 0.7, true);
                }
                p.look(0, -0.5, 0);
            }
            case ARMS_OUT -> {
                // Arms wide, palms up.
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    double[] sh = sk.pos(p.upper[i]);
                    // Hands go 7.5 outward and slightly below the shoulders, with palms turned up.
                    p.reach(i, Quat.V.add(sh, new double[]{s * 7.5, 5.5 + 0.4 * bob, -1.5}),
                            new double[]{s, -0.3, 0.6}, 1.0);
                    p.aimHand(i, new double[]{s, 0.6, 0}, new double[]{0, 1, 0}, 0.8);
                    p.grip(i, 0.1, false);
                }
                p.look(0, 0.15, 0);
            }
            case PULL -> {
                // Hands on an unseen rope/handle, dragging it back.
                double tug = 0.5 + 0.5 * Math.sin(t * 0.6);
                // tug stays within 0 to 1. At its peak the hand is drawn 1.5 down and 1.8 back
                // from the handle point, and the lower spine leans back by 0.08.
                double[] at = tg[0] != null ? tg[0] : Quat.V.add(shR, new double[]{-1.0, 3.0, -7.0});
                double[] pulled = Quat.V.add(at, new double[]{0, 1.5 * tug, 1.8 * tug});
                p.reach(0, pulled, new double[]{-1, 0.6, 0.6}, 1.0);
                p.grip(0, 0.85, true);
                // The second hand follows the first along the rope: 1.8 across, 3.0 lower and 0.8
                // further back.
                p.reach(1, Quat.V.add(pulled, new double[]{1.8, 3.0, 0.8}),
                        new double[]{1.0, 0.6, 0.6}, 1.0);
                p.grip(1, 0.85, true);
                sk.bone(p.spineLo).pitch -= 0.08 * tug;
                p.look(0, 0.2, 0);
            }
            case PRESENT -> {
                // Showing something off — arms out and open.
                for (int i = 0; i < 2; i++) {
                    double s = BodyPoser.sg(i);
                    double[] sh = sk.pos(p.upper[i]);
                    // Hands go 4.5 outward and forward of each shoulder, palms open, swaying
                    // slightly with bob.
                    p.reach(i, Quat.V.add(sh, new double[]{s * 4.5, 5.0 + 0.3 * bob, -6.0}),
                            new double[]{s, 0.6, 0.6}, 1.0);
                    p.aimHand(i, new double[]{s * 0.4, 0, -1}, new double[]{0, -1, 0}, 1.0);
                    p.grip(i, 0.1, false);
                }
                sk.bone(p.spineHi).pitch -= 0.06;
                p.look(0.2, -0.05, 0);
            }
            case SWEAR -> {
                // Raised open hand.
                p.reach(0, Quat.V.add(shR, new double[]{-1.2, -8.5, -1.5}),
                        new double[]{-1, 0.3, 0.2}, 1.0);
                p.aimHand(0, new double[]{0, -1, 0}, new double[]{0, 0, -1}, 1.0);
                p.grip(0, 0.05, false);
                p.look(0, -0.05, 0);
            }
            case SALUTE -> {
                // Hand to the brow.
                sk.solve();
                // A point on the solved head, beside the brow.
                double[] brow = sk.point(p.head,
                        new double[]{-2.6, -5.2, -4.4});
                p.reach(0, brow, new double[]{-1, 0.2, 0.2}, 1.0);
                p.aimHand(0, new double[]{1, -0.3, 0}, new double[]{0, 0, -1}, 1.0);
                p.grip(0, 0.05, false);
                sk.bone(p.spineHi).pitch -= 0.05;
            }
            case HAND_HEAD -> {
                // Hand to the crown.
                sk.solve();
                // The crown point slides in x between -1.6 and 0 over time, so the hand rubs the
                // head.
                double[] top = sk.point(p.head,
                        new double[]{-0.8 + 0.8 * Math.sin(t * 0.9), -7.2, -2.5});
                p.reach(0, top, new double[]{-1, 0.1, 0.4}, 1.0);
                p.aimHand(0, new double[]{0.3, 0.2, 0}, new double[]{0, 1, 0}, 0.8);
                p.grip(0, 0.35, false);
                p.look(0, 0.1, 0);
            }
            case WAVE -> {
                // Hand raised above the head, waved side to side.
                double[] wf = Quat.V.add(shR, new double[]{-2.0 + 2.2 * Math.sin(t * 0.55), -11.0, -1.5});
                p.reach(0, wf, new double[]{-1, 0.2, 0.3}, 1.0);
                p.aimHand(0, new double[]{0, -1, 0}, new double[]{0, 0, -1}, 1.0);
                p.grip(0, 0.1, false);
                p.look(0, -0.1, 0);
            }
            case WALK_BACK -> {
                // Walking backward while waving.
                double[] bf = Quat.V.add(shR, new double[]{-1.5 + 1.8 * Math.sin(t * 0.6), -10.0, -1.0});
                p.reach(0, bf, new double[]{-1, 0.2, 0.3}, 1.0);
                p.aimHand(0, new double[]{0, -1, 0}, new double[]{0, 0, -1}, 1.0);
                p.grip(0, 0.1, false);
            }
            case HOLD_UP -> {
                double[] at = tg[0] != null ? tg[0] : Quat.V.add(shR, new double[]{1.0, -4.5, -6.5});
                p.reach(0, at, new double[]{-1, 0.6, 0.3}, 1.0);
                p.grip(0, 0.8, true);
                p.look(-0.05, -0.2, 0);
            }
            case LOOK_UP -> {
                // Gaze up above the head.
                p.look(0.05, -0.45, 0);
                sk.bone(p.spineHi).pitch -= 0.05;
            }
            case LOOK_DOWN -> {
                // Gaze down.
                p.look(0, 0.6, 0);
                sk.bone(p.spineHi).pitch += 0.12;
            }
            default -> {
            }
        }

        // A final solve so the skeleton handed to the rig or captured for blending reflects every
        // override.
        sk.solve();
        return seatDrop;
    }

    /**
     * Stride lengths passed to Gait for the phase and the sweep. A null or two-element gait uses
     * WALK_STRIDE.
     */
    static final double WALK_STRIDE = 1.25, RUN_STRIDE = 2.1;
    /** Distance walked, driving the gait phase when set (-1: unset). */
    double walked = -1;
    /** Angular speed; the head lags the heading by it. */
    double turnRate;

    public float memoryPose(MemoryScenes.Pose pose, float t, double travelled, float talk, int seed) {
        // poser(seed) has just recorded this body as last, so last.sk is the skeleton that was
        // posed.
        float drop = memoryPose(poser(seed), pose, t, travelled, talk, seed);
        rig.apply(last.sk);
        return drop;
    }

    /** Blends two memory poses by {@code k} (eased); returns the blended drop. */
    public float memoryBlend(MemoryScenes.Pose from, double travelledFrom, MemoryScenes.Pose to, double travelled,
                             double k, float t, float talk, int seed) {
        // Both poses run on the same poser and skeleton in sequence. Each result is captured
        // before the next call overwrites it.
        BodyPoser p = poser(seed);
        float fromDrop = memoryPose(p, from, t, travelledFrom, talk, seed);
        Pose a = Pose.capture(p.sk);
        float toDrop = memoryPose(p, to, t, travelled, talk, seed);
        Pose b = Pose.capture(p.sk);
        // The blend weight is eased rather than linear. The drop uses the same weight; with e 0.5,
        // a from-drop of 0 and a to-drop of 0.6 give 0.3.
        double e = Pose.Ease.inOutCubic(k);
        Pose.blend(a, b, e).apply(p.sk);
        rig.apply(p.sk);
        return (float) (fromDrop + (toDrop - fromDrop) * e);
    }

    public void render(class_4587 matrices, class_4588 buffer, int light, int overlay, int color) {
        // Draws whatever pose was last applied to the rig.
        rig.render(matrices, buffer, light, overlay, color);
    }

    /** Copies another model's pose, hiding the shell parts on first use. */
    void copyPose(HumanFormModel from) {
        // The shell parts are added only while the hidden set is empty. Once it holds anything,
        // later copies add nothing.
        if (rig.hidden.isEmpty()) {
            Collections.addAll(rig.hidden, Rigs.SHELL_HIDDEN);
        }
        rig.copyPose(from.rig);
    }

    class_630 root() {
        return rig.root();
    }

    RigModel rig() {
        return rig;
    }

    /** The last posed skeleton, or the rig's own before any pose. */
    Skeleton skeleton() {
        // Before any pose, last is null and the rig's own skeleton is returned.
        return last == null ? rig.sk : last.sk;
    }

    /**
     * Returns null until some body has been posed.
     */
    BodyPoser lastPoser() {
        return last;
    }
}
