package com.obnonex.core.rig;

/**
 * The full character rig driver. Builds on {@link Skeleton} and layers idle life, gait, grip and
 * look, kinematic IK (reach / kneel / sit), motion secondaries, and ground settling.
 *
 * <p>Each frame starts with {@link #begin}, which zeroes all bones, followed by the stages
 * ({@link #relaxed}, {@link #stand}/{@link #walk}, {@link #reach}, {@link #kneel}/{@link
 * #sitFloor}/{@link #sitLedge}, {@link #legsTo}/{@link #settle}, {@link #look}, {@link #grip},
 * {@link #followThrough}, {@link #aimHand}) as the caller needs them.
 */
public final class BodyPoser {

    /** Height query so feet can sit on varied ground (maps a world (x,z) to its surface y). */
    public interface Ground {
        double y(double x, double z);

        /**
         * Flat ground sits at y=24, the same floor height restAnkle assumes for the neutral
         * stance.
         */
        Ground FLAT = (x, z) -> 24;
    }

    public final Skeleton sk;
    // core bones
    public final int pelvis, spineLo, spineHi, neck, head;
    // per-side ([0]=r_,[1]=l_)
    public final int[] clav = new int[2], upper = new int[2], fore = new int[2], hand = new int[2];
    public final int[] th1 = new int[2], th2 = new int[2], fa1 = new int[2], fa2 = new int[2];
    public final int[] fb1 = new int[2], fb2 = new int[2];
    public final int[] thigh = new int[2], shin = new int[2], foot = new int[2], toes = new int[2];
    /**
     * Leg lengths come from the child bones' rest y offsets, taken from side 0 only and used for
     * both legs. footBack is two thirds of footFront.
     */
    public final double hipY, thighLen, shinLen, ankleH, footFront, footBack;

    /** Ground surface; defaults to a flat floor at y=24. */
    public Ground ground = Ground.FLAT;

    private final Spring headYawLag = new Spring(0.05, 0.55);
    private final Spring headPitchLag = new Spring(0.06, 0.6);
    private final Spring stopSway = new Spring(0.035, 0.32);
    private final Spring armLag = new Spring(0.09, 0.5);
    /**
     * NaN marks "no previous frame", so the first begin() gives dt = 0.
     */
    private double lastT = Double.NaN;
    /** Per-frame timestep for the springs, clamped so a stall can't explode them. */
    public double dt;

    public BodyPoser(Skeleton skeleton) {
        sk = skeleton;
        pelvis = sk.index("pelvis");
        spineLo = sk.index("spine_lo");
        spineHi = sk.index("spine_hi");
        neck = sk.index("neck");
        head = sk.index("head");
        String[] sd = {"r_", "l_"};
        for (int i = 0; i < 2; i++) {
            var s = sd[i];
            clav[i] = sk.index(s + "clav");
            upper[i] = sk.index(s + "upper");
            fore[i] = sk.index(s + "fore");
            hand[i] = sk.index(s + "hand");
            th1[i] = sk.index(s + "th1");
            th2[i] = sk.index(s + "th2");
            fa1[i] = sk.index(s + "fa1");
            fa2[i] = sk.index(s + "fa2");
            fb1[i] = sk.index(s + "fb1");
            fb2[i] = sk.index(s + "fb2");
            thigh[i] = sk.index(s + "thigh");
            shin[i] = sk.index(s + "shin");
            foot[i] = sk.index(s + "foot");
            toes[i] = sk.index(s + "toes");
        }
        // Index 0 is the right side (r_), matching sg(0) = -1.
        hipY = sk.bone(pelvis).rest[1];
        thighLen = sk.bone(shin[0]).rest[1];
        shinLen = sk.bone(foot[0]).rest[1];
        ankleH = sk.bone(toes[0]).rest[1];
        footFront = -sk.bone(toes[0]).rest[2];
        footBack = footFront * 0.66;
    }

    /** Side sign: -1 for side 0 (right), +1 for side 1 (left). */
    public static double sg(int side) {
        return side == 0 ? -1 : 1;
    }

