/*
 * Holds the three memory replays as tick data, at 20 ticks per second through s, and turns them
 * into per-tick figure states, subtitles and screen overlays. The static block builds the raw
 * scenes. The field initializers after it feed each scene's spoken cues, plus its end sniffle and
 * end line at base ticks, to DialoguePacer to get a warp, and then remap every tick through that
 * warp. As a result, scene() serves paced copies while base() keeps the raw ones. A caller takes
 * scene(n) and, each tick, asks at() for each figure, lineAt() for the subtitle over the list from
 * cues(), and black(), lava() and warmth() for overlays; siteIndex, sceneAt and bit translate
 * scene numbers to site order and a bit mask.
 */
package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scripted memory replays: keyframed figures, timed sound cues, beats and
 * screen effects for each of the three scenes, paced by {@link DialoguePacer}.
 */
public final class MemoryScenes {
    /**
     * Scene numbers run from 1 to COUNT; for any other number warp() answers identity, and scene()
     * and base() fall back to the oath.
     */
    public static final int COUNT = 3;
    public static final double TRIGGER = 4.0;
    public static final double ABORT = 12.0;
    public static final double REPLAY_CROUCH = 2.0;
    public static final double TRUCE = 10.0;
    /** Extra ticks appended when the scene is the last one. */
    public static final int LAST_EXTRA = 70;
    public static final int FADE = 60;
    /**
     * Opacity cap in at() for figures in scenes 1 and 2; ALPHA_DIM replaces it in scene 3, and
     * ALPHA_TOM applies to Tom in any scene.
     */
    public static final double ALPHA = 0.42;
    public static final double ALPHA_DIM = 0.34;
    public static final double ALPHA_TOM = 0.26;
    public static final double SETTLE = 12.0;
    public static final double TURN = 6.0;
    /** How long a spoken line stays on screen. */
    public static final int LINE_TICKS = 70;

    /**
     * Ordinals double as speaker ids in warpOf (DEAN 0 through ENDERMAN 4, with 99 for a null
     * speaker), so reordering these constants changes what the pacer receives.
     */
    public enum Who { DEAN, KEV, TOM, KAILAN, ENDERMAN }

    /**
     * at() treats only RUN, WALK and WALK_BACK as moving poses that glide across a leg and turn
     * toward their heading; every other pose holds its key and settles at the end.
     */
    public enum Pose {
        STAND, RUN, POINT, LAUGH, COVER_MOUTH, KNEEL, SCRATCH, HANDSHAKE,
        SHOUT, SIT_FLOOR, FROZEN, WORK, LIFT_FOOT, PROUD, BUTTON, CROUCH,
        SIT_LEDGE, LOOK_SIDE, HEAD_IN_HANDS, WALK,
        HANG, WRITE, REACH_UP, ARMS_OUT, PULL, PRESENT, SWEAR, SALUTE, HAND_HEAD,
        WAVE, FISH, HOLD_UP, DUNK, LOOK_UP,
        /** WALK_BACK: walk cycle, facing turned by 180 degrees. */
        LOOK_DOWN, WALK_BACK, HAMMER, SIT_READ
    }

    /**
     * One keyframe of a figure: the tick in scene ticks, a position, a yaw in degrees and a pose.
     * A figure's keys are expected in ascending tick order, because at() takes the last key at or
     * before t as the current one.
     */
    public record Key(int tick, double x, double y, double z, double yaw, Pose pose) {}

    /**
     * who is null for ambient and system sounds and for the end lines, and warpOf then passes 99
     * as the speaker. line() asks only Chapter2Sounds, while spoken() also accepts Chapter3Sounds
     * keys, so a cue can count toward pacing without ever showing in lineAt.
     */
    public record Cue(int tick, String event, Who who) {
        /** The on-screen line for this cue, or null if it's a sound-only cue. */
        public String line() { return Chapter2Sounds.lineKey(event); }
    }

    /**
     * in is the first tick the figure can appear and the point where its alpha starts climbing;
     * out is where the 60-tick exit fade starts, and at() returns null from out + 60 on.
     */
    public record Figure(Who who, List<Key> keys, int in, int out) {}

    /**
     * A tick window tagged with a kind; remap moves both of its ends through the scene's warp.
     */
    public record Beat(int from, int to, BeatKind what) {}
    public enum BeatKind { WATCH, KNEEL, SILENT }

