/*
 * Charts six house memories, three per house, as timed figures, hand reaches, props, effects and
 * sound cues, and answers per-tick questions about them. Each chart method fills a builder B in
 * seconds, which become ticks at 20 per second; B.build sorts the cues and freezes the lists. The
 * static initializer then derives a dialogue warp from each scene's spoken cues, stores it in W by
 * scene index, and rebuilds the scene with every time moved through that warp, so ALL holds only
 * warped scenes. The gate queries read two caller-supplied bitmasks: echoes found and scenes
 * lived. The per-tick queries read the warped scenes, and the T2 helpers first turn real ticks
 * back into scene time through W.
 */
package com.obnonex.core.lore;

import com.obnonex.core.structure.GuiHousePlan;
import com.obnonex.core.structure.TomHousePlan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The six house memories, three per house, charted as timed figures, cues, hand reaches, props
 * and effects. Chart times are given in seconds and stored as ticks (20 per second); each scene's
 * ticks are then stretched by its own dialogue warp.
 */
public final class HouseMemories {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private HouseMemories() {}

    /**
     * Sizes W, bounds the clamp in scene(int) and the loop in parse.
     */
    public static final int COUNT = 6;
    /**
     * Each index is also the scene's bit in a lived mask through Scene.bit(). T1 to T3 take bits 0
     * to 2 (mask 0b111) and G1 to G3 take bits 3 to 5 (mask 0b111000), which is what holding and
     * all test.
     */
    public static final int T1 = 0, T2 = 1, T3 = 2, G1 = 3, G2 = 4, G3 = 5;
    /**
     * Indexed by scene index, so the order must match the constants above; Scene.id() and parse
     * both read it.
     */
    public static final String[] IDS = {"T1", "T2", "T3", "G1", "G2", "G3"};
    public static final double TRUCE = 10.0;
    public static final double ABORT = 12.0;
    public static final double REPLAY_CROUCH = 2.0;
    public static final double REPLAY_REACH = 4.5;

    // ---- the chart format -----------------------------------------------------------------

    /** Who acts in a memory, mapped onto a puppet slot of {@link MemoryScenes}. */
    public enum Who {
        /**
         * The ordinal doubles as the speaker number warpOf passes to DialoguePacer (TOM 0, GUI 1,
         * SHADE 2), so reordering these constants changes how lines are paced.
         */
        TOM, GUI, SHADE;
        /**
         * Chart actors and puppet slots do not share names: SHADE plays in the slot called TOM, so
         * a chart TOM and a slot TOM are different figures.
         */
        MemoryScenes.Who slot() {
            return switch (this) {
                case TOM -> MemoryScenes.Who.DEAN;
                case GUI -> MemoryScenes.Who.KEV;
                case SHADE -> MemoryScenes.Who.TOM;
            };
        }
    }

    /** When a beat plays: always, or only before or after the reunion. */
    public enum When {
        ALWAYS, BEFORE, AFTER;

        /**
         * ALWAYS passes in both states; otherwise the beat passes when "is AFTER" equals the flag.
         * For example, BEFORE with afterReunion false gives false == false, which is true.
         */
        public boolean holds(boolean afterReunion) {
            return this == ALWAYS || (this == AFTER) == afterReunion;
        }
    }

    /**
     * Times are ticks. fade is 60 from the short builder form, and at() reads 60 as "no fade of
     * its own"; any other value fades the figure out over that many ticks after out.
     */
    public record Fig(Who who, List<MemoryScenes.Key> keys, int in, int out, int fade, When when) {
        /**
         * Drops fade and when; the MemoryScenes figure gets only the mapped slot, the keys and the
         * in and out ticks.
         */
        MemoryScenes.Figure figure() {
            return new MemoryScenes.Figure(who.slot(), keys, in, out);
        }
    }

    /** A sound cue. {@code line} is null exactly when {@code event} spells its own sound id. */
    public record Cue(int tick, String event, Who who, double[] at, float vol, float pitch,
                      int cut, When when) {
        /**
         * Namespaced events pass through unchanged; a bare event such as "house_crank" becomes
         * "penumbra:house_crank".
         */
        public String id() {
            return event.contains(":") ? event : "penumbra:" + event;
        }

        /**
         * A namespaced event never counts as a line. A bare event asks LoreSounds.lineKey, and
         * warpOf and lineAt both treat a null answer as "not spoken".
         */
        public String line() {
            return event.contains(":") ? null : LoreSounds.lineKey(event);
        }
    }

    /** A hand target over a span of ticks. {@code motion} 0=reach, 1=crank. */
    public record Reach(int from, int to, Who who, double[] right, double[] left, int motion) {
    }

    /**
     * ARM is the kind flight() records and LINE the kind line() records; the other kinds come from
     * thing or held.
     */
    public enum ThingKind {BARREL, ZE, ROD, FISH, LANTERN, LADDER, ARM, LINE}

    /** A prop. Held things name a hand; flights carry two points; the rest sit at one spot. */
    public record Thing(ThingKind kind, int from, int until, Who holder, int hand, double[] at,
                        double yaw, double[] to, Who holder2, int hand2) {
    }

    /**
     * Effect kinds; each Fx pairs one with a tick, an optional point and a When.
     */
    public enum FxKind {WAKE, WATER, DRIPS, SPARKS, SNAP, SPLASH, LANTERN_OUT, ROPE_TUG,
        LAMP_FLICKER, LAMP_SWING, TAG_GLOW}

    /**
     * at may be null, as for the LANTERN_OUT effect in G3.
     */
    public record Fx(int tick, FxKind kind, double[] at, When when) {
    }

    /**
     * echoes lists bit positions that must all be set in the echoes mask; prev is a scene index
     * that must already be lived, or -1 for none. open() enforces both.
     */
    public record Gate(int[] echoes, int prev) {
    }

    /**
     * length is in ticks, and cues are kept in tick order. spots, reach and focus are spatial and
     * pass through remap untouched, while dusk switches on the dusk envelope in look().
     */
    public record Scene(int index, HouseEchoes.House house, Gate gate, HouseEchoes.Trigger trigger,
            int[][] spots, double reach, int[] focus, int length,
            List<Fig> figs, List<Cue> cues, List<Reach> reaches, List<Thing> things,
            List<Fx> fx, boolean dusk) {
        /**
         * Relies on index being 0 to 5.
         */
        public String id() {
            return IDS[index];
        }

        /**
         * The scene's flag in a lived mask; for example, G2 (index 4) gives 16.
         */
        public int bit() {
            return 1 << index;
        }
    }

    // ---- the vocabulary: small words so the charts below read like a cue sheet ------------

    static int s(double sec) {
        // Rounds to the nearest tick: 15.5 s gives 310, 0.3 s gives 6 and 22.5 s gives 450. Charts
        // can use any decimal second, and nearby times may collapse onto one tick.
        return (int) Math.round(sec * 20.0);
    }

    /**
     * Every call allocates a fresh array, but a named local such as score in T1 is shared by
     * reference across the reaches, effects and cues that use it.
     */
    static double[] p(double x, double y, double z) {
        return new double[]{x, y, z};
    }

    /**
     * Converts the key time with s(), so a key charted at 5.9 s sits at tick 118.
     */
    static MemoryScenes.Key k(double sec, double x, double y, double z, double yaw,
                              MemoryScenes.Pose pose) {
        return new MemoryScenes.Key(s(sec), x, y, z, yaw, pose);
    }

    /** Chart builder: entries arrive in any order; cues leave sorted by tick. */
    static final class B {
        final List<Fig> figs = new ArrayList<>();
        final List<Cue> cues = new ArrayList<>();
        final List<Reach> reaches = new ArrayList<>();
        final List<Thing> things = new ArrayList<>();
        final List<Fx> fx = new ArrayList<>();

        /**
         * Uses fade 60, the value at() reads as "no fade of its own", and plays in both reunion
         * states.
         */
        B fig(Who w, double in, double out, MemoryScenes.Key... keys) {
            return fig(w, in, out, 60, When.ALWAYS, keys);
        }

        /**
         * List.of copies the varargs keys into an unmodifiable list and rejects a null key.
         */
        B fig(Who w, double in, double out, int fade, When when, MemoryScenes.Key... keys) {
            figs.add(new Fig(w, List.of(keys), s(in), s(out), fade, when));
            return this;
        }

        /**
         * A cue tied to a figure, with no point of its own and with volume and pitch at 1.
         */
        B cue(double sec, String event, Who who) {
            return cue(sec, event, who, null, 1f, 1f, When.ALWAYS);
        }

        /**
         * A cue at a fixed point with no figure; scene-wide cues such as FOUND instead pass a null
         * figure through the first form.
         */
        B cue(double sec, String event, double[] at, float vol, float pitch) {
            return cue(sec, event, null, at, vol, pitch, When.ALWAYS);
        }

        /**
         * Stores cut as -1, which warpOf, remap and lineAt all read as "not cut".
         */
        B cue(double sec, String event, Who who, double[] at, float vol, float pitch, When when) {
            cues.add(new Cue(s(sec), event, who, at, vol, pitch, -1, when));
            return this;
        }

        /** A cue that is cut off at the given time. */
        B cut(double sec, String event, Who who, double cut) {
            cues.add(new Cue(s(sec), event, who, null, 1f, 1f, s(cut), When.ALWAYS));
            return this;
        }

