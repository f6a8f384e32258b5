package com.obnonex.core;

/**
 * A handheld camera: it drifts while the operator stands still, breathes, trembles
 * when they are frightened, pants from exertion, bobs with every footstep, leans
 * into accelerations, lags behind fast turns, jolts on hits and hard landings, and
 * jumps when something startles them. The terms are damped springs or band-limited
 * noise; the results are exposed as yaw/pitch/roll offsets in degrees and x/y
 * position offsets.
 */
public final class HandheldCamera {

    // --- Tunables -----------------------------------------------------------
    public static final double DRIFT_YAW = 1.20, DRIFT_PITCH = 0.85, DRIFT_ROLL = 1.20,
            DRIFT_POS = 0.012;
    public static final double DRIFT_RATE = 0.30;

    public static final double BREATH_HZ = 0.24, BREATH_PITCH = 0.30, BREATH_Y = 0.008;
    public static final double PANT_HZ = 0.62, PANT_PITCH = 0.85, PANT_Y = 0.020;

    public static final double GAIT_Y = 0.055, GAIT_X = 0.035, GAIT_ROLL = 1.50,
            GAIT_YAW = 0.70, GAIT_NOD = 0.90, GAIT_JOLT = 0.70;
    /** Gait amplitude multiplier while sprinting. */
    public static final double SPRINT_GAIT = 1.55;

    public static final double FEAR_DRIFT = 2.20, FEAR_RATE = 1.80;
    public static final double TREMOR_YAW = 1.00, TREMOR_PITCH = 0.90, TREMOR_ROLL = 0.80,
            TREMOR_RATE = 9.5;
    public static final double FLINCH_RATE = 0.5, FLINCH = 2.0;

    public static final double LAG_GAIN = 0.012, MAX_LAG_YAW = 4.5, MAX_LAG_PITCH = 2.8,
            LAG_ZETA = 0.42, LAG_ZETA_FEAR = 0.30;   // frightened hands damp worse

    public static final double LEAN_SPEED = 0.16, MAX_LEAN_SPEED = 1.10,
            LEAN_ACCEL = 0.060, MAX_LEAN_ACCEL = 1.50;

    public static final double HIT = 2.6, SCARE = 4.0, MAX_LAND = 2.6;
    public static final double LAND_MIN = 5.0, LAND_PER = 0.35;

    public static final double MAX_SPEED = 320.0, MAX_ACCEL = 16000.0;
    public static final double CAP_YAW = 7.0, CAP_PITCH = 7.0, CAP_ROLL = 8.0, CAP_POS = 0.12;
    public static final double GAIN_TAU = 0.35;
    public static final double FEAR_UP = 0.35, FEAR_DOWN = 2.5, SCARE_TAU = 5.0;
    /** Distance covered per step, in blocks. */
    public static final double STEP_LEN = 5.0 / 3.0, WALK_SPEED = 4.3;

    /** Operator profiles: how much of each channel survives. SMOOTH has no
     *  breathing/drift, gait or weight; CAMCORDER has all of it. */
    public enum Profile {
        CAMCORDER(1.0, 1.0, 1.0, 1.0),
        SMOOTH(0.0, 0.0, 0.0, 0.4);
        public final double calm, gait, weight, fear;
        Profile(double calm, double gait, double weight, double fear) {
            this.calm = calm; this.gait = gait; this.weight = weight; this.fear = fear;
        }
    }

    /** Everything the camera needs for one update. */
    public static final class Input {
        public double dt, yaw, pitch;        // degrees
        public double forward, strafe;       // horizontal velocity
        public double vertical;              // vertical velocity
        public boolean onGround, flying, sprinting;
        /** External footfall phase when supplied; NaN uses the internal counter. */
        public double stepPhase = Double.NaN;
        /** 0..1 fear. */
        public double fear;
        /** Field of view in degrees. */
        public double fov = 70.0;
    }

