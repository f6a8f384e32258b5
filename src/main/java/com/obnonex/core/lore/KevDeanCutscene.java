/*
 * Scripts the second reunion cutscene as pure functions of a tick, built on Phase boundaries that
 * run from 0 to 1900. Timed cues, motion Tracks and camera Keys are all placed against those phase
 * starts, so moving a phase start shifts every beat anchored to it. Functions such as hush, glow,
 * form and fear read only the tick. playerAt, deanAt and kevAt combine them with a
 * ScenePlanner.Plan route to give world positions. BASE forwards a subset of these through
 * CutsceneScript, and SCRIPT wraps it with DialoguePacer using the mood table.
 */
package com.obnonex.core.lore;

import java.util.List;

/**
 * Cutscene 2: Kev and Dean. Every motion, camera key and cue is a pure function
 * of the cutscene tick.
 */
public final class KevDeanCutscene {

    public static final int ID = 2;

    private KevDeanCutscene() {
    }

    // ------------------------------------------------------------------
    // Beats

    public enum Phase {
        /**
         * Phase starts must stay strictly ascending in declaration order, because end() reads the
         * next constant's start and phaseAt keeps the last phase whose start has been reached.
         */
        FREEZE(0), LOOK(70), KNEEL(250), ORBIT(380), HUG(750), LETTERS(850),
        HEAL(950), WHITE(1010), HUMAN(1050), THANKS(1120), GIFT(1420),
        FADE(1730), RISE(1820), DONE(1900);

        public final int start;

        Phase(int start) {
            this.start = start;
        }

        public int end() {
            // DONE is the last constant, so it has no successor and ends where it starts; its zero
            // length is why progress() returns 1 for it instead of dividing.
            return this == DONE ? start : values()[ordinal() + 1].start;
        }
    }

    /**
     * LENGTH is 1900 ticks; hush and sit return 0 from here on.
     */
    public static final int LENGTH = Phase.DONE.start;

    /**
     * Tick 12 splits freeze(): ticks 0 to 11 give 1, and ticks 12 to 69 give 2.
     */
    public static final int FREEZE_AT = 12;

    public static final int HUG_CONTACT = Phase.HUG.start;
    /**
     * GIFT_TICK is 1520, 100 ticks into the GIFT phase (1420 to 1730); the forge cue, anvil,
     * reach, runes and a camera key are all placed relative to it.
     */
    public static final int GIFT_TICK = Phase.GIFT.start + 100;

    /** Skip: hold ~2s, then land at the gift moment. */
    public static final int SKIP_HOLD = 40;
    /**
     * Skipping lands at 1520, after the forge cue at 1500 has already passed.
     */
    public static final int SKIP_TO = KevDeanCutscene.GIFT_TICK;

    public static final double PEACE_SECONDS = 300.0;

    public static final double PEACE_RADIUS = 96.0;

    public static final double VANISH_RADIUS = 64.0;

    /** Fraction of the scoot path the player actually covers. */
    public static final double SCOOT = 0.9;

    /** Height the pair rises while fading out. */
    public static final double ASCEND = 1.4;

    // ------------------------------------------------------------------
    // Scheduled events

    static ReunionCutscene.Cue say(int tick, String id, int len, int speaker) {
        // The localization key is the id behind a fixed prefix, and the cue length is the spoken
        // length plus 8 ticks. In CUES, speaker 1 goes with the kev lines, 2 with the dean lines
        // and 3 with the joint line.
        return new ReunionCutscene.Cue(tick, id, "penumbra.cutscene.line." + id, len + 8, speaker);
    }

    /**
     * Short aliases for phase starts keep CUES and KEYS readable: LO 70, K 250, O 380, H 750, LE
     * 850, HE 950, W 1010, M 1050, TH 1120, G 1420, F 1730, R 1820.
     */
    private static final int LO = Phase.LOOK.start, K = Phase.KNEEL.start, O = Phase.ORBIT.start,
            H = Phase.HUG.start, LE = Phase.LETTERS.start, HE = Phase.HEAL.start,
            W = Phase.WHITE.start, M = Phase.HUMAN.start, TH = Phase.THANKS.start,
            G = Phase.GIFT.start, F = Phase.FADE.start, R = Phase.RISE.start;

