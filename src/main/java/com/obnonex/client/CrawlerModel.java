package com.obnonex.client;

import com.obnonex.crawler.CrawlerEntity;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The Crawler: a four-limbed body (two arms, two legs) on a jointed spine, with ribs,
 * shoulder blades, a three-segment neck and a skull with a hinged jaw.
 *
 * Each frame is posed either from a {@link CrawlerRig} pose, when the rig supplies one,
 * or from the {@link #procedural} gait as the fallback. Both go through {@link #pose}.
 */
final class CrawlerModel extends class_583<CrawlerEntity> {

    static final class_5601 LAYER = new class_5601(
            class_2960.method_60655("penumbra", "crawler"), "main");

    /** part-name prefix per limb: fr, fl, br, bl. */
    static final String[] LIMBS = {"fr", "fl", "br", "bl"};

    // arm segment lengths and leg segment lengths.
    static final float ARM_UP = 10f, ARM_LO = 11f;
    static final float LEG_UP = 10f, LEG_LO = 10.5f;
    /** bone length, upper and lower halves. */
    static final float UPPER = 10f, LOWER = 11f;
    static final float BODY_Y = 18.5f;
    /**
     * Rows follow the LIMBS order. Y 24 is the floor height that groundY defaults to.
     */
    static final float[][] REST = {
            {-8.0f, 24.0f, -10.6f}, // fr (along the outstretched arm)
            {8.0f, 24.0f, -10.9f},  // fl
            {-7.4f, 24.0f, 8.0f},   // br (under the body)
            {7.4f, 24.0f, 7.7f}     // bl
    };
    /**
     * These are fractions of one gait cycle.
     */
    static final float[] PHASE = {0.0f, 0.47f, 0.27f, 0.78f}; // fr, fl, br, bl  fore and hind overlap a little so it never floats
    static final float STRIDE = 3.2f;   // how far feet sweep fore and aft
    static final float LIFT = 3.0f;     // and how far they lift off the ground
    static final int FINGERS = 4;
    /** spine sample positions along z, from the hips to the shoulders. */
    static final float[] SPINE_Z = {7.2f, 5.0f, 2.8f, 0.6f, -5.8f};
    static final float RIB_LEN = 6.4f;

    /** what to pose this tick, procedural or from the rig. plain data, no model logic. */
    static final class Pose {
        final float[][] feet = new float[4][3]; // fr fl br bl, in model space
        final float[] lift = new float[4];      // foot lift, 0 grounded to 1 fully raised
        final float[] grip = new float[4];      // 0 fingers splayed, 1 visibly bent
        final float[] edge = new float[4];      // fingertip down the step edge before it commits, 0 to 1
        float groundY = 24.0f;                  // the floor beneath, model y
        float pitch;                             // body pitch
        float roll;                              // body lean, side to side
        float scramble;                          // 0 crawl to 1 run
        float freeze;                            // 0 to 1, stillness under a held stare
        float stared;                            // 0 to 1, watched too long: staring back hard
        float lunge;                             // 0 to 1, the stand-and-reach on the attack beat
        float turn;                              // steering: body bank and spine arc, model units
        float travel;                            // distance travelled, the spine wave advances on this
        float t;                                 // time, for the slow things
        float lookYaw;                           // head tracking
        float lookPitch;
        int seed;
    }

    /**
     * Set fresh in pose() and read by limb and neckAndHead.
     */
    private final Quaternionf qB = new Quaternionf();     // body oriented -z forward, -y up
    private final Quaternionf qRib = new Quaternionf();   // ribcage frame
    private final Quaternionf qTmp = new Quaternionf();
    private final Vector3f euler = new Vector3f();

    private final class_630 root, body, pelvis, shard, head, jaw;
    private final class_630[] spine = new class_630[3], neck = new class_630[3], ribs = new class_630[6];
    private final class_630[] scap = new class_630[2];
    private final class_630[] upper = new class_630[4], lower = new class_630[4], hand = new class_630[4];
    private final class_630[] capRoot = new class_630[4], capMid = new class_630[4], capEnd = new class_630[4];
    private final class_630[][] fingers = new class_630[4][FINGERS], tips = new class_630[4][FINGERS];

    /**
     * The part names looked up here must match those created in texturedModelData.
     */
    CrawlerModel(class_630 root) {
        super(class_1921::method_23578);
        this.root = root;
        body = root.method_32086("body");
        pelvis = root.method_32086("pelvis");
        shard = root.method_32086("shard");
        head = root.method_32086("head");
        jaw = head.method_32086("jaw");
        for (int i = 0; i < 3; i++) {
            spine[i] = root.method_32086("spine" + i);
            neck[i] = root.method_32086("neck" + i);
        }
        for (int i = 0; i < 6; i++) ribs[i] = root.method_32086("rib" + i);
        scap[0] = root.method_32086("scap_r");
        scap[1] = root.method_32086("scap_l");
        for (int i = 0; i < 4; i++) {
            String n = LIMBS[i];
            upper[i] = root.method_32086(n + "_upper");
            lower[i] = root.method_32086(n + "_lower");
            hand[i] = root.method_32086(n + "_hand");
            capRoot[i] = root.method_32086(n + "_cap0");
            capMid[i] = root.method_32086(n + "_cap1");
            capEnd[i] = root.method_32086(n + "_cap2");
            for (int f = 0; f < FINGERS; f++) {
                fingers[i][f] = root.method_32086(n + "_f" + f);
                tips[i][f] = fingers[i][f].method_32086(n + "_f" + f + "_tip");
            }
        }
    }

    /** the part tree: every part hangs off the root and is placed each frame, except the jaw, shard tip and finger tips. */
    static class_5607 texturedModelData() {
        class_5609 data = new class_5609();
        class_5610 parts = data.method_32111();
        class_5605 none = class_5605.field_27715;

        // Root parts are positioned every frame. Only the jaw, shard tip and finger tips keep
        // fixed offsets from their parent.
        parts.method_32117("body", class_5606.method_32108()
                .method_32101(0, 0).method_32098(-2f, -1.5f, -6f, 4, 3, 12, none), class_5603.field_27701);
        parts.method_32117("pelvis", class_5606.method_32108()
                .method_32101(24, 16).method_32098(-2f, -1f, -1.5f, 4, 2, 3, none), class_5603.field_27701);
        // shard bones straight out, then out at the tip
        class_5610 shard = parts.method_32117("shard", class_5606.method_32108()
                .method_32101(40, 24).method_32097(-0.6f, -3.0f, -0.6f, 1.2f, 3.0f, 1.2f), class_5603.field_27701);
        shard.method_32117("shard_tip", class_5606.method_32108()
                .method_32101(46, 24).method_32097(-0.3f, -1.6f, -0.3f, 0.6f, 1.6f, 0.6f),
                class_5603.method_32091(0.2f, -2.8f, 0.1f, -0.3f, 0f, 0.25f));

        for (int i = 0; i < 3; i++) { // spine and neck segments
            parts.method_32117("spine" + i, class_5606.method_32108()
                    .method_32101(0, 32).method_32097(-0.8f, 0f, -0.7f, 1.6f, 2.2f, 1.4f)
                    .method_32101(8, 32).method_32097(-0.3f, 0.5f, 0.6f, 0.6f, 1.2f, 0.9f),
                    class_5603.field_27701);
            parts.method_32117("neck" + i, class_5606.method_32108()
                    .method_32101(24, 32).method_32097(-0.65f, 0f, -0.65f, 1.3f, 2f, 1.3f)
                    .method_32101(8, 32).method_32097(-0.25f, 0.4f, 0.5f, 0.5f, 1.1f, 0.6f),
                    class_5603.field_27701);
        }
        for (int i = 0; i < 6; i++) // six ribs, three per side
            parts.method_32117("rib" + i, class_5606.method_32108()
                    .method_32101(52, 32).method_32097(-0.25f, 0f, -0.3f, 0.5f, 3f, 0.6f), class_5603.field_27701);
        for (String s : new String[]{"scap_r", "scap_l"})
            parts.method_32117(s, class_5606.method_32108()
                    .method_32101(12, 32).method_32097(-1.3f, -0.25f, -1.4f, 2.6f, 0.5f, 2.8f),
                    class_5603.field_27701);

        class_5610 head = parts.method_32117("head", class_5606.method_32108()
                .method_32101(32, 0).method_32098(-2f, -5f, -2.2f, 4, 5, 4, none), class_5603.field_27701);
        head.method_32117("jaw", class_5606.method_32108()
                .method_32101(48, 0).method_32097(-1.5f, 0f, -1.4f, 3, 2.5f, 2.5f),
                class_5603.method_32090(0f, -0.6f, -0.6f));

        for (int i = 0; i < 4; i++) {
            String n = LIMBS[i];
            boolean arm = i < 2;
            // longer, thinner arms vs heavier legs. same bones, different limb.
            if (arm) {
                // Limb cubes run from 0 to their length along +y, so the pivot sits at the joint
                // and bone() can stretch them. ARM_UP and the others also serve as rest lengths in
                // limb, which keeps the stretch at 1 when the reach matches.
                parts.method_32117(n + "_upper", class_5606.method_32108().method_32101(0, 16).method_32097(-0.8f, 0f, -0.8f, 1.6f, ARM_UP, 1.6f), class_5603.field_27701);
                parts.method_32117(n + "_lower", class_5606.method_32108().method_32101(8, 16).method_32097(-0.6f, 0f, -0.6f, 1.2f, ARM_LO, 1.2f), class_5603.field_27701);
                parts.method_32117(n + "_hand", class_5606.method_32108().method_32101(14, 16).method_32097(-1.1f, 0f, -0.45f, 2.2f, 2.4f, 0.9f), class_5603.field_27701);
            } else {
                parts.method_32117(n + "_upper", class_5606.method_32108().method_32101(0, 40).method_32097(-0.95f, 0f, -0.95f, 1.9f, LEG_UP, 1.9f), class_5603.field_27701);
                parts.method_32117(n + "_lower", class_5606.method_32108().method_32101(8, 40).method_32097(-0.7f, 0f, -0.7f, 1.4f, LEG_LO, 1.4f), class_5603.field_27701);
                parts.method_32117(n + "_hand", class_5606.method_32108().method_32101(16, 40).method_32097(-0.9f, 0f, -0.45f, 1.8f, 3.2f, 0.9f), class_5603.field_27701);
            }
            // joint-ball caps at shoulder/hip, elbow/knee and wrist/ankle.
            float c0 = arm ? 2.10f : 2.30f, c1 = arm ? 1.85f : 2.05f, c2 = arm ? 1.45f : 1.60f;
            parts.method_32117(n + "_cap0", class_5606.method_32108().method_32101(32, 32).method_32097(-c0 / 2f, -c0 / 2f, -c0 / 2f, c0, c0, c0), class_5603.field_27701);
            parts.method_32117(n + "_cap1", class_5606.method_32108().method_32101(32, 32).method_32097(-c1 / 2f, -c1 / 2f, -c1 / 2f, c1, c1, c1), class_5603.field_27701);
            parts.method_32117(n + "_cap2", class_5606.method_32108().method_32101(40, 32).method_32097(-c2 / 2f, -c2 / 2f, -c2 / 2f, c2, c2, c2), class_5603.field_27701);
            // two-segment fingers at every extremity, longer on the hands.
            float pl = arm ? 2.7f : 1.5f, tl = arm ? 2.5f : 1.1f, pw = arm ? 0.55f : 0.5f;
            for (int f = 0; f < FINGERS; f++) {
                class_5610 fd = parts.method_32117(n + "_f" + f, class_5606.method_32108().method_32101(20, 16).method_32097(-pw / 2f, 0f, -pw / 2f, pw, pl, pw), class_5603.field_27701);
                // The tip hinges at the finger's end, pl, the same length limb() uses.
                fd.method_32117(n + "_f" + f + "_tip", class_5606.method_32108().method_32101(48, 32).method_32097(-0.22f, 0f, -0.22f, 0.44f, tl, 0.44f), class_5603.method_32090(0, pl, 0)); // knuckle joint
            }
        }
        return class_5607.method_32110(data, 64, 64);
    }

    // joint positions from the last pose, per limb: shoulder/hip, elbow/knee, wrist/ankle.
    final float[][][] joints = new float[4][3][3];
    final float[][] spinePts = new float[SPINE_Z.length + 1][3];
    float lookYaw, lookPitch;
    // hold blends the arm targets toward HOLD; talk adds jaw motion.
    float hold, talk;
    static final float[][] HOLD = {{-3.6f, 29.5f, -10.5f}, {3.6f, 29.8f, -10.2f}};
    float lastSpasm;
    CrawlerRig rig;

    private final Pose proc = new Pose();

    /** fill the shared Pose with the procedural gait. */
    Pose procedural(float limbSwing, float limbAmt, float t, int seed, float freeze) {
        // One Pose is reused every frame and overwritten by the next call, so callers must use it
        // before calling again.
        Pose p = proc;
        // At limbAmt 0.45 or more the stride is full; freeze scales it down to nothing.
        float move = Math.min(1f, limbAmt * 2.2f);
        float s = move * (1f - freeze);

        float walk = limbSwing * 0.55f;
        for (int i = 0; i < 4; i++) {
            // stepId counts whole steps of this foot; stepPh runs 0 to 1 across one step.
            int stepId = (int) Math.floor(walk + PHASE[i]);
            float stepPh = walk + PHASE[i] - stepId;
            // About one step in five, picked per step from the seed, gets a hitch of up to 0.18 of
            // a cycle, peaking mid-step.
            float stumble = GlimpseModel.hash(seed * 7 + stepId, 60 + i) < 0.2f
                    ? 0.18f * (float) Math.sin(stepPh * Math.PI) : 0f;
            double a = (walk + PHASE[i] + stumble) * Math.PI * 2.0;
            float fwd = (float) Math.sin(a) * STRIDE * s;
            // Only the positive half of the cosine lifts, so each foot is grounded half the cycle.
            // The 0.35 shift moves the peak, and the 0.7 power flattens the top.
            double lifted = Math.cos(a - 0.35);
            float lift = (lifted > 0 ? (float) Math.pow(lifted, 0.7) : 0f) * LIFT * s;

            p.feet[i][0] = REST[i][0];
            p.feet[i][1] = REST[i][1] - lift; // y up model space
            p.feet[i][2] = REST[i][2] - fwd;  // front -z
            // This stays between 0 and s, so never above 1.
            p.lift[i] = lift / LIFT;
            p.grip[i] = 0f;
            p.edge[i] = 0f;
        }
        p.groundY = 24.0f;
        p.pitch = 0f;
        p.roll = 0f;
        p.scramble = Math.min(1f, limbAmt * 1.2f);
        p.freeze = freeze;
        p.stared = 0f;
        p.lunge = 0f;
        p.turn = 0f;
        p.travel = walk; // advances with the gait cycle
        p.t = t;
        p.seed = seed;
        // The look angles come from the fields method_2819 sets before this runs.
        p.lookYaw = lookYaw;
        p.lookPitch = lookPitch;
        return p;
    }

    /** boolean form: a staring creature is fully frozen. */
    void animate(float limbSwing, float limbAmt, float t, int seed, boolean staring) {
        animate(limbSwing, limbAmt, t, seed, staring ? 1f : 0f);
    }

    /** pose the model from the procedural gait. */
    void animate(float limbSwing, float limbAmt, float t, int seed, float freeze) {
        pose(procedural(limbSwing, limbAmt, t, seed, freeze));
    }

    /** apply a pose: spasms and breath applied, the body and limbs placed. the single path both the procedural gait and the rig go through. */
    void pose(Pose p) {
        final float t = p.t, s = p.scramble, freeze = p.freeze;
        final float move = 1f - freeze;
        final int seed = p.seed;
        final boolean staring = freeze > 0.5f;

        // spasms: each 13-tick window may hold one seeded shudder; a frozen thing spasms more often
        int spasmTick = (int) ((t + (seed & 127)) / 13f);
        float spasmPhase = 0f;
        // A hash under 0.09 (0.24 when staring) picks roughly that share of windows. Adding
        // seed&127 to t keeps creatures from shuddering in step.
        if (GlimpseModel.hash(seed + spasmTick, 90) < (staring ? 0.24f : 0.09f)) {
            // k counts ticks since the window began, divided by 4, so only the first 4 ticks of a
            // 13-tick window move. With t 30 and seed&127 at 10, window 3 starts at 39, k is 0.25
            // and the shudder sits at sin(pi/4), about 0.71.
            float k = ((t + (seed & 127) - spasmTick * 13) / 4f);
            if (k < 1f) spasmPhase = (float) Math.sin(k * Math.PI);
        }
        lastSpasm = spasmPhase;
        float spasm = spasmPhase;
        float spasmZ = spasm * (GlimpseModel.hash(seed + spasmTick, 91) - 0.5f) * 0.5f;
        float spasmY = spasm * (GlimpseModel.hash(seed + spasmTick, 92) - 0.5f) * 0.3f;

        // how high the spine sits above the ground, and the breath: slow in the crawl, faster when scrambling.
        float clear = 4.6f + 1.6f * s + 1.2f * p.lunge - 0.5f * freeze;
        float breathRate = 0.11f + 0.22f * s;
        float breath = (float) Math.sin(t * breathRate + (seed & 15));

        // body rotation: head down while crawling, rearing up on the lunge.
        final Quaternionf qB = this.qB.identity()
                .rotateY(spasmY + p.turn * 0.12f)
                .rotateX(-p.pitch - 0.08f * s + 0.05f * (1f - s)
                        - 0.28f * p.lunge)                 // rears up onto the hind limbs to strike
                .rotateZ(-p.roll + spasmZ);

        // ---- spine
        Vector3f origin = new Vector3f(0f, p.groundY, -6.5f * p.lunge);

        // TOTAL_Z is 7.2 minus -5.8, so 13. The sample at z 5.0 sits at inv 2.2/13, about 0.17.
        final float TOTAL_Z = SPINE_Z[0] - SPINE_Z[SPINE_Z.length - 1];
        // the lateral wave advances with distance travelled
        final float waveTravel = p.travel * 5.5f;
        // undulation is small when crawling, larger when scrambling, none when frozen
        final float wave = (0.35f + 1.25f * s) * move;
        // the arch of the back, higher while crawling
        final float crawlArc = 1.6f * (1f - s) + 0.4f + 0.25f * breath * 0.3f;
        Vector3f[] sp = new Vector3f[SPINE_Z.length];
        for (int k = 0; k < SPINE_Z.length; k++) {
            // position of this sample along the spine, 0 at the hips to 1 at the shoulders
            final float inv = (SPINE_Z[0] - SPINE_Z[k]) / TOTAL_Z;
            // lateral sway: phase advances down the spine; the turn bends the front out into the arc
            float sway = wave * (float) Math.sin(waveTravel - inv * 2.6f)
                    + p.turn * inv * inv * 3.5f
                    + spasm * (GlimpseModel.hash(seed + spasmTick, 93 + k) - 0.5f) * 1.6f;
            // vertical: the arch peaks mid-spine and the front sits slightly higher
            float drag = 0.9f * inv;
            // Smaller y is higher here. The arch lifts the middle most, since sin peaks at inv
            // 0.5, and drag lifts the shoulder end by up to 0.9 more.
            float y = -clear - crawlArc * (float) Math.sin(Math.PI * inv) - drag;
            sp[k] = toModel(new Vector3f(sway, y, SPINE_Z[k]), origin);
        }
        // spinePts has one more slot than there are samples; neckAndHead writes the skull into it.
        for (int k = 0; k < SPINE_Z.length; k++) set(spinePts[k], sp[k]);

        // pelvis
        Vector3f bodyUp = qB.transform(new Vector3f(0, -1, 0));
        // The pelvis is centred a fifth of the way from the hip sample toward the next.
        Vector3f pelvisC = new Vector3f(sp[0]).lerp(sp[1], 0.2f);
        Quaternionf qPel = frameZ(new Vector3f(sp[0]).sub(sp[1]), bodyUp, new Quaternionf());
        place(pelvis, pelvisC, qPel);

        // spine segments as bones
        for (int k = 0; k < 3; k++) bone(spine[k], sp[k], sp[k + 1], bodyUp, 2.2f);

        // ribcage frame, taken from the front spine segment
        Vector3f ribBack = sp[SPINE_Z.length - 2], ribFront = sp[SPINE_Z.length - 1];
        Vector3f ribC = new Vector3f(ribBack).add(ribFront).mul(0.5f);
        Quaternionf qRib = frameZ(new Vector3f(ribBack).sub(ribFront), bodyUp, this.qRib);
        place(body, ribC, qRib);
        body.field_37938 = 1.12f + 0.05f * breath;    // breathing ribcage
        body.field_37939 = 1.10f + 0.04f * breath;
        float taper = 0.53333336f;
        body.field_37940 = taper;

        // the shard: up and slightly crooked off the ribcage
        place(shard, local(qRib, ribC, 0.1f * body.field_37938, -0.9f * body.field_37939, -2.5f * taper),
                new Quaternionf(qRib).rotateZ(-0.22f).rotateY(0.5f).rotateX(0.32f));

        for (int k = 0; k < 6; k++) {
            // Even ribs go on the -x side and odd ones on +x. k/2 steps the three pairs 1.6 apart,
            // starting from z -2.3.
            float side = (k % 2 == 0) ? -1 : 1;
            float zf = -2.3f + (k / 2) * 1.6f;
            // Dividing by 1.12, the rest value set above, keeps the ribs 2.15 out at breath 0
            // while letting them follow the breathing width.
            place(ribs[k], local(qRib, ribC, side * 2.15f * body.field_37938 / 1.12f, -1.3f, zf),
                    new Quaternionf(qRib).rotateZ(-side * (0.32f + 0.12f * breath)).rotateX(0.18f));
        }

        // ---- limbs
        for (int i = 0; i < 4; i++) limb(i, p, qPel, pelvisC, ribC, spasm);

        // shoulder blades. they ride the ribcage and slide with the arm.
        for (int s2 = 0; s2 < 2; s2++) {
            float side = s2 == 0 ? -1 : 1;
            // joints is filled by limb() in the loop just above. The blades must be placed after
            // it, or they would follow the previous frame's arms.
            Vector3f el = new Vector3f(joints[s2][1][0], joints[s2][1][1], joints[s2][1][2]);
            Vector3f sh = new Vector3f(joints[s2][0][0], joints[s2][0][1], joints[s2][0][2]);
            Vector3f arm = new Vector3f(el).sub(sh).normalize();
            // where the arm points, read in the ribcage's own frame
            Quaternionf inv = new Quaternionf(qRib).conjugate();
            Vector3f la = inv.transform(new Vector3f(arm));
            float forward = Math.max(-0.9f, Math.min(0.9f, la.z * 1.3f));
            float raise = Math.max(0f, -la.y);
            place(scap[s2], local(qRib, ribC, side * 1.25f, -1.75f - raise * 0.4f, -1.4f + forward),
                    new Quaternionf(qRib).rotateY(side * (0.35f + la.z * 0.4f))
                            .rotateZ(-side * (0.3f + raise * 0.35f)));
        }

        // ---- neck, jaw, head
        neckAndHead(p, sp[SPINE_Z.length - 1], bodyUp, spasm, breath);
    }

    private void neckAndHead(Pose p, Vector3f neckBase, Vector3f bodyUp, float spasm, float breath) {
        final float t = p.t, s = p.scramble, freeze = p.freeze;
        final int seed = p.seed;
        // qB is the field pose() reset and rotated before calling here, so this must run after
        // that rotation is built.
        Vector3f forward = qB.transform(new Vector3f(0, 0, -1));                               // forward is -z
        // Look angles are clamped to 1.2 rad of yaw and 0.7 of pitch before the posture offsets
        // are added.
        float headYaw = Math.max(-1.2f, Math.min(1.2f, p.lookYaw));
        float headPitch = Math.max(-0.7f, Math.min(0.7f, p.lookPitch));
        headPitch += 0.35f * (1f - s) * (1f - p.stared)   // a crawling thing hunts with the nose down
                - 0.25f * p.stared                          // watching you makes it hold the head up
                - 0.20f * p.lunge;                          // and tense forward in the rear

        // three neck segments: the first follows the raise angle off the body, the last points where
        // the head looks, the middle one halfway between.
        float raise = -0.15f + 0.30f * s + 0.95f * p.stared + 0.40f * p.lunge;
        Vector3f p0 = new Vector3f(neckBase).add(new Vector3f(bodyUp).mul(0.4f)).add(new Vector3f(forward).mul(0.3f));
        float segLen = 2.0f + 0.5f * p.lunge;
        // The loop always runs at least once, so these are set before use.
        Vector3f n0 = null, n1 = null, n2 = null, p1 = null, p2 = null, p3 = null;
        // lift the neck until the skull sits high enough above the ground
        for (int iter = 0; iter < 6; iter++) {
            n2 = new Quaternionf().rotationY(headYaw).rotateX(headPitch).transform(new Vector3f(0, 0, -1));
            n0 = new Vector3f(forward).mul((float) Math.cos(raise))
                    .add(new Vector3f(bodyUp).mul((float) Math.sin(raise))).normalize();
            n1 = new Vector3f(n0).add(n2).normalize();
            p1 = new Vector3f(p0).add(new Vector3f(n0).mul(segLen));
            p2 = new Vector3f(p1).add(new Vector3f(n1).mul(segLen));
            p3 = new Vector3f(p2).add(new Vector3f(n2).mul(segLen));
            // Smaller y is higher, so this stops once the skull is at least 5.8 above the floor.
            // Each miss tips the head up 0.18 and raises the neck 0.15, for at most six tries;
            // after that the last pose stands.
            if (p3.y <= p.groundY - 5.8f) break;
            headPitch -= 0.18f;
            raise += 0.15f;
        }
        bone(neck[0], p0, p1, bodyUp, 2.0f);
        bone(neck[1], p1, p2, bodyUp, 2.0f);
        bone(neck[2], p2, p3, bodyUp, 2.0f);

        set(spinePts[SPINE_Z.length], p3); // the skull position

        // twitchy point of view: every few ticks the skull may jerk, more often when frozen.
        int twitchCell = (int) ((t + (seed & 63)) / 7f);
        float twitch = 0f;
        if (GlimpseModel.hash(seed + twitchCell, 31) < 0.3f + 0.25f * freeze) {
            // Cells last 7 ticks, and only the first 2 move the skull.
            float ph = Math.min(1f, ((t + (seed & 63)) - twitchCell * 7) / 2f);
            twitch = (float) Math.sin(ph * Math.PI) * (GlimpseModel.hash(seed + twitchCell, 32) - 0.5f) * 0.8f;
        }
        // slow roll of the skull, fading out as it scrambles.
        float gestalt = 0.22f * (float) Math.sin(t * 0.07 + seed * 0.13) * (1f - s);
        float bracket = 2.4f + (GlimpseModel.hash(seed, 3) - 0.5f) * 0.3f + twitch + gestalt + spasm * 0.4f
                - 0.95f * p.stared * p.stared; // staring brings the skull upright

        // Yaw and pitch are read back from the last neck direction so the skull continues it. The
        // asin input is clamped against float drift.
        Quaternionf qHead = new Quaternionf().rotationY((float) Math.atan2(-n2.x, -n2.z))
                .rotateX((float) Math.asin(Math.max(-1, Math.min(1, n2.y))))
                .rotateZ(bracket).rotateX(-0.35f + twitch * 0.3f);
        place(head, p3, qHead);

        // jaw: rests slightly open and drops wider when frozen, lunging, scrambling, stared at or talking
        jaw.field_3654 = 0.50f + 0.15f * (float) Math.sin(t * 0.21) + 0.25f * freeze + 0.50f * p.lunge + 0.20f * s + 0.35f * p.stared + talk * 0.4f * Math.abs((float) Math.sin(t * 0.85)) + spasm * 0.3f + 0.04f * breath;
        jaw.field_3675 = 0f;
        jaw.field_3674 = 0.10f;

        // These add to the values just set, so they must come after the jaw assignment and after
        // place(head, ...), which overwrites the head angles.
        jaw.field_3654 += JumpscareFace.jaw();
        head.field_3674 += JumpscareFace.twitch();
    }

    private void limb(int i, Pose p, Quaternionf qPel, Vector3f pelvisC, Vector3f ribC, float spasm) {
        final boolean arm = i < 2;
        // Even limbs (fr, br) are on -x and odd ones on +x. Indices 0 and 1 are the arms.
        float side = (i % 2 == 0) ? -1 : 1;
        float prox = arm ? ARM_UP : LEG_UP, dist = arm ? ARM_LO : LEG_LO;

        Vector3f s = arm ? local(qRib, ribC, side * 2.35f, 0.1f, -2.7f)
                : local(qPel, pelvisC, side * 2.05f, 0.2f, 0.3f);
        Vector3f bodyUp = qB.transform(new Vector3f(0, -1, 0));
        Vector3f forward = qB.transform(new Vector3f(0, 0, -1));
        Vector3f left = qB.transform(new Vector3f(1, 0, 0));

        Vector3f c = new Vector3f(p.feet[i][0], p.feet[i][1], p.feet[i][2]);
        // a holding arm: blend the target toward the hold pose, eased by smoothstep
        if (arm && hold > 0f) {
            // Smoothstep: hold 0.25 gives 0.156, 0.5 gives 0.5, and 1 gives 1. HOLD has rows for
            // the two arms only, which the arm check guards.
            float he = hold * hold * (3f - 2f * hold);
            c.lerp(new Vector3f(HOLD[i][0], HOLD[i][1], HOLD[i][2]), he);
        }
        float lift = p.lift[i];
        Vector3f hd = new Vector3f(forward).mul(arm ? 1.0f : -0.55f).add(new Vector3f(left).mul(side * (arm ? 0.30f : 0.80f)));
        // Flattened so the palm direction starts horizontal; lift and the step edge tip it up
        // later.
        hd.y = 0;
        hd.normalize();

        Vector3f target = new Vector3f(c).add(0, arm ? -1.0f : -1.3f, 0);
        // The leg target is drawn back one unit along the foot direction, so the ankle sits behind
        // the foot point.
        if (!arm) target.sub(new Vector3f(hd).mul(1.0f));
        // The pole pulls elbows and knees up and outward, and further outward at a scramble.
        Vector3f pole = new Vector3f(left).mul(side * (0.30f + 0.15f * p.scramble)).add(new Vector3f(bodyUp).mul(1.00f)).add(new Vector3f(forward).mul(arm ? -0.20f : 0.18f)).normalize();

        Vector3f joint = ik(s, target, prox, dist, pole);

        // the wrist is the IK target, clamped to the lower bone's reach
        Vector3f wrist = new Vector3f(target);
        // ik clamps only the triangle, so a far target would leave the wrist beyond the lower
        // bone. The wrist is pulled back onto a sphere of radius dist around the joint.
        Vector3f lowDir = new Vector3f(wrist).sub(joint);
        if (lowDir.length() > dist) wrist.set(joint).add(lowDir.normalize().mul(dist));
        Vector3f outHint = new Vector3f(left).mul(side);
        bone(upper[i], s, joint, outHint, prox);
        bone(lower[i], joint, wrist, outHint, dist);

        // joint caps ride the bone segments: root, elbow/knee, wrist/ankle
        place(capRoot[i], s, slerpMid(upper[i]));
        // The elbow or knee cap takes the rotation halfway between the two bones.
        place(capMid[i], joint, midQ(upper[i], lower[i]));
        place(capEnd[i], wrist, quat(lower[i]));

        // hand: the palm lies along hd, tipping up as the limb lifts
        Vector3f flat = new Vector3f(hd).add(0, 0.08f + lift * (arm ? 0.9f : 0.6f), 0).normalize();
        // at a step edge the palm tips further up
        if (p.edge[i] > 0f) flat.add(0, 0.60f * p.edge[i], 0).normalize();
        Vector3f palmEnd = new Vector3f(wrist).add(new Vector3f(flat).mul(arm ? 2.4f : 3.2f));

        Quaternionf qHand = frameY(flat, new Vector3f(bodyUp).negate(), new Quaternionf());
        place(hand[i], wrist, qHand);

        // fingers, radiating across the end of the palm. grip widens the spread, lift narrows it.
        float grip = p.grip[i];
        for (int f = 0; f < FINGERS; f++) {
            // (f - 1.5) gives -1.5, -0.5, 0.5 and 1.5, a fan symmetric about the palm. On a hand
            // that is 0.54 and 0.18 radians each way, before the factor below, which is 1.15 at
            // rest.
            float spreadBase = arm ? (f - 1.5f) * 0.36f : (f - 1.5f) * 0.30f;
            float spread = spreadBase * (1.15f + 0.35f * grip - 0.55f * lift);
            // Each finger twitches in its own 6-tick window, offset by finger and limb. About 22%
            // of windows hold a twitch.
            int twId = (int) ((p.t + f * 3 + i * 5) / 6f);
            float spw = GlimpseModel.hash(p.seed + twId, 70 + i * 4 + f) < 0.22f
                    ? (float) Math.sin(((p.t + f * 3 + i * 5 - twId * 6) / 6f) * Math.PI) : 0f;
            spw += p.freeze * 0.25f * (float) Math.sin(p.t * 2.3f + f * 1.7f + i);

            Vector3f across = new Vector3f(flat).cross(bodyUp).normalize();
            Vector3f base = new Vector3f(palmEnd).add(new Vector3f(across).mul((f - 1.5f) * (arm ? 0.55f : 0.45f)));

            // splay in the plane across the palm
            Vector3f dirFlat = new Vector3f(flat).mul((float) Math.cos(spread))
                    .add(new Vector3f(across).mul((float) Math.sin(spread)));
            // Flattened again so the splay stays horizontal; down and the bend supply the
            // vertical.
            dirFlat.y = 0;
            dirFlat.normalize();

            // These must equal the lengths in texturedModelData, which fix the tip pivot at the
            // knuckle. Otherwise the solved angle misses the ground.
            float pl = arm ? 2.7f : 1.5f;
            float tl = arm ? 2.5f : 1.1f;
            // the tip angle is solved so it reaches the ground; lifting curls the tips under
            float down = 0.08f + 0.50f * lift + 0.30f * spw * (arm ? 1.0f : 0.5f);
            down += 0.50f * p.edge[i];
            // Positive angles here turn the finger toward larger y, which is downward. h is how
            // far the foot target lies below the finger base.
            float h = c.y - base.y;
            // asin solves the tip angle that covers the remaining drop over the tip length. Its
            // input is clamped to -0.4..1, so it never leaves asin's domain.
            float tipAbs = (float) Math.asin(Math.max(-0.4f, Math.min(1f, (h - pl * (float) Math.sin(down) - 0.3f + 0.25f * grip) / tl)));
            // At full lift the bend becomes down plus 0.9, which curls the tips under.
            float absBend = tipAbs + (down + 0.90f - tipAbs) * lift + 0.25f * spw; // lifted: tips under
            // On a step edge the tips bend at least 1.3 times the edge amount.
            if (p.edge[i] > 0f) absBend = Math.max(absBend, 1.30f * p.edge[i]);
            Vector3f d1 = new Vector3f(dirFlat).mul((float) Math.cos(down)).add(0, (float) Math.sin(down), 0).normalize();
            Vector3f d2 = new Vector3f(dirFlat).mul((float) Math.cos(absBend)).add(0, (float) Math.sin(absBend), 0).normalize();

            Quaternionf qF = frameY(d1, new Vector3f(bodyUp).negate(), new Quaternionf());
            place(fingers[i][f], base, qF);
            Quaternionf qT = frameY(d2, new Vector3f(bodyUp).negate(), new Quaternionf());
            setLocal(tips[i][f], qT, qF);
        }

        set(joints[i][0], s);
        set(joints[i][1], joint);
        set(joints[i][2], wrist);
    }

    // ---- helpers

    private Vector3f toModel(Vector3f v, Vector3f origin) {
        return qB.transform(new Vector3f(v)).add(origin);
    }

    private static Vector3f local(Quaternionf q, Vector3f c, float x, float y, float z) {
        return q.transform(new Vector3f(x, y, z)).add(c);
    }

    private void bone(class_630 part, Vector3f a, Vector3f b, Vector3f zHint, float restLen) {
        Vector3f d = new Vector3f(b).sub(a);
        float len = d.length();
        Quaternionf q = frameY(d, zHint, new Quaternionf());
        place(part, a, q);
        // Each cube is built restLen units along +y from its pivot, so len / restLen stretches it
        // to reach b. An upper arm of rest 10 spanning 12 gets 1.2. A zero length keeps 1.
        part.field_37939 = len < 1e-4f ? 1f : len / restLen;
    }

    /** frame whose +y follows vec and whose +z follows hint. */
    static Quaternionf frameY(Vector3f y, Vector3f zHint, Quaternionf out) {
        Vector3f Y = new Vector3f(y).normalize();
        // The hint is made square to Y. If it lies along Y, a fixed axis crossed with Y stands in.
        Vector3f Z = new Vector3f(zHint).sub(new Vector3f(Y).mul(Y.dot(zHint)));
        if (Z.lengthSquared() < 1e-6f) {
            Z = Math.abs(Y.x) < 0.9f ? new Vector3f(1, 0, 0).cross(Y) : new Vector3f(0, 0, 1).cross(Y);
        }
        Z.normalize();
        Vector3f X = new Vector3f(Y).cross(Z); // orthonormal right handed
        Matrix3f m = new Matrix3f(X, Y, Z);
        return out.setFromNormalized(m);
    }

    /** frame whose +z follows vec and whose local y follows the opposite of the supplied up hint. */
    static Quaternionf frameZ(Vector3f z, Vector3f up, Quaternionf out) {
        Vector3f Z = new Vector3f(z).normalize();
        Vector3f down = new Vector3f(up).negate();
        Vector3f Y = new Vector3f(down).sub(new Vector3f(Z).mul(Z.dot(down)));
        // Same fallback for when the spine runs straight along the up hint.
        if (Y.lengthSquared() < 1e-6f) Y.set(0, 1, 0);
        Y.normalize();
        Vector3f X = new Vector3f(Y).cross(Z);
        return out.setFromNormalized(new Matrix3f(X, Y, Z));
    }

    private Quaternionf quat(class_630 p) {
        return new Quaternionf().rotationZYX(p.field_3674, p.field_3675, p.field_3654);
    }

    private Quaternionf slerpMid(class_630 p) {
        return quat(p);
    }

    private Quaternionf midQ(class_630 a, class_630 b) {
        return quat(a).slerp(quat(b), 0.5f);
    }

    /** MC model transform: rz*ry*rx of euler(pitch, yaw, roll) ~ rotationZYX(roll, yaw, pitch). */
    private void place(class_630 part, Vector3f pos, Quaternionf q) {
        part.method_2851(pos.x, pos.y, pos.z);
        eulerZYX(q, euler);
        // The angles are stored in the order quat() reads them back with rotationZYX, so the caps
        // built from quat() line up with the bones.
        part.field_3654 = euler.x;
        part.field_3675 = euler.y;
        part.field_3674 = euler.z;
    }

    private static void set(float[] out, Vector3f v) {
        out[0] = v.x;
        out[1] = v.y;
        out[2] = v.z;
    }

    /** two bone IK, root and target, joint bent toward pole. */
    static Vector3f ik(Vector3f root, Vector3f target, float l1, float l2, Vector3f pole) {
        Vector3f d = new Vector3f(target).sub(root);
        // The reach is clamped just inside what the two bones can form, so the law of cosines
        // below always has a real answer. For an arm (10 and 11), dist stays between 1.01 and
        // 20.99.
        float dist = Math.max(Math.abs(l1 - l2) + 0.01f, Math.min(d.length(), l1 + l2 - 0.01f));
        // A target sitting on the root gives no direction, so straight +y is used instead.
        Vector3f dn = d.lengthSquared() < 1e-6f ? new Vector3f(0, 1, 0) : new Vector3f(d).normalize();
        float cosA = Math.max(-1f, Math.min(1f, (l1 * l1 + dist * dist - l2 * l2) / (2f * l1 * dist)));
        float sinA = (float) Math.sqrt(1f - cosA * cosA);
        // Only the part of the pole across the root-to-target line bends the joint. If the pole
        // lies along that line, -y stands in.
        Vector3f perp = new Vector3f(pole).sub(new Vector3f(dn).mul(pole.dot(dn)));
        if (perp.lengthSquared() < 1e-6f) perp.set(0, -1, 0);
        perp.normalize();
        // This returns the elbow or knee, not the end point. When the target is out of reach, the
        // caller still has to clamp the end.
        return new Vector3f(root).add(new Vector3f(dn).mul(l1 * cosA)).add(perp.mul(l1 * sinA));
    }

    /** write a parent-relative rotation into a model part so the emitted MC transform reproduces the world rotation. */
    private void setLocal(class_630 part, Quaternionf world, Quaternionf parent) {
        // The tip is a child of the finger, so its local rotation is the finger's world rotation
        // undone and then the tip's: parent conjugate times world.
        new Quaternionf(parent).conjugate().mul(world, qTmp);
        eulerZYX(qTmp, euler);
        part.field_3654 = euler.x;
        part.field_3675 = euler.y;
        part.field_3674 = euler.z;
    }

    /** extract q = rz * ry * rx into (pitch, yaw, roll). */
    static Vector3f eulerZYX(Quaternionf q, Vector3f out) {
        Matrix3f m = new Matrix3f().set(q);
        float r20 = m.m02, r21 = m.m12, r22 = m.m22, r10 = m.m01, r00 = m.m00;
        // Yaw comes from the clamped -r20, so float drift just past 1 cannot give asin a NaN.
        float s = (float) Math.asin(Math.max(-1f, Math.min(1f, -r20)));
        // Near a yaw of plus or minus 90 degrees, pitch and roll turn about the same axis and
        // cannot be told apart. So pitch is pinned to 0 and the whole twist goes into roll. The
        // 0.9999 cut keeps atan2 away from two near-zero arguments.
        if (Math.abs(r20) < 0.9999f) out.set((float) Math.atan2(r21, r22), s, (float) Math.atan2(r10, r00));
        else out.set(0f, s, (float) Math.atan2(-m.m10, m.m11));
        return out;
    }

    /** the root model part. */
    class_630 root() {
        return root;
    }

    @Override
    public void method_2819(CrawlerEntity e, float limbSwing, float limbAmt, float t, float hy, float hp) {
        // Degrees to radians.
        lookYaw = hy * 0.017453292f;
        lookPitch = hp * 0.017453292f;
        Pose p;
        if (rig == null) {
            p = null;
        } else {
            // Subtracting the age in ticks leaves the partial tick.
            float pt = t - e.field_6012;            // partial tick
            p = rig.pose(e, pt, lookYaw, lookPitch);
        }
        // With no rig, or when the rig gives null, the procedural gait is used. Its seed is the
        // entity id times 977.
        if (p == null) {
            p = procedural(limbSwing, limbAmt, t, e.method_5628() * 977,
                    e.freezeAnim(t - e.field_6012));
        }
        pose(p);
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        root.method_22699(matrices, vertices, light, overlay, color);
    }
}