    /**
     * Every tick field and the length are in scene ticks. The raw scenes are built once below, and
     * remap produces the paced copies, leaving the number and the end texts as they were.
     */
    public record Scene(
        int number, int length,
        List<Figure> figures,
        List<Cue> cues,
        List<Beat> beats,
        /** -1 when the scene never goes black. */
        int blackFrom, int blackTo,
        /** -1/-1 = no lava. */
        int lavaFrom, int lavaTo,
        /** The end line and the sniffle in front of it (null = none). */
        String endLine, String endSniffle
    ) {
        /**
         * Linear scan that returns the first figure for that speaker, or null when the scene has
         * none, as for TOM outside the balcony.
         */
        public Figure figure(Who w) {
            for (Figure f : figures) if (f.who() == w) return f;
            return null;
        }
    }

    /** Seconds to the nearest tick. */
    static int s(double seconds) { return (int) Math.round(seconds * 20.0); }

    /** Copy sorted by tick, unmodifiable. */
    private static List<Cue> sorted(List<Cue> in) {
        // List.sort is stable, so cues sharing a tick keep the order they were added in; the copy
        // leaves the caller's list untouched.
        List<Cue> out = new ArrayList<>(in);
        out.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
        return Collections.unmodifiableList(out);
    }

    /**
     * Raw, unpaced scenes: the static block fills them, base() reads them, and they are used to
     * derive the warps and paced scenes declared further down.
     */
    private static final Scene OATH;
    private static final Scene MACHINE;
    private static final Scene BALCONY;

