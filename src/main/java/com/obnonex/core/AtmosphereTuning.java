package com.obnonex.core;

import java.util.Random;

/**
 * The control law behind the atmosphere: every effect it may slide into underneath the player,
 * decided as one coherent frame. Plain Java, no Minecraft: the caller gathers the raw drivers
 * (sanity, tension, hunted, cave, night), feeds them here, and reads the published fields back.
 *
 * <p>Every driver is a hidden mind state, so every output is a flow, not a switch:
 *
 * <ul>
 *   <li>{@link #peripheral}: light lost at the edge of vision before anything is lost in the
 *       centre;
 *   <li>{@link #chromaPx}: colour separation that only appears once sanity is already deep;
 *   <li>{@link #warp}/{@link #warpX}/{@link #warpY}: a warp centre drifting on a slow orbit;
 *   <li>{@link #heartbeat}: the player's pulse as a sound-less thump, two lobes as a real beat
 *       has;
 *   <li>{@link #fogEnd}: on Pesadelo the fog closes in with sanity and only reopens once the mind
 *       returns;
 *   <li>{@link #dropout}: an occasional held frame, {@link #dropoutTicks} client ticks long.
 * </ul>
 */
public final class AtmosphereTuning {

    /** Guaranteed tranquility between two dropouts. */
    public static final double MIN_DROPOUT_GAP = 4.0;

    /** The step assumed for the very first update, before a previous time is known. */
    public static final double TICK = 0.05;

    // Strength ceilings. Each of these is a number the outputs must never exceed.
    public static final float MAX_VIGNETTE = 0.35f;
    public static final float MAX_PERIPHERAL = 0.40f;
    public static final float MAX_GRAIN = 0.08f;
    public static final float MAX_DESAT = 0.75f;
    public static final float MAX_CHROMA_PX = 3.0f;
    public static final float MAX_HEARTBEAT = 0.30f;
    public static final float MAX_WARP = 0.020f;
    /** The floor the fog may be pulled in to. */
    public static final float MIN_FOG = 0.35f;
    public static final float MAX_DROPOUT = 0.6f;
    /** Scale applied to the edge darkening in caves and at night. */
    public static final double DARK_EDGE_EASE = 0.6;

    /** Per-second easing of the one quantity that must glide: the fog reach. */
    static final float FOG_RATE = 0.08f;

    // ---------------------------------------------------------- published state (render reads)

    public volatile float vignette;
    public volatile float peripheral;
    public volatile float grain;
    public volatile float desaturation;
    public volatile float chromaPx;
    public volatile float warp;
    public volatile float warpX = 0.9f;
    public volatile float warpY = 0.9f;
    public volatile float warpPhase;
    /** 1 = the world's natural fog. Lower values pull the fog in, down to {@link #MIN_FOG}. */
    public volatile float fogEnd = 1f;
    public float dropout;

    /** Whole client ticks the last frame is held (0 = not this step). */
    public int dropoutTicks;

    // -------------------------------------------------------------------------- integration

    private final Random rnd;
    private double lastT = Double.NaN;
    private double lastDropout = Double.NEGATIVE_INFINITY;
    private double cornerAngle;

    /** The pulse is a phase accumulator, not a formula on absolute time, so that raising the rate
     * speeds the beat up from "now" instead of jumping whole beats. */
    private volatile double beatPhase;

    private volatile double beatRate = 1.10;
    private volatile double beatAt;
    private volatile float beatAmp;

    public AtmosphereTuning(Random rnd) {
        this.rnd = rnd;
        cornerAngle = rnd.nextDouble() * Math.PI * 2;
    }

    /** How strong the degradation is at this difficulty, before the effect strength multiplies in. */
    public static float scale(PenumbraDifficulty d) {
        return switch (d == null ? PenumbraDifficulty.NORMAL : d) {
            case NORMAL -> 0.75f;
            case LEVE -> 0.45f;
            case PESADELO -> 1.00f;
        };
    }

    /** The deepest dropout a difficulty is ever allowed. */
    public static float dropoutCap(PenumbraDifficulty d) {
        return switch (d == null ? PenumbraDifficulty.NORMAL : d) {
            case NORMAL -> 0.45f;
            case LEVE -> 0.30f;
            case PESADELO -> MAX_DROPOUT;
        };
    }