        /**
         * Motion 0; the span runs from from up to, but not including, to.
         */
        B reach(double from, double to, Who w, double[] right, double[] left) {
            reaches.add(new Reach(s(from), s(to), w, right, left, 0));
            return this;
        }

        /**
         * Same span rule as reach, with motion 1.
         */
        B crank(double from, double to, Who w, double[] right, double[] left) {
            reaches.add(new Reach(s(from), s(to), w, right, left, 1));
            return this;
        }

        /**
         * A prop standing at one point with a yaw; it has no holder, and no second point.
         */
        B thing(ThingKind k, double from, double to, double[] at, double yaw) {
            things.add(new Thing(k, s(from), s(to), null, 0, at, yaw, null, null, 0));
            return this;
        }

        /**
         * A prop in a figure's hand, so at stays null. Hand 0 is used in most charts; the G1 fish
         * uses hand 1.
         */
        B held(ThingKind k, double from, double to, Who holder, int hand) {
            things.add(new Thing(k, s(from), s(to), holder, hand, null, 0, null, null, 0));
            return this;
        }

        /**
         * A LINE can tie two holders with no anchor point (T3 rod line, GUI to TOM), or run from
         * an anchor to one holder (G2 rope, held by TOM with hand 2 and no second holder).
         */
        B line(double from, double to, double[] a, Who holder, int hand, Who holder2, int hand2) {
            things.add(new Thing(ThingKind.LINE, s(from), s(to), holder, hand, a, 0, null, holder2, hand2));
            return this;
        }

        /**
         * An ARM travelling from a to b; flight(Thing, double) gives its progress.
         */
        B flight(double from, double to, double[] a, double[] b) {
            things.add(new Thing(ThingKind.ARM, s(from), s(to), null, 0, a, 0, b, null, 0));
            return this;
        }

        /**
         * Plays in both reunion states.
         */
        B fx(double sec, FxKind k, double[] at) {
            return fx(sec, k, at, When.ALWAYS);
        }

        B fx(double sec, FxKind k, double[] at, When when) {
            fx.add(new Fx(s(sec), k, at, when));
            return this;
        }

        /**
         * len is in seconds like every other chart time, and it is stored as ticks; all other
         * arguments pass straight into the Scene.
         */
        Scene build(int index, HouseEchoes.House house, Gate gate, HouseEchoes.Trigger trig,
                    int[][] spots, double reach, int[] focus, double len, boolean dusk) {
            // List.sort is stable, so cues on the same tick keep their chart order; T1's two
            // laughs at 20.0 s stay GUI first, then TOM.
            cues.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
            // Every list is copied into an unmodifiable snapshot, so B cannot change the Scene
            // afterwards; insertion order is kept for all lists except cues.
            return new Scene(index, house, gate, trig, spots, reach, focus, s(len),
                    List.copyOf(figs), Collections.unmodifiableList(new ArrayList<>(cues)),
                    List.copyOf(reaches), List.copyOf(things), List.copyOf(fx), dusk);
        }
    }

    // ---- shorthands -----------------------------------------------------------------------

    static final Who TOM = Who.TOM, GUI = Who.GUI;

    /**
     * Each of the six charts opens with this cue at 0 s.
     */
    static final String FOUND = "memory_found";
    /**
     * Each chart puts this cue at its end point. The scene length runs a few seconds past it, and
     * G2, T3 and G3 still have cues or effects charted after it.
     */
    static final String END = "memory_end";
    /** Scratching sound of writing on a wall. */
    static final String SCRATCH = "mem_scratch_wall";

    // ---- THE SIX ---------------------------------------------------------------------------

    public static final List<Scene> ALL;

    /** One dialogue warp per scene, built from that scene's own cues. */
    private static final DialoguePacer.Warp[] W = new DialoguePacer.Warp[COUNT];

    static {
        // Order matters. Each warp is computed from the unwarped scene's cues and stored in W
        // before ALL is set, and look() later reads W[T3] and W[G3] directly.
        List<Scene> l = new ArrayList<>();
        // Built in index order T1 to G3, so each scene's position in ALL equals its index, which
        // scene(int) relies on.
        for (Scene sc : List.of(t1(), t2(), t3(), g1(), g2(), g3())) {
            DialoguePacer.Warp w = warpOf(sc);
            W[sc.index()] = w;
            l.add(remap(sc, w));
        }
        // Unmodifiable, so no caller can reorder the lookup.
        ALL = List.copyOf(l);
    }

    /** Paces the scene's spoken lines; cues without a line key are skipped. */
    static DialoguePacer.Warp warpOf(Scene sc) {
        // One pacing line per spoken cue, in the scene's sorted cue order.
        List<DialoguePacer.Line> l = new ArrayList<>();
        for (Cue c : sc.cues()) {
            // Skips namespaced sounds and any bare event that lineKey rejects.
            if (c.line() == null) continue;
            // Asks the pacer for this voice's length in ticks, passing 60 as its second argument.
            int len = DialoguePacer.voiceTicks(c.event(), 60);
            // A cut line is paced only up to its cut, and at least 1 tick. For example, G3's cut
            // line starts at 860 and is cut at 960, so it is capped at 100 ticks whatever
            // voiceTicks returned.
            if (c.cut() >= 0) len = Math.max(1, Math.min(len, c.cut() - c.tick()));
            // A cue with no figure gets speaker 99, apart from the three Who ordinals; the last
            // argument is always 0.
            l.add(new DialoguePacer.Line(c.tick(), len, c.who() == null ? 99 : c.who().ordinal(), 0));
        }
        // The pacer turns these lines into the warp that remap and sceneTime use.
        return DialoguePacer.pace(l);
    }

    /** Warp the times, never the shapes: every key, cue, reach, thing and effect moves to real
     *  ticks; positions stay as charted. */
    static Scene remap(Scene sc, DialoguePacer.Warp w) {
        // An identity warp keeps the built scene as it is, since it is already immutable.
        if (w.identity()) return sc;
        List<Fig> figs = new ArrayList<>();
        for (Fig f : sc.figs()) {
            List<MemoryScenes.Key> keys = new ArrayList<>();
            // Only the tick of each key moves; position, yaw and pose are kept.
            for (MemoryScenes.Key k : f.keys()) {
                keys.add(new MemoryScenes.Key(w.realTick(k.tick()), k.x(), k.y(), k.z(), k.yaw(), k.pose()));
            }
            // The in and out ticks move as well; fade is a duration and stays unwarped, as do the
            // fixed tick counts used in at, lineAt and flight.
            figs.add(new Fig(f.who(), List.copyOf(keys),
                    w.realTick(f.in()), w.realTick(f.out()), f.fade(), f.when()));
        }
        List<Cue> cues = new ArrayList<>();
        for (Cue c : sc.cues()) {
            // -1 marks an uncut cue and passes through as -1, so "not cut" survives the remap.
            cues.add(new Cue(w.realTick(c.tick()), c.event(), c.who(), c.at(), c.vol(), c.pitch(),
                    c.cut() < 0 ? -1 : w.realTick(c.cut()), c.when()));
        }
        // Sorted again, so the tick-order rule for cues holds whatever realTick returns.
        cues.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
        List<Reach> reaches = new ArrayList<>();
        for (Reach r : sc.reaches()) {
            // Both ends move, so a span stays half-open in warped ticks.
            reaches.add(new Reach(w.realTick(r.from()), w.realTick(r.to()), r.who(),
                    r.right(), r.left(), r.motion()));
        }
        List<Thing> things = new ArrayList<>();
        for (Thing t : sc.things()) {
            // A negative until passes through unwarped; any other until moves like from.
            things.add(new Thing(t.kind(), w.realTick(t.from()), t.until() < 0 ? t.until() : w.realTick(t.until()),
                    t.holder(), t.hand(), t.at(), t.yaw(), t.to(), t.holder2(), t.hand2()));
        }
        List<Fx> fx = new ArrayList<>();
        // Only the tick moves; the kind, point and When are kept.
        for (Fx f : sc.fx()) fx.add(new Fx(w.realTick(f.tick()), f.kind(), f.at(), f.when()));
        // The scene length moves too, so look() and lineAt work in the same warped ticks as
        // everything else.
        return new Scene(sc.index(), sc.house(), sc.gate(), sc.trigger(), sc.spots(), sc.reach(),
                sc.focus(), w.realTick(sc.length()), List.copyOf(figs), List.copyOf(cues),
                List.copyOf(reaches), List.copyOf(things), List.copyOf(fx), sc.dusk());
    }

    /** The dialogue warp of a scene. */
    public static DialoguePacer.Warp warp(int index) {
        // index must be 0 to 5; any other value throws from the array access.
        return W[index];
    }

    /** Real ticks in, scene ticks out; unchanged when the index has no warp. */
    public static double sceneTime(int index, double tick) {
        // Out-of-range indexes, or a slot not yet filled during class setup, fall back to
        // returning the tick as given.
        DialoguePacer.Warp w = index >= 0 && index < W.length ? W[index] : null;
        return w == null ? tick : w.scene(tick);
    }

    // -------- T1 ---------------------------------------------------------------------------