    static {
        // ==================================================================
        //   #1  THE OATH
        // ==================================================================
        List<Key> dean = List.of(
            new Key(s(2.00), -4.6, 0, 3.0, 245, Pose.RUN),
            new Key(s(3.30), -1.2, 0, 1.4, 250, Pose.RUN),
            new Key(s(3.40), -1.2, 0, 1.4, 250, Pose.STAND),
            new Key(s(8.00), -1.6, 0, 0.75, 270, Pose.COVER_MOUTH),
            new Key(s(9.00), -1.6, 0, 0.75, 260, Pose.LAUGH),
            new Key(s(10.60), -1.6, 0, 0.75, 280, Pose.WALK),
            new Key(s(11.60), 0.15, 0, 0.60, 290, Pose.KNEEL),
            new Key(s(16.00), 0.15, 0, 0.60, 300, Pose.HANDSHAKE),
            new Key(s(21.50), 0.00, 0, 0.30, 300, Pose.SHOUT),
            new Key(s(24.00), 0.10, 0, 0.90, 180, Pose.SIT_FLOOR),
            new Key(s(31.00), 0.10, 0, 0.90, 180, Pose.FROZEN));

        List<Key> kev = List.of(
            new Key(s(2.00), -4.2, 0, 2.4, 230, Pose.RUN),
            new Key(s(3.40), -2.0, 0, 0.5, 230, Pose.RUN),
            new Key(s(3.50), -2.0, 0, 0.5, 200, Pose.STAND),
            new Key(s(4.50), -2.0, 0, 0.5, 90, Pose.POINT),
            new Key(s(8.00), -2.0, 0, 0.5, 120, Pose.LAUGH),
            new Key(s(10.40), -2.0, 0, 0.5, 270, Pose.WALK),
            new Key(s(11.50), 0.90, 0, 1.00, 270, Pose.SCRATCH),
            new Key(s(16.00), 0.90, 0, 1.00, 150, Pose.HANDSHAKE),
            new Key(s(19.00), 0.90, 0, 1.00, 160, Pose.KNEEL),
            new Key(s(23.00), 0.90, 0, 1.00, 100, Pose.WALK),
            new Key(s(24.00), -0.90, 0, 0.80, 180, Pose.SIT_FLOOR),
            new Key(s(31.00), -0.90, 0, 0.80, 180, Pose.FROZEN));

        // Wrapped in an ArrayList so the brick-stroke cues can be appended; sorted() then
        // interleaves them with the spoken cues by tick.
        List<Cue> oath = new ArrayList<>(List.of(
            new Cue(0,        "memory_found",         null),
            new Cue(s(0.50),  "memory_ambient_loop",  null),
            new Cue(s(2.30),  "kev_v_giggle",         Who.KEV),
            new Cue(s(2.80),  "dean_v_laugh_01",      Who.DEAN),
            new Cue(s(4.50),  Chapter2Sounds.kevMemory(1),  Who.KEV),
            new Cue(s(8.00),  Chapter2Sounds.deanMemory(1), Who.DEAN),
            new Cue(s(11.50), Chapter2Sounds.kevMemory(2),  Who.KEV),
            new Cue(s(16.00), Chapter2Sounds.deanMemory(2), Who.DEAN),
            new Cue(s(19.00), Chapter2Sounds.kevMemory(3),  Who.KEV),
            new Cue(s(21.50), Chapter2Sounds.deanMemory(3), Who.DEAN),
            new Cue(s(24.50), "kev_v_giggle",         Who.KEV),
            new Cue(s(31.00), "memory_end",           null)));
        // one scratch sound per brick stroke
        for (int s : MemoryProps.BRICK_STROKES) oath.add(new Cue(s, "mem_scratch_wall", Who.KEV));

        OATH = new Scene(1, s(42.00),
            List.of(new Figure(Who.DEAN, dean, s(2.00), s(31.00)), new Figure(Who.KEV, kev, s(2.00), s(31.00))),
            sorted(oath),
            List.of(new Beat(s(28.00), s(33.00), BeatKind.WATCH)),
            -1, -1, -1, -1,
            Chapter2Sounds.kev(10), "kev_v_sniffle_01");

        // ==================================================================
        //   #2  THE MACHINE
        // ==================================================================
        List<Key> dean2 = List.of(
            new Key(s(3.00), -4.0, 0, 0.9, 180, Pose.WORK),
            new Key(s(5.50), -4.0, 0, 0.9, 200, Pose.POINT),
            new Key(s(8.00), -4.0, 0, 0.9, 180, Pose.WORK),
            new Key(s(11.00), -4.0, 0, 0.9, 120, Pose.WALK),
            new Key(s(12.40), 0.0, 0, -0.5, 180, Pose.PROUD),
            new Key(s(15.00), 0.0, 0, -0.5, 20, Pose.STAND),
            new Key(s(18.60), 0.0, 0, -0.5, 200, Pose.WALK),
            new Key(s(19.50), 1.0, 0, -3.1, 180, Pose.BUTTON),
            new Key(s(25.80), 1.0, 0, -3.1, 20, Pose.RUN),
            new Key(s(26.80), 0.3, 0, -1.4, 20, Pose.RUN));

        List<Key> kev2 = List.of(
            new Key(s(3.00), -0.50, 0, 1.20, 180, Pose.STAND),
            new Key(s(9.00), -0.50, 0, 1.20, 160, Pose.LIFT_FOOT),
            new Key(s(11.00), -0.50, 0, 1.20, 160, Pose.STAND),
            new Key(s(16.50), -0.50, 0, 1.20, 150, Pose.LAUGH),
            new Key(s(19.00), -0.50, 0, 1.20, 170, Pose.STAND),
            new Key(s(23.00), -0.50, 0, 1.20, 180, Pose.WALK),
            new Key(s(24.20), 0.00, 0, -0.95, 180, Pose.CROUCH));

        // Machine: length 1000, with both figures out at 536, exactly where the black starts, so
        // at() drops them at once instead of letting them fade. Black is held to 620, the kneel
        // beat runs from 680 to 840, and the end sniffle and end line fall at 880 and 900 before
        // pacing.
        MACHINE = new Scene(2, s(50.00),
            List.of(new Figure(Who.DEAN, dean2, s(3.00), s(26.80)), new Figure(Who.KEV, kev2, s(3.00), s(26.80))),
            sorted(List.of(
            new Cue(0,        "memory_found",        null),
            new Cue(s(0.50),  "memory_ambient_loop", null),
            new Cue(s(3.00), "dean_v_laugh_01", Who.DEAN),
            new Cue(s(5.50), Chapter2Sounds.deanMemory(4), Who.DEAN),
            new Cue(s(9.00), Chapter2Sounds.kevMemory(4),  Who.KEV),
            new Cue(s(12.00), Chapter2Sounds.deanMemory(5), Who.DEAN),
            new Cue(s(16.50), Chapter2Sounds.kevMemory(5), Who.KEV),
            new Cue(s(19.50), Chapter2Sounds.deanMemory(6), Who.DEAN),
            new Cue(s(23.00), Chapter2Sounds.kevMemory(6), Who.KEV),
            // a piston drives, the chain snaps, the anvil strikes
            new Cue(s(25.50), "mem_piston_click", null),
            new Cue(s(26.00), Chapter2Sounds.deanMemory(7), Who.DEAN),
            new Cue(s(26.80), "mem_chain_snap", null),
            new Cue(s(27.20), "mem_anvil_muffled", null),
            new Cue(s(27.50), "mem_tinnitus", null),
            new Cue(s(42.00), "memory_end", null))),
            List.of(new Beat(s(34.00), s(42.00), BeatKind.KNEEL)),
            // the screen goes black from the snap
            s(26.80), s(31.00), -1, -1,
            Chapter2Sounds.kev(11), "kev_v_sniffle_02");

        // ==================================================================
        //   #3  THE BALCONY
        // ==================================================================
        List<Key> dean3 = List.of(
            new Key(s(0.30), 0.95, 0, 1.0, 270, Pose.WRITE),
            new Key(s(1.80), 0.95, 0, 1.6, 270, Pose.WRITE),
            new Key(s(3.00), 0.95, 0, 2.2, 270, Pose.WRITE),
            new Key(s(4.20), 0.95, 0, 2.9, 270, Pose.WRITE),
            new Key(s(6.20), 0.95, 0, 2.9, 260, Pose.STAND),
            new Key(s(8.40), 0.95, 0, 2.9, 90, Pose.WALK),
            new Key(s(10.00), -1.25, 0, 0.0, 90, Pose.SIT_LEDGE),
            new Key(s(12.00), -1.25, 0, 0.0, 90, Pose.LOOK_SIDE),
            new Key(s(17.00), -1.25, 0, 0.0, 95, Pose.SIT_LEDGE),
            new Key(s(22.00), -1.25, 0, 0.0, 90, Pose.HEAD_IN_HANDS),
            new Key(s(33.00), -1.10, 0, 0.0, 90, Pose.STAND),
            new Key(s(38.00), -1.10, 0, 0.0, 90, Pose.WALK),
            new Key(s(39.50), -2.00, -0.30, 0.0, 90, Pose.WALK));

        // A single key means a and b are always equal in at(), so Tom hangs in one spot, with no
        // settle or turn, from 300 until his exit fade after 620.
        List<Key> tom = List.of(
            new Key(s(15.00), 0.80, 2.60, 4.1, 150, Pose.HANG));

        // Balcony cues are added one by one; sorted() orders them when the scene is built.
        List<Cue> b = new ArrayList<>();
        b.add(new Cue(0, "memory_found", null));
        b.add(new Cue(s(0.30), "mem_scratch_wall", null));
        b.add(new Cue(s(3.00), "memory_ambient_loop", null));
        b.add(new Cue(s(5.00), "mem_scratch_wall", Who.DEAN));
        b.add(new Cue(s(7.00), Chapter2Sounds.deanMemory(8), Who.DEAN));
        b.add(new Cue(s(15.00), "tom_v_whisper_breath", Who.TOM));
        b.add(new Cue(s(17.00), Chapter2Sounds.deanMemory(9), Who.DEAN));
        b.add(new Cue(s(22.00), "dean_v_sob_02", Who.DEAN));
        b.add(new Cue(s(26.00), Chapter2Sounds.deanMemory(10), Who.DEAN));
        b.add(new Cue(s(33.00), Chapter2Sounds.deanMemory(11), Who.DEAN));
        b.add(new Cue(s(47.00), "memory_end", null));
        // Balcony: length 1100, Dean from 6 to 776, Tom from 300 to 620, and lava from 800 to 860.
        // With no sniffle, the end line lands right at baseKevAt(3) = 980.
        BALCONY = new Scene(3, s(55.00),
            List.of(new Figure(Who.DEAN, dean3, s(0.30), s(38.80)), new Figure(Who.TOM, tom, s(15.00), s(31.00))),
            sorted(b),
            List.of(new Beat(s(44.00), s(47.00), BeatKind.SILENT)),
            -1, -1,
            s(40.00), s(43.00), Chapter2Sounds.kev(12), null);
    }

