package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The reunion cutscene's timeline: phases, voice cues, motion tracks and camera
 * keys. A pure core with no game or rendering types.
 */
public final class ReunionCutscene {

    private ReunionCutscene() {}

    /** Where in the reunion we are. The end tick belongs to the next phase. */
    public enum Phase {
        INTRO(0),
        HALT(110),
        HUG(245),
        WHITE(410),
        HUMAN(500),
        LOOK(650),
        GIFT(760),
        FADE(885),
        RISE(955),
        /** The end marker; {@link #end()} returns its own start. */
        DONE(1005);

        public final int start;

        Phase(int start) {
            this.start = start;
        }

        public int end() {
            // DONE has zero length, so any division by its span has to be avoided, as progress()
            // does.
            return this == DONE ? start : values()[ordinal() + 1].start;
        }
    }

    /** Total length in ticks. */
    public static final int LENGTH = Phase.DONE.start;
    /** The moment of contact in the embrace. */
    public static final int HUG_CONTACT = Phase.HUG.start + 28;
    /** The gift materialises here. */
    public static final int GIFT_TICK = Phase.GIFT.start + 70;
    /** How long a skip has to be held, in ticks. */
    public static final int SKIP_HOLD = 40;
    /** Where a skip lands. */
    public static final int SKIP_TO = GIFT_TICK;
    public static final double GIFT_DISTANCE = 3.5;
    /** Height of the final rise, in blocks. */
    public static final double ASCEND = 1.4;

    /** Spoken length of each line, in ticks. */
    public static final int TOM_01 = 72;
    public static final int GUI_01 = 110;
    public static final int TOM_02 = 102;
    public static final int GUI_02 = 75;
    public static final int TOM_03 = 52;
    public static final int BOTH_01 = 59;
    public static final int TOM_04 = 92;
    /** The silent tail of a line's caption window. */
    static final int LINE_TAIL = 8;

    /** Who speaks a line. */
    public static final int SPEAKER_NONE = 0;
    public static final int SPEAKER_TOM = 1;
    public static final int SPEAKER_GUILBERTE = 2;
    public static final int SPEAKER_BOTH = 3;

    /** A sound cue at an absolute tick. Line cues also carry a caption key. */
    public record Cue(int tick, String event, String line, int lineTicks, int speaker) {}

    /** The scene's voice lines and sound effects, by tick. */
    public static final Cue[] CUES = {
        line(34, "tom_01", TOM_01, SPEAKER_TOM),
        fx(Phase.HALT.start + 2, "cut_light"),
        line(Phase.HALT.start + 22, "gui_01", GUI_01, SPEAKER_GUILBERTE),
        fx(HUG_CONTACT - 6, "cut_hug"),
        line(HUG_CONTACT + 22, "tom_02", TOM_02, SPEAKER_TOM),
        // The transform sound leads the white phase by four ticks.
        fx(Phase.WHITE.start - 4, "cut_transform"),
        line(Phase.WHITE.start + 30, "gui_02", GUI_02, SPEAKER_GUILBERTE),
        line(Phase.HUMAN.start + 90, "tom_03", TOM_03, SPEAKER_TOM),
        line(Phase.LOOK.start + 40, "both_01", BOTH_01, SPEAKER_BOTH),
        line(Phase.GIFT.start + 25, "tom_04", TOM_04, SPEAKER_TOM),
        fx(GIFT_TICK - 18, "cut_create_items"),
        fx(Phase.FADE.start, "cut_vanish")
    };

    /** Every sound event the scene uses: the live cues plus the bonus branch's three lines. */
    public static final List<String> SOUND_EVENTS = Stream.concat(
            Arrays.stream(CUES).map(Cue::event),
            Stream.of("voice_c1x_tom_01", "voice_c1x_gui_01", "voice_c1x_tom_02"))
            .toList();

    /** The line window open at {@code tick}, else null. */
    public static Cue lineAt(double tick) {
        return lineAt(Arrays.asList(CUES), tick);
    }

    /** Who speaks at {@code tick}, else {@link #SPEAKER_NONE}. */
    public static int speakerAt(double tick) {
        return speakerAt(Arrays.asList(CUES), tick);
    }

