package com.obnonex.core;

/**
 * Camera roll, pitch and drop driven by turning, strafing, walking and landing. Each axis is a
 * damped spring integrated in fixed sub-steps of at most 1/240 s; inputs and outputs are plain
 * doubles.
 */
public final class CameraMotion {
    public static final double TURN_GAIN = 0.012;
    public static final double MAX_TURN_ROLL = 5.0;
    public static final double STRAFE_GAIN = 0.3;
    public static final double MAX_STRAFE_ROLL = 2.2;
    public static final double FORWARD_PITCH = 0.09;
    public static final double MAX_FORWARD_PITCH = 1.0;
    public static final double SWAY_ROLL = 0.35;
    public static final double SWAY_PITCH = 0.22;
    public static final double STRIDE = 1.65;
    public static final double WALK_SPEED = 4.3;
    public static final double LAND_MIN = 6.0;
    public static final double LAND_PITCH = 0.32;
    public static final double MAX_LAND_PITCH = 4.0;
    public static final double LAND_DROP = 0.012;
    public static final double MAX_LAND_DROP = 0.12;
    public static final double ROLL_OMEGA = 11.0;
    public static final double PITCH_OMEGA = 13.0;
    public static final double LAND_OMEGA = 14.0;
    public static final double LAND_ZETA = 0.55;
    public static final double YAW_SMOOTH = 0.045;
    public static final double MAX_YAW_SPEED = 1500.0;
    public static final double SNAP_SPEED = 6000.0;

    /**
     * Settings that differ between presets. These fields shape an input into the spring targets
     * only; the springs themselves are shared.
     */
    public record Tuning(double turnGain, double maxTurnRoll, double strafeGain, double maxStrafeRoll, double sway) {
        public static final Tuning SMOOTH = new Tuning(TURN_GAIN, MAX_TURN_ROLL, STRAFE_GAIN, MAX_STRAFE_ROLL, 1.0);
        public static final Tuning CAMCORDER = new Tuning(0.030, 10.0, 0.80, 4.5, 0.0);
    }

    public void tuning(Tuning t) {
        // Null selects SMOOTH, so the tuning is never null.
        this.tuning = t == null ? Tuning.SMOOTH : t;
    }

    /**
     * One damped spring channel: {@code a = ω²(target − value) − 2ζω·velocity}, integrated
     * semi-implicitly (velocity first, then position) in equal sub-steps of at most 1/240 s.
     */
    public static final class Spring {
        public double value;
        public double velocity;
        public final double omega;
        public final double zeta;

        public Spring(double omega, double zeta) {
            this.omega = omega;
            this.zeta = zeta;
        }

        public double step(double target, double dt) {
            // A NaN or non-positive dt fails this test, so the spring is left untouched and its
            // current value returned.
            if (!(dt > 0)) return value;
            dt = Math.min(dt, 0.25);
            // The 0.25 s cap limits a step to 60 sub-steps. The 1e-9 keeps a dt of exactly 1/60 at
            // 4 sub-steps of 1/240 s instead of 5 from rounding error.
            int n = Math.max(1, (int) Math.ceil(dt * 240.0 - 1.0e-9));
            double h = dt / n;
            for (int i = 0; i < n; i++) {
                velocity += (omega * omega * (target - value) - 2.0 * zeta * omega * velocity) * h;
                value += velocity * h;
            }
            // A non-finite value puts the spring back at rest, clearing both value and velocity,
            // so one bad frame cannot poison later frames.
            if (!Double.isFinite(value)) reset();
            return value;
        }

        public void kick(double v) { velocity += v; }

        public void reset() { velocity = 0; value = 0; }
    }

    /** Plain physics inputs. */
    public static final class Input {
        /** Frame interval in seconds. */
        public double dt;
        /** World yaw in degrees. */
        public double yaw;
        /** World pitch in degrees. */
        public double pitch;
        /** Sideways velocity component. */
        public double strafe;
        /** Forward velocity component. */
        public double forward;
        /** Vertical velocity; its most negative value during a fall sets the landing kick. */
        public double vertical;
        public boolean onGround;
        /** Flying: no walking sway and no landing kick. */
        public boolean flying;
    }

    /**
     * Roll and pitch are critically damped and settle without overshoot. The landing spring (ζ
     * 0.55) overshoots, so its value can go negative after a kick.
     */
    private final Spring rollS = new Spring(ROLL_OMEGA, 1.0);
    private final Spring pitchS = new Spring(PITCH_OMEGA, 1.0);
    private final Spring landS = new Spring(LAND_OMEGA, LAND_ZETA);

    /**
     * NaN means there is no yaw reference yet; the next active frame counts as zero turn.
     */
    private double prevYaw = Double.NaN;
    private double yawSpeed;
    private double phase;
    private double walk;
    private double airVy;
    private boolean wasGround = true;
    private double lastK = 1.0;
    private double swayRoll, swayPitch;
    public double roll;
    public double pitch;
    public double drop;

    private Tuning tuning = Tuning.SMOOTH;

    /** tanh soft clamp to {@code ±max}. */
    public static double soft(double x, double max) {
        // Close to linear for small x and never beyond ±max. For example, soft(5, 5) ≈ 3.81.
        return max * Math.tanh(x / max);
    }

    /** Angle delta wrapped to (-180, 180]. */
    public static double wrap(double d) {
        // Java's % keeps the sign of the dividend, so d lies in (-360, 360) here. For example,
        // wrap(350) = -10 and wrap(-190) = 170.
        d %= 360.0;
        if (d > 180.0) d -= 360.0;
        if (d <= -180.0) d += 360.0;
        return d;
    }