    private MemoryScenes() {}

    /**
     * True when either chapter's sound table has a line key for the event; warpOf uses it to keep
     * only spoken cues for pacing.
     */
    public static boolean spoken(String event) {
        return Chapter2Sounds.lineKey(event) != null || Chapter3Sounds.lineKey(event) != null;
    }

    /**
     * The exact event names listed here get mood 1 and every other event gets 0; the value goes to
     * DialoguePacer.Line as its last argument.
     */
    static int mood(String p) { return switch (p) {
        case "dean_m06", "dean_m09", "kev_m04", "dean_m03" -> 1;
        default -> 0;
    }; }

    /**
     * Gathers the scene's cues plus the extra talk cues, keeps the spoken ones, and hands one Line
     * per spoken cue to DialoguePacer.pace, so cues such as memory_found never reach the pacer.
     * The ticks are raw, so the result maps raw ticks to paced ones.
     */
    public static DialoguePacer.Warp warpOf(Scene sc, List<Cue> talk) {
        List<DialoguePacer.Line> ls = new ArrayList<>();
        List<Cue> heard = new ArrayList<>(sc.cues());
        heard.addAll(talk);
        for (Cue c : heard) {
            if (!spoken(c.event())) continue;
            // Arguments are the start tick, a voice duration from DialoguePacer.voiceTicks with 60
            // as its second argument, the speaker ordinal or 99 for a null speaker, and the mood.
            ls.add(new DialoguePacer.Line(c.tick(), DialoguePacer.voiceTicks(c.event(), 60), c.who() == null ? 99 : c.who().ordinal(), mood(c.event())));
        }
        return DialoguePacer.pace(ls);
    }