    private final CameraMotion.Spring leanS = new CameraMotion.Spring(9.0, 0.55);
    private CameraMotion.Spring lagYawS = new CameraMotion.Spring(9.0, LAG_ZETA),
            lagPitchS = new CameraMotion.Spring(9.0, LAG_ZETA);
    /** Impulse springs for yaw, pitch, roll and vertical heave. */
    private final CameraMotion.Spring impY = new CameraMotion.Spring(20.0, 0.32),
            impP = new CameraMotion.Spring(20.0, 0.32),
            impR = new CameraMotion.Spring(20.0, 0.32),
            impH = new CameraMotion.Spring(26.0, 0.45);  // vertical heave
    private final Limiter limY = new Limiter(), limP = new Limiter(), limR = new Limiter();

    private double gain, fearS, scareFear, exertion, walk, sprintK, ampK = 1.0;
    private double driftT, tremorT, breathPhase;
    private double ownSteps, lastSteps = Double.NaN;
    private double prevYaw = Double.NaN, prevPitch = Double.NaN, yawSpeed, pitchSpeed;
    private double fwdS, prevFwd = Double.NaN, accel;
    private double airVy; private boolean wasGround = true;
    private long seed = 0x9E3779B97F4A7C15L;
    private double pendHit, pendScare;
    private Profile profile = Profile.CAMCORDER;

    public double yaw, pitch, roll, x, y;

    /** Speed- and acceleration-limited follower, sub-stepped at 240 Hz, that
     *  approaches its target without overshooting. */
    static final class Limiter {
        double value, velocity;
        double step(double target, double dt) {
            // This test also rejects a NaN dt.
            if (!(dt > 0.0)) return value;
            final int scale = 240;
            // Sub-steps come from a 240 Hz rate, and dt is capped at 0.25 s, so there are at most
            // 60. The -1e-9 stops rounding from adding a step, so dt = 1/60 gives exactly 4.
            int n = Math.max(1, (int) Math.ceil(Math.min(dt, 0.25) * scale - 1e-9));
            double h = Math.min(dt, 0.25) / n;
            for (int i = 0; i < n; i++) {
                double err = target - value;
                // The chosen speed is the smallest of three: MAX_SPEED, the braking speed
                // sqrt(2·a·|err|) that can still stop at the target, and |err|/h so one sub-step
                // cannot pass it. For err = 1 the braking term is about 179, below 320.
                double want = Math.signum(err) * Math.min(
                        Math.min(MAX_SPEED, Math.sqrt(2 * MAX_ACCEL * Math.abs(err))),
                        Math.abs(err) / h);
                double dv = Math.max(-MAX_ACCEL * h, Math.min(MAX_ACCEL * h, want - velocity));
                velocity += dv;
                value += velocity * h;
            }
            // Non-finite state resets to rest so it cannot persist.
            if (!Double.isFinite(value)) { value = 0; velocity = 0; }
            return value;
        }
    }

    // --- Band-limited noise (splitmix lattice noise) -------------------------
    static double hash(long i, long salt) {
        long z = i * 0x9E3779B97F4A7C15L + salt * 0xC2B2AE3D27D4EB4FL;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        // The top 53 bits map to [0,1), which then maps to [-1,1).
        return ((z >>> 11) * 0x1.0p-53) * 2.0 - 1.0;
    }

    /** Quintic-faded 1D lattice noise in [-1,1]. */
    public static double noise1(double t, long salt) {
        double fl = Math.floor(t);
        long i = (long) fl;
        double f = t - fl;
        // Each lattice point has a random slope, so the noise is zero at integer t. The ×2 widens
        // the range and the clamp keeps it in [-1,1].
        double g0 = hash(i, salt) * f, g1 = hash(i + 1, salt) * (f - 1);
        // Quintic fade 6f⁵−15f⁴+10f³ has zero first and second derivatives at both ends.
        double u = f * f * f * (f * (f * 6 - 15) + 10);
        return Math.max(-1, Math.min(1, 2.0 * (g0 + u * (g1 - g0))));
    }

