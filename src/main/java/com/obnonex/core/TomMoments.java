/*
 * Decides whether and where a "Tom" appearance may happen, and drives it once started. gate checks
 * the Inputs snapshot against ordered blockers, options lists the allowed kinds, and choose picks
 * one at random. nextDue schedules the next attempt 8 to 12 minutes ahead. Above and Behind are
 * per-appearance state machines that the caller advances one tick at a time until they return a
 * vanish or give-up Step. The lure and scare methods build the sound cues for each stage.
 */
package com.obnonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class TomMoments {

    public static final double GAP_MIN = 8.0 * 60.0;

    public static final double GAP_MAX = 12.0 * 60.0;

    public static final double AFTER_GLIMPSE = 90.0;

    public static final double AFTER_HUNT = 120.0;

    public static final double RETRY_NO_SPOT = 45.0;

    public static final double ATTEMPT_WAIT = 75.0;

    public static final float LOOK_UP_PITCH = -60.0f;

    private TomMoments() {
    }

    public enum Moment {
        ABOVE("em cima da cabeça"),
        BEHIND("atrás do jogador"),
        CREVICE("numa fresta");

        public final String pt;

        Moment(String pt) {
            this.pt = pt;
        }

        /**
         * Maps each moment to a cue number starting at 2: ABOVE 2, BEHIND 3, CREVICE 4.
         */
        public int cueKind() {
            return 2 + ordinal();
        }

        /**
         * Inverse of cueKind; any number outside 2 to 4 gives null rather than an exception.
         */
        public static Moment ofCue(int kind) {
            int index = kind - 2;
            Moment[] moments = values();
            return index >= 0 && index < moments.length ? moments[index] : null;
        }
    }

    public enum Block {
        NONE("pronto"),
        OFF("sem assombração"),
        CALM("calma do começo"),
        FIRST("o Tom ainda não foi visto de relance"),
        HUNT("caçada em andamento"),
        PENDING("outro relance em andamento"),
        DUE("ainda não (um a cada 8-12 min)"),
        WAIT("esperando a resposta / tentando de novo"),
        AFTER_GLIMPSE("logo depois de um relance"),
        AFTER_HUNT("logo depois de uma caçada"),
        NO_PLACE("sem lugar: nem teto, nem fresta, nem mesa/fornalha aberta");

        public final String pt;

        Block(String pt) {
            this.pt = pt;
        }
    }

    /**
     * Mutable snapshot filled by the caller before each gate or choose call; play, dueAt, tryAfter
     * and the last-event times share one clock whose unit matches the GAP and AFTER constants.
     */
    public static final class Inputs {
        public boolean enabled = true;
        public boolean calm;
        public int glimpsesSeen;
        public boolean huntActive;
        public boolean pending;
        public double play;
        public double dueAt;
        public double tryAfter;
        /**
         * A negative value means the event never happened, so the matching cooldown check in gate
         * is skipped.
         */
        public double lastGlimpseAt = -1.0;
        public double lastHuntEndAt = -1.0;
        public boolean atStation;
        public boolean ceiling;
        public boolean crevice;
        public boolean nether;
    }

    /**
     * Checks run in a fixed order and only the first failing one is reported, so a disabled state
     * hides every later reason. Example: play 500, dueAt 480, tryAfter 0, lastGlimpseAt 450 passes
     * DUE and WAIT, then 500 - 450 = 50 < 90 gives AFTER_GLIMPSE.
     */
    public static Block gate(Inputs in) {
        if (!in.enabled) return Block.OFF;
        if (in.calm) return Block.CALM;
        if (in.glimpsesSeen < 1) return Block.FIRST;
        if (in.huntActive) return Block.HUNT;
        if (in.pending) return Block.PENDING;
        // Written as a negated >= so that a NaN play or dueAt also counts as not yet due.
        if (!(in.play >= in.dueAt)) return Block.DUE;
        if (in.play < in.tryAfter) return Block.WAIT;
        if (in.lastGlimpseAt >= 0.0 && in.play - in.lastGlimpseAt < AFTER_GLIMPSE) return Block.AFTER_GLIMPSE;
        if (in.lastHuntEndAt >= 0.0 && in.play - in.lastHuntEndAt < AFTER_HUNT) return Block.AFTER_HUNT;
        return Block.NONE;
    }

    /**
     * Being at a station overrides everything else and allows only BEHIND. Otherwise the order is
     * ABOVE, CREVICE, BEHIND, and the list may be empty.
     */
    public static List<Moment> options(Inputs in) {
        List<Moment> out = new ArrayList<>(3);
        if (in.atStation) {
            out.add(Moment.BEHIND);
            return out;
        }
        if (in.ceiling) out.add(Moment.ABOVE);
        if (in.crevice) out.add(Moment.CREVICE);
        if (in.nether) out.add(Moment.BEHIND);
        return out;
    }

    /**
     * Returns null either when gate blocks or when no place is available; otherwise each option is
     * equally likely.
     */
    public static Moment choose(Inputs in, Random rnd) {
        if (gate(in) != Block.NONE) return null;
        List<Moment> list = options(in);
        if (list.isEmpty()) return null;
        return list.get(rnd.nextInt(list.size()));
    }

    /**
     * BEHIND is always added first, so the list is never empty and the pick cannot fail.
     */
    public static Moment netherKind(boolean ceiling, boolean crevice, Random rnd) {
        List<Moment> list = new ArrayList<>(3);
        list.add(Moment.BEHIND);
        if (ceiling) list.add(Moment.ABOVE);
        if (crevice) list.add(Moment.CREVICE);
        return list.get(rnd.nextInt(list.size()));
    }

    /**
     * Uniform in [now + 480, now + 720); for example, a draw of 0.5 at now 1000 gives 1600.
     */
    public static double nextDue(double now, Random rnd) {
        return now + GAP_MIN + (GAP_MAX - GAP_MIN) * rnd.nextDouble();
    }

    /**
     * Strict comparison: a pitch of exactly -60 does not count as looking up.
     */
    public static boolean lookingUp(float pitch) {
        return pitch < LOOK_UP_PITCH;
    }

    public enum Step {
        WAIT, LURE, SHOW, VANISH_SEEN, VANISH_MISSED, GIVE_UP
    }

    public static final class Above {

        public static final int WAIT_MAX = 800;

        public static final int BEAT = 10;

        public static final int LURE_FIRST_MIN = 60;

        public static final int LURE_EVERY = 240;

        private final int lureFirst;
        private int waited;
        private int shownFor = -1;
        private int nextLure;

        /**
         * The first lure comes after 60 to 100 ticks, since nextInt(41) adds 0 to 40.
         */
        public Above(Random rnd) {
            this.lureFirst = LURE_FIRST_MIN + rnd.nextInt(41);
            this.nextLure = this.lureFirst;
        }

        /**
         * Once shown, only the post-show counter advances, and VANISH_SEEN comes on the tenth call
         * after SHOW. Because waited is incremented before the checks, looking up at a ceiling can
         * show on the very first call, and it wins over GIVE_UP on call 800. With lureFirst 70 and
         * a ceiling present, lures come at 70, 310, 550 and 790.
         */
        public Step tick(boolean lookingUp, boolean ceiling) {
            if (shownFor >= 0) {
                shownFor++;
                return shownFor >= BEAT ? Step.VANISH_SEEN : Step.WAIT;
            }
            waited++;
            if (lookingUp && ceiling) {
                shownFor = 0;
                return Step.SHOW;
            }
            if (waited >= WAIT_MAX) {
                return Step.GIVE_UP;
            }
            if (ceiling && waited >= nextLure) {
                nextLure = waited + LURE_EVERY;
                return Step.LURE;
            }
            return Step.WAIT;
        }

        public boolean shown() {
            return shownFor >= 0;
        }
    }

    public static final class Behind {

        public static final int SCREEN_MAX = 1200;

        public static final int LINGER = 100;

        public static final double SEEN_DEG = 35.0;

        public static final int BEAT = 6;

        public static final double LEAVE_DIST = 12.0;

        public static final int LURE_AT = 25;

        private final int lureAt;
        private int open;
        private int after;
        private int seenFor = -1;
        private boolean lured;

        /**
         * The single lure fires when the combined count reaches 25 to 55.
         */
        public Behind(Random rnd) {
            this.lureAt = LURE_AT + rnd.nextInt(31);
        }

        /**
         * A distance beyond 12 ends the appearance before any counting, unless it was already
         * seen. While the screen stays open and after is still zero, only open counts toward
         * GIVE_UP at 1200. The first closed-screen call switches to the after phase for good, and
         * only that phase checks the view angle.
         */
        public Step tick(boolean screenOpen, double angleDeg, double distance) {
            if (seenFor >= 0) {
                seenFor++;
                return seenFor >= BEAT ? Step.VANISH_SEEN : Step.WAIT;
            }
            if (distance > LEAVE_DIST) {
                return Step.VANISH_MISSED;
            }
            // Taken before either counter is incremented, so total + 1 is the count including this
            // call.
            int total = open + after;
            if (screenOpen && after == 0) {
                open++;
                if (open >= SCREEN_MAX) {
                    return Step.GIVE_UP;
                }
            } else {
                after++;
                if (angleDeg <= SEEN_DEG) {
                    seenFor = 0;
                    return Step.SHOW;
                }
                // A screen reopened during the after phase holds the state at WAIT, and that
                // return also skips the linger limit and the lure.
                if (screenOpen) {
                    return Step.WAIT;
                }
                if (after >= LINGER) {
                    return Step.VANISH_MISSED;
                }
            }
            // Fires at most once per instance, and only on calls that reach this point without
            // returning earlier.
            if (!lured && total + 1 >= lureAt) {
                lured = true;
                return Step.LURE;
            }
            return Step.WAIT;
        }

        public boolean seen() {
            return seenFor >= 0;
        }
    }

    public static List<ContextSoundScheduler.Cue> lureAbove(Random rnd, double ceilingDy) {
        List<ContextSoundScheduler.Cue> out = new ArrayList<>(1);
        // Horizontal offsets fall in [-0.6, 0.6), and ceilingDy sets the height.
        double[] pos = GlimpseSounds.audible((rnd.nextDouble() - 0.5) * 1.2, ceilingDy,
                (rnd.nextDouble() - 0.5) * 1.2);
        out.add(cue("tom_above_scrape", "penumbra:scrape",
                0.22f + 0.08f * rnd.nextFloat(), 0.80f + 0.15f * rnd.nextFloat(),
                pos, pos, rnd.nextInt(4), ContextSoundScheduler.Kind.MAIN));
        return out;
    }

    public static List<ContextSoundScheduler.Cue> lureBehind(Random rnd, double fx, double fy, double fz,
                                                             boolean breath, String stepId) {
        List<ContextSoundScheduler.Cue> out = new ArrayList<>(1);
        // Breath is raised 2.2 above fy and a step only 0.1, and the cue is delayed by 0 to 2.
        double[] pos = GlimpseSounds.audible(fx, fy + (breath ? 2.2 : 0.1), fz);
        if (breath) {
            out.add(cue("tom_behind_breath", "penumbra:breath",
                    0.20f + 0.08f * rnd.nextFloat(), 0.85f + 0.10f * rnd.nextFloat(),
                    pos, pos, rnd.nextInt(3), ContextSoundScheduler.Kind.MAIN));
        } else {
            // A null stepId falls back to the stone step sound.
            out.add(cue("tom_behind_step", stepId == null ? "block.stone.step" : stepId,
                    0.45f, 0.80f + 0.10f * rnd.nextFloat(),
                    pos, pos, rnd.nextInt(3), ContextSoundScheduler.Kind.MAIN));
        }
        return out;
    }

    /**
     * Plays a louder breath with no delay, together with a LAYER drag delayed by 4 to 7. The
     * drag's second position is scaled 1.3 times horizontally from the same offset.
     */
    public static List<ContextSoundScheduler.Cue> scare(Random rnd, double fx, double fy, double fz) {
        List<ContextSoundScheduler.Cue> out = new ArrayList<>(2);
        double[] pos = GlimpseSounds.audible(fx, fy, fz);
        out.add(cue("tom_scare_breath", "penumbra:breath",
                0.75f + 0.10f * rnd.nextFloat(), 1.05f + 0.10f * rnd.nextFloat(),
                pos, pos, 0, ContextSoundScheduler.Kind.MAIN));
        double[] gp = GlimpseSounds.audible(fx * 1.3, fy, fz * 1.3);
        out.add(cue("tom_scare_drag", "penumbra:drag",
                0.45f + 0.10f * rnd.nextFloat(), 0.90f + 0.10f * rnd.nextFloat(),
                pos, gp, 4 + rnd.nextInt(4), ContextSoundScheduler.Kind.LAYER));
        return out;
    }

    private static ContextSoundScheduler.Cue cue(String key, String id, float vol, float pitch,
                                                 double[] pos, double[] gpos, int delay,
                                                 ContextSoundScheduler.Kind kind) {
        // The length comes from SoundLengths with 40 as the fallback, and the later argument is a
        // third of it with a floor of 6; for example, 40 gives 13 and 12 gives 6.
        int len = SoundLengths.ticksOr(id, pitch, 40);
        return new ContextSoundScheduler.Cue(key, id, true, vol, pitch, pos[0], pos[1], pos[2],
                delay, false, kind, 2, len, Math.max(6, len / 3), 0.7f,
                gpos[0], gpos[1], gpos[2], SoundSequencer.PRIO_HIGH);
    }

    /**
     * Locale.ROOT keeps the formatting independent of the user's locale, and the Nether part
     * appears only when nether is set.
     */
    public static String describe(Inputs in) {
        return String.format(Locale.ROOT, "%s (lugar: mesa/fornalha %s, teto %s, fresta %s%s)",
                gate(in).pt,
                in.atStation ? "sim" : "não",
                in.ceiling ? "sim" : "não",
                in.crevice ? "sim" : "não",
                in.nether ? ", Nether" : "");
    }
}
