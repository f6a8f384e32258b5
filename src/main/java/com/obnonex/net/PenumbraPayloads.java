/*
 * Defines the mod's custom play-phase packets as records. Each record has a namespaced type ID and
 * a stream codec that writes its fields in a fixed order and rebuilds the record from them. Most
 * codecs are built from per-field codec and getter pairs, but Cutscene writes and reads its
 * fourteen fields by hand. Each record's method_56479 returns its own ID, and register() binds
 * that ID to the record's codec in the client-to-server or server-to-client registry. register()
 * has to run before any of these payloads is sent or received, because until then neither side can
 * map an ID to a codec.
 */
package com.obnonex.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Custom network payloads exchanged between client and server.
 */
public final class PenumbraPayloads {

    /**
     * The class holds only static members and nested records, so the private constructor keeps it
     * from being instantiated.
     */
    private PenumbraPayloads() {
    }

    /**
     * Server -> client: the player's current sanity level, its band and the difficulty.
     */
    public record SanitySync(float value, int band, int difficulty) implements class_8710 {
        /**
         * The type key is penumbra:sanity_sync. Each namespace and path pair here must differ from
         * every other ID bound in register(), because the registry looks codecs up by this key.
         */
        public static final class_8710.class_9154<SanitySync> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "sanity_sync"));
        /**
         * Fields go on the wire in pair order (value, band, difficulty) and reach the constructor
         * in that same order. Band and difficulty share the int codec, so swapping their pairs
         * would still compile but would silently swap the two values. Any reorder also breaks a
         * client and server that were built with different orders.
         */
        public static final class_9139<class_9129, SanitySync> CODEC = class_9139.method_56436(
                class_9135.field_48552, SanitySync::value,
                class_9135.field_48550, SanitySync::band,
                class_9135.field_48550, SanitySync::difficulty,
                SanitySync::new);

        /**
         * Returns the same ID that register() pairs with CODEC, which is how an outgoing instance
         * is matched to the codec that writes it.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Client -> server: perception inputs the server cannot see directly.
     *
     * @param contextFlags bit flags describing the player's current situation
     * @param stareSeconds how long they have been staring
     * @param ownSounds    count of the player's own recent sounds
     */
    public record Perception(int contextFlags, float stareSeconds, int ownSounds) implements class_8710 {
        public static final class_8710.class_9154<Perception> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "perception"));
        /**
         * contextFlags packs bit flags into one int, so up to 32 flags fit without changing the
         * codec. The wire order is int, float, int, and both sides must agree on it.
         */
        public static final class_9139<class_9129, Perception> CODEC = class_9139.method_56436(
                class_9135.field_48550, Perception::contextFlags,
                class_9135.field_48552, Perception::stareSeconds,
                class_9135.field_48550, Perception::ownSounds,
                Perception::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** Client -> server: debug request to set the player's sanity. */
    public record SanitySet(float value) implements class_8710 {
        public static final class_8710.class_9154<SanitySet> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "sanity_set"));
        /**
         * A one-field record uses the single-pair helper. The float is sent as given with no
         * clamping here, so any range check on the requested sanity is up to the receiving
         * handler.
         */
        public static final class_9139<class_9129, SanitySet> CODEC = class_9139.method_56434(
                class_9135.field_48552, SanitySet::value, SanitySet::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Server -> client: trigger a glimpse event.
     *
     * @param kind   one of {@link #VISUAL}, {@link #SOUND}, {@link #ABOVE}, {@link #BEHIND}, {@link #CREVICE}
     * @param forced whether the event was forced
     * @param flags  extra event parameters
     * @param anchor a packed block position to place the event at, or 0 for none
     */
    public record GlimpseCue(int id, int kind, boolean forced, int flags, long anchor) implements class_8710 {
        /**
         * These are the values for kind. The codec sends kind as a bare int and never checks it
         * against these constants, so a receiver can get any int and needs a fallback for codes
         * outside 0 to 4.
         */
        public static final int VISUAL = 0;
        public static final int SOUND = 1;
        public static final int ABOVE = 2;
        public static final int BEHIND = 3;
        public static final int CREVICE = 4;
        public static final class_8710.class_9154<GlimpseCue> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "glimpse_cue"));
        /**
         * This uses five pairs: id, kind and flags as ints, forced as a boolean, and anchor
         * through the long codec, since a packed block position takes a full 64-bit long.
         */
        public static final class_9139<class_9129, GlimpseCue> CODEC = class_9139.method_56906(
                class_9135.field_48550, GlimpseCue::id,
                class_9135.field_48550, GlimpseCue::kind,
                class_9135.field_48547, GlimpseCue::forced,
                class_9135.field_48550, GlimpseCue::flags,
                class_9135.field_48551, GlimpseCue::anchor,
                GlimpseCue::new);

        /** 3-arg convenience (no flags, no anchor). */
        public GlimpseCue(int id, int kind, boolean forced) {
            // Fills flags with 0 and anchor with 0L, the documented "no anchor" value. For
            // example, new GlimpseCue(7, SOUND, true) goes out as id 7, kind 1, forced true, flags
            // 0, anchor 0.
            this(id, kind, forced, 0, 0L);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Client -> server: how a glimpse played out.
     */
    public record GlimpseResult(int id, int outcome) implements class_8710 {
        /**
         * GlimpseCue and GlimpseResult both carry an int id, but nothing in the codecs links them,
         * so pairing a result with its cue is left to the code that handles the two payloads.
         */
        public static final class_8710.class_9154<GlimpseResult> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "glimpse_result"));
        /**
         * Uses the two-pair helper: id is written first and outcome second, and they are decoded
         * into the constructor in that order.
         */
        public static final class_9139<class_9129, GlimpseResult> CODEC = class_9139.method_56435(
                class_9135.field_48550, GlimpseResult::id,
                class_9135.field_48550, GlimpseResult::outcome,
                GlimpseResult::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Client -> server: debug trigger for glimpse events.
     */
    public record GlimpseCommand(int action) implements class_8710 {
        /**
         * Actions 0 to 5 are contiguous and FORCE_ACT sits apart at 100, so a new action code must
         * avoid both. These codes are offset from the GlimpseCue kinds after DEBUG: FORCE_ABOVE is
         * 3 while ABOVE is 2, and FORCE_CREVICE is 5 while CREVICE is 4. An action value therefore
         * cannot be passed straight through as a kind.
         */
        public static final int FORCE = 0;
        public static final int FORCE_SOUND = 1;
        public static final int DEBUG = 2;
        public static final int FORCE_ABOVE = 3;
        public static final int FORCE_BEHIND = 4;
        public static final int FORCE_CREVICE = 5;
        public static final int FORCE_ACT = 100;
        public static final class_8710.class_9154<GlimpseCommand> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "glimpse_command"));
        /**
         * A single int action is encoded with the one-pair helper, the same shape as
         * CrawlerCommand but under a different ID.
         */
        public static final class_9139<class_9129, GlimpseCommand> CODEC = class_9139.method_56434(
                class_9135.field_48550, GlimpseCommand::action,
                GlimpseCommand::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Server -> client: a Crawler event at a position.
     *
     * @param kind {@link #WARN}/{@link #SEEN}/{@link #STRIKE}/{@link #GONE}/{@link #JUMPSCARE}
     */
    public record CrawlerEvent(int kind, int entityId, float x, float y, float z) implements class_8710 {
        /**
         * These kind codes 0 to 4 apply only to this record. SEEN is 1 here but 2 in DreadReport,
         * so constants must come from the record being read.
         */
        public static final int WARN = 0;
        public static final int SEEN = 1;
        public static final int STRIKE = 2;
        public static final int GONE = 3;
        public static final int JUMPSCARE = 4;
        public static final class_8710.class_9154<CrawlerEvent> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "crawler_event"));
        /**
         * entityId travels alongside a float x, y, z. Floats keep about seven significant digits,
         * so near a coordinate of 1,000,000 the decoded position only resolves to steps of 0.0625.
         */
        public static final class_9139<class_9129, CrawlerEvent> CODEC = class_9139.method_56906(
                class_9135.field_48550, CrawlerEvent::kind,
                class_9135.field_48550, CrawlerEvent::entityId,
                class_9135.field_48552, CrawlerEvent::x,
                class_9135.field_48552, CrawlerEvent::y,
                class_9135.field_48552, CrawlerEvent::z,
                CrawlerEvent::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Client -> server: current client-side brightness report.
     */
    public record BrightnessReport(float gamma, boolean nightVision) implements class_8710 {
        public static final class_8710.class_9154<BrightnessReport> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "brightness"));
        /**
         * gamma is written as a float and then nightVision as a boolean, and the two-pair helper
         * decodes them in that same order.
         */
        public static final class_9139<class_9129, BrightnessReport> CODEC = class_9139.method_56435(
                class_9135.field_48552, BrightnessReport::gamma,
                class_9135.field_48547, BrightnessReport::nightVision,
                BrightnessReport::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Client -> server: debug/control a Crawler.
     */
    public record CrawlerCommand(int action) implements class_8710 {
        /**
         * These command codes 0 to 3 are numbered independently of the CrawlerEvent kinds, even
         * though both start at 0.
         */
        public static final int SPAWN = 0;
        public static final int DEBUG = 1;
        public static final int RESET = 2;
        public static final int LIGHTS = 3;
        public static final class_8710.class_9154<CrawlerCommand> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "crawler_command"));
        public static final class_9139<class_9129, CrawlerCommand> CODEC = class_9139.method_56434(
                class_9135.field_48550, CrawlerCommand::action,
                CrawlerCommand::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Server -> client: lore progress state.
     */
    public record LoreSync(int stage, boolean clearVision, int seen, int chapterLimit, int memories) implements class_8710 {
        public static final class_8710.class_9154<LoreSync> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "lore_sync"));
        /**
         * Four int fields surround the one boolean. Because stage, seen, chapterLimit and memories
         * all share the int codec, reordering any of those pairs would compile but scramble their
         * values.
         */
        public static final class_9139<class_9129, LoreSync> CODEC = class_9139.method_56906(
                class_9135.field_48550, LoreSync::stage,
                class_9135.field_48547, LoreSync::clearVision,
                class_9135.field_48550, LoreSync::seen,
                class_9135.field_48550, LoreSync::chapterLimit,
                class_9135.field_48550, LoreSync::memories,
                LoreSync::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Server -> client: lore effect triggers at a position, with an extra data value.
     */
    public record LoreEvent(int kind, float x, float y, float z, int data) implements class_8710 {
        /**
         * Kind codes 0 to 26 run without gaps, then resume at 40 to 43 and 60 to 61. A new code
         * must not reuse any of these values.
         */
        public static final int WARNING = 0;
        public static final int PORTAL = 1;
        public static final int ENDING = 2;
        public static final int CREDITS = 3;
        public static final int REUNION = 4;
        public static final int MEMORY = 5;
        public static final int KEV_TELEPORT = 6;
        public static final int INTRO = 7;
        public static final int CARD = 8;
        public static final int JOURNAL = 9;
        public static final int HINT = 10;
        public static final int DEAN_CATCH = 11;
        public static final int MEMORY_START = 12;
        public static final int MEMORY_STOP = 13;
        public static final int SUBTITLE = 14;
        public static final int PEACE = 15;
        public static final int AFFECTION = 16;
        public static final int NOTEBOOK = 17;
        public static final int C3_MEMORY_START = 18;
        public static final int C3_MEMORY_STOP = 19;
        public static final int C3_FINALE = 20;
        public static final int C3_CREDITS = 21;
        public static final int C3_STATIC = 22;
        public static final int C3_LOCK = 23;
        public static final int C3_CHOSEN = 24;
        public static final int C3_CHOOSER = 25;
        public static final int C3_AMBIENCE = 26;

        /**
         * The codes 60 and 61 are declared before the 40 to 43 group, so the highest code in use
         * is not the last one listed. Finding a free value means scanning the whole block.
         */
        public static final int STAGE_FADE = 60;
        public static final int STAGE_ABORT = 61;
        public static final int HOUSE_MEMORY_START = 40;
        public static final int HOUSE_MEMORY_STOP = 41;
        public static final int HOUSE_FX = 42;
        public static final int HOUSE_MAP = 43;
        public static final class_8710.class_9154<LoreEvent> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "lore_event"));
        /**
         * Every kind carries the full kind, x, y, z, data layout, so a kind that uses no position
         * still sends three floats.
         */
        public static final class_9139<class_9129, LoreEvent> CODEC = class_9139.method_56906(
                class_9135.field_48550, LoreEvent::kind,
                class_9135.field_48552, LoreEvent::x,
                class_9135.field_48552, LoreEvent::y,
                class_9135.field_48552, LoreEvent::z,
                class_9135.field_48550, LoreEvent::data,
                LoreEvent::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Server -> client: scripted cinematic. kind is {@link #START}, {@link #SKIP} or {@link #END}.
     */
    public record Cutscene(int kind, int tick, int tomId, int crawlerId,
                           float cx, float cy, float cz, float ex, float ey, float ez,
                           float room, float ceiling, int scene, int sitter) implements class_8710 {
        /**
         * These are the values for kind. As elsewhere in this file, the codec does not check them.
         */
        public static final int START = 0;
        public static final int SKIP = 1;
        public static final int END = 2;
        public static final class_8710.class_9154<Cutscene> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "cutscene"));
        /**
         * The composed helpers used elsewhere in this file take at most five field pairs. So this
         * payload's fourteen fields use a hand-written writer and reader passed to the factory
         * instead.
         */
        public static final class_9139<class_9129, Cutscene> CODEC = class_9139.method_56438(
                (v, b) -> { b.method_10804(v.kind); b.method_10804(v.tick); b.method_10804(v.tomId); b.method_10804(v.crawlerId);
                    // Next come cx, cy, cz and then ex, ey, ez, as six floats written through
                    // method_52941.
                    b.method_52941(v.cx); b.method_52941(v.cy); b.method_52941(v.cz);
                    b.method_52941(v.ex); b.method_52941(v.ey); b.method_52941(v.ez);
                    // room and ceiling add two more floats, and scene and sitter close the stream
                    // as two ints, giving 4 ints, 8 floats and 2 ints. The reader below relies on
                    // Java evaluating constructor arguments left to right, so its method_10816 and
                    // readFloat calls must follow exactly this sequence. A new field has to go in
                    // at the same position in both the writer and the reader.
                    b.method_52941(v.room); b.method_52941(v.ceiling); b.method_10804(v.scene); b.method_10804(v.sitter); },
                b -> new Cutscene(b.method_10816(), b.method_10816(), b.method_10816(), b.method_10816(),
                        b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(),
                        b.readFloat(), b.readFloat(), b.method_10816(), b.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * Client -> server: the player is skipping a cinematic at the given tick.
     */
    public record CutsceneSkip(int tick) implements class_8710 {
        public static final class_8710.class_9154<CutsceneSkip> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "cutscene_skip"));
        /**
         * The skip carries only the tick as an int. The client-to-server direction is set by its
         * registration in register().
         */
        public static final class_9139<class_9129, CutsceneSkip> CODEC = class_9139.method_56434(
                class_9135.field_48550, CutsceneSkip::tick, CutsceneSkip::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * Client -> server: the player sighted Tom at this position.
     */
    public record TomSighted(float x, float y, float z) implements class_8710 {
        public static final class_8710.class_9154<TomSighted> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "tom_sighted"));
        /**
         * Three float pairs are written in x, y, z order and passed to the constructor in the same
         * order.
         */
        public static final class_9139<class_9129, TomSighted> CODEC = class_9139.method_56436(
                class_9135.field_48552, TomSighted::x,
                class_9135.field_48552, TomSighted::y,
                class_9135.field_48552, TomSighted::z,
                TomSighted::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client -> server: the player blinked, with a reason code. */
    public record Blinked(int reason) implements class_8710 {
        public static final class_8710.class_9154<Blinked> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "blinked"));
        /**
         * A single int reason is sent, and no set of reason codes is declared alongside it.
         */
        public static final class_9139<class_9129, Blinked> CODEC = class_9139.method_56434(
                class_9135.field_48550, Blinked::reason, Blinked::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client -> server: a lore command with an argument. */
    public record LoreCommand(String action, String arg) implements class_8710 {
        public static final class_8710.class_9154<LoreCommand> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "lore_command"));
        /**
         * action and arg use the same string codec, so swapping their pairs would compile and
         * silently exchange the two strings.
         */
        public static final class_9139<class_9129, LoreCommand> CODEC = class_9139.method_56435(
                class_9135.field_48554, LoreCommand::action,
                class_9135.field_48554, LoreCommand::arg,
                LoreCommand::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client -> server: answered a lore choice. */
    public record LoreChoice(int choice) implements class_8710 {
        public static final class_8710.class_9154<LoreChoice> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "lore_choice"));
        /**
         * The chosen option is sent as a single int, with no list of allowed values declared
         * alongside it.
         */
        public static final class_9139<class_9129, LoreChoice> CODEC = class_9139.method_56434(
                class_9135.field_48550, LoreChoice::choice, LoreChoice::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client -> server: control the showcase stage. */
    public record ShowcaseOp(String op, String arg) implements class_8710 {
        public static final class_8710.class_9154<ShowcaseOp> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "showcase_op"));
        /**
         * This has the same two-string layout as LoreCommand, so the two payloads differ on the
         * wire only by their type ID.
         */
        public static final class_9139<class_9129, ShowcaseOp> CODEC = class_9139.method_56435(
                class_9135.field_48554, ShowcaseOp::op,
                class_9135.field_48554, ShowcaseOp::arg,
                ShowcaseOp::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Server -> client: whether the showcase is currently busy. */
    public record ShowcaseStatus(boolean busy) implements class_8710 {
        public static final class_8710.class_9154<ShowcaseStatus> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "showcase_status"));
        /**
         * The busy flag is the only field, encoded with the boolean codec through the one-pair
         * helper.
         */
        public static final class_9139<class_9129, ShowcaseStatus> CODEC = class_9139.method_56434(
                class_9135.field_48547, ShowcaseStatus::busy, ShowcaseStatus::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    }

    /**
     * Server -> client: trigger a screen effect by type name (at most 32 characters).
     */
    public record HorrorFxPayload(String type, float intensity) implements class_8710 {
        public static final class_8710.class_9154<HorrorFxPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "horror_fx"));
        /**
         * type is encoded with a string codec built with a limit of 32, which matches the javadoc.
         * intensity is a float with no range applied here.
         */
        public static final class_9139<class_9129, HorrorFxPayload> CODEC = class_9139.method_56435(
                class_9135.method_56364(32), HorrorFxPayload::type,
                class_9135.field_48552, HorrorFxPayload::intensity,
                HorrorFxPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Server -> client: current mode + difficulty + whether the client should ask for a pick. */
    public record ModeSync(int mode, int difficulty, boolean ask) implements class_8710 {
        public static final class_8710.class_9154<ModeSync> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "mode_sync"));
        /**
         * Three pairs are written: mode and difficulty as ints, then ask as a boolean.
         */
        public static final class_9139<class_9129, ModeSync> CODEC = class_9139.method_56436(
                class_9135.field_48550, ModeSync::mode,
                class_9135.field_48550, ModeSync::difficulty,
                class_9135.field_48547, ModeSync::ask, ModeSync::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client -> server: the mode + difficulty the player picked. */
    public record ModeChoose(int mode, int difficulty) implements class_8710 {
        public static final class_8710.class_9154<ModeChoose> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "mode_choose"));
        /**
         * mode comes first and difficulty second, matching the types and order of the first two
         * fields of ModeSync.
         */
        public static final class_9139<class_9129, ModeChoose> CODEC = class_9139.method_56435(
                class_9135.field_48550, ModeChoose::mode,
                class_9135.field_48550, ModeChoose::difficulty, ModeChoose::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client -> server: per-player gameplay prefs (toggles, sanity speeds). */
    public record PlayerPrefsReport(boolean jumpscare, boolean crawlerLethal,
                                    float sanityDrainSpeed, float sanityRiseSpeed) implements class_8710 {
        public static final class_8710.class_9154<PlayerPrefsReport> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "player_prefs"));
        /**
         * Uses the four-pair helper: jumpscare and crawlerLethal as booleans, then the drain and
         * rise speeds as floats, in constructor order.
         */
        public static final class_9139<class_9129, PlayerPrefsReport> CODEC = class_9139.method_56905(
                class_9135.field_48547, PlayerPrefsReport::jumpscare,
                class_9135.field_48547, PlayerPrefsReport::crawlerLethal,
                class_9135.field_48552, PlayerPrefsReport::sanityDrainSpeed,
                class_9135.field_48552, PlayerPrefsReport::sanityRiseSpeed, PlayerPrefsReport::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client -> server: the player's dread report. what is {@link #SCREEN}, {@link #REACTION}
     *  or {@link #SEEN}, with a value and a flag. */
    public record DreadReport(int what, float value, boolean flag) implements class_8710 {
        /**
         * All three what codes are declared on one line. SEEN is 2 here, unlike CrawlerEvent.SEEN,
         * which is 1.
         */
        public static final int SCREEN = 0, REACTION = 1, SEEN = 2;
        public static final class_8710.class_9154<DreadReport> ID = new class_8710.class_9154<>(class_2960.method_60655("penumbra", "dread_report"));
        /**
         * what, value and flag are written in that order, using the int, float and boolean codecs.
         */
        public static final class_9139<class_9129, DreadReport> CODEC = class_9139.method_56436(
                class_9135.field_48550, DreadReport::what, class_9135.field_48552, DreadReport::value,
                class_9135.field_48547, DreadReport::flag, DreadReport::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Registers both directions; call once from common init. */
    public static void register() {
        // Each of the 24 records is registered exactly once, with its own codec, on the registry
        // for the direction its javadoc names. Calling this method a second time would register
        // the same IDs again, which the Fabric registry does not accept.
        PayloadTypeRegistry.playC2S().register(DreadReport.ID, DreadReport.CODEC);
        PayloadTypeRegistry.playS2C().register(HorrorFxPayload.ID, HorrorFxPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ModeSync.ID, ModeSync.CODEC);
        PayloadTypeRegistry.playC2S().register(ModeChoose.ID, ModeChoose.CODEC);
        PayloadTypeRegistry.playS2C().register(LoreSync.ID, LoreSync.CODEC);
        PayloadTypeRegistry.playS2C().register(LoreEvent.ID, LoreEvent.CODEC);
        PayloadTypeRegistry.playS2C().register(Cutscene.ID, Cutscene.CODEC);
        PayloadTypeRegistry.playC2S().register(CutsceneSkip.ID, CutsceneSkip.CODEC);
        PayloadTypeRegistry.playC2S().register(TomSighted.ID, TomSighted.CODEC);
        PayloadTypeRegistry.playC2S().register(Blinked.ID, Blinked.CODEC);
        PayloadTypeRegistry.playC2S().register(LoreCommand.ID, LoreCommand.CODEC);
        PayloadTypeRegistry.playC2S().register(LoreChoice.ID, LoreChoice.CODEC);
        // The order of these calls is free, since each call binds a separate ID. Moving a record
        // to the other direction means changing both this registry choice and the code that sends
        // it.
        PayloadTypeRegistry.playS2C().register(CrawlerEvent.ID, CrawlerEvent.CODEC);
        PayloadTypeRegistry.playC2S().register(BrightnessReport.ID, BrightnessReport.CODEC);
        PayloadTypeRegistry.playC2S().register(CrawlerCommand.ID, CrawlerCommand.CODEC);
        PayloadTypeRegistry.playS2C().register(GlimpseCue.ID, GlimpseCue.CODEC);
        PayloadTypeRegistry.playC2S().register(GlimpseResult.ID, GlimpseResult.CODEC);
        PayloadTypeRegistry.playC2S().register(GlimpseCommand.ID, GlimpseCommand.CODEC);
        PayloadTypeRegistry.playS2C().register(SanitySync.ID, SanitySync.CODEC);
        PayloadTypeRegistry.playC2S().register(Perception.ID, Perception.CODEC);
        PayloadTypeRegistry.playC2S().register(SanitySet.ID, SanitySet.CODEC);
        PayloadTypeRegistry.playC2S().register(ShowcaseOp.ID, ShowcaseOp.CODEC);
        PayloadTypeRegistry.playS2C().register(ShowcaseStatus.ID, ShowcaseStatus.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerPrefsReport.ID, PlayerPrefsReport.CODEC);
    }
}