    static Scene t1() {
        // Fixed chart points shared below by reaches, effects and cues; spots and focus come from
        // TomHousePlan instead.
        double[] hook = p(6.5, 3.4, 4.3);
        double[] score = p(5.5, 2.45, 4.12);
        double[] lineHi = p(7.25, 2.2, 4.35);
        double[] lineLo = p(7.35, 1.5, 4.7);

        B b = new B();
        // TOM is shown from 2.0 s to 34.0 s. The yaw-205 ARMS_OUT key at 6.0 s sits in the 5.9 to
        // 7.2 s gap between his two reach spans below.
        b.fig(TOM, 2.0, 34.0, k(2.0, 6.5, 2, 5.45, 180, MemoryScenes.Pose.REACH_UP),
                k(5.9, 6.5, 2, 5.45, 180, MemoryScenes.Pose.REACH_UP),
                k(6.0, 6.5, 2, 5.45, 205, MemoryScenes.Pose.ARMS_OUT),
                k(7.2, 6.5, 2, 5.45, 180, MemoryScenes.Pose.REACH_UP),
                k(15.5, 6.5, 2, 5.45, 180, MemoryScenes.Pose.HAND_HEAD),
                k(17.3, 6.5, 2, 5.45, 180, MemoryScenes.Pose.ARMS_OUT),
                k(19.6, 6.5, 2, 5.45, 200, MemoryScenes.Pose.WALK),
                k(20.4, 6.6, 1, 6.3, 245, MemoryScenes.Pose.LAUGH),
                k(24.5, 6.6, 1, 6.3, 142, MemoryScenes.Pose.STAND),
                k(31.2, 6.6, 1, 6.3, 142, MemoryScenes.Pose.WALK),
                k(32.0, 6.3, 1, 5.6, 106, MemoryScenes.Pose.WORK),
                k(33.5, 6.3, 1, 5.6, 106, MemoryScenes.Pose.FROZEN));
        // GUI enters at 10.0 s, eight seconds after TOM. His keys run to 33.5 s, and the fig's out
        // is 34.0 s, matching the END cue.
        b.fig(GUI, 10.0, 34.0, k(10.0, 8.5, 0.5, 1.6, 0, MemoryScenes.Pose.WALK),
                k(11.0, 8.4, 1, 4.4, 0, MemoryScenes.Pose.WALK),
                k(12.3, 7.3, 1, 5.05, 170, MemoryScenes.Pose.STAND),
                k(13.0, 7.3, 1, 5.05, 170, MemoryScenes.Pose.PULL),
                k(15.5, 7.4, 1, 5.3, 170, MemoryScenes.Pose.PULL),
                k(17.0, 7.4, 1, 5.3, 150, MemoryScenes.Pose.STAND),
                k(20.0, 7.4, 1, 5.3, 120, MemoryScenes.Pose.COVER_MOUTH),
                k(20.8, 7.4, 1, 5.3, 120, MemoryScenes.Pose.LAUGH),
                k(21.6, 7.6, 1, 5.7, 115, MemoryScenes.Pose.SIT_FLOOR),
                k(24.0, 7.6, 1, 5.7, 115, MemoryScenes.Pose.STAND),
                k(24.3, 7.6, 1, 5.7, 115, MemoryScenes.Pose.WALK),
                k(25.0, 5.5, 1, 4.85, 180, MemoryScenes.Pose.WRITE),
                k(27.4, 5.5, 1, 4.85, 180, MemoryScenes.Pose.STAND),
                k(28.5, 5.5, 1, 4.85, 180, MemoryScenes.Pose.BUTTON),
                k(30.4, 5.5, 1, 4.85, 200, MemoryScenes.Pose.STAND),
                k(31.0, 5.5, 1, 4.85, 200, MemoryScenes.Pose.WALK),
                k(31.8, 5.6, 1, 5.4, 275, MemoryScenes.Pose.LAUGH),
                k(33.5, 5.6, 1, 5.4, 275, MemoryScenes.Pose.FROZEN));

        // Spans are half-open, so GUI's lineHi span [260, 310) hands over to lineLo [310, 340)
        // with no overlap at 15.5 s.
        b.reach(2.0, 5.9, TOM, p(6.4, 3.35, 4.3), p(6.65, 3.35, 4.3))
                .reach(7.2, 15.5, TOM, p(6.4, 3.35, 4.3), p(6.65, 3.35, 4.3))
                .reach(13.0, 15.5, GUI, lineHi, null)
                .reach(15.5, 17.0, GUI, lineLo, null)
                .reach(25.0, 27.4, GUI, score, null)
                .reach(28.5, 30.4, GUI, p(5.45, 2.55, 4.12), null);

        // The barrel appears at 1.6 s, before either figure. The WAKE at 0 s marks the start; the
        // three SPARKS line up with the three SCRATCH cues at 25.0, 25.6 and 26.2 s.
        b.thing(ThingKind.BARREL, 1.6, 34.0, p(6.5, 1.0, 5.45), 0)
                .fx(0.0, FxKind.WAKE, p(5.5, 2.5, 4.3))
                .fx(15.6, FxKind.WATER, p(6.5, 3.1, 4.8))
                .fx(17.4, FxKind.DRIPS, p(6.5, 3.6, 5.45))
                .fx(25.0, FxKind.SPARKS, score)
                .fx(25.6, FxKind.SPARKS, p(5.6, 2.4, 4.12))
                .fx(26.2, FxKind.SPARKS, p(5.4, 2.5, 4.12));

        // Sorted by build; the two laughs at 20.0 s share tick 400 and keep this order.
        b.cue(0.0, FOUND, null)
                .cue(2.0, "tom_v_hum", TOM)
                .cue(3.5, "minecraft:item.bucket.fill", hook, 0.6f, 1.0f)
                .cue(6.0, "minecraft:block.wooden_door.close", p(6.5, 1.5, 3.5), 0.35f, 0.8f)
                .cue(6.35, "minecraft:block.wooden_door.close", p(6.5, 1.5, 3.5), 0.35f, 0.75f)
                .cue(6.7, HouseSounds.tom(1), TOM)
                .cue(10.2, "minecraft:block.wood.step", GUI, null, 0.3f, 1.2f, When.ALWAYS)
                .cue(10.8, "minecraft:block.wood.step", GUI, null, 0.3f, 1.2f, When.ALWAYS)
                .cue(11.5, "minecraft:block.wood.step", GUI, null, 0.3f, 1.2f, When.ALWAYS)
                .cue(13.0, HouseSounds.gui(1), GUI)
                .cue(15.5, "house_bucket_prank", hook, 1.0f, 1.0f)
                .cue(15.9, "tom_v_sputter", TOM)
                .cue(17.6, "minecraft:block.pointed_dripstone.drip_water", TOM, null, 0.5f, 1.1f, When.ALWAYS)
                .cue(18.0, "minecraft:block.pointed_dripstone.drip_water", TOM, null, 0.5f, 0.9f, When.ALWAYS)
                .cue(18.5, HouseSounds.tom(2), TOM)
                .cue(20.0, "gui_v_laugh_open", GUI)
                .cue(20.0, "tom_v_laugh_big", TOM)
                .cue(25.0, SCRATCH, GUI, score, 1f, 1.2f, When.ALWAYS)
                .cue(25.6, SCRATCH, GUI, score, 1f, 1.2f, When.ALWAYS)
                .cue(26.2, SCRATCH, GUI, score, 1f, 1.25f, When.ALWAYS)
                .cue(28.5, HouseSounds.gui(2), GUI)
                .cue(32.0, "tom_v_snicker", TOM)
                .cue(34.0, END, null);
        // T1 needs only echo bit 0 and no earlier scene. Its length, 38 s (760 ticks before the
        // warp), runs 4 s past END, which leaves room for look()'s 60-tick warm fade-out.
        return b.build(T1, HouseEchoes.House.TOM, new Gate(new int[]{0}, -1), HouseEchoes.Trigger.LOOK,
                new int[][]{{6, 2, 4}}, 5.0, TomHousePlan.BUCKET, 38.0, false);
    }

    // -------- T2 ---------------------------------------------------------------------------