    /**
     * Rebuilds the scene with every tick sent through w.realTick: key ticks, figure in and out,
     * cue ticks, beat ends, the length, and the black and lava bounds. Positions, poses, events
     * and end texts are copied unchanged.
     */
    public static Scene remap(Scene sc, DialoguePacer.Warp w) {
        // An identity warp would leave every tick as it is, so the same scene object comes back.
        if (w.identity()) return sc;
        List<Figure> fs = new ArrayList<>();
        for (Figure f : sc.figures()) {
            List<Key> ks = new ArrayList<>();
            for (Key k : f.keys()) ks.add(new Key(w.realTick(k.tick()), k.x(), k.y(), k.z(), k.yaw(), k.pose()));
            fs.add(new Figure(f.who(), List.copyOf(ks), w.realTick(f.in()), w.realTick(f.out())));
        }
        List<Cue> cs = new ArrayList<>();
        // Cues are re-sorted after mapping, because lineAt relies on list order to pick the latest
        // line.
        for (Cue c : sc.cues()) cs.add(new Cue(w.realTick(c.tick()), c.event(), c.who()));
        List<Beat> bs = new ArrayList<>();
        for (Beat b : sc.beats()) bs.add(new Beat(w.realTick(b.from()), w.realTick(b.to()), b.what()));
        // A negative bound means there is no black or no lava, so it stays -1 rather than being
        // warped.
        return new Scene(sc.number(), w.realTick(sc.length()), List.copyOf(fs), sorted(cs), List.copyOf(bs),
            sc.blackFrom() < 0 ? -1 : w.realTick(sc.blackFrom()), sc.blackTo() < 0 ? -1 : w.realTick(sc.blackTo()),
            sc.lavaFrom() < 0 ? -1 : w.realTick(sc.lavaFrom()), sc.lavaTo() < 0 ? -1 : w.realTick(sc.lavaTo()), sc.endLine(), sc.endSniffle());
    }

    /**
     * Builds the end sniffle and end line at raw ticks, used only to feed warpOf so the pacer also
     * makes room for them; cues() adds the same pair again at paced ticks.
     */
    private static List<Cue> endLines(Scene sc) {
        int k = baseKevAt(sc.number());
        List<Cue> l = new ArrayList<>();
        if (sc.endSniffle() != null) l.add(new Cue(k, sc.endSniffle(), null));
        l.add(new Cue(k + (sc.endSniffle() != null ? 20 : 0), sc.endLine(), null));
        return l;
    }