    /** The line window of {@code cues} open at {@code tick}; windows are half-open. */
    public static Cue lineAt(List<Cue> cues, double tick) {
        for (Cue c : cues) {
            // The first matching cue in list order wins. The line windows in CUES do not overlap
            // (the last, tom_04, runs 785 to 885), so list order only matters for other cue lists.
            if (c.line() != null && tick >= c.tick() && tick < c.tick() + c.lineTicks()) return c;
        }
        return null;
    }

    public static int speakerAt(List<Cue> cues, double tick) {
        // The speaker is only marked while the voice plays, not during the silent tail.
        for (Cue c : cues) {
            // The speaker is marked only for the spoken length, because line() stored the spoken
            // length plus LINE_TAIL. For tom_01 at 34 with 72 spoken ticks, the caption window is
            // 34 to 114 but the speaker is set only from 34 to 106.
            if (c.line() != null && tick >= c.tick() && tick < c.tick() + c.lineTicks() - LINE_TAIL)
                return c.speaker();
        }
        return SPEAKER_NONE;
    }

    /** A voice line; its caption window is the spoken length plus the silent tail. */
    static Cue line(int tick, String id, int len, int speaker) {
        // lineTicks holds the whole caption window, spoken length plus LINE_TAIL. speakerAt
        // subtracts the tail again, so both must use the same LINE_TAIL.
        return new Cue(tick, "voice_" + id, "penumbra.cutscene.line." + id, len + LINE_TAIL, speaker);
    }

    static Cue fx(int tick, String event) {
        return new Cue(tick, event, null, 0, 0);
    }

    /** The pacer's register for a voice event; 0 when nothing special applies. */
    static int mood(String event) {
        return switch (event) {
            // The keys are sound event names, which carry the "voice_" prefix added by line(), not
            // the bare line ids.
            case "voice_gui_01", "voice_tom_02", "voice_gui_02", "voice_c1x_gui_01" -> 1;
            case "voice_both_01" -> 2;
            default -> 0;
        };
    }

    /** The scene as the cutscene player consumes it. */
    static final CutsceneScript BASE = new CutsceneScript() {
        private final List<Cue> cues = List.of(CUES);

        public int id() { return 1; }
        public int length() { return LENGTH; }
        public int skipHold() { return SKIP_HOLD; }
        public int skipTo() { return SKIP_TO; }
        public int riseStart() { return Phase.RISE.start; }
        public List<Cue> cues() { return cues; }
        public Key camera(double tick) { return ReunionCutscene.camera(tick); }
        public double sit(double tick) { return ReunionCutscene.sit(tick); }
        public double[] scootGait(double tick) { return ReunionCutscene.scootGait(tick); }
        public double fear(double tick, double distance) { return ReunionCutscene.fear(tick, distance); }
        public List<ShotRig.Shot> shots() { return SHOTS; }
        public double height(boolean tall, double tick) { return ReunionCutscene.height(tall, tick); }
        public Form form(double tick) { return ReunionCutscene.form(tick); }
    };

    /** The scene with the pacer's line lengths. */
    public static final CutsceneScript SCRIPT = DialoguePacer.paced(BASE, ReunionCutscene::mood);

    /** The bonus branch's three chapter-1 lines, spoken lengths in ticks. */
    public static final int C1X_TOM_01 = 73;
    public static final int C1X_GUI_01 = 46;
    public static final int C1X_TOM_02 = 47;
    /** Where the bonus branch holds the main timeline. */
    public static final int BONUS_AT = Phase.WHITE.start - 4;
    /** How long the bonus branch holds, in ticks. */
    public static final int BONUS_LEN = 220;
    public static final int BONUS_ID = 3;