    /** Start a frame: update {@link #dt}, zero all bones and rebuild the world cache. */
    public void begin(double t) {
        // dt is clamped to 0..5, so a stall or a backwards jump in t never makes the springs take
        // a huge or negative step.
        dt = Double.isNaN(lastT) ? 0 : Math.max(0, Math.min(5, t - lastT));
        lastT = t;
        // Zeroing is followed by a solve so stages that read world positions see the reset pose
        // and not last frame's.
        sk.reset();
        sk.solve();
    }

    /** Layered idle: pelvis slow sway + breathing, per-arm neutral positions, grip. */
    public void relaxed(double t, int seed, double breathAmt, double shiftAmt) {
        // The seed shifts the clock by 37 per step, so characters with different seeds breathe and
        // sway out of step.
        double tt = t + seed * 37;
        var breath = Math.sin(tt * 0.08) * breathAmt;
        var shift = Math.sin(tt * 0.025) * shiftAmt;
        var p = sk.bone(pelvis);
        p.off[0] += shift * 0.45;
        p.roll += shift * 0.05;
        sk.bone(spineLo).roll -= shift * 0.03;
        sk.bone(spineHi).roll -= shift * 0.03;
        sk.bone(spineLo).pitch += breath * 0.01;
        sk.bone(spineHi).pitch -= breath * 0.025;
        sk.bone(neck).pitch += breath * 0.015;
        for (int i = 0; i < 2; i++) {
            var s = sg(i);
            sk.bone(clav[i]).roll += -s * breath * 0.035;
            var u = sk.bone(upper[i]);
            u.roll += -s * 0.06;
            u.pitch += 0.02 * Math.sin(tt * 0.03 + i);
            sk.bone(fore[i]).pitch -= 0.18 + 0.03 * Math.sin(tt * 0.04 + i * 2);
            sk.bone(hand[i]).roll += -s * 0.08;
            // grip assigns the finger rolls rather than adding to them, so any earlier curl on
            // these fingers is replaced.
            grip(i, 0.28 + 0.06 * Math.sin(tt * 0.05 + i * 3), false);
        }
        sk.solve();
    }

    /** Curl the fingers. {@code curl} 0..1; {@code wrap} adds more thumb wrap. */
    public void grip(int side, double curl, boolean wrap) {
        var s = sg(side);
        var c = curl * 1.25;
        // Both finger chains take the same curl, and the tips curl 10% more. For example, curl 0.4
        // gives base 0.5 and tips 0.55.
        for (var f : new int[][] {fa1, fb1}) sk.bone(f[side]).roll = s * c;
        for (var f : new int[][] {fa2, fb2}) sk.bone(f[side]).roll = s * c * 1.1;
        sk.bone(fb1[side]).roll += s * 0.08;
        var t1 = sk.bone(th1[side]);
        var t2 = sk.bone(th2[side]);
        t1.pitch = -0.45 - (wrap ? 0.5 * curl : 0.15 * curl);
        t1.roll = s * (0.25 + (wrap ? 0.6 : 0.2) * curl);
        t2.roll = s * (0.2 + 0.5 * curl);
    }

    /** Turn the head — clamped yaw/pitch split between neck and head, head the larger share. */
    public void look(double yaw, double pitch, double roll) {
        // Clamping happens before the split, so full yaw 1.3 gives the neck 0.52 and the head
        // 0.78.
        yaw = Math.max(-1.3, Math.min(1.3, yaw));
        pitch = Math.max(-0.75, Math.min(0.85, pitch));
        var n = sk.bone(neck);
        var h = sk.bone(head);
        n.yaw += yaw * 0.4;
        h.yaw += yaw * 0.6;
        n.pitch += pitch * 0.45;
        h.pitch += pitch * 0.55;
        h.roll += roll;
        sk.solve();
    }

    /**
     * Head lag: the head trails the body's turn rate and nod rate through springs. Call after a
     * locomotion stage.
     */
    public void headLag(double bodyYawRate, double nodRate) {
        // Springs are fed the negated rate, so the head turns against the body and lags behind it.
        var y = headYawLag.step(-bodyYawRate * 4, dt);
        var p = headPitchLag.step(-nodRate * 3, dt);
        sk.bone(neck).yaw += y * 0.5;
        sk.bone(head).yaw += y * 0.5;
        sk.bone(head).pitch += p;
        sk.solve();
    }