    /**
     * One integration step. Returns whether a dropout fired this step.
     *
     * @param sanity  0..1, higher means deeper into the effects
     * @param tension 0..1 the chase tension
     * @param hunted  0..1 how hunted the player is
     * @param t       a clock in seconds; a step backwards counts as no time passed
     * @param cave    the player is underground
     * @param night   it is night
     * @param fog     the fog may be pulled in
     */
    public boolean update(
        PenumbraDifficulty difficulty,
        float effect,
        double sanity,
        double tension,
        double hunted,
        double t,
        boolean cave,
        boolean night,
        boolean fog
    ) {
        // The first step assumes TICK. A clock that goes backwards gives 0, and any gap is capped
        // at 1 s, so a long pause cannot snap the fog or inflate the dropout chance. For example,
        // t - lastT = 3 gives dt = 1.
        double dt = Double.isNaN(lastT) ? TICK : Math.max(0, Math.min(1.0, t - lastT));
        lastT = t;

        // Both are cleared every step, so a fired dropout is reported for exactly one step.
        dropout = 0;
        dropoutTicks = 0;

        // NaN counts as off. Values up to 1.5 still scale the outputs, but every output stays
        // under its own ceiling.
        float fx = Float.isNaN(effect) ? 0f : Math.max(0f, Math.min(1.5f, effect));
        double s = unit(sanity);
        double tn = unit(tension);
        double hu = unit(hunted);

        // This returns before the beat integration. neutral() moves beatAt to now without touching
        // beatPhase, so the pulse resumes from where it stopped.
        if (fx <= 0f) {
            // The effect is off: everything but the fog drops to rest at once.
            neutral(t, dt);
            return false;
        }

        // For example, NORMAL at effect 1 gives k = 0.75, and PESADELO at effect 1.5 gives k =
        // 1.5.
        double k = scale(difficulty) * fx;

        // A slow breathing modulation of the vignette.
        double breath = 0.85 + 0.15 * Math.sin(t * 2 * Math.PI * 0.12) * Math.sin(t * 0.41 + 0.7);

        // Enclosure: underground or at night the edge darkening is eased.
        double enclosure = (cave || night) ? DARK_EDGE_EASE : 1.0;

        // ----------------------------------------------------------------------- vignette
        vignette = cap(k * (0.06 + 0.24 * s) * breath * enclosure, MAX_VIGNETTE);

        // ---------------------------------------------------------------------- periphery
        peripheral = cap(k * ((0.05 + 0.20 * s) * enclosure + 0.10 * tn + 0.10 * hu), MAX_PERIPHERAL);

        // ------------------------------------------------------------------- grain and color
        grain = cap(k * (0.015 + 0.04 * s + 0.03 * tn), MAX_GRAIN);
        // Squaring keeps this low until sanity is deep: s = 0.5 contributes 0.1375 before k.
        desaturation = cap(k * (0.06 + 0.55 * s * s + 0.08 * hu), MAX_DESAT);
        // Only once sanity is past the halfway mark.
        chromaPx = cap(k * MAX_CHROMA_PX * smooth(0.5, 1.0, s) * (0.7 + 0.3 * Math.sin(t * 0.8)), MAX_CHROMA_PX);

        // ----------------------------------------------------------------------- the warp
        // The warp centre drifts on a slow orbit at a varying speed, so it never settles.
        cornerAngle += dt * (0.025 + 0.020 * Math.sin(t * 0.05));
        // The centre stays within 0.06..0.94 of the screen. The 0.83 ratio on Y keeps the path
        // from being a plain circle.
        warpX = (float) (0.5 + 0.44 * Math.cos(cornerAngle));
        warpY = (float) (0.5 + 0.44 * Math.sin(cornerAngle * 0.83 + 0.4));
        warp = cap(k * (0.016f * smooth(0.4, 1.0, s) + 0.008f * hu), MAX_WARP);
        // Wrapping at 1000 s keeps the float from losing precision as t grows.
        warpPhase = (float) (t % 1000.0);

        // --------------------------------------------------------------------------- fog
        float fogTarget = 1f;
        // On every other difficulty the target stays 1, so any pulled-in fog eases back open.
        if (fog && difficulty == PenumbraDifficulty.PESADELO) {
            // Pulled in with sanity, never past the fog floor.
            fogTarget = (float) Math.max(MIN_FOG, 1.0 - (0.65f * Math.min(1f, fx)) * smooth(0.4, 1.0, s));
        }
        // At 0.08 per second, the full travel from 1 to 0.35 takes about 8 s.
        fogEnd = approach(fogEnd, fogTarget, (float) (FOG_RATE * dt));

        // --------------------------------------------------------------------- the beat of you
        double rate = 1.10 + 0.50 * hu;
        // The elapsed time is integrated at the old rate before the new rate is stored. Swapping
        // these lines would make the beat jump whenever hunted changes.
        beatPhase = (beatPhase + beatRate * (t - beatAt)) % 1.0;
        beatAt = t;
        beatRate = rate;
        // Zero unless hunted is above 0, so there is no pulse without being hunted.
        beatAmp = cap(k * MAX_HEARTBEAT * hu, MAX_HEARTBEAT);

        // ------------------------------------------------------------------------- dropout
        double drive = Math.max(tn, hu);
        // For example, k = 0.75 and drive = 1 give 0.1125 per second. At dt = 0.05 that is about a
        // 0.56% chance per step.
        if (drive > 0.15 && t - lastDropout >= MIN_DROPOUT_GAP) {
            // A per-second chance, gated by a minimum spacing: the player may never know when.
            double perSecond = k * (0.03 + 0.12 * drive);
            if (rnd.nextDouble() < perSecond * dt) {
                lastDropout = t;
                // The depth spans 0.45 to 1 of the difficulty cap with drive, jittered by up to
                // 20%.
                double depth = dropoutCap(difficulty)
                    * Math.min(1f, fx) * (0.45 + 0.55 * drive) * (0.8 + 0.2 * rnd.nextDouble());
                dropout = cap(depth, dropoutCap(difficulty));
                // Client ticks (20 Hz): six to fourteen.
                dropoutTicks = 6 + rnd.nextInt(9);
                return true;
            }
        }
        return false;
    }