    /**
     * The main cues with everything from {@link #BONUS_AT} on pushed back by
     * {@link #BONUS_LEN}, plus the branch's own lines, in tick order.
     */
    public static final List<Cue> BONUS_CUES;
    static {
        List<Cue> l = new ArrayList<>();
        // Cues at or after BONUS_AT move later by BONUS_LEN. cut_transform sits exactly on
        // BONUS_AT (406), so it moves to 626 and plays when the timeline resumes. tom_02's window
        // ends at 405, so it stays where it is.
        for (Cue c : CUES) l.add(c.tick() < BONUS_AT ? c
                : new Cue(c.tick() + BONUS_LEN, c.event(), c.line(), c.lineTicks(), c.speaker()));
        // The branch lines start ten ticks into the hold. Their windows are 416–497, 503–557 and
        // 563–618, all inside the hold that ends at 626, so they never overlap a main line.
        int t = BONUS_AT + 10;
        l.add(line(t, "c1x_tom_01", C1X_TOM_01, SPEAKER_TOM)); t += 87;
        l.add(line(t, "c1x_gui_01", C1X_GUI_01, SPEAKER_GUILBERTE)); t += 60;
        l.add(line(t, "c1x_tom_02", C1X_TOM_02, SPEAKER_TOM));
        // The shifted and inserted cues are out of order until this sort. lineAt and speakerAt
        // return the first match, so a caller reading the list in order relies on it.
        l.sort(Comparator.comparingInt(Cue::tick));
        BONUS_CUES = List.copyOf(l);
    }

    static final CutsceneScript BONUS_BASE = new CutsceneScript() {
        public int id() { return BONUS_ID; }
        public int length() { return LENGTH + BONUS_LEN; }
        public double timeline(double raw) { return bonusTime(raw); }
        public int skipHold() { return SKIP_HOLD; }
        // This value is a raw bonus tick. 830 + 220 = 1050, and bonusTime(1050) maps it back to
        // GIFT_TICK on the main timeline.
        public int skipTo() { return SKIP_TO + BONUS_LEN; }
        public int riseStart() { return Phase.RISE.start; }
        public List<Cue> cues() { return BONUS_CUES; }
        public Key camera(double tick) { return ReunionCutscene.camera(tick); }
        public double sit(double tick) { return ReunionCutscene.sit(tick); }
        public double[] scootGait(double tick) { return ReunionCutscene.scootGait(tick); }
        public double fear(double tick, double distance) { return ReunionCutscene.fear(tick, distance); }
        public List<ShotRig.Shot> shots() { return SHOTS; }
        public double height(boolean tall, double tick) { return ReunionCutscene.height(tall, tick); }
        public Form form(double tick) { return ReunionCutscene.form(tick); }
    };

    /** The bonus branch with the pacer's line lengths. */
    public static final CutsceneScript BONUS = DialoguePacer.paced(BONUS_BASE, ReunionCutscene::mood);

    /** Maps a bonus-branch tick onto the main timeline, holding at {@link #BONUS_AT} meanwhile. */
    public static double bonusTime(double raw) {
        // For example, raw 300 stays 300, raw 500 holds at 406, and raw 700 becomes 480. The main
        // timeline never jumps; it only pauses for BONUS_LEN ticks.
        return raw < BONUS_AT ? raw
                : raw < BONUS_AT + BONUS_LEN ? BONUS_AT : raw - BONUS_LEN;
    }

    /** The phase a tick falls in; ticks before the start fall back to the opening. */
    public static Phase phaseAt(int tick) {
        Phase p = Phase.INTRO;
        // This relies on the phases being declared in ascending start order. The last phase whose
        // start has passed wins.
        for (Phase q : Phase.values()) if (tick >= q.start) p = q;
        return p;
    }

    /** Progress through the current phase, 0 to 1; 1 once DONE. */
    public static double progress(double tick) {
        // phaseAt takes whole ticks. Negative ticks land in INTRO, and the clamp below then gives
        // 0.
        Phase p = phaseAt((int) Math.floor(tick));
        // This returns before the division, because DONE's span is zero.
        if (p == Phase.DONE) return 1.0;
        return clamp01((tick - p.start) / (double) (p.end() - p.start));
    }

    // ===== Tracks ==========================================================
    // Keyed values with eased interpolation, sampled at any tick.

    /** A keyed 1-D track over ticks. Keys ease between their neighbours. */
    public static final class Track {
        final double[] ticks;
        final double[] values;

        /** Keys as (tick, value) pairs; ticks never decrease. */
        public Track(double... tv) {
            // At least one (tick, value) pair is required, so ticks[0] always exists for at().
            if (tv.length < 2 || tv.length % 2 != 0) {
                throw new IllegalArgumentException("pairs of (tick, value)");
            }
            ticks = new double[tv.length / 2];
            values = new double[tv.length / 2];
            for (int i = 0; i < ticks.length; i++) {
                ticks[i] = tv[2 * i];
                values[i] = tv[2 * i + 1];
                if (i > 0 && ticks[i] < ticks[i - 1]) {
                    throw new IllegalArgumentException("ticks must grow");
                }
            }
        }