    /** Two octaves of noise. */
    public static double fbm(double t, long salt) {
        // The second octave gets its own offset and salt so it does not track the first. Dividing
        // by 1.5 keeps the sum in [-1,1].
        return (noise1(t, salt) + 0.5 * noise1(t * 2.137 + 31.7, salt + 101)) / 1.5;
    }

    private double rnd() {
        seed = seed * 6364136223846793005L + 1442695040888963407L;
        return ((seed >>> 11) * 0x1.0p-53) * 2.0 - 1.0;
    }

    /** Impulse velocity that gives the spring roughly the requested peak. */
    private static double kickFor(double peak, CameraMotion.Spring s) {
        // 0.62 is taken as the ratio of a kicked spring's peak to v/omega. Inverting it turns a
        // wanted peak into a velocity.
        return peak * s.omega / 0.62;
    }

    /** @return the amplitude multiplier for a FOV: 1 up to 75°, reduced for wider
     *  fields of view, floored at 0.45. */
    public static double fovDamp(double fov) {
        // A NaN FOV fails this test and gives 1.
        if (!(fov > 75)) return 1.0;
        // At a FOV of 92.5 the factor is 0.725. It reaches the 0.45 floor at 110.
        return Math.max(0.45, 1.0 - ((fov - 75) / 35.0) * 0.55);
    }

    /** Half-sine foot strike per step, with zero mean over a full step. */
    public static double gaitHeight(double s) {
        // The mean of |sin(πs)| over one step is 2/π. Subtracting it keeps the gait from shifting
        // the average height.
        return Math.abs(Math.sin(Math.PI * s)) - 2.0 / Math.PI;
    }

    // --- Pending impulse call-ins -------------------------------------------
    public void hit(double k) { pendHit = Math.max(pendHit, Math.max(0, Math.min(1.5, k))); }
    public void scare() { pendScare = 1.0; }
    public void profile(Profile p) { profile = p == null ? Profile.CAMCORDER : p; }

