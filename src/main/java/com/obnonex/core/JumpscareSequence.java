package com.obnonex.core;

import java.util.Locale;
import java.util.Random;

/**
 * A jumpscare in three beats:
 *
 *   anticipation — the build-up before contact;
 *   hit          — the face arrives and the flashes run;
 *   aftermath    — the effects fade back out.
 *
 * The seed and the face pick the timings, the way the face approaches and the flash pattern, so
 * each scare differs. Every effect value is a function of the time since the scare started.
 */
public final class JumpscareSequence {

    /** How long the build-up before contact lasts. */
    public static final double MIN_ANTICIPATION = 0.60;
    public static final double MAX_ANTICIPATION = 1.20;

    /** How long the effects take to fade after the hit. */
    public static final double MIN_AFTERMATH = 3.0;
    public static final double MAX_AFTERMATH = 6.0;

    /** One flash slot: 1/30s. */
    public static final double SLOT = 1.0 / 30.0;

    public final Face face;
    public final Rush rush;

    public final double anticipation;
    public final double hit;
    public final double aftermath;

    /** The frozen instant within the anticipation, and how many frames it holds. */
    public final double freezeAt;
    public final int freezeFrames;

    /** Which side the face comes from: 1 or -1. */
    public final int side;

    /** Which slots of the hit flash after the first two. */
    private final long flashMask;
    private final boolean negative;

    // ── The cast ──────────────────────────────────────────────────────────────────────────────────

    public enum Face {
        GUI("gui"), TOM("tom"), DEAN("dean"), KEV("kev"), KAILAN("kailan");

        public final String id;
        Face(String id) { this.id = id; }

        /** The FX type that selects this face. */
        public String fxType() { return "jumpscare_" + id; }

        public static Face fromFx(String type) {
            if (type == null) return null;
            String t = type.trim().toLowerCase(Locale.ROOT);
            return t.startsWith("jumpscare_") ? parse(t.substring("jumpscare_".length())) : null;
        }

        public static Face parse(String s) {
            if (s == null) return null;
            return switch (s.trim().toLowerCase(Locale.ROOT)) {
                case "gui", "guilberte", "crawler", "rastejante" -> GUI;
                case "tom", "glimpse", "relance" -> TOM;
                case "dean" -> DEAN;
                case "kev" -> KEV;
                case "kailan", "kai" -> KAILAN;
                default -> null;
            };
        }
    }

    /** How the face closes the distance. Chosen by seed. */
    public enum Rush {
        /** Straight in. */
        LUNGE,
        /** A surge, a hold, then the rest of the way. */
        STUTTER,
        /** In from one side rather than the centre. */
        SWING
    }

    // ── State ─────────────────────────────────────────────────────────────────────────────────────

    public enum Phase { NONE, ANTICIPATION, HIT, AFTERMATH }

    public JumpscareSequence(Face face, long seed) {
        this.face = face == null ? Face.GUI : face;

        // The same seed and face always give the same scare. Mixing in the ordinal lets one seed
        // give different faces different timings. Every value below is drawn from r in a fixed
        // order, so adding, removing or reordering a draw changes everything after it for a given
        // seed.
        Random r = new Random(seed * 0x9E3779B97F4A7C15L + this.face.ordinal());
        this.anticipation = MIN_ANTICIPATION + r.nextDouble() * (MAX_ANTICIPATION - MIN_ANTICIPATION);
        // The hit lasts 0.75 to 1.05 s, which gives 22 to 31 flash slots.
        this.hit = 0.75 + r.nextDouble() * 0.30;
        this.aftermath = MIN_AFTERMATH + r.nextDouble() * (MAX_AFTERMATH - MIN_AFTERMATH);

        // A frame of stillness somewhere in the approach, and its length.
        this.freezeAt = anticipation * (0.45 + r.nextDouble() * 0.35);
        // One or two frames.
        this.freezeFrames = 1 + r.nextInt(2);

        this.side = r.nextBoolean() ? 1 : -1;
        this.rush = pickRush(this.face, r);

        // The flash pattern: a few scattered slots of the hit.
        int slots = (int) Math.floor(hit / SLOT);
        // Three to five flashes, plus one for DEAN and KAILAN, so at most six.
        int needed = 3 + r.nextInt(3) + (this.face == Face.DEAN || this.face == Face.KAILAN ? 1 : 0);
        long mask = 0;
        // Attempts are capped at three per wanted flash so the loop always ends. When the slots
        // are crowded, fewer than needed may be set.
        for (int i = 0; i < needed * 3 && Long.bitCount(mask) < needed; i++) {
            // Picks slot 4 up to min(62, slots) - 1, so slots 2 and 3 stay dark after the face
            // frame. For a 0.75 s hit that is slot 4..21. Keeping s >= 4 keeps the shift below
            // non-negative, and s <= 61 keeps s + 1 inside the long. The max(1, …) keeps the bound
            // positive for nextInt.
            int s = 4 + r.nextInt(Math.max(1, Math.min(62, slots) - 4));
            // Never two neighbours in a row.
            if ((mask & (0b111L << (s - 1))) == 0) mask |= 1L << s;
        }
        this.flashMask = mask;
        // Chance that even-numbered flash slots show a negative instead of black: 75% for TOM, 50%
        // otherwise.
        this.negative = r.nextDouble() < (this.face == Face.TOM ? 0.75 : 0.50);
    }

