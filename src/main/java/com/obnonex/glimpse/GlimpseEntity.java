package com.obnonex.glimpse;

import com.obnonex.core.GlimpsePose;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

/** The Glimpse itself: a flat-limbed something with a head it turns to stare with. */
public final class GlimpseEntity extends class_1297 {
    public static final class_2960 ID = class_2960.method_60655("penumbra", "glimpse");
    public static class_1299<GlimpseEntity> TYPE;

    private int lean = 1;       // +1 leans one way round a corner, -1 the other
    private float leanDeg = 9F; // pelvis lateral tilt while lurking

    private GlimpsePose glimpsePose = GlimpsePose.STAND;
    private int seed;

    /** Register the Glimpse entity type once. */
    public static void register() {
        if (TYPE != null) return;
        TYPE = class_2378.method_10230(class_7923.field_41177, ID,
                class_1299.class_1300.<GlimpseEntity>method_5903(GlimpseEntity::new, class_1311.field_17715)
                        .method_17687(0.6F, 2.7F)
                        .method_5904().method_5901().method_19947().method_27299(0)
                        .method_5905("glimpse"));
    }

    // rim strength multiplier
    public float rimBoost = 1F;

    public int lean()
    {
        return this.lean;
    }

    public float leanDeg()
    {
        return this.leanDeg;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder)
    {

    }

    private float headYawTarget;
    private float headPitchTarget = Float.NaN; // NaN > not yet told where to look
    private float headSpeed = 14F;             // deg/tick the head may turn to follow
    public float tilt;

    // Walk gait. phase in radians.
    private float gaitPhase, gaitAmount;
    private float prevGaitPhase, prevGaitAmount;
    private boolean running;

    /**
     * A side of 0 counts as +1.
     */
    public void setLean(int side, float degrees) { this.lean = side >= 0 ? 1 : -1; this.leanDeg = degrees; }
    public GlimpsePose glimpsePose() { return glimpsePose; }
    public int seed() { return seed; }
    public void setPose(GlimpsePose p, int seed) { this.glimpsePose = p == null ? GlimpsePose.STAND : p; this.seed = seed; }

    // nothing is persisted
    @Override protected void method_5652(class_2487 nbt) {}
    @Override protected void method_5749(class_2487 nbt) {}

    /** Tell the head where to point: yaw/pitch relative to body, glide speed in deg/tick. */
    public void lookRel(float yaw, float pitch, float speed) {
        this.headYawTarget = Math.max(-80F, Math.min(80F, yaw));
        this.headPitchTarget = Math.max(-40F, Math.min(50F, pitch));
        this.headSpeed = speed;
    }

    private boolean hanging, crevice;
    public void setHanging(boolean h){ this.hanging = h; }
    public boolean hanging(){ return hanging; }

    /** Crevice (crown-press) mode flag. */
    public void setCrevice(boolean c){ this.crevice = c; }
    public boolean crevice(){ return crevice; }

    // Collision and interaction: the Glimpse is purely a body.
    @Override public boolean method_30948() { return false; }
    @Override public boolean method_5863() { return false; }
    @Override public boolean method_5810() { return false; }
    @Override public boolean method_5732() { return false; }
    @Override public boolean method_31746() { return false; }
    @Override public boolean method_5862() { return false; }
    public GlimpseEntity(class_1299<? extends GlimpseEntity> type, class_1937 world) {
        super(type, world);
        this.field_5960 = true;
        this.method_5875(true);
        this.method_5803(true);
    }

    // ---- movement commands (the sole source of motion) ----
    private double goX = Double.NaN, goZ = Double.NaN, goSpeed;