    public double yawSpeed() { return yawSpeed; }

    /**
     * @param strength multiplier applied to the output; 0 or less lets the springs decay to rest
     * @param blocked a screen is open; the springs decay and the last strength is kept
     */
    public void update(Input in, double strength, boolean blocked) {
        double dt = Math.max(0, Math.min(0.1, in.dt));
        // Blocked or faded out: forget the yaw reference and let everything settle.
        if (blocked || strength <= 0) {
            prevYaw = Double.NaN;
            yawSpeed = 0;
            walk *= Math.exp(-dt / 0.15);
            swayRoll = SWAY_ROLL * tuning.sway * walk * Math.sin(phase);
            swayPitch = SWAY_PITCH * tuning.sway * walk * Math.sin(2 * phase);
            // Only fading out zeroes the strength. While blocked, the settling springs are still
            // scaled by the last active strength.
            if (strength <= 0 && !blocked) lastK = 0;
            out(rollS.step(0, dt), pitchS.step(0, dt), landS.step(0, dt), lastK);
            // Marking the camera as grounded keeps a resume from counting as a landing.
            wasGround = true;
            return;
        }

        // A zero dt leaves every field unchanged, lastK included.
        if (dt <= 0) return;
        lastK = strength;

        // Yaw rate: the first frame after a reset counts as no turn, and implausibly fast jumps
        // (teleports, snaps) are ignored.
        double rawYaw = Double.isNaN(prevYaw) ? 0 : wrap(in.yaw - prevYaw) / dt;
        prevYaw = in.yaw;
        // A turn above SNAP_SPEED is zeroed, not clamped. At dt 1/60, 90° is 5400 °/s and clamps
        // to 1500, while 180° is 10800 °/s and reads as no turn.
        if (Math.abs(rawYaw) > SNAP_SPEED) rawYaw = 0;
        rawYaw = Math.max(-MAX_YAW_SPEED, Math.min(MAX_YAW_SPEED, rawYaw));
        // The blend factor depends on dt, so smoothing is the same at any frame rate. At dt 1/60,
        // a ≈ 0.31.
        double a = 1.0 - Math.exp(-dt / YAW_SMOOTH);
        yawSpeed += (rawYaw - yawSpeed) * a;

        double hs = Math.sqrt(in.strafe * in.strafe + in.forward * in.forward);
        // Sway grows with speed up to 1.6 × WALK_SPEED (6.88); faster movement adds none.
        double walkTarget = in.onGround && !in.flying ? Math.min(1.6, hs / WALK_SPEED) : 0.0;
        walk += (walkTarget - walk) * (1.0 - Math.exp(-dt / 0.15));
        // Phase advances 2π per STRIDE of distance. Wrapping at a multiple of 2π keeps it bounded
        // without a jump in sin.
        phase = (phase + hs * dt / STRIDE * 2.0 * Math.PI) % (2.0 * Math.PI * 1000);

        double rollT = soft(yawSpeed * tuning.turnGain, tuning.maxTurnRoll)
                + soft(in.strafe * tuning.strafeGain, tuning.maxStrafeRoll);
        // Only forward motion pitches; backing up gives 0. In the air the pitch is cut to 40%.
        double pitchT = soft(Math.max(0, in.forward) * FORWARD_PITCH * (in.onGround ? 1.0 : 0.4),
                MAX_FORWARD_PITCH);

        // Walking sway: roll once per stride cycle, pitch twice.
        swayRoll = SWAY_ROLL * tuning.sway * walk * Math.sin(phase);
        swayPitch = SWAY_PITCH * tuning.sway * walk * Math.sin(2 * phase);

        // Landing: a kick proportional to the fall speed beyond the threshold. `airVy` keeps the
        // most negative vertical value of the fall.
        if (!in.onGround) airVy = Math.min(airVy, in.vertical);
        if (in.onGround && !wasGround) {
            double over = -airVy - LAND_MIN;
            if (!in.flying && over > 0) {
                double kick = Math.min(MAX_LAND_PITCH, over * LAND_PITCH);
                // The kick is a velocity, not a position. A vertical speed of -11 gives over 5,
                // kick 1.6 and a velocity of 1.6 × 14 × 1.6 = 35.84.
                landS.kick(kick * LAND_OMEGA * 1.6);
            }
            airVy = 0;
        }
        if (in.onGround) airVy = 0;
        wasGround = in.onGround;

        out(rollS.step(rollT, dt), pitchS.step(pitchT, dt), landS.step(0, dt), strength);
    }

    private void out(double r, double p, double land, double strength) {
        roll = (r + swayRoll) * strength;
        // The landing part is clamped to ±MAX_LAND_PITCH before it is summed, whatever the
        // spring's overshoot.
        double l = Math.max(-MAX_LAND_PITCH, Math.min(MAX_LAND_PITCH, land));
        pitch = (p + l + swayPitch) * strength;
        // Drop follows the landing pitch and is never negative.
        drop = Math.max(0, Math.min(MAX_LAND_DROP, l * LAND_DROP / LAND_PITCH)) * strength;
    }

    public double landing() { return landS.value; }

    /** Whether the camera still has a visible offset. */
    public boolean active() {
        return Math.abs(roll) > 0.001 || Math.abs(pitch) > 0.001 || drop > 0.0001;
    }
}