    /**
     * Draws exactly one value. For example, GUI gives LUNGE 50%, SWING 30% and STUTTER 20%.
     */
    private static Rush pickRush(Face f, Random r) {
        double x = r.nextDouble();
        return switch (f) {
            case GUI -> x < 0.5 ? Rush.LUNGE : x < 0.8 ? Rush.SWING : Rush.STUTTER;
            case TOM -> x < 0.6 ? Rush.STUTTER : x < 0.85 ? Rush.LUNGE : Rush.SWING;
            case DEAN -> x < 0.7 ? Rush.LUNGE : Rush.STUTTER;
            case KEV -> x < 0.6 ? Rush.SWING : Rush.LUNGE;
            case KAILAN -> x < 0.5 ? Rush.STUTTER : Rush.LUNGE;
        };
    }

    /** Total wall-clock length of one scare. */
    public double total() { return anticipation + hit + aftermath; }

    /** When the approach sound starts: 0.12s before contact. */
    public double soundAt() { return Math.max(0, anticipation - 0.12); }

    public Phase phase(double t) {
        // All intervals are half-open, so t == total() is already NONE.
        if (t < 0 || t >= total()) return Phase.NONE;
        if (t < anticipation) return Phase.ANTICIPATION;
        if (t < anticipation + hit) return Phase.HIT;
        return Phase.AFTERMATH;
    }

    /** 0..1 within the current phase. */
    public double local(double t) {
        return switch (phase(t)) {
            case NONE -> 0;
            // The divisors are never zero: anticipation >= 0.6, hit >= 0.75 and aftermath >= 3.
            case ANTICIPATION -> clamp01(t / anticipation);
            case HIT -> clamp01((t - anticipation) / hit);
            case AFTERMATH -> clamp01((t - anticipation - hit) / aftermath);
        };
    }

    /**
     * This is negative during the anticipation.
     */
    public double sinceHit(double t) { return t - anticipation; }

    // ── The timed values, one per effect ──────────────────────────────────────────────────────────

    /** True while the freeze is active. */
    public boolean freezeWindow(double t) {
        // A fixed 0.2 s that does not depend on freezeFrames or on the phase.
        return t >= freezeAt && t < freezeAt + 0.2;
    }

    /** FOV multiplier: narrows during the approach, kicks outward at the hit, then settles. */
    public double fovMul(double t) {
        switch (phase(t)) {
            case ANTICIPATION -> { return 1.0 - 0.12 * ease(local(t)); }
            case HIT -> {
                double s = sinceHit(t);
                // At contact this is 1.28. The outward kick decays fast, while a small narrowing
                // ramps in and fades slowly. At s = 0.5 it gives about 0.972.
                return 1.0 + 0.28 * Math.exp(-s * 9.0) - 0.10 * Math.exp(-s * 2.5) * (1 - Math.exp(-s * 30.0));
            }
            case AFTERMATH -> { return 1.0 - 0.03 * (1.0 - ease(local(t))); }
            default -> { return 1.0; }
        }
    }

    /** Camera shake in degrees. */
    public double shakeDeg(double t) {
        return switch (phase(t)) {
            case ANTICIPATION -> 0.15 * ease(local(t));
            // Starts at 5.1 degrees at contact and decays toward 0.6.
            case HIT -> 0.6 + 4.5 * Math.exp(-sinceHit(t) * 4.0);
            case AFTERMATH -> 0.45 * (1.0 - ease(local(t)));
            case NONE -> 0.0;
        };
    }

    /** Mouse sensitivity multiplier: it drops towards the hit and recovers over the first second after. */
    public double mouse(double t) {
        switch (phase(t)) {
            // Falls linearly from 1.0 to 0.6 over the approach.
            case ANTICIPATION -> { return 1.0 - 0.40 * local(t); }
            case HIT -> { return 0.15; }
            case AFTERMATH -> {
                double s = t - anticipation - hit;
                // Eases from 0.35 to 1.0 over the first second. The aftermath is at least 3 s, so
                // this always reaches 1.0.
                return s >= 1.0 ? 1.0 : 0.35 + 0.65 * ease(s);
            }
            default -> { return 1.0; }
        }
    }

    /** World audio gain: cut at the start, near-silent during the hit, returning in the aftermath. */
    public double worldGain(double t) {
        switch (phase(t)) {
            // t is measured from the scare start, so the world is silenced within the first 0.08 s
            // and stays at 0 for the rest of the approach.
            case ANTICIPATION -> { return Math.max(0, 1.0 - t / 0.08); }
            case HIT -> { return 0.04; }
            case AFTERMATH -> {
                double s = local(t);
                // Holds 0.10 for the first 15% of the aftermath, then eases up to 1.0.
                return 0.10 + 0.9 * ease(clamp01((s - 0.15) / 0.85));
            }
            default -> { return 1.0; }
        }
    }