    /**
     * Entries are in ascending tick order and mix fx cues with say lines. Those written as offsets
     * from phase starts move with them, while absolute ticks such as 120, 1392 or 1580 stay put.
     */
    public static final ReunionCutscene.Cue[] CUES = {
            ReunionCutscene.fx(1, "dean_appear"),
            ReunionCutscene.fx(2, "dean_v_scream"),
            ReunionCutscene.fx(FREEZE_AT, "c2_freeze"),
            say(120, "c2_dean_01", 40, 2),
            say(180, "c2_kev_01", 60, 1),
            ReunionCutscene.fx(K + 5, "cut2_lava_hush"),
            ReunionCutscene.fx(K + 12, "cut2_kneel"),
            say(310, "c2_dean_02", 60, 2),
            ReunionCutscene.fx(O, "cut2_bed"),
            say(O, "c2_kev_02", 90, 1),
            say(490, "c2_dean_03", 70, 2),
            say(580, "c2_kev_03", 90, 1),
            say(690, "c2_dean_04", 45, 2),
            ReunionCutscene.fx(H - 6, "cut_hug"),
            say(H + 2, "c2_kev_04", 80, 1),
            say(LE, "c2_dean_05", 35, 2),
            say(LE + 48, "c2_kev_05", 35, 1),
            ReunionCutscene.fx(HE, "cut2_heal"),
            ReunionCutscene.fx(W - 4, "cut_transform"),
            say(TH, "c2_dean_06", 65, 2),
            say(1200, "c2_kev_06", 50, 1),
            say(1260, "c2_dean_07", 55, 2),
            say(1330, "c2_kev_07", 75, 1),
            ReunionCutscene.fx(1392, "kev_v_giggle"),
            say(G, "c2_dean_08", 80, 2),
            ReunionCutscene.fx(GIFT_TICK - 20, "cut2_forge"),
            say(1580, "c2_kev_08", 95, 1),
            say(1690, "c2_both_01", 30, 3),
            ReunionCutscene.fx(F, "c2_mobs_vanish"),
            ReunionCutscene.fx(F + 10, "cut_vanish"),
            ReunionCutscene.fx(R + 40, "c2_peace_swell")};
    /**
     * Unmodifiable list of the cues, handed out by cues() and used to derive SOUND_EVENTS.
     */
    private static final java.util.List<ReunionCutscene.Cue> CUE_LIST = List.of(CUES);

    // ------------------------------------------------------------------
    // Motion  (pure f(tick))

    static final ReunionCutscene.Track LOOK_UP = new ReunionCutscene.Track(LO, 0, LO + 30, 0.7,
            K, 0.7, K + 30, 0.20);
    /**
     * Dean's turn is keyed between ticks 80 and 115, inside the LOOK phase.
     */
    static final ReunionCutscene.Track DEAN_TURN = new ReunionCutscene.Track(LO + 10, 0, LO + 45, 1.0);

    /** Hush: ambient noise fades out after the kneel and returns over the rise. */
    static final ReunionCutscene.Track HUSH = new ReunionCutscene.Track(K + 5, 0, K + 65, 1.0,
            R, 1.0, LENGTH, 0.0);

    /** Kev's hop down from the player's shoulder. */
    static final ReunionCutscene.Track DESCEND = new ReunionCutscene.Track(K, 0, K + 28, 1.0);

    /** Kev's walk from the landing spot to Dean's face. */
    static final ReunionCutscene.Track KEV_WALK = new ReunionCutscene.Track(O + 6, 0, O + 46, 1.0);

    /**
     * Number of steps that ReunionCutscene.stepped breaks Kev's walk into in kevWalk.
     */
    public static final int KEV_STEPS = 2;

    /**
     * The kneel is keyed from tick 256 to 276. kneel() forces it to 0 from the morph at 1085,
     * while height() reads this track directly to lower Dean.
     */
    static final ReunionCutscene.Track KNEEL = new ReunionCutscene.Track(K + 6, 0, K + 26, 1.0);

    /**
     * Arm keys start at 575 and 600, rise around contact at 742 and 760, and drop at 1040 and 1050
     * as the whiteout ends.
     */
    static final ReunionCutscene.Track HUG_ARMS = new ReunionCutscene.Track(
            575, 0, 600, 0.45, HUG_CONTACT - 8, 0.50,
            HUG_CONTACT + 10, 1.0, W + 30, 1.0, W + 40, 0.6);