    static Scene t2() {
        // Chart points for the crank, the stone, the beam and the hat; crank and stone serve as
        // TOM's two hands across all four crank-phase spans.
        double[] crank = p(8.85, 4.05, 7.6);
        double[] stone = p(8.95, 4.4, 7.35);
        double[] beam = p(6.4, 6.12, 6.98);
        double[] hat = p(6.5, 2.8, 7.6);

        B b = new B();
        // TOM's reach and crank spans below are timed against these keys, for example REACH_UP
        // from 15.2 s to HAND_HEAD at 22.6 s.
        b.fig(TOM, 2.0, 42.5, k(2.0, 6.5, 1, 6.75, 0, MemoryScenes.Pose.WORK),
                k(4.3, 6.5, 1, 6.75, 0, MemoryScenes.Pose.STAND),
                k(4.4, 6.5, 1, 6.75, 0, MemoryScenes.Pose.WALK),
                k(4.9, 7.4, 1, 7.0, 322, MemoryScenes.Pose.PRESENT),
                k(8.0, 7.4, 1, 7.0, 322, MemoryScenes.Pose.STAND),
                k(9.8, 7.4, 1, 7.0, 322, MemoryScenes.Pose.WALK),
                k(10.4, 6.5, 1, 6.85, 0, MemoryScenes.Pose.WORK),
                k(11.6, 6.5, 1, 6.85, 0, MemoryScenes.Pose.KNEEL),
                k(13.0, 6.5, 1, 6.85, 0, MemoryScenes.Pose.STAND),
                k(13.6, 6.5, 1, 6.85, 0, MemoryScenes.Pose.WALK),
                k(14.6, 9.2, 1, 6.7, 300, MemoryScenes.Pose.WALK),
                k(15.2, 9.55, 2, 7.5, 90, MemoryScenes.Pose.REACH_UP),
                k(22.6, 9.55, 2, 7.5, 90, MemoryScenes.Pose.HAND_HEAD),
                k(24.0, 9.55, 2, 7.5, 90, MemoryScenes.Pose.LAUGH),
                k(26.5, 9.55, 2, 7.5, 90, MemoryScenes.Pose.WALK),
                k(27.3, 8.6, 1, 7.9, 345, MemoryScenes.Pose.STAND),
                k(29.0, 8.6, 1, 7.9, 345, MemoryScenes.Pose.SWEAR),
                k(31.5, 8.6, 1, 7.9, 345, MemoryScenes.Pose.STAND),
                k(32.0, 8.6, 1, 7.9, 123, MemoryScenes.Pose.STAND),
                k(39.5, 8.6, 1, 7.9, 120, MemoryScenes.Pose.SALUTE),
                k(40.6, 8.6, 1, 7.9, 120, MemoryScenes.Pose.LAUGH),
                k(42.0, 8.6, 1, 7.9, 120, MemoryScenes.Pose.FROZEN));
        // 25 / 16.0 is floating-point division and gives 1.5625; written as 25 / 16 in integers it
        // would give 1.
        b.fig(GUI, 2.0, 42.5, k(2.0, 9.25, 25 / 16.0, 9.4, 115, MemoryScenes.Pose.SIT_READ),
                k(23.6, 9.25, 25 / 16.0, 9.4, 115, MemoryScenes.Pose.SIT_READ),
                k(24.2, 8.9, 1, 9.0, 202, MemoryScenes.Pose.STAND),
                k(30.6, 8.9, 1, 9.0, 202, MemoryScenes.Pose.WALK),
                k(31.6, 6.5, 1, 6.45, 0, MemoryScenes.Pose.WALK),
                k(32.5, 6.5, 4, 6.55, 0, MemoryScenes.Pose.WRITE),
                k(36.8, 6.5, 4, 6.55, 30, MemoryScenes.Pose.STAND),
                k(38.4, 6.5, 4, 6.55, 0, MemoryScenes.Pose.WALK),
                k(39.2, 6.7, 1, 6.9, 165, MemoryScenes.Pose.POINT),
                k(40.5, 6.7, 1, 6.9, 165, MemoryScenes.Pose.LAUGH),
                k(42.0, 6.7, 1, 6.9, 165, MemoryScenes.Pose.FROZEN));

        // Reach and crank spans for TOM alternate at 18.0, 20.0, 21.0 and 22.6 s. Because the
        // spans touch but never overlap, reach() returns exactly one of them at a time.
        b.reach(2.0, 4.3, TOM, p(6.42, 2.75, 7.55), p(6.6, 2.75, 7.55))
                .reach(10.4, 11.6, TOM, p(6.05, 2.25, 7.6), p(6.95, 2.25, 7.6))
                .reach(11.6, 13.0, TOM, p(6.3, 1.45, 7.6), p(6.7, 1.45, 7.6))
                .reach(15.2, 18.0, TOM, crank, stone)
                .crank(18.0, 20.0, TOM, crank, stone)
                .reach(20.0, 21.0, TOM, crank, stone)
                .crank(21.0, 22.6, TOM, crank, stone)
                .reach(32.5, 36.8, GUI, beam, p(6.65, 5.7, 6.95))
                .reach(39.2, 40.5, GUI, hat, null);

        // The flight starts at 22.5 s, the same moment as the SNAP effect and the threshold
        // zeArmGone uses. flight() completes 24 ticks later, for example at 474 if unwarped.
        b.thing(ThingKind.ZE, 2.0, 42.0, p(6.5, 1.0, 7.6), 300)
                .thing(ThingKind.LADDER, 30.5, 39.6, p(6.5, 1, 6.88), 180)
                .flight(22.5, 42.0, p(6.05, 2.3, 7.6), p(9.45, 3.75, 7.5))
                .fx(0.0, FxKind.WAKE, p(6.5, 5.3, 7.5))
                .fx(22.5, FxKind.SNAP, p(7.5, 5.0, 7.5))
                .fx(32.5, FxKind.SPARKS, beam)
                .fx(33.0, FxKind.SPARKS, p(6.5, 6.1, 6.98))
                .fx(33.5, FxKind.SPARKS, p(6.6, 6.15, 6.98))
                .fx(34.0, FxKind.SPARKS, p(6.7, 6.1, 6.98));

        // Each of the three house_crank cues sits at or inside a crank span (18.0, 21.0 and 21.8
        // s), and the pitch rises from 1.0 to 1.25.
        b.cue(0.0, FOUND, null)
                .cue(2.0, "minecraft:entity.armor_stand.place", p(6.5, 1.5, 7.6), 0.8f, 1.0f)
                .cue(4.5, HouseSounds.tom(3), TOM)
                .cue(8.5, "gui_v_laugh_shy", GUI)
                .cue(10.0, "mem_line_tension", p(6.5, 4.5, 7.5), 0.5f, 1.0f)
                .cue(15.2, HouseSounds.tom(4), TOM)
                .cue(18.0, "house_crank", crank, 1.0f, 1.0f)
                .cue(21.0, "house_crank", crank, 1.0f, 1.1f)
                .cue(21.8, "house_crank", crank, 1.0f, 1.25f)
                .cue(22.4, "house_line_twang", p(7.5, 5.0, 7.5), 1.0f, 1.0f)
                .cue(22.6, "house_armor_pop", p(6.5, 2.0, 7.6), 1.0f, 1.0f)
                .cue(24.0, "tom_v_snicker", TOM)
                .cue(26.0, HouseSounds.gui(3), GUI)
                .cue(29.0, HouseSounds.tom(5), TOM)
                .cue(32.5, SCRATCH, GUI, beam, 1f, 1.2f, When.ALWAYS)
                .cue(33.0, SCRATCH, GUI, beam, 1f, 1.15f, When.ALWAYS)
                .cue(33.5, SCRATCH, GUI, beam, 1f, 1.2f, When.ALWAYS)
                .cue(34.0, SCRATCH, GUI, beam, 1f, 1.25f, When.ALWAYS)
                .cue(36.0, HouseSounds.gui(4), GUI)
                .cue(39.5, "tom_v_laugh_warm", TOM)
                .cue(39.7, "gui_v_laugh_shy", GUI)
                .cue(42.0, END, null);
        // T2 needs echo bit 1 and T1 (index 0) already lived; its spot and focus come from
        // TomHousePlan.
        return b.build(T2, HouseEchoes.House.TOM, new Gate(new int[]{1}, 0), HouseEchoes.Trigger.LOOK,
                new int[][]{TomHousePlan.BEAM}, 6.0, TomHousePlan.LINES[1], 46.0, false);
    }

    // -------- T3 ---------------------------------------------------------------------------