        public double at(double tick) {
            // Outside the keyed range the track holds its first or last value, so tracks may be
            // sampled at any tick.
            if (tick <= ticks[0]) return values[0];
            for (int i = 1; i < ticks.length; i++) {
                if (tick <= ticks[i]) {
                    double span = ticks[i] - ticks[i - 1];
                    if (span <= 0) return values[i];
                    return lerp(values[i - 1], values[i], smooth((tick - ticks[i - 1]) / span));
                }
            }
            return values[values.length - 1];
        }
    }

    // ===== Phases ==========================================================
    // Phase starts as plain ticks, for the tracks and keys below.
    private static final int HUG = Phase.HUG.start;
    private static final int WHITE = Phase.WHITE.start;
    private static final int HUMAN = Phase.HUMAN.start;
    private static final int LOOK = Phase.LOOK.start;
    private static final int GIFT = Phase.GIFT.start;
    private static final int FADE = Phase.FADE.start;

    static final Track APPEAR = new Track(6, 0, 40, 1);

    public static double appear(double t) { return APPEAR.at(t); }

    /** Strides in Tom's walk. */
    public static final int TOM_STEPS = 7;
    /** Strides in the pair's walk. */
    public static final int PAIR_STEPS = 4;
    public static final double SCOOT = 1.3;
    static final Track TOM_WALK = new Track(
            HUG - 46, 0.0, HUG - 4, 0.55, HUG + 6, 0.6, HUG + 30, 1.0);

    static final Track SIT = new Track(0, 0, 10, 1);
    static final Track SCOOT_T = new Track(8, 0, 48, 1);
    static final Track REAR = new Track(
            Phase.HALT.start, 0, Phase.HALT.start + 22, 0.32,
            HUG + 12, 0.36, HUG + 40, 1.0);
    static final Track HUG_ARMS = new Track(
            HUG + 8, 0, HUG + 20, 0.5, HUG + 36, 1.0, WHITE + 30, 1.0, WHITE + 40, 0.6);

    // ===== Pose tracks =====================================================
    // Timeline positions in absolute ticks.

    static final Track REACH = new Track(
            GIFT + 32, 0, GIFT + 58, 0.85, GIFT_TICK - 4, 0.9,
            GIFT_TICK + 4, 1.15, GIFT_TICK + 30, 0.7, FADE + 10, 0.35, FADE + 40, 0.6);
    static final Track RISE_UP = new Track(
            FADE, 0, FADE + 30, 0.25, Phase.FADE.end(), 1.0);

    public static final double SIDE_BY_SIDE = 0.48;
    static final Track SIDE_T = new Track(LOOK + 4, 0, LOOK + 30, 1);
    static final Track PAIR_WALK = new Track(GIFT, 0, GIFT + 46, 1);

    /** Tom's stepped progress towards Guilberte. */
    public static double tomToGuilberte(double t) { return stepped(TOM_WALK.at(t), TOM_STEPS, 0.75); }

    /**
     * Turns a 0–1 progress into {@code steps} strides: movement slows at each
     * footfall, by {@code strength}.
     */
    static double stepped(double phase, int steps, double strength) {
        // The slope is 1 − strength·cos(2π·steps·phase). It is slowest at each footfall (phase =
        // k/steps) and stays positive while strength < 1. The endpoints 0 and 1 map to themselves
        // because the sine term vanishes there.
        return phase - strength * Math.sin(2 * Math.PI * steps * phase) / (2 * Math.PI * steps);
    }

    /** Stride phase and walk amount (0–1, from the track's slope). */
    static double[] gait(Track track, int steps, double t) {
        double phase = track.at(t), delta = track.at(t + 0.5) - track.at(t - 0.5);
        // The walk amount uses the track slope over one tick, scaled by steps·7. For example,
        // SCOOT_T rises by 1 over 40 ticks, with a peak eased slope of about 0.0375 per tick,
        // giving 0.0375·3·7 ≈ 0.79. The amount is capped at 1.
        return new double[] {Math.PI * steps * phase, Math.min(1.0, Math.abs(delta) * steps * 7.0)};
    }

    public static double[] tomGait(double t) { return gait(TOM_WALK, TOM_STEPS, t); }