    static final ReunionCutscene.Track HANDS = new ReunionCutscene.Track(
            485, 0, 500, 1, 570, 1, 590, 0);

    /**
     * Burn marks are keyed from 954 down to 1004, just before the whiteout at 1010.
     */
    static final ReunionCutscene.Track BURNS = new ReunionCutscene.Track(HE + 4, 1, W - 6, 0);

    static final ReunionCutscene.Track DISSOLVE = new ReunionCutscene.Track(W, 0, W + 44, 1.0);

    static final ReunionCutscene.Track TURN = new ReunionCutscene.Track(TH - 30, 0, TH, 1.0);

    /**
     * Reach keys span the gift: they start at 1426 and 1450, peak between 1516 and 1524 around
     * GIFT_TICK, and settle through 1640 to 1750.
     */
    static final ReunionCutscene.Track REACH = new ReunionCutscene.Track(G + 6, 0, G + 30, 0.9,
            GIFT_TICK - 4, 0.95, GIFT_TICK + 4, 1.15,
            GIFT_TICK + 30, 0.70, 1640, 0.30, 1688, 0.30, 1695, 0.75, 1720, 0.75,
            F + 20, 0.60);
    /** Rune flare: builds up, holds through the forge, then fades. */
    static final ReunionCutscene.Track RUNES = new ReunionCutscene.Track(G + 10, 0, G + 26, 1, GIFT_TICK + 6, 1, GIFT_TICK + 26, 0);
    /**
     * anvil() only samples this from 1432 to 1519 and returns -1 elsewhere.
     */
    static final ReunionCutscene.Track ANVIL = new ReunionCutscene.Track(G + 12, 0, GIFT_TICK - 2, 1);
    // The letters drift in, hold through the heal and are gone by the whiteout.
    static final ReunionCutscene.Track LETTERS_T = new ReunionCutscene.Track(LE + 2, 0, LE + 40, 1, HE + 20, 1, W, 0);

    /**
     * Shared by pairToPlayer and pairGait, both with 4 steps, so the position and the gait stay in
     * step across ticks 1130 to 1176.
     */
    static final ReunionCutscene.Track PAIR_WALK = new ReunionCutscene.Track(TH + 10, 0, TH + 56, 1.0);

    /**
     * ascend() scales this by 1.4. That gives a slow lift to 0.35 by tick 1760, then the rest of
     * the way to 1.4 by 1820, the end of FADE.
     */
    static final ReunionCutscene.Track RISE_UP = new ReunionCutscene.Track(F, 0, F + 30, 0.25, Phase.FADE.end(), 1.0);
    /**
     * Sit is keyed from 62 to 74 and scoot from 74 to 110, so the player sits just before LOOK and
     * then scoots.
     */
    static final ReunionCutscene.Track SIT = new ReunionCutscene.Track(LO - 8, 0, LO + 4, 1.0);
    static final ReunionCutscene.Track SCOOT_T = new ReunionCutscene.Track(LO + 4, 0, LO + 40, 1.0);
    static final ReunionCutscene.Track WAVE = new ReunionCutscene.Track(F, 0, F + 80, 1.0);

    /**
     * Kev's held point relative to Dean: 0.42 ahead along the route direction and 0.45 up.
     */
    public static final double ARMS_AHEAD = 0.42, ARMS_UP = 0.45, FACE_GAP = 0.85;

    /**
     * Sideways distance between Kev and Dean after the hug.
     */
    public static final double SIDE = 0.8;

    public static final double SHOULDER_SIDE = 0.36;

    /** Kev's height over the player's shoulder while sitting. */
    public static final double SHOULDER_UP = 0.95;

    /** Kev's height over the player's shoulder while standing. */
    public static final double STANDING_SHOULDER_UP = 1.35;

    /**
     * Distance back from the route end where Kev lands after hopping down.
     */
    public static final double LAND_AHEAD = 0.9;

    public static double lookUp(double t) {
        return LOOK_UP.at(t);
    }
    public static double deanTurn(double t) {
        return DEAN_TURN.at(t);
    }
    public static double hush(double t) {
        // Outside 0 to LENGTH the hush is forced to 0, whatever the track gives.
        return (t < 0 || t >= LENGTH) ? 0 : HUSH.at(t);
    }
    public static double descend(double t) { return DESCEND.at(t); }
    public static double kevWalk(double t) { return ReunionCutscene.stepped(KEV_WALK.at(t), KEV_STEPS, 0.6); }