    /** Walk toward world (x,z) at speed blocks per tick, following the ground. run = sprint pace. */
    public void goTo(double x, double z, double speed, boolean run) { goX = x; goZ = z; goSpeed = speed; this.running = run; }
    /**
     * The running flag is kept until the next goTo.
     */
    public void stop() { goX = Double.NaN; goZ = Double.NaN; }
    public boolean moving() { return !Double.isNaN(goX); }
    public boolean running() { return running; }
    public float headYaw(float t) { return prevHeadYaw + (headYaw - prevHeadYaw) * t; }
    public float headPitch(float t) { return prevHeadPitch + (headPitch - prevHeadPitch) * t; }
    public float gaitPhase(float t) { return prevGaitPhase + (gaitPhase - prevGaitPhase) * t; }
    public float gaitAmount(float t) { return prevGaitAmount + (gaitAmount - prevGaitAmount) * t; }

    @Override
    public void method_5773() {
        field_6012++;
        // Previous values are saved before any update so the partial-tick getters blend from last
        // tick to this one.
        prevHeadYaw = headYaw; prevHeadPitch = headPitch;
        prevGaitPhase = gaitPhase; prevGaitAmount = gaitAmount;

        // previous yaw follows the current one; head turns independently toward its look target
        field_5982 = method_36454();
        // The head stays still until lookRel has been called once, because the pitch target starts
        // as NaN.
        if (!Float.isNaN(headPitchTarget)) {
            // Each axis moves at most headSpeed degrees per tick toward its target.
            headYaw += Math.max(-headSpeed, Math.min(headSpeed, headYawTarget - headYaw));
            headPitch += Math.max(-headSpeed, Math.min(headSpeed, headPitchTarget - headPitch));
        }

        double speed = 0;
        if (!Double.isNaN(goX)) {
            double dx = goX - method_23317(), dz = goZ - method_23321();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < 0.05) { stop(); }
            else {
                // Capping at the remaining distance lands exactly on the target instead of
                // overshooting.
                double step = Math.min(dist, goSpeed);
                double nx = method_23317() + (dx / dist) * step, nz = method_23321() + (dz / dist) * step;
                method_5814(nx, ground(nx, method_23318(), nz), nz);
                // Yaw 0 faces +z and 90 faces -x, e.g. dx = -1, dz = 0 gives 90.
                float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                // instant turn toward the direction of travel, not a glide
                method_36456(yaw);
                speed = step;
            }
        }

        // gait eases toward moving/idle; phase advances with distance covered
        float targetAmt = speed > 0 ? 1F : 0F;
        // Closes 35% of the remaining gap per tick, so it eases in when walking starts and eases
        // out after stopping.
        gaitAmount += (targetAmt - gaitAmount) * 0.35F;
        double stride = running ? 2.6 : 1.7; // blocks per phase-cycle, and a run is a longer stride
        // At 0.17 blocks per tick on a 1.7 stride this adds 0.1 cycle, one full cycle every 10
        // ticks; the phase is never wrapped.
        gaitPhase += (float) ((speed / stride) * Math.PI * 2.0);
    }

    /** Nearest standable solid floor within three blocks of y, so it paces the actual ground. */
    private double ground(double x, double y, double z) {
        class_1937 w = method_37908();
        // Adding 0.5 before flooring keeps a height just under a block top on that block, e.g. y =
        // 63.999 gives by = 64.
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z), by = class_3532.method_15357(y + 0.5);
        for (int dy = 0; dy <= 6; dy++) {
            // Offsets run 0, -1, +1, -2, +2, -3, +3, so the nearest level is tried first and a
            // lower floor wins a tie.
            int fy = by + ((dy & 1) == 0 ? dy / 2 : -((dy + 1) / 2));
            class_2338 below = new class_2338(bx, fy - 1, bz);
            class_2338 at = below.method_10084();
            // A floor needs a solid block below and two non-solid blocks above it, matching the
            // 2.7-tall hitbox.
            if (w.method_8320(below).method_51366() && !w.method_8320(at).method_51366() && !w.method_8320(at.method_10084()).method_51366()) return fy;
        }
        // With no floor in range the height stays unchanged, so it walks level through air or
        // terrain.
        return y;
    }

    private float headYaw, headPitch;
    private float prevHeadYaw, prevHeadPitch;
}