    /**
     * Follow-through: when {@code moving} changes the torso overshoots against it and the arms
     * trail, then recover (springs). Apply continuously with the *current* value.
     */
    public void followThrough(double moving) {
        var v = stopSway.step(moving, dt);
        // over is zero once the spring has settled on the current value, so a steady state adds no
        // bend.
        var over = v - moving; // overshoot past the settled drift
        sk.bone(spineLo).pitch += over * 0.35;
        sk.bone(spineHi).pitch += over * 0.25;
        sk.bone(head).pitch -= over * 0.3;
        var a = armLag.step(moving, dt) - moving;
        for (int i = 0; i < 2; i++) sk.bone(upper[i]).pitch -= a * 0.5;
        sk.solve();
    }

    // ────────────────── legs: unified stand / walk / kneel / sit ──────────────────

    /** Rest ankle world position for a side (the neutral stance, before any IK). */
    public double[] restAnkle(int side) {
        var hip = sk.pos(thigh[side]);
        // The rest ankle assumes a floor at y=24. Subtracting the pelvis z offset keeps forward
        // pelvis shifts from dragging the stance with them.
        return new double[] {hip[0], 24 - ankleH, hip[2] - sk.bone(pelvis).off[2]};
    }

    /**
     * The one foot-placement pass. Targets: per side a world contact point (ankle is derived by
     * backing off the foot pivot) and a forward foot pitch (+toe-off, −heel strike). The pelvis
     * drops to keep both legs reachable (hip planting), then each leg is solved by IK and the foot
     * is fixed to the slope. Pass {@code weight} = IK strength.
     */
    public void legsTo(double[][] contact, double[] footPitch, double weight) {
        // With weight at or below zero nothing changes and no solve runs.
        if (weight <= 0) return;
        // Keeping 1.5% short of full extension stops the leg from locking straight.
        double reach = (thighLen + shinLen) * 0.985;
        double[][] ank = new double[2][];
        for (int i = 0; i < 2; i++) ank[i] = ankleFor(contact[i], footPitch[i]);
        sk.solve();
        // hip planting: lower the pelvis just enough to reach the lowest contact
        double drop = 0;
        for (int i = 0; i < 2; i++) {
            var hip = sk.pos(thigh[i]);
            double d = Quat.V.dist(hip, ank[i]);
            if (d > reach) {
                double dx = ank[i][0] - hip[0], dz = ank[i][2] - hip[2];
                // need is the vertical hip-to-ankle span that makes the distance equal reach. For
                // example, with reach 20, dx 0, dz 12 and the hip at y 0, need is 16, so an ankle
                // at y 22 gives a drop of 6. The max(0, …) covers a horizontal offset that is
                // already beyond reach.
                double need = Math.sqrt(Math.max(0, reach * reach - dx * dx - dz * dz));
                drop = Math.max(drop, ank[i][1] - need - hip[1]);
            }
        }
        if (drop > 0) {
            // y points down, so a positive drop lowers the pelvis.
            sk.bone(pelvis).off[1] += drop * weight;
            sk.solve();
        }
        for (int i = 0; i < 2; i++) {
            var hip = sk.pos(thigh[i]);
            // The pole sits below (+y) and in front (−z) of the hip, nudged outward per side, so
            // the knees bend forward.
            var pole = Quat.V.add(hip, new double[] {sg(i) * 1.2, 6, -12});
            TwoBoneIk.solve(sk, thigh[i], shin[i], foot[i], ank[i], pole, +1, weight);
            var slope = slope(contact[i][0], contact[i][2]);
            var w = Quat.euler(footPitch[i] + slope[0], -sg(i) * 0.06, slope[1]);
            sk.setWorldRot(foot[i], w, weight);
            // Toes counter-rotate only for positive (toe-off) pitch, which keeps them flat on the
            // ground while the heel lifts.
            sk.bone(toes[i]).pitch = -Math.max(0, footPitch[i]) * weight;
        }
        sk.solve();
    }