    /**
     * Kev rides the shoulder until the KNEEL phase begins at 250.
     */
    public static boolean onShoulder(double t) { return t < K; }

    /**
     * Kev is held from contact at 750 up to the morph at 1085.
     */
    public static boolean held(double t) { return t >= HUG_CONTACT && t < morph(); }

    /** Midpoint of the HUMAN phase, where the shrink turns into growth. */
    public static int morph() { return (M + Phase.HUMAN.end()) / 2; }

    /**
     * From the morph on, the kneel is dropped so the human form stands.
     */
    public static double kneel(double t) { return t >= morph() ? 0 : KNEEL.at(t); }
    public static double hugArms(double t) { return HUG_ARMS.at(t); }
    public static double hands(double t) { return HANDS.at(t); }
    public static double burns(double t) { return BURNS.at(t); }
    public static double dissolve(double t) { return DISSOLVE.at(t); }
    public static double turn(double t) { return TURN.at(t); }
    public static double reach(double t) { return REACH.at(t); }
    public static double runes(double t) { return RUNES.at(t); }

    /** Anvil progress while it is being forged, -1 when it is not shown. */
    public static double anvil(double t) {
        // Shown only on ticks 1432 to 1519; the upper bound hides the anvil exactly at GIFT_TICK.
        return (t < G + 12 || t >= GIFT_TICK) ? -1 : ANVIL.at(t);
    }
    public static double letters(double t) { return LETTERS_T.at(t); }
    /**
     * -1 before FADE at 1730 means there is no wave yet.
     */
    public static double wave(double t) { return t < F ? -1 : WAVE.at(t); }
    /**
     * Approach progress in 4 steps; deanAt and kevAt both read it, so Kev and Dean move together.
     */
    public static double pairToPlayer(double t) { return ReunionCutscene.stepped(PAIR_WALK.at(t), 4, 0.75); }
    public static double[] pairGait(double t) { return ReunionCutscene.gait(PAIR_WALK, 4, t); }
    public static double ascend(double t) { return RISE_UP.at(t) * ASCEND; }

    /** 0 = not frozen, 1 = before the freeze frame, 2 = frozen. */
    public static int freeze(double t) {
        // The freeze applies only between tick 0 and the LOOK start at 70.
        if (t < 0 || t >= LO) return 0;
        return t < FREEZE_AT ? 1 : 2;
    }

    /** Hand raise and wiggle while frozen: {raise, sway}. */
    public static double[] hand(double t) {
        if (freeze(t) != 2) {
            return new double[] {0, 0};
        }
        // The first factor climbs over ticks 22 to 32 and the second falls over 62 to 68, so the
        // hand rises after the freeze and drops just before LOOK. At tick 27 the first factor is
        // 0.5 and the second is (68 - 27) / 6, about 6.8, before clamping.
        double up = ReunionCutscene.clamp01((t - 22.0) / 10.0) * ReunionCutscene.clamp01((LO - 2 - t) / 6.0);
        // Sway is a sine with amplitude 0.5 whose phase starts at tick 22.
        return new double[] {up, Math.sin((t - 22.0) * 0.45) * 0.5};
    }

    public static Phase phaseAt(int tick) {
        Phase p = Phase.FREEZE;
        // Scans every phase and keeps the last one already started, so negative ticks stay FREEZE
        // and ticks from 1900 give DONE.
        for (Phase q : Phase.values()) {
            if (tick >= q.start) {
                p = q;
            }
        }
        return p;
    }

    public static double progress(double tick) {
        Phase p = phaseAt((int) Math.floor(tick));
        if (p == Phase.DONE) {
            return 1.0;
        }
        // Fraction through the current phase: tick 800 falls in HUG (750 to 850), so (800 - 750) /
        // 100 = 0.5.
        return ReunionCutscene.clamp01((tick - p.start) / (p.end() - p.start));
    }

    public static ReunionCutscene.Form form(double tick) {
        // MONSTER before 1010, WHITE until the morph at 1085, HUMAN until 1820, then GONE.
        if (tick < W) return ReunionCutscene.Form.MONSTER;
        if (tick < morph()) return ReunionCutscene.Form.WHITE;
        if (tick < Phase.FADE.end()) return ReunionCutscene.Form.HUMAN;
        return ReunionCutscene.Form.GONE;
    }