    /** Distance of the face from the camera. Only meaningful during HIT. */
    public double faceDistance(double t) {
        // Outside HIT this returns 1.0, not the far distance.
        if (phase(t) != Phase.HIT) return 1.0;
        double u = local(t);
        double far = 1.7, near = 0.2;      // camera units: it arrives, it does not appear
        // k is approach progress. Every rush starts at 0 and ends at 1, so all of them run from
        // far to near.
        double k = switch (rush) {
            case LUNGE -> Math.pow(u, 1.6);
            case STUTTER -> {
                // A surge, a hold, then the rest of the way.
                if (u < 0.18) yield 0.35 * ease(u / 0.18);
                // The surge ends at exactly 0.35, so the hold and the final stretch join without a
                // jump.
                if (u < 0.42) yield 0.35;
                yield 0.35 + 0.65 * Math.pow((u - 0.42) / 0.58, 0.7);
            }
            case SWING -> ease(u);
        };
        // For example, k = 0.35 gives 1.7 - 1.5 * 0.35 = 1.175.
        return far + (near - far) * k;
    }

    /** Lateral position, in camera units. Nonzero only for SWING, where it lands off-centre. */
    public double faceOffsetX(double t) {
        if (phase(t) != Phase.HIT || rush != Rush.SWING) return 0;
        // Starts 0.45 to the side and shrinks quadratically to zero by the end of the hit.
        return side * 0.45 * Math.pow(1.0 - local(t), 2.0);
    }

    /** Mouth opening, with a chomping wobble after contact. */
    public double jaw(double t) {
        if (phase(t) != Phase.HIT) return 0;
        double s = sinceHit(t);
        // The mouth opens fully to 1.10 over the first 0.12 s.
        double open = 1.10 * ease(clamp01(s / 0.12));
        // A wobble of about 11 Hz. Its amplitude halves from 0.12 to 0.06 across the hit.
        double chomp = 0.12 * Math.sin(s * 70.0) * (1.0 - local(t) * 0.5);
        return open + chomp;
    }

    /** Head twitch in radians during the hit. Sign = side. */
    public double headTwitch(double t) {
        if (phase(t) != Phase.HIT) return 0;
        double s = sinceHit(t);
        return side * (0.35 * Math.sin(s * 9.0) * Math.exp(-s * 2.0) + 0.06 * Math.sin(s * 41.0));
    }

    /** The flash for the current slot of the hit, or NONE. */
    public Flash flash(double t) {
        if (phase(t) != Phase.HIT) return Flash.NONE;
        // Thirty slots per second of the hit.
        int slot = (int) Math.floor(sinceHit(t) / SLOT);
        if (slot <= 1) return Flash.IMAGE;                 // slot 0-1: the face frame
        // Java masks long shift distances to six bits, so slots of 64 or more must be rejected
        // here to avoid reading low bits again.
        if (slot >= 64 || (flashMask >> slot & 1) == 0) return Flash.NONE;
        // When negative is set, even slots show a negative and odd slots show black.
        return negative && (slot % 2) == 0 ? Flash.NEGATIVE : Flash.BLACK;
    }

    public enum Flash { NONE, IMAGE, BLACK, NEGATIVE }

    /** Backdrop darkness. */
    public double backdrop(double t) {
        return switch (phase(t)) {
            // Ramps to 0.25, jumps to 0.86 for the hit and drops to 0 when the aftermath begins.
            case ANTICIPATION -> 0.25 * ease(local(t));
            case HIT -> 0.86;
            default -> 0;
        };
    }

    /** Chromatic displacement in pixels. */
    public double chromaPx(double t) {
        return switch (phase(t)) {
            // 10 px at contact, settling toward 3.
            case HIT -> 3.0 + 7.0 * Math.exp(-sinceHit(t) * 3.0);
            case AFTERMATH -> 2.0 * (1.0 - ease(local(t)));
            default -> 0;
        };
    }

    /**
     * Holds 0.55 through the hit, jumps to 0.85 at the aftermath and fades on a 1.4 power curve.
     */
    public double redVignette(double t) {
        return switch (phase(t)) {
            case HIT -> 0.55;
            case AFTERMATH -> 0.85 * Math.pow(1.0 - local(t), 1.4);
            default -> 0;
        };
    }

    /** How far the scene is desaturated. */
    public double desaturation(double t) {
        return switch (phase(t)) {
            case ANTICIPATION -> 0.20 * ease(local(t));
            case HIT -> 0.25;
            case AFTERMATH -> 0.35 * (1.0 - ease(local(t)));
            default -> 0;
        };
    }

    /** Heartbeat rate during the aftermath, slowing from 150 to 100; zero otherwise. */
    public double heartBpm(double t) {
        if (phase(t) != Phase.AFTERMATH) return 0;
        return 150.0 - 50.0 * local(t);
    }

    /**
     * Smoothstep with its input clamped, so it stays in 0..1. For example, ease(0.5) = 0.5.
     */
    private static double ease(double x) { double c = clamp01(x); return c * c * (3.0 - 2.0 * c); }
    private static double clamp01(double v) { return v < 0 ? 0 : v > 1 ? 1 : v; }
}