    /**
     * These initializers follow the static block in source order, so OATH, MACHINE and BALCONY are
     * set before warpOf reads them; placed above the block, they would read the scenes while still
     * null.
     */
    private static final DialoguePacer.Warp W_OATH = warpOf(OATH, endLines(OATH));
    private static final DialoguePacer.Warp W_MACHINE = warpOf(MACHINE, endLines(MACHINE));
    private static final DialoguePacer.Warp W_BALCONY = warpOf(BALCONY, endLines(BALCONY));
    /**
     * Paced scenes returned by scene(); every tick in them is already in real time.
     */
    private static final Scene PACED_OATH = remap(OATH, W_OATH);
    private static final Scene PACED_MACHINE = remap(MACHINE, W_MACHINE);
    private static final Scene PACED_BALCONY = remap(BALCONY, W_BALCONY);

    /** The pacing warp of a scene; identity for unknown numbers. */
    public static DialoguePacer.Warp warp(int number) { return switch (number) {
        case 1 -> W_OATH;
        case 2 -> W_MACHINE;
        case 3 -> W_BALCONY;
        default -> DialoguePacer.Warp.IDENTITY;
    }; }
    /**
     * Returns the raw, unpaced scene; any number other than 2 or 3 gives the oath.
     */
    static Scene base(int number) { return number == 2 ? MACHINE : (number == 3 ? BALCONY : OATH); }
    /**
     * Returns the paced scene for playback, with the same fallback to the oath for unknown
     * numbers.
     */
    public static Scene scene(int number) { return switch (number) { case 2 -> PACED_MACHINE; case 3 -> PACED_BALCONY; default -> PACED_OATH; }; }
    /**
     * Only the last scene gets LAST_EXTRA ticks; warmth uses this total so that its fade-out lands
     * at the real end.
     */
    public static int length(Scene sc, boolean last) { return sc.length() + (last ? LAST_EXTRA : 0); }
    /**
     * Builds the playback cue list for a paced scene from its own cues, then adds closing cues
     * that depend on last. The end sniffle goes at kevAt, and the end line goes 20 ticks after it,
     * or at kevAt itself when there is no sniffle.
     */
    public static List<Cue> cues(Scene sc, boolean last) {
        List<Cue> l = new ArrayList<>(sc.cues());
        int k = kevAt(sc);
        if (sc.endSniffle() != null) l.add(new Cue(k, sc.endSniffle(), null));
        l.add(new Cue(k + (sc.endSniffle() != null ? 20 : 0), sc.endLine(), null));
        int end = sc.length();
        // For the last scene, with paced length L: Chapter2Sounds.kev(15) plays at L - 10,
        // affection_up at L + 40 and kev_v_hum at L + 42, the last two inside the 70 extra ticks.
        if (last) {
            l.add(new Cue(end - 10, Chapter2Sounds.kev(15), null));
            l.add(new Cue(end + LAST_EXTRA - 30, "affection_up", null));
            l.add(new Cue(end + LAST_EXTRA - 28, "kev_v_hum", null));
        } else {
            // Any other scene gets affection_up 2 ticks before its paced end.
            l.add(new Cue(end - 2, "affection_up", null));
        }
        return sorted(l);
    }
    /**
     * Returns a tick 30 ticks before the paced length, not counting LAST_EXTRA.
     */
    public static int shoulderAt(Scene sc) { return sc.length() - 30; }
    /**
     * Maps the raw end-line tick through the scene's warp, which keeps it in step with the end
     * lines the warp was built from.
     */
    public static int kevAt(Scene sc) { return warp(sc.number()).realTick(baseKevAt(sc.number())); }
    /**
     * Raw end-line ticks: s(37) = 740 for the oath and any unknown number, s(44) = 880 for the
     * machine, and s(49) = 980 for the balcony.
     */
    static int baseKevAt(int number) { return number == 3 ? s(49.00) : number == 2 ? s(44.00) : s(37.00); }

    /** Scene chronology mapped to site order. */
    public static int siteIndex(int scene) { return switch (scene) { case 2 -> 0; case 1 -> 1; case 3 -> 2; default -> 1; }; }
    /**
     * Inverse of siteIndex: site 0 is the machine, site 2 the balcony, and site 1 or any other
     * index the oath.
     */
    public static int sceneAt(int siteIndex) { return switch (siteIndex) { case 0 -> 2; case 2 -> 3; default -> 1; }; }
    /**
     * One bit per site: machine 1, oath 2 and balcony 4; an unknown scene number shares the oath's
     * bit 2.
     */
    public static int bit(int scene) { return 1 << siteIndex(scene); }