    /** The side-by-side step while it moves, otherwise the pair's walk. */
    public static double[] pairGait(double t) {
        double[] side = gait(SIDE_T, 2, t);
        // SIDE_T (654–680) and PAIR_WALK (760–806) do not overlap, so at most one of them is
        // moving at any tick.
        return side[1] > 0.01 ? side : gait(PAIR_WALK, PAIR_STEPS, t);
    }

    public static double sideBySide(double t) { return stepped(SIDE_T.at(t), 2, 0.6); }

    /** How far seated: up over the first ten ticks, back down through RISE. */
    public static double sit(double t) {
        if (t < 0 || t >= LENGTH) return 0;
        // The descent spans 42 ticks, so the pose is fully standing at 997, eight ticks before
        // LENGTH.
        return t < Phase.RISE.start ? SIT.at(t)
                : 1 - smooth((t - Phase.RISE.start) / (double)(LENGTH - Phase.RISE.start - 8));
    }

    /** Stepped progress of the scoot. */
    public static double scoot(double t) { return stepped(SCOOT_T.at(t), 3, 0.85); }

    public static double[] scootGait(double t) { return gait(SCOOT_T, 3, t); }


    /** How far the monster rears up, 0–1. */
    public static double rear(double t) { return REAR.at(t); }

    public static double hugArms(double t) { return HUG_ARMS.at(t); }

    // ===== Closure tracks =================================================
    static final Track HOLD = new Track(HUG + 22, 0, HUG + 44, 1);

    public static double hold(double t) { return HOLD.at(t); }

    static final Track DISSOLVE = new Track(WHITE, 0, WHITE + 44, 1);
    static final Track TURN = new Track(LOOK, 0, LOOK + 32, 1);

    public static double dissolve(double t) { return DISSOLVE.at(t); }

    public static double turn(double t) { return TURN.at(t); }

    /** Reach toward the gift. */
    public static double reach(double t) { return REACH.at(t); }

    /** The final rise, in blocks. */
    public static double ascend(double t) {
        return RISE_UP.at(t) * ASCEND;
    }

    /** Which form is shown at t. */
    public static Form form(double t) {
        // WHITE lasts from 410 until 575, the midpoint of HUMAN. HUMAN then lasts until FADE ends
        // at 955, and after that the form is GONE.
        if (t < WHITE) return Form.MONSTER;
        // White from WHITE until halfway through HUMAN.
        return t < HUMAN + (Phase.HUMAN.end() - HUMAN) / 2.0 ? Form.WHITE
                : t < Phase.FADE.end() ? Form.HUMAN : Form.GONE;
    }

    /** Body scale through HUMAN: down to 0.35 by the midpoint, then back up to 1. */
    public static double formScale(double t) {
        int a = HUMAN, b = Phase.HUMAN.end();
        double mid = (a + b) / 2.0;
        // The scale is continuous. It reaches its minimum of 0.35 at 575, the same tick at which
        // form() switches from WHITE to HUMAN.
        if (t < a || t >= b) return 1.0;
        return t < mid
                ? 1.0 - 0.65 * smooth((t - a) / (mid - a))
                : 0.35 + 0.65 * smooth((t - mid) / (b - mid));
    }

    /** Glow strength: rises after the embrace, holds, swells through FADE, then gone. */
    public static double glow(double t) {
        // The glow rises 0 → 0.25 over 285–410, then rises to 0.6 by 454, holds until 885, and
        // climbs to 1.0 by 955. It drops to 0 at 955, where form() becomes GONE.
        if (t < HUG + 40) return 0.0;
        if (t < WHITE) return 0.25 * smooth((t - HUG - 40.0) / (WHITE - HUG - 40));
        if (t < WHITE + 44) return lerp(0.25, 0.6, smooth((t - WHITE) / 44.0));
        if (t < FADE) return 0.6;
        return t < Phase.FADE.end() ? 0.6 + 0.4 * smooth((t - FADE) / (Phase.FADE.end() - FADE)) : 0.0;
    }

    public static double lie(double t) { return sit(t); }

    public static double pairToPlayer(double t) { return stepped(PAIR_WALK.at(t), PAIR_STEPS, 0.75); }

    public enum Form { MONSTER, WHITE, HUMAN, GONE }