    static Scene t3() {
        // rack and rod differ only in height; the rack point serves the rack cues and rod marks
        // the AFTER-only TAG_GLOW.
        double[] rack = p(9.85, 2.72, 6.5);
        double[] lantern = p(4.55, 3.2, 7.5);
        double[] rod = p(9.85, 2.5, 6.5);

        B b = new B();
        // TOM stays in FISH from 0.3 s to 31.5 s, then his keys lead to the lantern reach at 46.8
        // s.
        b.fig(TOM, 0.3, 47.8, k(0.3, 7.5, 0.5, 1.1, 180, MemoryScenes.Pose.FISH),
                k(31.5, 7.5, 0.5, 1.1, 180, MemoryScenes.Pose.FISH),
                k(32.3, 7.5, 0.5, 1.0, 180, MemoryScenes.Pose.STAND),
                k(33.0, 7.5, 0.5, 1.0, 180, MemoryScenes.Pose.WAVE),
                k(34.6, 7.5, 0.5, 1.0, 180, MemoryScenes.Pose.STAND),
                k(35.0, 7.5, 0.5, 1.0, 0, MemoryScenes.Pose.WALK),
                k(35.8, 6.5, 0.5, 2.4, 0, MemoryScenes.Pose.WALK),
                k(36.5, 6.5, 1, 4.6, 315, MemoryScenes.Pose.WALK),
                k(37.2, 8.9, 1, 6.5, 270, MemoryScenes.Pose.REACH_UP),
                k(39.6, 8.9, 1, 6.5, 270, MemoryScenes.Pose.WRITE),
                k(42.6, 8.9, 1, 6.5, 80, MemoryScenes.Pose.LOOK_UP),
                k(44.8, 8.9, 1, 6.5, 80, MemoryScenes.Pose.WALK),
                k(46.2, 5, 1, 7.4, 90, MemoryScenes.Pose.STAND),
                k(46.8, 5, 1, 7.4, 90, MemoryScenes.Pose.REACH_UP),
                k(47.6, 5, 1, 7.4, 90, MemoryScenes.Pose.PULL));
        // GUI's fig runs out at 34.6 s, while his keys carry on to 35.5 s.
        b.fig(GUI, 0.3, 34.6, k(0.3, 5.5, 0.5, 1.1, 180, MemoryScenes.Pose.FISH),
                k(7.0, 5.5, 0.5, 1.1, 180, MemoryScenes.Pose.FISH),
                k(7.4, 5.5, 0.5, 0.95, 180, MemoryScenes.Pose.PULL),
                k(11.5, 5.5, 0.5, 0.95, 180, MemoryScenes.Pose.HOLD_UP),
                k(17.6, 5.5, 0.5, 1.1, 180, MemoryScenes.Pose.FISH),
                k(26.0, 5.5, 0.5, 1.1, 180, MemoryScenes.Pose.FISH),
                k(26.5, 6.6, 0.5, 1.0, 270, MemoryScenes.Pose.BUTTON),
                k(27.4, 6, 0.5, 0.6, 180, MemoryScenes.Pose.WALK),
                k(28.2, 6, 1, -1, 180, MemoryScenes.Pose.WALK),
                k(29.0, 6, 1, -2.2, 0, MemoryScenes.Pose.WALK_BACK),
                k(32.8, 5.6, 1, -6.5, 0, MemoryScenes.Pose.WALK_BACK),
                k(33.0, 5.6, 1, -6.6, 180, MemoryScenes.Pose.WALK),
                k(35.5, 5, 1, -11, 180, MemoryScenes.Pose.WALK));
        // A single-key SHADE appears for two seconds; it is marked BEFORE, like the whisper cue at
        // 50.0 s.
        b.fig(Who.SHADE, 50.0, 52.0, 60, When.BEFORE,
                k(50.0, 9.1, 3.3, 5.5, 336, MemoryScenes.Pose.HANG));

        // TOM's three spans are later in the scene than GUI's one, and none of them overlap in
        // time.
        b.reach(26.5, 27.4, GUI, p(7.4, 1.2, 0.8), null)
                .reach(37.2, 39.6, TOM, p(9.85, 2.75, 6.4), p(9.85, 2.75, 6.6))
                .reach(39.6, 42.6, TOM, p(9.85, 2.3, 6.5), null)
                .reach(46.8, 48.0, TOM, lantern, p(4.6, 3.1, 7.4));

        // Both rods use hand 0. GUI's rod ends at 26.6 s, just after the 26.5 s BUTTON key; the
        // fish is held from 9.5 to 26.0 s.
        b.held(ThingKind.ROD, 0.3, 37.8, TOM, 0)
                .held(ThingKind.ROD, 0.3, 26.6, GUI, 0)
                .held(ThingKind.FISH, 9.5, 26.0, GUI, 0)
                .line(11.5, 18.0, null, GUI, 0, TOM, 0)
                .fx(0.0, FxKind.WAKE, p(6.5, 0.6, 1.0))
                .fx(7.0, FxKind.SPLASH, p(5.5, 0.6, -1.6))
                .fx(47.3, FxKind.LANTERN_OUT, p(4.5, 3.4, 7.5))
                .fx(53.0, FxKind.TAG_GLOW, rod, When.AFTER);

        // The SHADE cue at 50.0 s passes the BEFORE flag so lineAt can filter it by reunion state;
        // the END cue at 55.0 s is the last cue.
        b.cue(0.0, FOUND, null)
                .cue(0.6, "minecraft:block.water.ambient", p(6.5, 0.5, -2), 0.3f, 1.0f)
                .cue(3.0, "tom_v_snicker", TOM, null, 0.45f, 1.0f, When.ALWAYS)
                .cue(7.0, "house_reel_catch", p(5.5, 0.6, -1.4), 1.0f, 1.0f)
                .cue(9.0, HouseSounds.gui(5), GUI)
                .cue(12.0, "minecraft:block.water.ambient", p(6.5, 0.5, -2), 0.25f, 1.0f)
                .cue(15.0, HouseSounds.gui(6), GUI)
                .cue(18.0, "tom_v_laugh_warm", TOM)
                .cue(18.2, "gui_v_laugh_shy", GUI)
                .cue(22.0, "minecraft:block.water.ambient", p(6.5, 0.5, -2), 0.3f, 0.9f)
                .cue(26.9, "minecraft:block.wood.step", GUI, null, 0.35f, 1.0f, When.ALWAYS)
                .cue(27.4, "minecraft:block.wood.step", GUI, null, 0.35f, 1.0f, When.ALWAYS)
                .cue(28.0, "minecraft:block.grass.step", GUI, null, 0.35f, 1.0f, When.ALWAYS)
                .cue(28.6, "minecraft:block.grass.step", GUI, null, 0.3f, 1.0f, When.ALWAYS)
                .cue(29.0, HouseSounds.gui(7), GUI)
                .cue(33.0, HouseSounds.tom(6), TOM)
                .cue(37.8, "minecraft:entity.item_frame.add_item", rack, 0.8f, 1.0f)
                .cue(40.0, "minecraft:item.book.page_turn", rack, 0.8f, 1.1f)
                .cue(43.0, HouseSounds.tom(7), TOM)
                .cue(47.0, "minecraft:block.chain.step", lantern, 0.8f, 1.0f)
                .cue(47.3, "house_torch_out", lantern, 0.8f, 1.3f)
                .cue(50.0, "tom_v_whisper_breath", Who.SHADE, null, 0.35f, 1.0f, When.BEFORE)
                .cue(55.0, END, null);
        // T3 is started by STEP rather than LOOK, needs echo bit 2 and T2 lived, and has dusk set.
        // Because of that flag, look() gives it both the dusk envelope and the T3-only dark
        // window.
        return b.build(T3, HouseEchoes.House.TOM, new Gate(new int[]{2}, 1), HouseEchoes.Trigger.STEP,
                new int[][]{{6, 1, 1}}, 2.0, TomHousePlan.ROD, 58.0, true);
    }

    // -------- G1 ---------------------------------------------------------------------------

    static Scene g1() {
        // g lifts the whole chart 10 blocks. Figures stand at y = 11, and w = 7.92 is the wall
        // plane where the chalk reaches land.
        int g = 10;
        double y = g + 1;
        double w = 8 - 0.08;
        double[] chalk = p(3.0, g + 2.5, w);

        B b = new B();
        // GUI stays at x 3.0 while writing from 2.0 to 13.5 s, matching the six back-to-back reach
        // spans below.
        b.fig(GUI, 2.0, 38.0, k(2.0, 3.0, y, 6.85, 0, MemoryScenes.Pose.WRITE),
                k(13.5, 3.0, y, 6.85, 0, MemoryScenes.Pose.STAND),
                k(19.0, 3.0, y, 6.85, 0, MemoryScenes.Pose.WALK),
                k(19.6, 3.7, y, 6.6, 80, MemoryScenes.Pose.STAND),
                k(22.0, 3.7, y, 6.6, 80, MemoryScenes.Pose.LAUGH),
                k(24.6, 3.7, y, 6.6, 80, MemoryScenes.Pose.WALK),
                k(25.2, 3.0, y, 6.85, 0, MemoryScenes.Pose.STAND),
                k(31.0, 3.0, y, 6.85, 0, MemoryScenes.Pose.WRITE),
                k(33.6, 3.0, y, 6.85, 20, MemoryScenes.Pose.STAND),
                k(34.8, 3.0, y, 6.85, 70, MemoryScenes.Pose.LAUGH),
                k(35.4, 2.85, y, 6.8, 80, MemoryScenes.Pose.STAND),
                k(36.6, 2.85, y, 6.8, 80, MemoryScenes.Pose.FROZEN));
        // TOM enters at 14.0 s, the same time as the door cue and his held fish.
        b.fig(TOM, 14.0, 38.0, k(14.0, 4.5, y, 0.4, 0, MemoryScenes.Pose.WALK),
                k(15.2, 4.5, y, 3.0, 0, MemoryScenes.Pose.WALK),
                k(16.0, 3.5, y, 6.4, 0, MemoryScenes.Pose.LOOK_DOWN),
                k(17.0, 3.5, y, 6.4, 0, MemoryScenes.Pose.POINT),
                k(19.0, 3.5, y, 6.4, 0, MemoryScenes.Pose.WALK),
                k(19.6, 2.45, y, 6.85, 0, MemoryScenes.Pose.WRITE),
                k(22.0, 2.45, y, 6.85, 0, MemoryScenes.Pose.STAND),
                k(24.4, 2.45, y, 6.85, 0, MemoryScenes.Pose.WALK),
                k(25.0, 2.3, y, 6.3, 20, MemoryScenes.Pose.POINT),
                k(28.5, 2.3, y, 6.3, 20, MemoryScenes.Pose.STAND),
                k(34.8, 2.2, y, 6.3, 330, MemoryScenes.Pose.PROUD),
                k(35.6, 2, y, 6.2, 330, MemoryScenes.Pose.ARMS_OUT),
                k(36.6, 2, y, 6.2, 330, MemoryScenes.Pose.FROZEN));

        // GUI's six spans join end to end from 2.0 to 13.5 s, moving the right hand leftward from
        // x 3.6 to 2.45 along the plane z = w.
        b.reach(2.0, 3.5, GUI, p(3.6, g + 3.4, w), p(3.9, g + 2.6, w))
                .reach(3.5, 5.0, GUI, p(3.4, g + 2.9, w), p(3.9, g + 2.6, w))
                .reach(5.0, 7.0, GUI, p(3.2, g + 2.7, w), p(3.9, g + 2.6, w))
                .reach(7.0, 9.0, GUI, p(2.9, g + 3.0, w), p(3.7, g + 2.4, w))
                .reach(9.0, 11.5, GUI, p(2.6, g + 2.5, w), p(3.5, g + 2.3, w))
                .reach(11.5, 13.5, GUI, p(2.45, g + 2.35, w), p(3.4, g + 2.3, w))
                .reach(17.0, 19.0, TOM, p(2.3, g + 3.7, w), null)
                .reach(19.6, 22.0, TOM, p(2.35, g + 3.6, w), null)
                .reach(25.0, 28.5, TOM, p(2.6, g + 2.4, w), null)
                .reach(31.0, 33.6, GUI, p(2.75, g + 2.45, w), null);

        // The fish is in TOM's hand 1 for as long as his fig is shown.
        b.held(ThingKind.FISH, 14.0, 38.0, TOM, 1)
                .fx(0.0, FxKind.WAKE, p(3.0, g + 3.0, 7.6));

        // Scratch-like cartography sounds follow the writing reaches at 2.0, 9.0, 11.5, 20.0 and
        // 31.0 s.
        b.cue(0.0, FOUND, null)
                .cue(2.0, "minecraft:ui.cartography_table.take_result", chalk, 0.7f, 1.0f)
                .cue(2.4, "minecraft:item.book.page_turn", chalk, 0.6f, 1.2f)
                .cue(5.0, HouseSounds.gui(8), GUI)
                .cue(9.0, "minecraft:ui.cartography_table.take_result", chalk, 0.5f, 1.1f)
                .cue(11.5, "minecraft:ui.cartography_table.take_result", chalk, 0.5f, 0.9f)
                .cue(14.0, "minecraft:block.wooden_door.open", p(4.5, g + 1.5, 1.5), 0.6f, 1.0f)
                .cue(14.6, "minecraft:block.wood.step", TOM, null, 0.3f, 1.0f, When.ALWAYS)
                .cue(15.2, "minecraft:block.wood.step", TOM, null, 0.3f, 1.0f, When.ALWAYS)
                .cue(17.0, HouseSounds.tom(8), TOM)
                .cue(20.0, "minecraft:ui.cartography_table.take_result", chalk, 0.5f, 1.2f)
                .cue(22.0, HouseSounds.gui(9), GUI)
                .cue(25.0, HouseSounds.tom(9), TOM)
                .cue(31.0, "minecraft:ui.cartography_table.take_result", chalk, 0.5f, 1.0f)
                .cue(35.0, "gui_v_laugh_shy", GUI)
                .cue(35.2, "tom_v_snicker", TOM)
                .cue(38.0, END, null);
        // G1 needs echo bit 6 and, like T1, no earlier scene. Its four spots are GuiHousePlan.MAP
        // entries in the order 2, 3, 0, 1, with the first of them also used as the focus.
        return b.build(G1, HouseEchoes.House.GUI, new Gate(new int[]{6}, -1), HouseEchoes.Trigger.LOOK,
                new int[][]{GuiHousePlan.MAP[2], GuiHousePlan.MAP[3], GuiHousePlan.MAP[0], GuiHousePlan.MAP[1]},
                5.0, GuiHousePlan.MAP[2], 44.0, false);
    }