    /**
     * alpha already includes the arrival fade-in, fadeFromFeet is the exit progress from 0 to 1,
     * and since counts ticks from the current key, going negative before the first key.
     */
    public record State(double x, double y, double z, double yaw, Pose pose, double alpha, double fadeFromFeet,
                        /** The pose this one came from, and how far we are into it. */
                        Pose from, double since, double travelled) {
        /**
         * Shorter form for a state with no blend: from equals pose, since is 999 and travelled is
         * 0.
         */
        public State(double x, double y, double z, double yaw, Pose pose, double alpha, double fadeFromFeet) {
            this(x, y, z, yaw, pose, alpha, fadeFromFeet, pose, 999, 0);
        }
    }

    static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    /** Null = not on screen this tick: before arrival, after the exit fade, or while the screen is black. */
    public static State at(Scene sc, Figure f, double t) {
        // With no keys, or at a time before in, there is nothing to draw.
        if (t < f.in() || f.keys().isEmpty()) return null;
        // From blackFrom on, the figure stays hidden for the rest of the scene, even after
        // blackTo, when black() fades back out.
        if (sc.blackFrom() >= 0 && t >= sc.blackFrom()) return null;
        // leave runs from 0 to 1 over the 60 ticks after out; for example, 30 ticks after out it
        // is 0.5, and once it reaches 1 the figure is gone.
        double leave = clamp01((t - f.out()) / 60.0);
        if (leave >= 1) return null;
        List<Key> ks = f.keys();
        // Before the first key's tick, both a and b stay on the first key, so the figure stands
        // there.
        Key a = ks.get(0), b = ks.get(0);
        // Scans all keys, keeping the last one at or before t as a and the following key as b, or
        // a again at the end.
        for (int i = 0; i < ks.size(); i++) if (ks.get(i).tick() <= t) {
            a = ks.get(i);
            b = i + 1 < ks.size() ? ks.get(i + 1) : a;
        }
        // Linear progress through the leg from a to b, which is 0 when there is no next key.
        double p = b == a || b.tick() <= a.tick() ? 0 : clamp01((t - a.tick()) / (double) (b.tick() - a.tick()));
        int span = b.tick() - a.tick();

        // Non-moving poses hold, then settle into the next key over its last SETTLE ticks.
        double settle = Math.min(span, 12);
        // Settle example: Dean's balcony WRITE keys at ticks 6 and 36 move z from 1.0 to 1.6.
        // WRITE is not moving, so z stays 1.0 until tick 24, then eases to 1.6 by tick 36, passing
        // 1.3 at tick 30.
        boolean moving = a.pose() == Pose.RUN || a.pose() == Pose.WALK || a.pose() == Pose.WALK_BACK;
        // Movement runs linearly over the whole leg.
        double m = moving ? p : (span <= 0 ? 0 : smooth(clamp01((t - (b.tick() - settle)) / settle)));
        // Opacity cap: 0.26 for Tom in any scene, 0.34 for other figures in the balcony, and 0.42
        // elsewhere.
        double cap = f.who() == Who.TOM ? ALPHA_TOM : sc.number() == 3 ? ALPHA_DIM : ALPHA;
        double win = 12;
        // Alpha climbs linearly over the 12 ticks after in; 6 ticks in, a figure in the oath is at
        // 0.21.
        double in = clamp01((t - f.in()) / win);

        // The default yaw blends from key to key with the same factor as the position.
        double yaw = lerpAngle(a.yaw(), b.yaw(), m);
        double dx = b.x() - a.x(), dz = b.z() - a.z();
        // A stride needs a moving pose and a leg longer than 0.2 units, since 0.04 is that length
        // squared; shorter legs keep the plain key-to-key yaw.
        boolean stride = moving && b != a && dx * dx + dz * dz > 0.04;
        if (stride) {
            // turn toward the heading at the start of the leg, back to the key's yaw at its end
            double head = Math.toDegrees(Math.atan2(-dx, dz)) + (a.pose() == Pose.WALK_BACK ? 180 : 0);
            // into rises over the first 6 ticks of the leg and out over its last 6. On Dean's
            // first oath leg, dx = 3.4 and dz = -1.6, so head = atan2(-3.4, -1.6) ≈ -115.2
            // degrees, which lerpAngle reaches from the key yaw of 245 by a turn of about -0.2
            // degrees.
            double into = clamp01((t - a.tick()) / 6.0), out = clamp01(1 - (b.tick() - t) / 6.0);
            yaw = lerpAngle(a.yaw(), head, smooth(into));
            yaw = lerpAngle(yaw, b.yaw(), smooth(out));
        }

        // The blend source is the pose of the key before the current one.
        Pose from = a.pose();
        double since = t - a.tick();
        // The identity comparison finds a's index; for the first key, from stays a's own pose.
        for (int i = 1; i < ks.size(); i++) if (ks.get(i) == a) from = ks.get(i - 1).pose();
        // Distance covered so far on a stride leg, growing with m; it is 0 for holds and for short
        // legs.
        double travelled = stride ? Math.sqrt(dx * dx + dz * dz) * m : 0;
        // Position uses the same m as the yaw: linear for moving poses, and eased at the end for
        // holds.
        return new State(lerp(a.x(), b.x(), m), lerp(a.y(), b.y(), m), lerp(a.z(), b.z(), m), yaw, a.pose(),
                cap * in, leave, from, since, travelled);
    }