    /** Everything back to rest, with the fog easing open four times faster than it closes. */
    private void neutral(double t, double dt) {
        vignette = 0;
        peripheral = 0;
        grain = 0;
        desaturation = 0;
        chromaPx = 0;
        warp = 0;
        beatAmp = 0;
        // 0.08 * 4 = 0.32 per second, so the fog reopens from the floor in about 2 s.
        fogEnd = approach(fogEnd, 1f, (float) (FOG_RATE * 4 * dt));
        beatAt = t;
    }

    // ----------------------------------------------------------------------- the beat

    /** The thump of your pulse at time {@code t}. 0 = between beats. */
    public float heartbeat(double t) {
        float amp = beatAmp;
        if (amp <= 0) {
            return 0;
        }
        // The phase is projected forward from the last update. A query time before beatAt is
        // treated as no time passed.
        double phase = (beatPhase + beatRate * Math.max(0, t - beatAt)) % 1.0;
        // Two lobes, lub stronger than dub, with stillness between beats.
        double lub = Math.pow(Math.max(0, Math.cos(2 * Math.PI * phase)), 10);
        double dub = 0.6 * Math.pow(Math.max(0, Math.cos(2 * Math.PI * (phase - 0.20))), 12);
        return (float) (amp * Math.min(1.0, lub + dub));
    }

    /**
     * The brightness multiplier at a screen radius: the periphery dims, the vignette darkens the
     * outer ring, and the beat dims the edges with each thump.
     *
     * @param screenR 0 = screen centre, 1 = a corner (normalized ellipse radius)
     */
    public float luminanceFactor(double screenR, double t) {
        // Nothing inside radius 0.25 is dimmed by the periphery or vignette. The beat window
        // reaches only about 0.95 at a corner.
        double r = smooth(0.25, 1.0, screenR);
        double beatWindow = smooth(0.35, 1.10, screenR);
        double f = (1.0 - peripheral * r)
            * (1.0 - heartbeat(t) * beatWindow)
            * (1.0 - vignette * 0.9 * r * r);
        // Each factor can go below 0 with large inputs, so the product is clamped to 0..1.
        return (float) Math.max(0, Math.min(1.0, f));
    }

    /** The time the last dropout fired (test surface). */
    double lastDropout() {
        return lastDropout;
    }

    // ----------------------------------------------------------------------- helpers

    private static float approach(float v, float target, float step) {
        // This never overshoots the target, whatever the step size.
        return v < target ? Math.min(target, v + step) : Math.max(target, v - step);
    }

    private static double unit(double v) {
        return Double.isNaN(v) ? 0 : Math.max(0, Math.min(1, v));
    }

    private static float cap(double v, float hi) {
        return (float) (Double.isNaN(v) ? 0 : Math.max(0, Math.min(hi, v)));
    }

    /** The smooth-stepped ramp used everywhere a threshold must not be a threshold. */
    static double smooth(double e0, double e1, double x) {
        // e0 and e1 must differ, or the division yields NaN or infinity.
        double t = Math.max(0, Math.min(1, (x - e0) / (e1 - e0)));
        return t * t * (3 - 2 * t);
    }
}