    // -------- G2 ---------------------------------------------------------------------------

    static Scene g2() {
        // Same floor offset as G1. rope and cauldron anchor the rope line, the splashes and the
        // cues.
        int g = 10;
        double y = g + 1;
        double[] rope = p(7.85, g + 2.45, 3.5);
        double[] cauldron = p(7.5, g + 1.9, 4.5);

        B b = new B();
        // TOM sits at y = g + 2 = 12 on the ledge and drops to standing height y = 11 at 21.0 s,
        // the same moment as the cauldron cue.
        b.fig(TOM, 2.0, 41.0, k(2.0, 7.15, g + 2, 2.5, 90, MemoryScenes.Pose.SIT_LEDGE),
                k(13.0, 7.15, g + 2, 2.5, 90, MemoryScenes.Pose.SWEAR),
                k(15.0, 7.15, g + 2, 2.5, 90, MemoryScenes.Pose.SIT_LEDGE),
                k(20.6, 7.15, g + 2, 2.5, 90, MemoryScenes.Pose.WALK),
                k(21.0, 6.4, y, 4.5, 270, MemoryScenes.Pose.DUNK),
                k(23.4, 6.3, y, 4.5, 270, MemoryScenes.Pose.HAND_HEAD),
                k(24.6, 6.3, y, 4.5, 270, MemoryScenes.Pose.LOOK_DOWN),
                k(30.5, 6.3, y, 4.5, 300, MemoryScenes.Pose.STAND),
                k(37.5, 6.3, y, 4.5, 330, MemoryScenes.Pose.PULL),
                k(38.6, 6.1, y, 4.7, 330, MemoryScenes.Pose.ARMS_OUT),
                k(39.2, 6.1, y, 4.7, 330, MemoryScenes.Pose.LAUGH),
                k(40.5, 6.1, y, 4.7, 330, MemoryScenes.Pose.FROZEN));
        // GUI stays at y = 11 throughout.
        b.fig(GUI, 2.0, 41.0, k(2.0, 6.5, y, 4.0, 270, MemoryScenes.Pose.WORK),
                k(4.6, 6.5, y, 4.0, 270, MemoryScenes.Pose.WALK),
                k(5.0, 6.4, y, 2.5, 270, MemoryScenes.Pose.WORK),
                k(5.6, 6.4, y, 2.5, 270, MemoryScenes.Pose.PULL),
                k(6.6, 6.4, y, 2.5, 270, MemoryScenes.Pose.STAND),
                k(17.4, 6.4, y, 2.5, 270, MemoryScenes.Pose.WALK),
                k(17.9, 6.5, y, 4, 270, MemoryScenes.Pose.WORK),
                k(20.4, 6.5, y, 4, 270, MemoryScenes.Pose.WALK),
                k(20.9, 6.3, y, 3, 0, MemoryScenes.Pose.STAND),
                k(30.6, 6.3, y, 3, 270, MemoryScenes.Pose.WALK),
                k(31.0, 6.75, y, 3.05, 270, MemoryScenes.Pose.WRITE),
                k(33.5, 6.75, y, 3.05, 270, MemoryScenes.Pose.WORK),
                k(37.6, 6.75, y, 3.05, 200, MemoryScenes.Pose.PULL),
                k(38.8, 6.75, y, 3.05, 200, MemoryScenes.Pose.LAUGH),
                k(40.5, 6.75, y, 3.05, 200, MemoryScenes.Pose.FROZEN));

        // GUI's 37.6 to 38.8 s span overlaps TOM's 37.5 to 38.6 s one in time; reach() filters by
        // figure, so each gets its own.
        b.reach(2.0, 4.6, GUI, p(7.2, g + 2.2, 3.8), p(7.3, g + 2.6, 3.7))
                .reach(5.0, 5.6, GUI, p(7.0, g + 2.4, 2.45), p(7.0, g + 2.4, 2.6))
                .reach(5.6, 6.6, GUI, p(6.9, g + 2.4, 2.6), null)
                .reach(17.9, 20.4, GUI, p(7.25, g + 2.3, 3.85), p(7.3, g + 2.5, 3.7))
                .reach(31.0, 33.5, GUI, p(7.9, g + 2.8, 3.5), p(7.6, g + 2.5, 3.3))
                .reach(33.5, 37.6, GUI, p(7.3, g + 2.4, 3.6), p(7.4, g + 2.6, 3.5))
                .reach(37.6, 38.8, GUI, p(6.9, g + 1.9, 3.7), null)
                .reach(37.5, 38.6, TOM, p(6.8, g + 2.0, 3.9), null);

        // The rope is held by TOM's hand 2 and runs to 41.0 s. The two ROPE_TUG effects at 44.0
        // and 44.6 s fall after END but inside the 48 s length.
        b.line(5.0, 41.0, rope, TOM, 2, null, 0)
                .fx(0.0, FxKind.WAKE, rope)
                .fx(21.2, FxKind.SPLASH, cauldron)
                .fx(23.4, FxKind.SPLASH, cauldron)
                .fx(31.0, FxKind.SPARKS, p(7.9, g + 2.8, 3.5))
                .fx(31.6, FxKind.SPARKS, p(7.9, g + 2.85, 3.4))
                .fx(32.2, FxKind.SPARKS, p(7.9, g + 2.8, 3.6))
                .fx(44.0, FxKind.ROPE_TUG, rope)
                .fx(44.6, FxKind.ROPE_TUG, rope);

        // The tug cues after END carry lower volume and higher pitch than the opening uncoil.
        b.cue(0.0, FOUND, null)
                .cue(2.0, "house_rope_uncoil", rope, 1.0f, 1.0f)
                .cue(5.6, "house_rope_uncoil", GUI, null, 0.5f, 1.4f, When.ALWAYS)
                .cue(6.0, "house_rope_uncoil", GUI, null, 0.5f, 1.4f, When.ALWAYS)
                .cue(7.0, HouseSounds.gui(10), GUI)
                .cue(13.0, HouseSounds.tom(10), TOM)
                .cue(15.5, HouseSounds.gui(11), GUI)
                .cue(17.5, "tom_v_laugh_warm", TOM)
                .cue(21.0, "house_cauldron_dunk", cauldron, 1.0f, 1.0f)
                .cue(23.5, "tom_v_sputter", TOM)
                .cue(27.0, HouseSounds.tom(11), TOM)
                .cue(31.0, SCRATCH, GUI, rope, 1f, 0.9f, When.ALWAYS)
                .cue(31.6, SCRATCH, GUI, rope, 1f, 0.9f, When.ALWAYS)
                .cue(32.2, SCRATCH, GUI, rope, 1f, 0.95f, When.ALWAYS)
                .cue(34.0, HouseSounds.gui(12), GUI)
                .cue(37.6, "gui_v_laugh_open", GUI)
                .cue(38.6, "tom_v_laugh_big", TOM)
                .cue(41.0, END, null)
                // rope tugs after the memory has ended
                .cue(44.0, "house_rope_uncoil", rope, 0.25f, 1.4f)
                .cue(44.6, "house_rope_uncoil", rope, 0.25f, 1.4f);
        // G2 needs echo bit 7 and G1 (index 3) lived. It lists two spots, the second a fixed block
        // at y = 11.
        return b.build(G2, HouseEchoes.House.GUI, new Gate(new int[]{7}, 3), HouseEchoes.Trigger.LOOK,
                new int[][]{GuiHousePlan.ROPE, {7, g + 1, 4}}, 5.0, GuiHousePlan.ROPE, 48.0, false);
    }