    /**
     * Where the ankle bone must be so the foot's pivot point sits on {@code contact}, for a forward
     * foot pitch. Pivot is the ball (positive pitch) or the heel (negative pitch).
     */
    double[] ankleFor(double[] contact, double pitch) {
        double[] a0 = {contact[0], contact[1] - ankleH, contact[2]};
        // With no pitch the foot is flat and the ankle sits straight above the contact.
        if (Math.abs(pitch) < 1e-6) return a0;
        double[] pivot =
                pitch > 0
                        ? new double[] {0, ankleH, -footFront} // toe-off rolls through the ball
                        : new double[] {0, ankleH, footBack}; // heel strike rolls through the heel
        // The ankle is rotated about the pivot, so the pivot stays fixed on the contact point
        // while the foot rolls.
        var rel = Quat.V.mul(pivot, -1); // ankle relative to the pivot
        var rot = Quat.axisAngle(1, 0, 0, pitch).rotate(rel);
        return Quat.V.add(Quat.V.add(a0, pivot), rot);
    }

    /** Ground slope under the foot: clamped pitch and roll. */
    double[] slope(double x, double z) {
        // Samples at the toe (−z), the heel (+z) and ±1.5 sideways give the foot's pitch and roll.
        double f = ground.y(x, z - footFront), b = ground.y(x, z + footBack);
        double l = ground.y(x - 1.5, z), r = ground.y(x + 1.5, z);
        double pitch = Math.atan2(b - f, footFront + footBack);
        double roll = Math.atan2(l - r, 3);
        // Pitch is negated and limited to ±0.6 and roll to ±0.4, so steep or broken ground can't
        // twist the foot too far.
        return new double[] {Math.max(-0.6, Math.min(0.6, -pitch)), Math.max(-0.4, Math.min(0.4, roll))};
    }

    /** Stand on the ground with level feet (works over stairs / slopes via {@link Ground}). */
    public void stand(double weight) {
        // restAnkle reads world hip positions, so the cache must be current first.
        sk.solve();
        double[][] c = new double[2][];
        for (int i = 0; i < 2; i++) {
            var a = restAnkle(i);
            c[i] = new double[] {a[0], ground.y(a[0], a[2]), a[2]};
        }
        legsTo(c, new double[] {0, 0}, weight);
    }

    /**
     * Procedural walk — both feet per stride with heel→toe roll, arms counter-phase, pelvis
     * sway/yaw/roll/lean. {@code phase} is the walk cycle in radians; {@code amount} is the walk
     * weight (blend stand↔walk); {@code sweep} = total foot sweep; {@code lift} = step height;
     * {@code stance} = stance fraction of the cycle.
     */
    public void walk(
            double phase, double amount, double sweep, double lift, double stance, double armAmt) {
        sk.solve();
        double[][] c = new double[2][];
        double[] pitch = new double[2];
        for (int i = 0; i < 2; i++) {
            var a = restAnkle(i);
            var f = Gait.foot(Gait.cycle(phase, i == 1), sweep, lift, stance);
            double z = a[2] + f.z() * amount;
            // Feet narrow toward the centre line by up to 10% at full walk.
            double x = a[0] * (1 - 0.1 * amount);
            // Lift is subtracted because y points down, so the foot rises.
            c[i] = new double[] {x, ground.y(x, z) - f.lift() * amount, z};
            pitch[i] = f.pitch() * amount;
        }
        // pelvis: sway, yaw, roll, lean
        double sw = Math.sin(phase) * amount;
        var p = sk.bone(pelvis);
        p.off[0] += -sw * 0.35;
        p.yaw += sw * 0.10;
        p.roll += Math.sin(phase * 2) * 0.03 * amount;
        p.pitch += 0.05 * amount;
        // torso counter-rotates; head eases
        sk.bone(spineHi).yaw -= sw * 0.16;
        sk.bone(head).yaw += sw * 0.05;
        // arms counter-swing
        double arm = Gait.armSwing(phase) * amount * armAmt;
        for (int i = 0; i < 2; i++) {
            double a = (i == 0 ? arm : -arm);
            sk.bone(upper[i]).pitch += a * 0.42;
            // The elbow bends more on the back swing (a < 0), on top of a constant 0.10 bend while
            // walking.
            sk.bone(fore[i]).pitch -= 0.25 * amount * armAmt * Math.max(0, -a) + 0.10 * amount;
        }
        sk.solve();
        // Weight is 1 here because amount has already scaled every target.
        legsTo(c, pitch, 1);
    }