    // ===== Camera keys ===================================================
    // Angle in degrees and distance in blocks around the center, height above
    // it; target and eyes are 0–1 blends used by place().
    public record Key(int tick, double angle, double dist, double height,
                      double target, double eyes) {}

    /** Camera keys, interpolated by {@link #camera(double)}. */
    public static final Key[] KEYS = {
        new Key(0, 10.0, 6.5, 2.4, 0.00, 1.0),
        new Key(20, 12.0, 7.2, 2.9, 0.05, 0.55),
        new Key(55, 24.0, 7.6, 2.9, 0.10, 0.0),
        new Key(Phase.HALT.start, 34.0, 7.2, 2.7, 0.06, 0.0),
        new Key(HUG - 10, 55.0, 6.4, 2.3, 0.00, 0.0),
        new Key(HUG + 40, 78.0, 4.2, 1.8, 0.00, 0.0),
        new Key(WHITE - 15, 92.0, 3.1, 1.6, 0.00, 0.0),
        new Key(WHITE + 40, 108.0, 4.4, 1.9, 0.00, 0.0),
        new Key(HUMAN + 40, 118.0, 4.8, 1.7, 0.00, 0.0),
        new Key(HUMAN + 85, 112.0, 3.0, 0.4, 0.00, 0.0),
        new Key(LOOK - 5, 122.0, 2.8, 0.38, 0.00, 0.0),
        new Key(LOOK + 35, 64.0, 4.4, 1.3, 0.97, 0.0),
        new Key(LOOK + 100, 72.0, 4.6, 1.6, 0.90, 0.0),
        new Key(GIFT + 25, 125.0, 6.2, 2.6, 0.45, 0.0),
        new Key(GIFT_TICK + 10, 100.0, 6.0, 2.8, 0.55, 0.0),
        new Key(FADE + 10, 70.0, 6.4, 1.6, 0.0, 0.0),
        new Key(Phase.FADE.end(), 40.0, 6.6, 2.0, 0.15, 0.0),
        new Key(Phase.RISE.start + 22, 22.0, 6.6, 2.4, 0.05, 0.6),
        new Key(LENGTH - 10, 20.0, 6.6, 2.4, 0.0, 1.0),
        new Key(LENGTH, 20.0, 6.6, 2.4, 0.0, 1.0)
    };

    /** The scene's shots, as cuts and glides. */
    public static final List<ShotRig.Shot> SHOTS = List.of(
        ShotRig.Shot.cut(0, 7, 1, 18, 26, 3.4, 3.2, 1.0, 0.90, 0.0),
        ShotRig.Shot.cut(Phase.HALT.start + 14, 3, 2, 38, 50, 2.4, 2.2, 0.15, 0.10, 0.12),
        ShotRig.Shot.glide(HUG - 50, 3, 8, 70, 88, 2.8, 2.5, 0.50, 0.45, 0.05),
        ShotRig.Shot.glide(HUG_CONTACT, 3, 8, 92, 106, 2.3, 1.8, 0.35, 0.30, 0.30),
        ShotRig.Shot.cut(WHITE - 6, 3, 8, 128, 120, 3.0, 2.8, 1.10, 0.90, 0.0),
        ShotRig.Shot.glide(HUMAN + 20, 3, 8, 104, 80, 3.0, 2.7, -0.35, -0.30, 0.0),
        ShotRig.Shot.cut(LOOK + 24, 3, 0, 26, 20, 2.8, 2.5, -0.10, -0.15, 0.10),
        ShotRig.Shot.cut(LOOK + 38, 7, 4, 160, 152, 2.2, 1.9, 0.50, 0.45, 0.0),
        ShotRig.Shot.cut(GIFT + 4, 7, 8, 98, 82, 2.6, 2.4, 0.80, 0.70, 0.0),
        ShotRig.Shot.glide(FADE, 3, 0, 70, 58, 3.2, 4.4, -0.40, 0.20, 0.0),
        ShotRig.Shot.glide(Phase.FADE.end(), 4, 0, 30, 20, 2.4, 2.2, 0.90, 0.80, 0.0));

    // ===== Math ============================================================
    /** The camera key at a tick, interpolated with monotone Hermite curves and clamped. */
    public static Key camera(double tick) { return camera(KEYS, tick); }