    // -------- G3 ---------------------------------------------------------------------------

    static Scene g3() {
        // sw is the point for the switch cues and sparks. The four lamp points come from
        // GuiHousePlan.LAMPS, so LAMPS needs at least four entries of three ints.
        int g = 10;
        double[] sw = p(11.12, g + 2.45, 0.5);
        double[][] lamp = new double[4][];
        for (int i = 0; i < 4; i++) {
            int[] c = GuiHousePlan.LAMPS[i];
            // Offsets each lamp's integer coordinates by 0.15, 0.55 and 0.5.
            lamp[i] = p(c[0] + 0.15, c[1] + 0.55, c[2] + 0.5);
        }
        B b = new B();
        // TOM steps down by two blocks at each lamp (y 10, 8, 6, 4), matching the four hammer
        // reaches and the hammer cues at lamp[0] to lamp[3].
        b.fig(TOM, 2.0, 40.0, k(2.0, 11.65, g, 2.5, 90, MemoryScenes.Pose.HAMMER),
                k(3.6, 11.65, g, 2.5, 90, MemoryScenes.Pose.WALK),
                k(4.4, 11.65, g - 2, 4.5, 90, MemoryScenes.Pose.HAMMER),
                k(5.8, 11.65, g - 2, 4.5, 90, MemoryScenes.Pose.STAND),
                k(6.0, 11.65, g - 2, 4.5, 193, MemoryScenes.Pose.PRESENT),
                k(10.3, 11.65, g - 2, 4.5, 193, MemoryScenes.Pose.WALK),
                k(10.9, 11.65, g - 4, 6.5, 90, MemoryScenes.Pose.HAMMER),
                k(11.9, 11.65, g - 4, 6.5, 90, MemoryScenes.Pose.WALK),
                k(12.4, 11.65, g - 6, 8.5, 90, MemoryScenes.Pose.HAMMER),
                k(12.9, 11.65, g - 6, 8.5, 180, MemoryScenes.Pose.WALK),
                k(13.4, 11.9, g - 5, 7.3, 180, MemoryScenes.Pose.PULL),
                k(14.8, 11.9, g - 5, 7.3, 180, MemoryScenes.Pose.LOOK_UP),
                k(25.0, 11.9, g - 5, 7.3, 180, MemoryScenes.Pose.RUN),
                k(26.0, 11.85, g + 1, 0.6, 90, MemoryScenes.Pose.WRITE),
                k(27.8, 11.85, g + 1, 0.6, 90, MemoryScenes.Pose.BUTTON),
                k(29.0, 11.85, g + 1, 0.6, 150, MemoryScenes.Pose.STAND),
                k(31.0, 11.85, g + 1, 0.6, 160, MemoryScenes.Pose.HAND_HEAD),
                k(34.0, 11.85, g + 1, 0.6, 170, MemoryScenes.Pose.STAND),
                k(38.5, 11.85, g + 1, 0.6, 0, MemoryScenes.Pose.WALK_BACK),
                k(41.5, 12, g + 1, -3.5, 0, MemoryScenes.Pose.WALK_BACK));
        // Fade 8 makes at() fade GUI out over 8 ticks after out. With out at 960 before the warp,
        // tick 964 gives fade 0.5 and tick 968 hides him.
        b.fig(GUI, 2.0, 48.0, 8, When.ALWAYS, k(2.0, 12.45, g + 1, 1.4, 30, MemoryScenes.Pose.HOLD_UP),
                k(15.0, 12.45, g + 1, 1.4, 10, MemoryScenes.Pose.HOLD_UP),
                k(20.5, 12.45, g + 1, 1.4, 70, MemoryScenes.Pose.STAND),
                k(22.5, 12.45, g + 1, 1.4, 40, MemoryScenes.Pose.LAUGH),
                k(24.5, 12.45, g + 1, 1.4, 143, MemoryScenes.Pose.HOLD_UP),
                k(29.0, 12.45, g + 1, 1.4, 0, MemoryScenes.Pose.HOLD_UP),
                k(35.0, 12.45, g + 1, 1.4, 0, MemoryScenes.Pose.WALK),
                k(36.0, 12.4, g - 1, 3.4, 0, MemoryScenes.Pose.LOOK_DOWN),
                k(38.0, 12.4, g - 1, 3.4, 180, MemoryScenes.Pose.HOLD_UP),
                k(43.0, 12.4, g - 1, 3.4, 180, MemoryScenes.Pose.WALK),
                k(44.6, 12.4, g, 2.4, 180, MemoryScenes.Pose.WALK),
                k(46.2, 12.4, g + 1, 1.4, 180, MemoryScenes.Pose.WALK),
                k(48.0, 12.4, g + 1, 0.4, 180, MemoryScenes.Pose.WALK));

        // Each lamp reach sends the left hand to a point 2 blocks lower and 2 farther in z, one
        // for each lamp.
        b.reach(2.0, 3.6, TOM, lamp[0], p(11.15, g + 1.7, 2.35))
                .reach(4.4, 5.8, TOM, lamp[1], p(11.15, g - 0.3, 4.35))
                .reach(10.9, 11.9, TOM, lamp[2], p(11.15, g - 2.3, 6.35))
                .reach(12.4, 12.9, TOM, lamp[3], p(11.15, g - 4.3, 8.35))
                .reach(13.4, 14.8, TOM, p(11.3, g - 3.4, 7.0), null)
                .reach(26.0, 27.8, TOM, sw, p(11.15, g + 2.2, 0.35))
                .reach(27.8, 29.0, TOM, p(11.2, g + 2.3, 0.5), null);

        // The lantern ends at 48.8 s, the same tick as the LANTERN_OUT effect that follows.
        b.held(ThingKind.LANTERN, 2.0, 48.8, GUI, 0);

        // LAMP_FLICKER at 28.3 s matches the house_lamp_fizzle cue. LAMP_SWING is AFTER only, like
        // the chain cue at 57.0 s.
        b.fx(0.0, FxKind.WAKE, p(12.5, g + 1.5, 0.5))
                .fx(26.2, FxKind.SPARKS, sw)
                .fx(26.8, FxKind.SPARKS, p(11.12, g + 2.4, 0.45))
                .fx(28.3, FxKind.LAMP_FLICKER, lamp[0])
                .fx(48.8, FxKind.LANTERN_OUT, null)
                .fx(57.0, FxKind.LAMP_SWING, lamp[3], When.AFTER);

        // The only cut line is GUI's at 43.0 s, cut at 48.0 s. Before the warp, lineAt ends it at
        // min(960 + 10, 860 + 100) = 960 ticks. Past END come the cave loop, a BEFORE-only wheeze
        // and an AFTER-only chain cue.
        b.cue(0.0, FOUND, null)
                .cue(0.5, "cave_drip_loop", p(12.5, g - 3, 6.0), 0.4f, 1.0f);
        // hammering at each of the four lamps
        b.cue(2.0, "minecraft:block.wood.place", lamp[0], 0.6f, 1.2f)
                .cue(2.4, "minecraft:block.wood.place", lamp[0], 0.6f, 1.2f)
                .cue(2.8, "minecraft:block.wood.place", lamp[0], 0.6f, 1.2f)
                .cue(4.6, "minecraft:block.wood.place", lamp[1], 0.6f, 1.2f)
                .cue(5.0, "minecraft:block.wood.place", lamp[1], 0.6f, 1.2f)
                .cue(6.0, HouseSounds.tom(12), TOM)
                .cue(10.9, "minecraft:block.wood.place", lamp[2], 0.6f, 1.2f)
                .cue(11.3, "minecraft:block.wood.place", lamp[2], 0.6f, 1.2f)
                .cue(12.4, "minecraft:block.wood.place", lamp[3], 0.6f, 1.2f)
                .cue(12.7, "minecraft:block.wood.place", lamp[3], 0.6f, 1.2f)
                .cue(13.2, "mem_line_tension", lamp[2], 0.4f, 1.2f)
                .cue(17.0, HouseSounds.tom(13), TOM)
                .cue(20.5, HouseSounds.gui(13), GUI)
                .cue(22.5, "gui_v_laugh_shy", GUI)
                .cue(22.6, "tom_v_laugh_warm", TOM)
                .cue(26.2, SCRATCH, TOM, sw, 1f, 1.2f, When.ALWAYS)
                .cue(26.8, SCRATCH, TOM, sw, 1f, 1.25f, When.ALWAYS)
                .cue(28.0, "house_switch_clunk", sw, 1.0f, 1.0f)
                .cue(28.3, "house_lamp_fizzle", lamp[1], 1.0f, 1.0f)
                .cue(31.0, HouseSounds.tom(14), TOM)
                .cue(36.0, HouseSounds.gui(14), GUI)
                .cue(38.5, HouseSounds.tom(15), TOM)
                .cut(43.0, HouseSounds.gui(15), GUI, 48.0)
                .cue(48.0, END, null)
                .cue(50.0, "cave_drip_loop", p(12.5, g - 3, 6.0), 0.5f, 1.0f)
                .cue(53.0, "gui_v_wheeze", null, p(12.5, g - 6, 9.5), 0.6f, 1.0f, When.BEFORE)
                .cue(57.0, "minecraft:block.chain.step", null, lamp[3], 0.4f, 1.7f, When.AFTER);

        // G3 needs both echo bits 9 and 10 plus G2 lived. It is started by STEP with the smallest
        // reach, 1.5, and has dusk, which look() ends at scene time 50 s instead of at the length.
        return b.build(G3, HouseEchoes.House.GUI, new Gate(new int[]{9, 10}, 4), HouseEchoes.Trigger.STEP,
                new int[][]{{12, g + 1, 0}}, 1.5, GuiHousePlan.SWITCH, 62.0, true);
    }