    /** The latest spoken cue still on screen at this tick, or null. */
    public static Cue lineAt(List<Cue> cues, double tick) {
        Cue c = null;
        // Cues are in tick order, so when two lines overlap within 70 ticks, the one that started
        // later replaces the earlier one.
        for (Cue q : cues) if (q.line() != null && tick >= q.tick() && tick < q.tick() + LINE_TICKS) c = q;
        return c;
    }

    /** Screen blackness 0..1: a 4-tick fade in, held, then a 60-tick fade out. */
    public static double black(Scene sc, double t) {
        // Example with the machine's raw window of 536 to 620: blackness is 0.5 at 538, 1 from
        // 540, 0.5 at 650 and 0 from 680.
        if (sc.blackFrom() < 0 || t < sc.blackFrom()) return 0;
        if (t < sc.blackFrom() + 4) return (t - sc.blackFrom()) / 4.0;
        if (t < sc.blackTo()) return 1;
        return 1 - clamp01((t - sc.blackTo()) / 60.0);
    }

    /** Lava overlay 0..1: a 12-tick fade in, held, then a 40-tick fade out. */
    public static double lava(Scene sc, double t) {
        // Outside the window, including more than 40 ticks after lavaTo, there is no overlay.
        if (sc.lavaFrom() < 0 || t < sc.lavaFrom() || t > sc.lavaTo() + 40) return 0;
        // With the balcony's raw window of 800 to 860, the overlay is 0.5 at 806, 1 from 812 and
        // 0.5 at 880.
        if (t < sc.lavaFrom() + 12) return (t - sc.lavaFrom()) / 12.0;
        if (t < sc.lavaTo()) return 1;
        return 1 - (t - sc.lavaTo()) / 40.0;
    }

    /** 0 at both ends of the scene, 1 through the middle. Climbs over 20, fades over the last 60. */
    public static double warmth(Scene sc, boolean last, double t) {
        int len = length(sc, last);
        if (t < 0 || t >= len) return 0;
        // The two ramps multiply. In the raw machine scene, not last, len is 1000: t = 970 gives 1
        // × 30/60 = 0.5, and t = 10 gives 0.5 from the climb.
        return clamp01(t / 20.0) * clamp01((len - t) / 60.0);
    }

    /** Interpolates degrees along the shortest way round. */
    static double lerpAngle(double a, double b, double t) {
        // Java's % keeps the sign of b - a, so adding 540 before the second % keeps d between -180
        // and 180. For example, a = 350 and b = 10 give d = 20, while exactly opposite angles give
        // -180. The result is not wrapped back into 0 to 360.
        double d = ((b - a) % 360 + 540) % 360 - 180;
        return a + d * t;
    }

    /**
     * Smoothstep 3t² - 2t³ gives 0.5 at 0.5 and 0.15625 at 0.25, and is flat at both ends; in
     * at(), its inputs are first clamped to 0..1.
     */
    public static double smooth(double t) { return t * t * (3 - 2 * t); }
    public static double clamp01(double x) { return x < 0 ? 0 : x > 1 ? 1 : x; }
}