    // ────────────────── reach (selective spine bend + smooth arm IK) ──────────────────

    /**
     * Point/reach at a world target: the near-side clavicle opens for far targets, arm IK with an
     * elbow swing direction, then the clavicle and upper spine bend in to close the remaining
     * error. Returns the residual reach error.
     */
    public double reach(
            int side, double[] target, double[] elbowDir, double weight) {
        if (weight <= 0) return 0;
        sk.solve();
        var sh = sk.pos(upper[side]);
        double len = sk.bone(fore[side]).rest[1] + sk.bone(hand[side]).rest[1];
        var to = Quat.V.sub(target, sh);
        double over = Quat.V.len(to) / len; // distance relative to the forearm + hand length
        // The clavicle starts opening at 0.8 times the forearm+hand length and is fully open at
        // 1.2.
        if (over > 0.8) {
            double k = Math.min(1, (over - 0.8) / 0.4) * weight;
            // clavicle opens toward far targets
            double fwd = -to[2] / Math.max(1e-6, Quat.V.len(to));
            double upw = -to[1] / Math.max(1e-6, Quat.V.len(to));
            sk.bone(clav[side]).yaw += sg(side) * 0.25 * k * Math.max(0, fwd);
            sk.bone(clav[side]).roll += -sg(side) * 0.3 * k * Math.max(0, upw);
            sk.solve();
            sh = sk.pos(upper[side]);
        }
        // arm IK with an explicit elbow swing dir
        var dir = elbowDir != null ? elbowDir : new double[] {sg(side) * 0.6, 0.8, 0.9};
        double miss =
                TwoBoneIk.solve(sk, upper[side], fore[side], hand[side], target, Quat.V.add(sh, Quat.V.mul(dir, 10)), -1, weight);
        // torso bends into it to close residual reach error (up to 4 iterations)
        for (int it = 0; it < 4 && miss > 0.2 && weight > 0.5; it++) {
            var d = Quat.V.sub(target, sk.pos(spineHi));
            sk.bone(clav[side]).yaw += sg(side) * Math.min(0.22, miss * 0.06);
            // The sign of d[2] decides whether the spine bends toward a target in front or behind.
            sk.bone(spineHi).pitch += Math.min(0.12, miss * 0.025) * (d[2] < 0 ? 1 : -1);
            sk.bone(spineHi).yaw += -Math.signum(d[0]) * Math.min(0.08, miss * 0.015) * (d[2] < 0 ? 1 : -1);
            sk.solve();
            sh = sk.pos(upper[side]);
            miss =
                    TwoBoneIk.solve(
                            sk, upper[side], fore[side], hand[side], target, Quat.V.add(sh, Quat.V.mul(dir, 10)), -1, weight);
        }
        return miss;
    }

    /**
     * Point the {@code side} hand along {@code fingers} with the {@code palm} direction (both world
     * vectors); {@code weight} layers it over the current pose.
     */
    public void aimHand(int side, double[] fingers, double[] palm, double weight) {
        if (weight <= 0) return;
        // orthonormal basis: y = fingers, x = palm made perpendicular to y (sign flipped per side
        // so both hands mirror correctly), z = x × y.
        double[] y = Quat.V.norm(fingers);
        // This removes the component of palm that lies along the fingers. A palm parallel to the
        // fingers leaves no usable axis, so the hand is left unchanged.
        double[] px = Quat.V.sub(palm, Quat.V.mul(y, Quat.V.dot(palm, y)));
        if (Quat.V.len(px) < 1e-6) return;
        // Negating for side 1 mirrors the basis, so both hands take the same palm facing.
        double[] x = Quat.V.mul(Quat.V.norm(px), -sg(side));
        double[] z = Quat.V.cross(x, y);
        var wr = Quat.fromBasis(x, y, z);
        sk.setWorldRot(hand[side], wr, weight);
    }