    /**
     * @param blocked true while another camera replaces the handheld one: the rig
     *        relaxes out so the camera returns with a smooth ramp.
     */
    public void update(Input in, double strength, boolean blocked) {
        // Capping dt at 0.1 s keeps a long hitch from over-driving the springs. A dt of zero or
        // less returns with nothing changed.
        final double dt = Math.max(0, Math.min(0.1, in.dt));
        if (dt <= 0) return;
        final Profile pr = profile;

        final boolean on = !blocked && strength > 0;
        // Gain eases toward min(strength, 1.5), or 0, with a 0.35 s time constant. This is the
        // smooth ramp when blocked ends.
        gain += ((on ? Math.min(1.5, strength) : 0) - gain) * (1 - Math.exp(-dt / GAIN_TAU));
        // Turning off forgets every previous sample and drops pending impulses, so when the camera
        // comes back its first frame has zero turn rate and acceleration, no landing kick and no
        // gait jolt.
        if (!on) { lastSteps = prevFwd = prevPitch = prevYaw = Double.NaN;
            accel = pitchSpeed = yawSpeed = pendScare = pendHit = 0; wasGround = true; airVy = 0; }

        // A scare pins scareFear at 1, and it then decays over about 5 s.
        if (on && pendScare > 0.0) scareFear = 1.0;
        scareFear *= Math.exp(-dt / SCARE_TAU);

        boolean ground = in.onGround && !in.flying;
        double hs = on ? Math.hypot(in.forward, in.strafe) : 0;
        boolean sprint = on && in.sprinting && ground && hs > 3.0;
        // Exertion fills over 6 s of sprinting and decays with a 7 s time constant.
        exertion = sprint ? Math.min(1.0, exertion + dt / 6.0) : exertion * Math.exp(-dt / 7.0);

        double fearT = on ? Math.max(Math.max(clamp01(in.fear), 0.85 * scareFear),
                0.30 * exertion) : 0;                       // sprinting tires the hands
        // Fear rises fast (0.35 s) and fades slowly (2.5 s).
        fearS += (fearT - fearS) * (1 - Math.exp(-dt / (fearT > fearS ? FEAR_UP : FEAR_DOWN)));
        double fear = fearS;

        // wrap keeps a turn across ±180° from reading as a near-360° jump. The first frame after a
        // reset has rate 0.
        double ry = Double.isNaN(prevYaw) ? 0 : CameraMotion.wrap(in.yaw - prevYaw) / dt;
        double rp = Double.isNaN(prevPitch) ? 0 : (in.pitch - prevPitch) / dt;
        if (on) { prevYaw = in.yaw; prevPitch = in.pitch; }
        // Rates above 6000°/s count as a snap rather than a turn and are dropped. Anything left is
        // capped at 1500.
        if (Math.abs(ry) > 6000) ry = 0; if (Math.abs(rp) > 6000) rp = 0;
        ry = clamp(ry, 1500); rp = clamp(rp, 1500);
        double a = 1 - Math.exp(-dt / 0.045);
        yawSpeed += (ry - yawSpeed) * a; pitchSpeed += (rp - pitchSpeed) * a;

        walk += ((ground ? Math.min(1.6, hs / WALK_SPEED) : 0) - walk)
                * (1 - Math.exp(-dt / 0.22));
        sprintK += ((sprint ? 1 : 0) - sprintK) * (1 - Math.exp(-dt / 0.30));

        double fwd = on && ground ? in.forward : 0;
        fwdS += (fwd - fwdS) * (1 - Math.exp(-dt / 0.12));
        // Acceleration comes from the smoothed forward speed, which keeps single-frame spikes out
        // of the lean.
        double acc = Double.isNaN(prevFwd) ? 0 : (fwdS - prevFwd) / dt;
        prevFwd = fwdS;
        accel += (clamp(acc, 60.0) - accel) * (1 - Math.exp(-dt / 0.10));

        final double damp = fovDamp(in.fov);

        // Noise clocks run faster with fear and movement; breathing quickens with fear and exertion.
        driftT += dt * DRIFT_RATE * (1.0 + FEAR_RATE * fear + 0.4 * walk);
        tremorT += dt * TREMOR_RATE * (0.85 + 0.3 * fear);
        double breathHz = BREATH_HZ + (PANT_HZ - BREATH_HZ) * Math.max(fear, exertion);
        // The phase wraps after 1024 whole cycles. The wrap is a multiple of 2π, so the sine stays
        // continuous while the value stays bounded.
        breathPhase = (breathPhase + 2.0 * Math.PI * breathHz * dt) % (1024.0 * 2.0 * Math.PI);
        double ampT = 1.0 + (FEAR_DRIFT - 1.0) * fear;
        ampK += (ampT - ampK) * (1 - Math.exp(-dt / 0.5));

        // Footfalls: external phase when offered, else an own counter.
        ownSteps += hs * dt / STEP_LEN;
        double steps = Double.isNaN(in.stepPhase) ? ownSteps : in.stepPhase;
        // stepK ranges from 0 to 1.6 × 1.55, which is about 2.48.
        double stepK = Math.max(0, Math.min(1.6, walk)) * (1.0 + 0.55 * sprintK);
        // Per-step gait variation: amplitude wanders step to step, smoothly.
        long stepIdx = (long) Math.floor(steps);
        // Smoothstep between the hashes of adjacent steps keeps vary in [0.78, 1.22] and
        // continuous across step boundaries.
        double sf = steps - Math.floor(steps), sm = sf * sf * (3 - 2 * sf);
        double vary = 1.0 + 0.22 * (hash(stepIdx, 7) * (1 - sm)
                + hash(stepIdx + 1, 7) * sm);

        // ===== Reactive impulses =====
        if (on) {
            double w = pr.weight;
            if (pendHit > 0 && w > 0) {
                impP.kick(-kickFor(HIT * pendHit, impP) * (0.6 + 0.4 * Math.abs(rnd())));
                impR.kick(kickFor(HIT * pendHit, impR) * (rnd() < 0 ? -1 : 1) * (0.7 + 0.3 * Math.abs(rnd())));
                impY.kick(kickFor(HIT * 0.5 * pendHit, impY) * rnd());
            }
            if (pendScare > 0) {
                double k = Math.max(w, pr.fear);
                impP.kick(-kickFor(SCARE * 0.8 * k, impP));               // violent lift
                impR.kick(kickFor(SCARE * k, impR) * (rnd() < 0 ? -1 : 1));
                impY.kick(kickFor(SCARE * 0.5 * k, impY) * rnd());
            }
            // Landing heave: peak fall speed in excess of a threshold.
            if (!in.onGround && !in.flying) airVy = Math.min(airVy, in.vertical);
            if (in.onGround && !wasGround && !in.flying) {
                // For a fall speed of 12, v = 7 and the peak is 2.45. A speed of 15 would give
                // 3.5, which is capped at 2.6.
                double v = -airVy - LAND_MIN;
                if (v > 0 && w > 0) {
                    double peak = Math.min(LAND_PER * v, MAX_LAND);
                    impP.kick(kickFor(peak, impP));      // down impulse = the heave
                    impR.kick(kickFor(peak * 0.4, impR) * rnd());
                    impH.kick(-kickFor(peak * 0.012, impH));          // the camera drops
                }
            }
            if (in.onGround) airVy = 0;
            wasGround = in.onGround;
            // Gait jolt: kicked AT foot strike, amplitude = this step's variation.
            if (!Double.isNaN(lastSteps) && Math.floor(steps) != Math.floor(lastSteps)
                    && stepK > 0.15 && pr.gait > 0.0) {
                double j = GAIT_JOLT * stepK * vary * pr.gait;
                impP.kick(kickFor(j, impP));
                // The sign comes from step parity, so roll jolts alternate feet.
                impR.kick(kickFor(j * 0.45, impR) * (((stepIdx & 1) == 0) ? 1 : -1)); // left/right alternates
                impH.kick(-kickFor(0.004 * stepK, impH));         // small vertical dip
            }
            // Flinches: a frightened operator startles now and then.
            double fl = FLINCH_RATE * Math.max(0, fear - 0.35) / 0.65 * pr.fear;
            // For a rate fl, 1 - exp(-fl·dt) is the chance of at least one flinch in this frame.
            // |rnd()| is uniform on [0,1).
            if (fl > 0 && Math.abs(rnd()) < 1 - Math.exp(-fl * dt)) {
                double s = FLINCH * pr.fear * (0.5 + 0.5 * Math.abs(rnd()));
                impY.kick(kickFor(s, impY) * rnd());
                impP.kick(kickFor(s * 0.7, impP) * rnd());
                impR.kick(kickFor(s * 0.6, impR) * rnd());
            }
        }
        lastSteps = on ? steps : Double.NaN;
        // Pending hits and scares are cleared every update, so calls made while off are lost.
        pendScare = pendHit = 0;

        // ===== Settle the impulse springs =====
        double iy = impY.step(0, dt), ip = impP.step(0, dt),
               ir = impR.step(0, dt), ih = impH.step(0, dt);

        double zeta = LAG_ZETA + (LAG_ZETA_FEAR - LAG_ZETA) * fear;
        // A new spring is built only when the damping target moves by more than 0.02. Value and
        // velocity are copied over, so the lag output does not jump.
        if (Math.abs(lagYawS.zeta - zeta) > 0.02) {          // rebuild only when it matters
            CameraMotion.Spring ny = new CameraMotion.Spring(9.0, zeta),
                                np = new CameraMotion.Spring(9.0, zeta);
            ny.value = lagYawS.value; ny.velocity = lagYawS.velocity;
            np.value = lagPitchS.value; np.velocity = lagPitchS.velocity;
            lagYawS = ny; lagPitchS = np;
        }
        double lagY = lagYawS.step(-CameraMotion.soft(yawSpeed * LAG_GAIN, MAX_LAG_YAW), dt) * pr.weight;
        double lagP = lagPitchS.step(-CameraMotion.soft(pitchSpeed * LAG_GAIN, MAX_LAG_PITCH), dt) * pr.weight;
        double lean = leanS.step(CameraMotion.soft(fwdS * LEAN_SPEED, MAX_LEAN_SPEED)
                + CameraMotion.soft(accel * LEAN_ACCEL, MAX_LEAN_ACCEL), dt) * pr.weight;

        // Drift: calm sway plus extra amplitude under fear.
        double driftK = (pr.calm + pr.fear * (ampK - 1.0)) * damp;
        double dYaw = DRIFT_YAW * driftK * fbm(driftT, 11);
        double dPitch = DRIFT_PITCH * driftK * fbm(driftT, 23);
        double dRoll = DRIFT_ROLL * driftK * fbm(driftT, 37);
        double dx = DRIFT_POS * driftK * fbm(driftT * 0.8, 41);
        double dy = DRIFT_POS * driftK * fbm(driftT * 0.8, 53);

        // Breathing, fear tremor and gait.
        double pant = Math.max(fear, exertion);
        // SMOOTH has no calm breathing and breathes only in proportion to fear times panting.
        double bK = (pr.calm > 0 ? pr.calm : pr.fear * pant) * damp;
        double bPitch = (BREATH_PITCH + (PANT_PITCH - BREATH_PITCH) * pant) * Math.sin(breathPhase) * bK;
        double bY = (BREATH_Y + (PANT_Y - BREATH_Y) * pant) * Math.sin(breathPhase + 0.6) * bK;

        // The 1.3 power keeps mild fear close to tremor-free.
        double tK = Math.pow(fear, 1.3) * pr.fear * damp;        // tremor needs real fright
        double tYaw = TREMOR_YAW * tK * fbm(tremorT, 61);
        double tPitch = TREMOR_PITCH * tK * fbm(tremorT, 73);
        double tRoll = TREMOR_ROLL * tK * fbm(tremorT, 89);

        double gK = stepK * vary * pr.gait * damp;
        // side repeats every two steps, so it swings left on one step and right on the next.
        double gH = gaitHeight(steps), side = -Math.sin(Math.PI * steps);
        double gy = GAIT_Y * gK * gH;
        double gx = GAIT_X * gK * side;
        double gRoll = GAIT_ROLL * gK * -Math.sin(Math.PI * steps - 0.35);
        double gYaw = GAIT_YAW * gK * Math.sin(Math.PI * steps + 0.5);
        double gNod = GAIT_NOD * gK * -gH;

        double ty = dYaw + tYaw + gYaw + lagY + iy;
        double tp = dPitch + tPitch + bPitch + gNod + lean + lagP + ip;
        double tr = dRoll + tRoll + gRoll + ir;
        double tx = dx + gx;
        double ty2 = dy + bY + gy + ih;

        // Angles go through rate limiters. Position offsets are only clamped.
        yaw = limY.step(clamp(ty * gain, CAP_YAW), dt);
        pitch = limP.step(clamp(tp * gain, CAP_PITCH), dt);
        roll = limR.step(clamp(tr * gain, CAP_ROLL), dt);
        x = clamp(tx * gain, CAP_POS);
        y = clamp(ty2 * gain, CAP_POS);
    }

    private static double clamp(double v, double m) {
        return Double.isFinite(v) ? Math.max(-m, Math.min(m, v)) : 0;
    }

    private static double clamp01(double v) {
        return Double.isFinite(v) ? Math.max(0, Math.min(1, v)) : 0;
    }

    public double gain() { return gain; }
    public double fear() { return fearS; }
    public double exertion() { return exertion; }
}