    /** Shrinks to 0.35 up to the morph, then grows back to full size. */
    public static double formScale(double tick) {
        int start = M;
        int end = Phase.HUMAN.end();
        double mid = morph();
        if (tick < start || tick >= end) {
            return 1.0;
        }
        // Shrinks over 1050 to 1085 and grows over 1085 to 1120, each half lasting 35 ticks. At
        // tick 1067.5 smooth receives 0.5, giving 1 - 0.65 × smooth(0.5). Outside HUMAN the scale
        // is 1.
        return tick < mid ? 1.0 - 0.65 * ReunionCutscene.smooth((tick - start) / (mid - start))
                : 0.35 + 0.65 * ReunionCutscene.smooth((tick - mid) / (end - mid));
    }

    public static double glow(double tick) {
        // Glow stages: 0 until 770, easing to 0.15 by HEAL at 950, to 0.3 by the whiteout at 1010
        // and to 0.6 by 1054. It holds 0.6 until 1730, climbs to 1.0 by 1820, then drops to 0 once
        // the pair is gone.
        if (tick < HUG_CONTACT + 20) return 0.0;
        if (tick < HE) {
            return 0.15 * ReunionCutscene.smooth((tick - HUG_CONTACT - 20.0) / (HE - HUG_CONTACT - 20));
        }
        if (tick < W) {
            return ReunionCutscene.lerp(0.15, 0.3, ReunionCutscene.smooth((tick - HE) / (W - HE)));
        }
        if (tick < W + 44) {
            return ReunionCutscene.lerp(0.3, 0.6, ReunionCutscene.smooth((tick - W) / 44.0));
        }
        if (tick < F) return 0.6;
        if (tick < Phase.FADE.end()) {
            return 0.6 + 0.4 * ReunionCutscene.smooth((tick - F) / (Phase.FADE.end() - F));
        }
        return 0.0;
    }

    public static double sit(double t) {
        if (t < 0 || t >= LENGTH) return 0;
        // After RISE the sit eases back over (t - 1820) / 72, so the ramp argument reaches 1 at
        // tick 1892, 8 ticks before the end.
        return t < R ? SIT.at(t) : 1 - ReunionCutscene.smooth((t - R) / (LENGTH - R - 8));
    }
    public static double scoot(double t) { return ReunionCutscene.stepped(SCOOT_T.at(t), 3, 0.85); }
    public static double[] scootGait(double t) { return ReunionCutscene.gait(SCOOT_T, 3, t); }

    /** Player's fear: higher before the hug and when close to the monster, eased as Dean turns. */
    public static double fear(double t, double dist) {
        // The base is 0.85 before the hug and 0.45 after it. The close term is 1 at distance 1 and
        // 0 at distance 5, and it counts in full only while the monster form lasts (before 1050).
        // With turn 0, t 100 and dist 3 give 0.85 × 1 × (1 + 0.4 × 0.5) = 1.02.
        double base = t < H ? 0.85 : 0.45;
        double close = ReunionCutscene.clamp01((5.0 - dist) / 4.0);
        double monster = t < Phase.HUMAN.start ? 1.0 : 0.3;
        return base * (1 - 0.6 * turn(t)) * (1 + 0.4 * close * monster);
    }

    /**
     * Lit from LOOK at 70 until RISE at 1820.
     */
    public static boolean lit(double t) { return t >= LO && t < R; }

    // ------------------------------------------------------------------
    // Placement along the planned route

    public static double[] playerAt(ScenePlanner.Plan p, double t) {
        // Scales scoot by SCOOT and never goes past the scoot path's length.
        double got = Math.min(SCOOT * scoot(t), p.scoot.length());
        return p.scoot.path().at(got);
    }

    public static double[] deanAt(ScenePlanner.Plan p, double t) {
        double[] d = p.crawlerAt(pairToPlayer(t));
        // Dean follows the crawler position for the shared approach progress, lifted by ascend
        // during the fade.
        return new double[] {d[0], d[1] + ascend(t), d[2]};
    }