    /** World position of the palm (hand-local up). */
    public double[] palm(int side) {
        sk.solve();
        return sk.point(hand[side], new double[] {0, 1.2, 0});
    }

    // ────────────────── kneel / sit ──────────────────

    /** Kneel, then settle the knees onto the ground. {@code k} 0..1 weight. */
    public void kneel(double k, double lean) {
        if (k <= 0) return;
        for (int i = 0; i < 2; i++) {
            var th = sk.bone(thigh[i]);
            var sh = sk.bone(shin[i]);
            var ft = sk.bone(foot[i]);
            // side 0 (right) thigh pitches slightly further
            th.pitch = lerp(th.pitch, -0.08 - (i == 0 ? 0.05 : 0), k);
            // Targets are lerped from the current pose, so k blends over whatever earlier stages
            // set.
            th.roll = lerp(th.roll, -sg(i) * 0.05, k);
            sh.pitch = lerp(sh.pitch, 1.62, k);
            ft.pitch = lerp(ft.pitch, 0.25, k);
            sk.bone(toes[i]).pitch = lerp(sk.bone(toes[i]).pitch, -1.2, k);
        }
        sk.bone(pelvis).pitch += lean * k;
        sk.solve();
        // Settles on a fixed point in each shin's local space; the lower of the two lands on the
        // ground.
        settle(k, new int[] {shin[0], shin[1]}, new double[] {0, 1, -1.8});
    }

    /** Sit on the floor: both knees bent out, pelvis settled onto the ground. */
    public void sitFloor(double k, double knees) {
        if (k <= 0) return;
        for (int i = 0; i < 2; i++) {
            sk.bone(thigh[i]).pitch = lerp(sk.bone(thigh[i]).pitch, -1.5 + knees * 0.5, k);
            sk.bone(thigh[i]).yaw = lerp(sk.bone(thigh[i]).yaw, sg(i) * -0.12, k);
            sk.bone(shin[i]).pitch = lerp(sk.bone(shin[i]).pitch, 0.15 + knees, k);
            sk.bone(foot[i]).pitch = lerp(sk.bone(foot[i]).pitch, -0.2, k);
        }
        sk.solve();
        // The pelvis point one unit down its local y is put on the ground.
        settle(k, new int[] {pelvis}, new double[] {0, 1, 0});
    }

    /** Sit on a ledge: hips moved to the ledge height. */
    public void sitLedge(double k, double ledgeY) {
        if (k <= 0) return;
        for (int i = 0; i < 2; i++) {
            sk.bone(thigh[i]).pitch = lerp(sk.bone(thigh[i]).pitch, -1.5, k);
            sk.bone(shin[i]).pitch = lerp(sk.bone(shin[i]).pitch, 1.4, k);
            sk.bone(foot[i]).pitch = lerp(sk.bone(foot[i]).pitch, 0.1, k);
        }
        // This shift is relative to the rest hip height, so ledgeY is an absolute world height.
        sk.bone(pelvis).off[1] += (ledgeY - hipY) * k; // hips to the lip
        sk.solve();
    }

    /** Move the pelvis so the lowest given point lands on the ground, weighted by {@code k}. */
    public void settle(double k, int[] bones, double[] local) {
        // MAX_VALUE doubles as "no bones"; an empty array leaves the pelvis where it is.
        double gap = Double.MAX_VALUE;
        for (int b : bones) {
            var p = sk.point(b, local);
            gap = Math.min(gap, ground.y(p[0], p[2]) - p[1]);
        }
        if (gap != Double.MAX_VALUE) {
            // A negative gap (point below ground) raises the pelvis; a positive gap lowers it.
            sk.bone(pelvis).off[1] += gap * k;
            sk.solve();
        }
    }

    /** Smallest gap (+above / −through) between the given points and the ground. */
    public double clearance(int[] bones, double[] local) {
        double gap = Double.MAX_VALUE;
        for (int b : bones) {
            var p = sk.point(b, local);
            gap = Math.min(gap, ground.y(p[0], p[2]) - p[1]);
        }
        // Returns Double.MAX_VALUE when bones is empty.
        return gap;
    }

    static double lerp(double a, double b, double k) {
        return a + (b - a) * k;
    }
}