    public static Key camera(Key[] keys, double tick) {
        // Ticks outside the keys return the end keys unchanged, so the scan below always finds an
        // i with keys[i-1].tick < tick ≤ keys[i].tick.
        if (tick <= keys[0].tick()) return keys[0];
        Key last = keys[keys.length - 1];
        if (tick >= last.tick()) return last;
        int i = 1;
        while (tick > keys[i].tick()) i++;
        double[] out = new double[5];
        for (int field = 0; field < 5; field++) {
            out[field] = hermite(keys, i, field, tick);
        }
        // The returned tick is truncated. Distance and height are floored and the blends are
        // clamped so that an interpolated value can never leave their valid range.
        return new Key((int) tick, out[0], Math.max(1.5, out[1]), Math.max(0.35, out[2]),
                clamp01(out[3]), clamp01(out[4]));
    }

    /**
     * Pulls a key in for a cramped spot: distance scales with {@code room}
     * (clamped to 0.3–1), and height stays below {@code ceiling}.
     */
    public static Key fit(Key k, double room, double ceiling) {
        // For example, room 0.5 halves a 6.4 distance to 3.2. The distance is never pulled below
        // 1.2.
        double r = Math.max(0.3, Math.min(1.0, room));
        double dist = r >= 0.999 ? k.dist() : Math.max(1.2, k.dist() * r);
        // The camera stays 0.45 below the ceiling but never drops under 0.35. For example, a
        // ceiling of 2.0 caps the height at 1.55.
        double height = Math.min(k.height(), Math.max(0.35, ceiling - 0.45));
        return new Key(k.tick(), k.angle(), dist, height, k.target(), k.eyes());
    }

    /** The fear factor at a tick and distance: lower once turned, higher up close before HUMAN. */
    public static double fear(double t, double dist) {
        // closeness is 0 at 6 blocks or more and 1 at 1.5 blocks or less. For example, at 3 blocks
        // before the turn and before HUMAN: 1·(1 + 0.6·0.667) = 1.4. The maximum is 1.6.
        double base = 1.0 - 0.55 * turn(t);
        double close = clamp01((6.0 - dist) / 4.5);
        double presence = t < HUMAN ? 1.0 : 0.3;
        return base * (1.0 + 0.6 * close * presence);
    }

    /**
     * The field indices 0–4 must match the order of the Key constructor arguments used in
     * camera().
     */
    private static double field(Key k, int f) {
        return switch (f) {
            case 0 -> k.angle();
            case 1 -> k.dist();
            case 2 -> k.height();
            case 3 -> k.target();
            default -> k.eyes();
        };
    }

    /** One cubic Hermite segment for one field. */
    private static double hermite(Key[] keys, int i, int f, double tick) {
        Key a = keys[i - 1], b = keys[i];
        double t0 = a.tick(), t1 = b.tick(), h = t1 - t0;
        double p0 = field(a, f), p1 = field(b, f);
        double m0 = tangent(keys, i - 1, f), m1 = tangent(keys, i, f);
        // s lies in (0, 1] because t0 < tick ≤ t1, so h is never zero here.
        double s = (tick - t0) / h, s2 = s * s, s3 = s2 * s;
        return (2 * s3 - 3 * s2 + 1) * p0 + (s3 - 2 * s2 + s) * h * m0
            + (-2 * s3 + 3 * s2) * p1 + (s3 - s2) * h * m1;
    }

    /**
     * Monotone (PCHIP) tangent: harmonic mean of the neighbouring secants, zero
     * at the ends and where the direction changes (equal key values included).
     */
    private static double tangent(Key[] keys, int i, int f) {
        // Zero tangents at the first and last keys make the camera ease in and out of the
        // timeline's ends.
        if (i == 0 || i == keys.length - 1) return 0;
        Key a = keys[i - 1], k = keys[i], b = keys[i + 1];
        double d0 = (field(k, f) - field(a, f)) / Math.max(1, k.tick() - a.tick());
        double d1 = (field(b, f) - field(k, f)) / Math.max(1, b.tick() - k.tick());
        // When either secant is zero, d0·d1 is 0, so the reciprocals are never taken on a zero.
        // Opposite signs give a flat tangent, which keeps each segment free of overshoot past its
        // keys' direction.
        return d0 * d1 <= 0 ? 0 : 2 / (1 / d0 + 1 / d1);
    }