    // ---- lookups --------------------------------------------------------------------------

    public static Scene scene(int i) {
        // Clamps instead of throwing: -3 gives T1 and 9 gives G3.
        return ALL.get(Math.max(0, Math.min(COUNT - 1, i)));
    }

    public static int parse(String id) {
        // Case-insensitive, so "g2" gives 4; unknown ids and null give -1.
        for (int i = 0; i < COUNT; i++) if (IDS[i].equalsIgnoreCase(id)) return i;
        return -1;
    }

    public static List<Scene> of(HouseEchoes.House h) {
        // Keeps index order; the result is unmodifiable.
        return ALL.stream().filter(sc -> sc.house() == h).toList();
    }

    public static boolean all(int lived) {
        // Only the low six bits count; higher bits in lived are ignored.
        return (lived & 0x3F) == 0x3F;
    }

    // -------- the gate -----------------------------------------------------------------------

    public static boolean open(Scene sc, int echoes, int lived) {
        // A scene that is already lived never opens again.
        if ((lived & sc.bit()) != 0) return false;
        // Every gate echo must be present; for G3 both bits 9 and 10, that is mask 0x600, must be
        // set.
        for (int e : sc.gate().echoes()) {
            if ((echoes & (1 << e)) == 0) return false;
        }
        // A scene with no prev opens on its echoes alone.
        return sc.gate().prev() < 0 || (lived & (1 << sc.gate().prev())) != 0;
    }

    /** Open, nothing playing, and at least 20 since the last echo. */
    public static boolean ready(Scene sc, int echoes, int lived, boolean playing,
                                double now, double lastEcho) {
        // playing is checked first and short-circuits. now and lastEcho must be in the same unit,
        // and the gap must be at least 20 of it.
        return !playing && open(sc, echoes, lived) && now - lastEcho >= 20.0;
    }

    /** True while a visited house still has memories not yet lived. */
    public static boolean holding(boolean tomVisited, boolean guiVisited, int lived) {
        // && binds tighter than ||, so each house is tested on its own. For example, tomVisited
        // with lived = 0b011 gives true.
        return tomVisited && (lived & 0b111) != 0b111
                || guiVisited && (lived & 0b111000) != 0b111000;
    }

    // -------- per-tick queries ---------------------------------------------------------------

    /** The figure's state at a tick, or null when it is not shown. */
    public static MemoryScenes.State at(Scene sc, Fig f, double tick) {
        // A minimal host carrying the id 10 + scene index and the scene length, with empty lists,
        // -1 and null for the rest; MemoryScenes.at decides from it whether and how the figure
        // shows.
        var host = new MemoryScenes.Scene(10 + sc.index(), sc.length(), List.of(), List.of(),
                List.of(), -1, -1, -1, -1, null, null);
        MemoryScenes.State st = MemoryScenes.at(host, f.figure(), tick);
        // Fade 60 and a hidden figure both pass straight through, so only figures with their own
        // fade are changed below.
        if (st == null || f.fade() == 60) return st;
        // 0 up to out and rising to 1 over fade ticks after it; the Math.max guards against a fade
        // of 0.
        double fade = MemoryScenes.clamp01((tick - f.out()) / Math.max(1.0, f.fade()));
        // Once fully faded the figure is hidden. Otherwise the computed fade goes in the argument
        // after alpha, and every other field is copied from st.
        return fade >= 1 ? null
                : new MemoryScenes.State(st.x(), st.y(), st.z(), st.yaw(), st.pose(), st.alpha(),
                fade, st.from(), st.since(), st.travelled());
    }

    /** The active reach of a figure at a tick. The last matching entry wins. */
    public static Reach reach(Scene sc, Who w, double tick) {
        // Spans are half-open [from, to); on overlap, the later entry in chart order wins, and
        // null means no reach is active.
        Reach on = null;
        for (Reach r : sc.reaches()) {
            if (r.who() == w && tick >= r.from() && tick < r.to()) on = r;
        }
        return on;
    }

    /** The spoken line showing at a tick, or null. A line holds 70 ticks (40 more for gui(10));
     *  a cut line ends 10 ticks after its cut, at most 100 ticks after it starts. */
    public static Cue lineAt(Scene sc, boolean after, double tick) {
        // Skips non-spoken cues and beats whose When does not hold for the reunion flag; on
        // overlap, the later cue in tick order wins.
        Cue on = null;
        for (Cue c : sc.cues()) {
            if (c.line() == null || !c.when().holds(after)) continue;
            // The hold lengths are fixed ticks, not warped. For example, G2's gui(10) line at 140
            // ticks before the warp shows until 250, and an ordinary line at 100 shows until 170.
            int until = c.cut() >= 0 ? Math.min(c.cut() + 10, c.tick() + 70 + 30)
                    : c.tick() + 70 + (c.event().equals(HouseSounds.gui(10)) ? 40 : 0);
            if (tick >= c.tick() && tick < until) on = c;
        }
        return on;
    }

    /** T2: arm factor, growing after 18s and again after 21s of scene time. */
    public static double zeArms(double tick) {
        // Real ticks become scene time first, so the 18 s and 21 s thresholds (360 and 420) stay
        // fixed however the dialogue stretched the scene.
        tick = sceneTime(1, tick);
        double a = 1.0;
        // The first ramp input reaches 1 at 400 scene ticks and the second, below, at 448; the
        // smoothed values are added to the base of 1.
        if (tick >= s(18)) a += 0.45 * MemoryScenes.smooth(MemoryScenes.clamp01((tick - s(18)) / 40.0));
        if (tick >= s(21)) a += 0.65 * MemoryScenes.smooth(MemoryScenes.clamp01((tick - s(21)) / 28.0));
        return a;
    }

    /** T2: true from 22.5s of scene time on. */
    public static boolean zeArmGone(double tick) {
        // Scene time 450 ticks, the same time as T2's SNAP effect and the start of its flight.
        return sceneTime(1, tick) >= s(22.5);
    }

    /** T2: 0 to 1 over the 8 ticks after 39.6s of scene time. */
    public static double zeHat(double tick) {
        // Starts at scene tick 792, and the ramp input reaches 1 at 800.
        return MemoryScenes.smooth(MemoryScenes.clamp01((sceneTime(1, tick) - s(39.6)) / 8.0));
    }

    /** Progress along a Thing's flight: 0 to 1 over the first 10 ticks, then 1 to 2 over the next 14. */
    public static double flight(Thing th, double tick) {
        // Ticks before from clamp to 0. For example, with from 450, tick 455 gives 0.5 and tick
        // 467 gives 1 + 7/14 = 1.5; progress holds at 2 from tick 474.
        double k = (tick - th.from()) / 10.0;
        return k < 1 ? MemoryScenes.clamp01(k) : 1.0 + MemoryScenes.clamp01((tick - th.from() - 10.0) / 14.0);
    }

    /** Envelopes {warm, dusk, dark} at a tick; all zero outside the scene. */
    public static double[] look(Scene sc, double tick) {
        // Three zeros before tick 0 and from the scene length on.
        if (tick < 0 || tick >= sc.length()) return new double[3];
        // Rises over the first 20 ticks and falls over the last 60. For a length of 760, tick 10
        // gives 0.5 and tick 730 gives 0.5.
        double warm = MemoryScenes.clamp01(tick / 20.0)
                * MemoryScenes.clamp01((sc.length() - tick) / 60.0);
        double dusk = 0, dark = 0;
        if (sc.dusk()) {
            // G3's dusk ends at the warped time of scene second 50 instead of at the length; other
            // dusk scenes end at the length.
            double end = sc.index() == G3 ? W[G3].real(s(50)) : sc.length();
            // Rises over 30 ticks and falls over the 40 ticks before end.
            dusk = MemoryScenes.clamp01(tick / 30.0) * MemoryScenes.clamp01((end - tick) / 40.0);
            if (sc.index() == T3) {
                // Only T3 gets dark, rising over 60 ticks after the warped 22 s mark and falling
                // over the 40 ticks before the warped 36 s mark. It reads W directly, so the
                // static setup must already have run.
                dark = MemoryScenes.clamp01((tick - W[T3].real(s(22))) / 60.0)
                        * MemoryScenes.clamp01((W[T3].real(s(36)) - tick) / 40.0);
            }
        }
        return new double[]{warm, dusk, dark};
    }
}