    static double faceAt(ScenePlanner.Plan p) {
        // Both min arguments are at least hugAt, so the result never drops below it. A hugAt under
        // 0.85 is raised toward 0.85, but no further than 0.60 before the path end. For example,
        // hugAt 0.5 on a path of length 5 gives min(0.85, 4.4) = 0.85, and on length 1 it gives
        // min(0.85, 0.5) = 0.5.
        return Math.min(Math.max(p.hugAt, 0.85), Math.max(p.hugAt, p.path.length() - 0.60));
    }

    static double landAt(ScenePlanner.Plan p) {
        // The landing spot is whichever lies farther along: the face point or 0.9 before the path
        // end.
        return Math.max(faceAt(p), p.path.length() - LAND_AHEAD);
    }

    public static double[] kevAt(ScenePlanner.Plan p, double t) {
        double come = pairToPlayer(t);
        double up = ascend(t);
        double[] land = p.path.at(landAt(p));
        // Before ORBIT Kev is on the shoulder. Once descend is above 0 he moves in a straight lerp
        // toward the landing spot, with a 0.5 × sin(π d) arc that peaks at d = 0.5.
        if (t < Phase.ORBIT.start) {
            // Riding the player's shoulder, then hopping down to the landing spot.
            double[] sh = shoulder(p, t);
            double d = descend(t);
            if (d <= 0) return sh;
            return new double[] {
                    ReunionCutscene.lerp(sh[0], land[0], d),
                    ReunionCutscene.lerp(sh[1], land[1], d) + 0.5 * Math.sin(Math.PI * d),
                    ReunionCutscene.lerp(sh[2], land[2], d)};
        }
        // Dean's position and route direction are sampled once and shared by the jump, held and
        // beside branches; dir is an xz pair.
        double[] dean = p.crawlerAt(come);
        double[] dir = p.path.dir(p.comeLength * come);
        // From 380 to 743 Kev walks along the path from landAt to faceAt, paced by kevWalk.
        if (t < HUG_CONTACT - 6) {
            // Walks from the landing spot up to Dean's face.
            return p.path.at(ReunionCutscene.lerp(landAt(p), faceAt(p), kevWalk(t)));
        }
        // Short jump into Dean's arms just before contact.
        double[] arms = {dean[0] + dir[0] * ARMS_AHEAD, dean[1] + ARMS_UP, dean[2] + dir[1] * ARMS_AHEAD};
        // Ticks 744 to 749: j runs from 0 toward 1 across six ticks with a 0.30 arc, ending in the
        // arm position at contact.
        if (t < HUG_CONTACT) {
            double j = ReunionCutscene.smooth((t - (HUG_CONTACT - 6)) / (double) 6);
            double[] from = p.path.at(faceAt(p));
            return new double[] {ReunionCutscene.lerp(from[0], arms[0], j),
                    ReunionCutscene.lerp(from[1], arms[1], j) + 0.30 * Math.sin(Math.PI * j),
                    ReunionCutscene.lerp(from[2], arms[2], j)};
        }
        // While held, Kev stays at the arm point. Afterwards he stands 0.8 to the side along (-dir
        // z, dir x), the opposite perpendicular to the one shoulder() treats as the right, and he
        // rises with ascend.
        if (held(t)) {
            return arms;
        }
        // After the hug Kev stands beside Dean.
        return new double[] {dean[0] - dir[1] * SIDE, dean[1] + up, dean[2] + dir[0] * SIDE};
    }

    /** Kev's seat on the player's right shoulder. */
    static double[] shoulder(ScenePlanner.Plan p, double t) {
        double[] at = playerAt(p, t);
        // Facing comes from the route direction at the path's end, not at the player's current
        // spot.
        double[] dir = p.path.dir(p.path.length());
        double rx = dir[1], rz = -dir[0];           // player's right, world xz
        // sit 0 gives the standing height of 1.35 and sit 1 the sitting height of 0.95.
        double h = ReunionCutscene.lerp(STANDING_SHOULDER_UP, SHOULDER_UP, sit(t));
        return new double[] {at[0] + rx * SHOULDER_SIDE, at[1] + h, at[2] + rz * SHOULDER_SIDE};
    }

    public static double[] gift(ScenePlanner.Plan p) {
        return p.gift();
    }

    // ------------------------------------------------------------------
    // Camera