    /**
     * Handheld shake as layered sines: yaw, pitch and position drift, scaled
     * by {@code amount}.
     */
    public static double[] handheld(double t, double amount) {
        double yaw = 0.38 * Math.sin(t * 0.0710) + 0.17 * Math.sin(t * 0.163 + 1.3)
                + 0.06 * Math.sin(t * 0.4100 + 0.4);
        double pitch = 0.27 * Math.sin(t * 0.0890 + 2.1) + 0.11 * Math.sin(t * 0.1970 + 0.7)
                + 0.05 * Math.sin(t * 0.4700);
        double x = 0.025 * Math.sin(t * 0.0530 + 0.9);
        double y = 0.020 * Math.sin(t * 0.0970 + 2.6);
        double z = 0.025 * Math.sin(t * 0.0610 + 4.1);
        // Before scaling, yaw peaks at 0.61, pitch at 0.43, and position drift stays within 0.025
        // blocks.
        return new double[] {yaw * amount, pitch * amount, x * amount, y * amount, z * amount};
    }

    public static boolean lit(double t) {
        // This is a half-open range: lit from HALT's start up to, but not including, RISE's start.
        return t >= Phase.HALT.start && t < Phase.RISE.start;
    }

    /** Height of the watched figure: rearing or tall, blending to 1.86 through HUMAN. */
    public static double height(boolean tall, double t) {
        // smooth() clamps its argument, so the value is purely the monster height before HUMAN and
        // exactly 1.86 from HUMAN's end on.
        double monster = tall ? 2.7 : 1.0 + 0.85 * rear(t);
        return lerp(monster, 1.86, smooth((t - HUMAN) / (Phase.HUMAN.end() - HUMAN)));
    }

    /**
     * Camera position and look angles for a key, placed around {@code c},
     * oriented towards {@code e}; the look target blends from the pair position
     * to {@code e} by the key's target.
     *
     * @return {x, y, z, yaw, pitch} for the camera
     */
    public static double[] place(Key k, double cx, double cy, double cz,
                                 double ex, double ey, double ez,
                                 double pairX, double pairY, double pairZ) {
        // Horizontal direction from c towards e
        double dx = ex - cx, dz = ez - cz;
        double dl = Math.sqrt(dx * dx + dz * dz);
        // When c and e share the same horizontal position there is no direction to normalise.
        if (dl < 1.0e-6) {
            // Degenerate direction: fall back to +X
            dx = 1;
            dz = 0;
        } else {
            dx /= dl;
            dz /= dl;
        }
        double a = Math.toRadians(k.angle());
        // This rotates the unit direction by the key's angle about the vertical and places the
        // camera dist blocks from c.
        double ox = cx + (dx * Math.cos(a) - dz * Math.sin(a)) * k.dist();
        double oz = cz + (dx * Math.sin(a) + dz * Math.cos(a)) * k.dist();
        // Height is an offset above c
        double oy = cy + k.height();
        // eyes blends the orbit position into e itself
        double x = lerp(ox, ex, k.eyes());
        // eyes = 1 puts the camera exactly at e.
        double y = lerp(oy, ey, k.eyes());
        double z = lerp(oz, ez, k.eyes());
        double tx = lerp(pairX, ex, k.target());
        // The vertical target blends to cy + 0.4, not to ey, while x and z blend to e.
        double ty = lerp(pairY + 1.0, cy + 0.4, k.target());
        double tz = lerp(pairZ, ez, k.target());
        double vx = tx - x, vy = ty - y, vz = tz - z;
        // Minecraft's classic forward vector: dx=-sin(yaw) dz=+cos(yaw)
        double yaw = Math.toDegrees(Math.atan2(-vx, vz));
        // Pitch is negative when the target is above the camera.
        double pitch = -Math.toDegrees(Math.atan2(vy, Math.sqrt(vx * vx + vz * vz)));
        return new double[] {x, y, z, yaw, pitch};
    }

    static double smooth(double t) {
        t = clamp01(t);
        // The input is clamped first, so callers may pass any ratio. The result goes 0 → 1 with
        // zero slope at both ends.
        return t * t * (3 - 2 * t);
    }

    static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    static double clamp01(double v) { return v < 0 ? 0 : v > 1 ? 1 : v; }
}