    public static final ReunionCutscene.Key[] KEYS = {
            new ReunionCutscene.Key(0, 0, 6.5, 2.4, 0, 1),
            new ReunionCutscene.Key(LO - 2, 0, 6.5, 2.4, 0, 1),
            new ReunionCutscene.Key(LO - 1, 6, 2.6, 0.85, 0, 0),
            new ReunionCutscene.Key(LO + 40, 10, 2.7, 0.95, 0.05, 0),
            new ReunionCutscene.Key(118, 12, 2.8, 1.00, 0.05, 0),
            new ReunionCutscene.Key(119, 118, 1.7, 1.45, 0, 0),

            new ReunionCutscene.Key(176, 108, 1.5, 1.35, 0, 0),
            new ReunionCutscene.Key(177, 172, 1.25, 1.00, 0.90, 0),
            new ReunionCutscene.Key(K - 2, 168, 1.35, 1.05, 0.85, 0),
            new ReunionCutscene.Key(K - 1, 90, 5.6, 1.70, 0.30, 0),
            new ReunionCutscene.Key(O - 2, 104, 5.4, 1.60, 0.25, 0),
            new ReunionCutscene.Key(O - 1, 45, 2.7, 0.60, 0.15, 0),
            new ReunionCutscene.Key(535, 90, 2.6, 0.62, 0.15, 0),
            new ReunionCutscene.Key(HUG_CONTACT - 62, 135, 2.6, 0.65, 0.15, 0),
            new ReunionCutscene.Key(HUG_CONTACT - 61, 20, 3.4, 1.30, 0, 0),

            new ReunionCutscene.Key(LE - 4, 26, 3.5, 1.40, 0, 0),
            new ReunionCutscene.Key(LE + 80, 30, 4.4, 5.50, 0, 0),
            new ReunionCutscene.Key(HE, 40, 4.3, 5.00, 0, 0),
            new ReunionCutscene.Key(M + 30, 58, 3.8, 1.60, 0, 0),
            new ReunionCutscene.Key(TH - 2, 62, 3.8, 1.55, 0.05, 0),
            new ReunionCutscene.Key(TH - 1, 4, 2.4, 0.90, 0, 0),

            new ReunionCutscene.Key(1258, 8, 2.5, 0.95, 0, 0),
            new ReunionCutscene.Key(1259, 2, 0.90, 1.50, 0, 0),
            new ReunionCutscene.Key(G - 2, 0, 0.95, 1.50, 0, 0),
            new ReunionCutscene.Key(G - 1, 60, 5.4, 2.4, 0.40, 0),
            new ReunionCutscene.Key(GIFT_TICK, 100, 5.2, 2.5, 0.45, 0),
            new ReunionCutscene.Key(1688, 150, 4.2, 1.8, 0.10, 0),

            new ReunionCutscene.Key(F, 150, 4.4, 1.9, 0.10, 0),
            new ReunionCutscene.Key(F + 30, 125, 13.0, 8.5, 0.35, 0),
            new ReunionCutscene.Key(R - 6, 112, 15.0, 9.5, 0.40, 0),
            new ReunionCutscene.Key(R + 34, 4, 6.6, 2.4, 0, 0.85),
            new ReunionCutscene.Key(R + 40, 0, 6.6, 2.4, 0, 1),
            new ReunionCutscene.Key(LENGTH, 0, 6.6, 2.4, 0, 1)};
    /**
     * Keys are in ascending tick order, ending at LENGTH. Each cut in SHOTS after the first starts
     * on one tick of a pair of keys one tick apart, such as 68 and 69 or 1258 and 1259.
     */
    public static ReunionCutscene.Key camera(double t) {
        return ReunionCutscene.camera(KEYS, t);
    }

    // ------------------------------------------------------------------
    // Shots

    public static final java.util.List<ShotRig.Shot> SHOTS = java.util.List.of(
            ShotRig.Shot.cut(0, 7, 2, 14.0, 14.0, 2.4, 2.4, 0.40, 0.40, 0),
            ShotRig.Shot.cut(LO - 1, 7, 2, 16.0, 22.0, 2.4, 2.2, 0.00, 0.05, 0),
            ShotRig.Shot.cut(118, 2, 2, 42.0, 34.0, 1.5, 1.25, 0.05, 0, 0.50),
            ShotRig.Shot.cut(176, 5, 1, 168, 160, 1.4, 1.3, 0.10, 0.05, 0.55),
            ShotRig.Shot.cut(K - 1, 7, 8, 88, 100, 2.6, 2.4, 0.70, 0.60, 0),
            ShotRig.Shot.cut(O - 1, 3, 8, 58, 140, 1.9, 1.9, -0.20, -0.15, 0),
            ShotRig.Shot.cut(HUG_CONTACT - 61, 3, 8, 24, 34, 1.9, 1.7, 0.30, 0.30, 0.10),
            ShotRig.Shot.glide(LE + 2, 3, 0, 34, 44, 2.6, 3.6, 1.20, 4.20, 0),
            ShotRig.Shot.glide(HE + 10, 3, 0, 50, 64, 3.0, 2.4, 2.20, 0.30, 0),
            ShotRig.Shot.cut(TH - 1, 7, 8, 10, 16, 2.4, 2.2, 0.50, 0.45, 0),
            ShotRig.Shot.cut(1259, 3, 8, 8, 0, 1.6, 1.45, 0.10, 0.10, 0.30),
            ShotRig.Shot.cut(G - 1, 7, 8, 62, 128, 2.8, 2.6, 1.30, 1.00, 0),
            ShotRig.Shot.glide(1578, 3, 8, 132, 142, 2.3, 2.1, 0.60, 0.50, 0.12),
            ShotRig.Shot.glide(F + 4, 7, 0, 140, 120, 4.0, 9.5, 1.50, 5.50, 0),
            ShotRig.Shot.glide(R - 14, 4, 0, 30, 20, 2.4, 2.2, 0.90, 0.80, 0));

    public static double height(boolean kev, double t) {
        // Dean's monster height drops by up to 0.5 as he kneels. The tick is capped at 1050, so
        // the kneel reading stays fixed through the morph even after kneel() would drop it. The
        // result then blends to the human heights of 1.55 and 1.86 over HUMAN, 1050 to 1120.
        double monster = kev ? 0.72 : 1.90 - 0.50 * KNEEL.at(Math.min(t, M));  // kneeling lowers Dean's monster height
        return ReunionCutscene.lerp(monster, kev ? 1.55 : 1.86,
                ReunionCutscene.smooth((t - M) / (double) (Phase.HUMAN.end() - M)));
    }

    /** Dialogue mood for a cue event; unlisted events are 0. */
    static int mood(String event) {
        // Mood 1 for the first group of lines and 2 for c2_kev_08 and c2_dean_01;
        // DialoguePacer.paced receives this as its pacing lookup.
        return switch (event) {
            case "c2_dean_03", "c2_dean_04", "c2_dean_06",
                 "c2_kev_03" -> 1;
            case "c2_kev_08", "c2_dean_01" -> 2;
            default -> 0;
        };
    }

    /**
     * Anonymous script that forwards each query to the static functions above; riseStart reports
     * 1820.
     */
    static final CutsceneScript BASE = new CutsceneScript() {
        public int id() { return ID; }
        public int length() { return KevDeanCutscene.LENGTH; }
        public int skipHold() { return KevDeanCutscene.SKIP_HOLD; }
        public int skipTo() { return KevDeanCutscene.SKIP_TO; }
        public int riseStart() { return Phase.RISE.start; }
        public java.util.List<ReunionCutscene.Cue> cues() { return KevDeanCutscene.CUE_LIST; }
        public ReunionCutscene.Key camera(double tick) { return KevDeanCutscene.camera(tick); }
        public double sit(double tick) { return KevDeanCutscene.sit(tick); }
        public double[] scootGait(double tick) { return KevDeanCutscene.scootGait(tick); }
        public double fear(double tick, double dist) { return KevDeanCutscene.fear(tick, dist); }
        public java.util.List<ShotRig.Shot> shots() { return KevDeanCutscene.SHOTS; }
        public double height(boolean kev, double tick) { return KevDeanCutscene.height(kev, tick); }
        public ReunionCutscene.Form form(double tick) { return KevDeanCutscene.form(tick); }
        public double hush(double tick) { return KevDeanCutscene.hush(tick); }
    };

    /** The registered script: the base script with dialogue pacing by mood. */
    public static final CutsceneScript SCRIPT = DialoguePacer.paced(BASE, KevDeanCutscene::mood);

    /** Distinct sound events used by this scene's cues. */
    public static final java.util.List<String> SOUND_EVENTS =
            CUE_LIST.stream().map(ReunionCutscene.Cue::event).distinct().toList();
}
