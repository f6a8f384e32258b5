/*
 * Runs the story side of the game on the server. Each player's progress is kept in a persistent
 * attachment that is copied on death, and short-lived per-player timers are kept in an in-memory
 * map keyed by UUID. register() hooks server ticks, joins, disconnects, stops, world changes,
 * block use, deaths, entity loads, a loot table and the client payloads. setStage and see save a
 * change, sync the client and then check the journal. Each tick steps the running scenes and
 * queued jobs, drops those that report they are done, and then visits each online player once a
 * second to drive hints, Tom's reunion and the bonded Kev. Scene starts pass through
 * SceneStage.prepare and gate, and the lore command can force any stage, scene or item by hand.
 */
package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.GameMode;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.lore.Chapters;
import com.obnonex.core.lore.GroupRules;
import com.obnonex.core.lore.HouseMemories;
import com.obnonex.core.lore.Journal;
import com.obnonex.core.lore.KevDeanCutscene;
import com.obnonex.core.lore.LoosePages;
import com.obnonex.core.lore.LoreBookData;
import com.obnonex.core.lore.LoreHints;
import com.obnonex.core.lore.LoreHooks;
import com.obnonex.core.lore.LoreStage;
import com.obnonex.core.lore.LoreState;
import com.obnonex.core.lore.PeaceWindow;
import com.obnonex.core.lore.PortalRing;
import com.obnonex.core.lore.SceneGate;
import com.obnonex.core.lore.StageCheck;
import com.obnonex.core.lore.StoryGate;
import com.obnonex.core.lore.TomReunion;
import com.obnonex.core.structure.FortressSites;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.crawler.CrawlerServer;
import com.obnonex.director.DreadDirector;
import com.obnonex.director.FearServer;
import com.obnonex.director.NightmareServer;
import com.obnonex.director.PerfServer;
import com.obnonex.director.ScareServer;
import com.obnonex.lore.structure.FortressData;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.net.PenumbraPayloads.LoreEvent;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.ModeServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1510;
import net.minecraft.class_1569;
import net.minecraft.class_1588;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1806;
import net.minecraft.class_1937;
import net.minecraft.class_21;
import net.minecraft.class_22;
import net.minecraft.class_2246;
import net.minecraft.class_2333;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2680;
import net.minecraft.class_2767;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_39;
import net.minecraft.class_44;
import net.minecraft.class_5454;
import net.minecraft.class_55;
import net.minecraft.class_6880;
import net.minecraft.class_7151;
import net.minecraft.class_77;
import net.minecraft.class_9320;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Server side of the lore: owns every player's stage, runs the scenes, the hints,
 * the journal and the lore command.
 */
public final class LoreServer {

    /**
     * Persistent per-player lore state, saved through LoreState.CODEC and carried over on death by
     * copyOnDeath, so a death does not reset the story. Code here reads it through state(), which
     * attaches a fresh LoreState when none is set, and writes it back with setAttached after each
     * change.
     */
    public static final AttachmentType<LoreState> STATE = AttachmentRegistry.<LoreState>builder()
        .persistent(LoreState.CODEC).copyOnDeath().initializer(LoreState::new)
        .buildAndRegister(class_2960.method_60655("penumbra", "lore"));

    /**
     * Sound events under the penumbra namespace. OWN_WHISPER plays in useMemory through sound(),
     * which sends it to one player only.
     */
    public static final class_3414 OWN_WHISPER = own("whisper");
    public static final class_3414 OWN_HUM = own("hum");

    /**
     * Builds a sound event for the given path in the penumbra namespace; for example own("hum")
     * gives the id penumbra:hum.
     */
    public static class_3414 own(String id) {
        return class_3414.method_47908(class_2960.method_60655("penumbra", id));
    }

    /**
     * Runtime data per player UUID. rt() creates entries lazily, disconnect removes them and
     * server stop clears them all, so nothing here survives a relog. Anything that must last
     * belongs in STATE.
     */
    private static final Map<UUID, Runtime> RT = new HashMap<>();
    /**
     * Running reunion scenes. onTick keeps a scene while tick() returns true, and disconnects and
     * mode changes abort and remove the ones the player owns.
     */
    private static final List<ReunionScene> SCENES = new ArrayList<>();
    /**
     * Running cutscenes, stepped each tick and removed once step() returns false. A CutsceneSkip
     * payload or skipScenes asks the owner's scenes to skip.
     */
    private static final List<com.obnonex.lore.CutsceneScene> CUTSCENES = new ArrayList<>();
    /**
     * Running Kev and Dean scenes, handled in the same way as CUTSCENES.
     */
    private static final List<com.obnonex.lore.KevDeanScene> KEV_SCENES = new ArrayList<>();
    /**
     * Holds at most one peace window per player. startPeace overwrites the old one, and onTick
     * drops windows that are no longer active. The ENTITY_LOAD handler returns at once while this
     * map is empty.
     */
    private static final java.util.Map<UUID, com.obnonex.core.lore.PeaceWindow> PEACE = new java.util.HashMap<>();
    /** Portals being lit, one missing eye at a time, then the centre. */
    private static final List<PortalJob> PORTALS = new ArrayList<>();
    /** world, position, player: frames that were used, checked on a later tick. */
    private static final List<Object[]> RING_CHECKS = new ArrayList<>();
    /** End worlds whose dragon egg is removed until the deadline. */
    private static final List<EggJob> EGGS = new ArrayList<>();
    /** Dragons whose death was already handled. */
    private static final Set<UUID> DRAGON_DEATHS = new HashSet<>();
    /**
     * Shared random source for sound seeds, spawn yaw, hint variants from the command and the eyes
     * of a test ring.
     */
    private static final Random RND = new Random();
    /**
     * Server tick counter. It is raised at the start of every onTick and is never reset by this
     * class, not even on stop. Deadlines are stored as tick values, and tick / 20.0 serves as the
     * clock in seconds for peace windows and Tom sightings; at tick 6000 that clock reads 300.0.
     */
    private static long tick;

    private LoreServer() {}

    /**
     * Hooks every listener and receiver; calling it a second time would register each handler
     * twice. The tick handler is wrapped by PerfServer.wrap under the label LoreServer.
     */
    public static void register() {
        LoreContent.register();
        StructureServer.register();
        addBookToBonusChest();
        ServerTickEvents.END_SERVER_TICK.register(
            PerfServer.wrap("LoreServer", LoreServer::onTick));

        // Static lists and maps outlive a server within the same process, so this handler resets
        // them on stop. Each online player first leaves chapter 2 and any house memory. Then every
        // scene gets its abort call before its list is cleared, and all runtime tables are
        // emptied, so a later server does not step scenes bound to this one's worlds.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            for (class_3222 p : s.method_3760().method_14571()) {
                Chapter2Server.leave(p);
                HouseMemoryServer.leave(p);
            }
            HouseMemoryServer.clearAll();
            HouseEchoServer.clearAll();
            SceneStage.clearAll();
            StructureServer.TEST_HOUSES.clear();
            for (ReunionScene sc : SCENES) sc.abort();
            SCENES.clear();
            for (com.obnonex.lore.CutsceneScene sc : CUTSCENES) sc.abort();
            CUTSCENES.clear();
            for (com.obnonex.lore.KevDeanScene sc : KEV_SCENES) sc.abort();
            KEV_SCENES.clear();
            SceneAudience.clearAll();
            Chapter2Server.clearAll();
            Chapter3Server.clearAll(s);
            PEACE.clear();
            PORTALS.clear();
            RING_CHECKS.clear();
            EGGS.clear();
            DRAGON_DEATHS.clear();
            RT.clear();
        });

        // On join, a shield left by an interrupted scene is removed first. The slower join work is
        // then scheduled 60 ticks later, for onTick to run through joinActions. endingActive is
        // reset so that joinActions can start a pending ending again, and the client gets its
        // current state straight away.
        ServerPlayConnectionEvents.JOIN.register((h, sender, server) -> {
            dropStaleShield(h.field_14140);
            Runtime r = rt(h.field_14140);
            r.joinActionsAt = tick + 60;
            r.endingActive = false;
            sync(h.field_14140);
        });
        // On disconnect, the player's scenes of all three kinds are aborted and removed. A reunion
        // scene whose walker is a TomEntity also has that walker removed, so no Tom is left behind
        // for an absent owner.
        ServerPlayConnectionEvents.DISCONNECT.register((h, server) -> {
            UUID id = h.field_14140.method_5667();
            SceneAudience.disconnect(h.field_14140);
            SCENES.removeIf(sc -> {
                if (sc.owner.equals(id)) {
                    sc.abort();
                    if (sc.walker instanceof TomEntity) sc.walker.method_31472();
                    return true;
                }
                return false;
            });
            CUTSCENES.removeIf(sc -> {
                if (sc.owner.equals(id)) { sc.abort(); return true; }
                return false;
            });
            KEV_SCENES.removeIf(sc -> {
                if (sc.owner.equals(id)) { sc.abort(); return true; }
                return false;
            });
            // Chapter and house-memory state is let go before the Runtime entry is dropped.
            Chapter2Server.leave(h.field_14140);
            HouseMemoryServer.leave(h.field_14140);
            HouseEchoServer.forget(id);
            SceneStage.forget(id);
            Chapter3Server.forget(h.field_14140);
            // If this class had made the player invulnerable, the shield comes off before logout,
            // which also clears sceneShield in STATE. If sceneShield is still set at the next
            // join, dropStaleShield removes the shield.
            Runtime r = RT.remove(id);
            if (r != null && r.madeInvulnerable) setInvulnerable(h.field_14140, false);
        });

        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(LoreServer::afterChangeWorld);

        // placed blocks go to chapter 3, used frames are checked later, and eyes are refused while the End is locked
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Acts only when world.field_9236 is false and the player is a class_3222. Every path
            // of this handler returns class_1269.field_5811 except the End lock branch, which
            // returns class_1269.field_5814.
            if (!world.field_9236 && player instanceof class_3222 p) {
                // When the held item is a class_1747, chapter 3 is told of the block next to the
                // clicked one on the clicked face.
                if (p.method_5998(hand).method_7909() instanceof class_1747) {
                    Chapter3Server.placed(p, hit.method_17777().method_10093(hit.method_17780()));
                }
                // A used frame is queued for ringChecks only while elevenFramesRule is off and
                // fewer than 64 checks are waiting, which bounds the queue between two ticks.
                if (world.method_8320(hit.method_17777()).method_27852(class_2246.field_10398)
                    && !elevenFramesRule() && world instanceof class_3218 sw
                    && RING_CHECKS.size() < 64) {
                    // The entry stores the world, the clicked position and the player's UUID in
                    // that order; ringChecks reads them back as indexes 0, 1 and 2.
                    RING_CHECKS.add(new Object[] { sw, hit.method_17777().method_10062(), p.method_5667() });
                }
                // The End lock only concerns the eye item used on a frame; any other item or block
                // passes on.
                if (!p.method_5998(hand).method_31574(class_1802.field_8449)) return class_1269.field_5811;
                if (!world.method_8320(hit.method_17777()).method_27852(class_2246.field_10398)) return class_1269.field_5811;
                PenumbraConfig c = PenumbraMain.config();
                // Refused only when lore and the End lock are both on in the config, the player is
                // not in creative, and StoryGate reports the End locked for this mode and stage.
                if (c.loreEnabled && c.loreLockEnd && !p.method_7337()
                    && StoryGate.endLocked(mode(), stage(p))) {
                    p.method_7353(class_2561.method_43471("penumbra.lore.end.locked")
                        .method_27695(class_124.field_1063, class_124.field_1056), true);
                    return class_1269.field_5814;
                }
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });

        // The permission flag is worked out here from the sender and passed in, so command() never
        // looks it up itself.
        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.LoreCommand.ID,
            (payload, ctx) -> command(ctx.player(), payload.action(), payload.arg(),
                ctx.player().method_5687(2) || ctx.server().method_19466(ctx.player().method_7334())));
        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.LoreChoice.ID,
            (payload, ctx) -> choice(ctx.player(), payload.choice()));
        ServerLivingEntityEvents.AFTER_DEATH.register((e, src) -> {
            if (e instanceof class_3222 sp) Chapter3Server.died(sp);
        });
        // Clients report where they saw Tom; tomSighted discards reports more than 64 blocks from
        // the player.
        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.TomSighted.ID,
            (payload, ctx) -> tomSighted(ctx.player(), payload.x(), payload.y(), payload.z()));
        // a skip first leaves any watched scene, otherwise it skips the player's own cutscenes
        ServerPlayNetworking.registerGlobalReceiver(com.obnonex.net.PenumbraPayloads.CutsceneSkip.ID, (p, ctx) -> {
            // leaveAny returns true when the player was only watching someone's scene. The skip
            // then ends there, and the player's own cutscenes keep running.
            if (SceneAudience.leaveAny(ctx.player())) return;
            for (com.obnonex.lore.CutsceneScene sc : CUTSCENES) if (sc.owner.equals(ctx.player().method_5667())) sc.skip();
            for (com.obnonex.lore.KevDeanScene sc : KEV_SCENES) if (sc.owner.equals(ctx.player().method_5667())) sc.skip();
        });
        // Mobs that are both class_1569 and class_1308, other than crawlers and LoreSpirit, are
        // checked against the peace windows of players in the same world. The first window whose
        // removes says yes takes the mob out, and the loop stops there.
        ServerEntityEvents.ENTITY_LOAD.register((e, w) -> {
            if (PEACE.isEmpty()) return;
            if (e instanceof class_1569 && e instanceof class_1308 m) {
                if (e instanceof CrawlerEntity || e instanceof LoreSpirit) return;
                for (class_3222 p : w.method_18456()) {
                    com.obnonex.core.lore.PeaceWindow pw = PEACE.get(p.method_5667());
                    if (pw == null) continue;
                    // removes gets the time in seconds, the distance in blocks and the mob's
                    // method_5947 value; a squared distance of 900 is passed as 30 blocks.
                    if (pw.removes(tick / 20.0, Math.sqrt(m.method_5858(p)), m.method_5947())) {
                        m.method_31472();
                        return;
                    }
                }
            }
        });
    }

    /** Drops the story scenes when the new mode has no story, and resyncs everyone. */
    public static void modeChanged(MinecraftServer server, GameMode mode) {
        // Every player is resynced. Only when the new mode has no story are that player's scenes
        // of all three kinds aborted and removed, a walking Tom removed, and chapter 2 softly
        // cleared.
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!mode.story()) {
                UUID id = p.method_5667();
                SCENES.removeIf(sc -> {
                    if (!sc.owner.equals(id)) return false;
                    sc.abort();
                    if (sc.walker instanceof TomEntity) sc.walker.method_31472();
                    return true;
                });
                CUTSCENES.removeIf(sc -> {
                    // Abort and removal use the same owner test, so only this player's cutscenes
                    // are touched.
                    if (sc.owner.equals(id)) sc.abort();
                    return sc.owner.equals(id);
                });
                KEV_SCENES.removeIf(sc -> {
                    if (sc.owner.equals(id)) sc.abort();
                    return sc.owner.equals(id);
                });
                Chapter2Server.clearSoft(p, Chapter2Server.cap(p));
            }
            sync(p);
        }
        PenumbraMain.LOG.info("Penumbra: modo mudou para {} no meio do jogo", mode.id());
    }

    // -- runtime ------------------------------------------------------------------------------

    /** Per-player cache that is not worth keeping in the attachment. */
    static final class Runtime {
        /**
         * Running measure of sanity, fed once a second from onTick with the player's current
         * sanity value.
         */
        final TomReunion.DropMeter drop = new TomReunion.DropMeter();
        java.util.UUID rolledCrawler;
        /**
         * Tick at which a forced Tom reunion is checked again; -1 means no forced reunion is
         * waiting.
         */
        long tomForceAt = -1;
        /**
         * Failed checks for a forced crawler; the fifth one drops the attempt.
         */
        int tomForceTries;
        /**
         * Tick from which joinActions runs, and -1 once it has run. A pending world choice pushes
         * it 20 ticks further.
         */
        long joinActionsAt = -1;
        /**
         * Consecutive once-a-second checks that found no bonded Kev; at ten, a new Kev is spawned.
         */
        int kevMissing;
        double kailanTimer = 10.0;
        /**
         * Set while this player's ending runs, so dragonDied and joinActions do not start it a
         * second time. choice and endInvulnerable clear it.
         */
        boolean endingActive;
        /**
         * True only while a shield given by startEnding is on, so that only this shield is taken
         * off again.
         */
        boolean madeInvulnerable;
        /**
         * Last text from TomReunion.describe, shown by the status command; it stays "-" until Tom
         * is first checked.
         */
        String lastTomBlock = "-";
        /** Server tick of the last Tom sighting. */
        long tomSeenTick = Long.MIN_VALUE / 2;
        /**
         * Where Tom was last reported; it stays null until the first report, and tomInputs skips
         * the sighting fields while it is null.
         */
        class_243 tomSeenAt;
        /** Timing of the whispered hints. */
        final com.obnonex.core.lore.LoreHints.Clock hints = new com.obnonex.core.lore.LoreHints.Clock();
    }

    /**
     * Gets or creates the player's Runtime. A new entry starts with no join work scheduled, no
     * forced reunion and no ending running.
     */
    static Runtime rt(class_3222 p) {
        return RT.computeIfAbsent(p.method_5667(), k -> new Runtime());
    }

    // -- state --------------------------------------------------------------------------------

    public static LoreState state(class_3222 p) {
        // getAttached returns null when nothing is set yet, so a fresh LoreState is attached and
        // returned. Callers then change the returned object and call setAttached again.
        LoreState s = p.getAttached(STATE);
        if (s == null) {
            s = new LoreState();
            p.setAttached(STATE, s);
        }
        return s;
    }

    public static LoreStage stage(class_3222 p) {
        return state(p).stage;
    }

    /**
     * These read the config and world mode on each call, so a change to either takes effect at
     * once.
     */
    static boolean enabled() { return PenumbraMain.config().loreEnabled; }
    static GameMode mode() { return PenumbraWorldData.mode(); }
    static boolean story() { return StoryGate.story(mode()); }
    /**
     * The configured chapter limit, passed through Chapters.clampLimit before any use.
     */
    static int chapterLimit() { return Chapters.clampLimit(PenumbraMain.config().loreChapterLimit); }

    /**
     * With lore off, this is true for every player whatever the stored stage.
     */
    public static boolean hauntedByTomAndGuilberte(class_3222 p) {
        return !enabled() || StoryGate.hauntedByTomAndGuilberte(mode(), stage(p));
    }

    /** A house memory being held suspends the haunting. */
    public static boolean hauntsNow(class_3222 p) {
        return hauntedByTomAndGuilberte(p) && !HouseMemoryServer.holds(p);
    }

    /**
     * Does nothing when the stage is unchanged, so repeated calls send no extra sync or journal
     * event. Otherwise it saves the state, syncs the client and checks the journal, in that order.
     */
    static void setStage(class_3222 p, LoreStage st) {
        LoreState s = state(p);
        if (s.stage == st) return;
        s.stage = st;
        p.setAttached(STATE, s);
        sync(p);
        journalCheck(p);
    }

    /**
     * Marks seen bits and returns early when all the given bits are already set. For example, seen
     * 3 with bits 2 does nothing, while seen 1 with bits 2 becomes 3 and triggers a sync and a
     * journal check.
     */
    static void see(class_3222 p, int bits) {
        LoreState s = state(p);
        if ((s.seen & bits) == bits) return;
        s.seen |= bits;
        p.setAttached(STATE, s);
        sync(p);
        journalCheck(p);
    }

    /** Tells the client when the journal gains new entries. */
    static void journalCheck(class_3222 p) {
        LoreState s = state(p);
        if (!s.diaryGiven || !enabled()) return;
        int now = Journal.mask(s.stage, s.seen);
        if (!Journal.hasNew(s.journalKnown, now)) return;
        s.journalKnown |= now;
        p.setAttached(STATE, s);
        event(p, LoreEvent.JOURNAL, p.method_33571(), 0);
    }

    /** Shows a chapter title card. */
    static void card(class_3222 p, int seq) {
        // Sends a CARD event whose data is seq, for example 2 after Tom's reunion and 3 when the
        // story portal opens.
        event(p, LoreEvent.CARD, p.method_33571(), seq);
    }

    // -- hints ----------------------------------------------------------------------------------

    /** Whispers a hint when the player's situation calls for one. */
    private static void hints(class_3222 p, LoreState s, Runtime r, class_3218 w) {
        // No hints are given when hints are off in the config, outside a story mode, in creative
        // or spectator, or while busy() reports the player held.
        if (!PenumbraMain.config().loreHints || !story() || p.method_7325() || p.method_7337()) return;
        if (busy(p)) return;
        com.obnonex.core.lore.LoreHints.Inputs in = new com.obnonex.core.lore.LoreHints.Inputs();
        in.stage = s.stage;
        in.seen = s.seen;
        in.inNether = w.method_27983() == class_1937.field_25180;
        in.inEnd = w.method_27983() == class_1937.field_25181;
        in.kevWithThem = Chapter2Server.carriedKev(p, s) != null;
        // The frame and stronghold inputs are filled only at the PORTAL stage. At other stages
        // they keep their defaults, and the chunk lookup in nearStronghold is skipped.
        if (s.stage == LoreStage.PORTAL) {
            in.hasFrame = p.method_31548().method_18862(java.util.Set.of(LoreContent.REUNION_FRAME_ITEM));
            in.nearStronghold = nearStronghold(p, w);
        }
        // Clock.step gets the situation for this call and a step of 1.0, since hints() runs from
        // the once-a-second pass in onTick. It returns the situation to whisper, or null for
        // silence.
        com.obnonex.core.lore.LoreHints.Situation said = r.hints.step(
            com.obnonex.core.lore.LoreHints.situation(in), 1.0);
        if (said == null) return;
        hint(p, said, r.hints.variant());
    }

    /** One hint, out loud; also used by the hint command. */
    static void hint(class_3222 p, com.obnonex.core.lore.LoreHints.Situation sit, int variant) {
        // The situation and its variant are packed into one int as ordinal * 8 + variant mod 2.
        // Situation 3 with variant -1 gives 24 + 1 = 25, because Math.floorMod keeps the remainder
        // non-negative.
        event(p, LoreEvent.HINT, p.method_33571(),
            sit.ordinal() * 8 + Math.floorMod(variant, 2));
        PenumbraMain.LOG.info("Penumbra[lore] dica sussurrada para {}: {}",
            p.method_5477().getString(), sit);
    }

    /** Whether the player's own chunk holds the start of a stronghold. */
    static boolean nearStronghold(class_3222 p, class_3218 w) {
        // Only the overworld counts, and the lookup covers just the player's own chunk; a null
        // chunk from it gives false. The result is true as soon as a structure start of the type
        // class_7151.field_37765 is found there.
        if (w.method_27983() != class_1937.field_25179) return false;
        class_2818 ch = w.method_14178().method_21730(
            p.method_31476().field_9181, p.method_31476().field_9180);
        if (ch == null) return false;
        for (class_3195 st : ch.method_12179().keySet()) {
            if (st.method_41618() == class_7151.field_37765)
                return true;
        }
        return false;
    }

    /** Sends the lore state to the client. */
    static void sync(class_3222 p) {
        // Clients that cannot receive the payload are skipped. With lore off, the client is told
        // the TOM stage while the stored stage stays as it is, and the journal value sent is
        // Journal.effective for the reported stage.
        if (!ServerPlayNetworking.canSend(p, PenumbraPayloads.LoreSync.ID)) return;
        LoreState s = state(p);
        LoreStage st = enabled() ? s.stage : LoreStage.TOM;
        ServerPlayNetworking.send(p, new PenumbraPayloads.LoreSync(
            st.ordinal(), s.clearVision, Journal.effective(st, s.seen), chapterLimit(),
            s.memories));
    }

    /** Sends a lore event to one player, if that player can receive it. */
    static void event(class_3222 p, int kind, class_243 at, int data) {
        // A null player is ignored, so callers may pass a UUID lookup that finds nobody. The
        // coordinates are cast to float for the payload.
        if (p == null) return;
        if (!ServerPlayNetworking.canSend(p, PenumbraPayloads.LoreEvent.ID)) return;
        ServerPlayNetworking.send(p, new PenumbraPayloads.LoreEvent(
            kind, (float) at.field_1352, (float) at.field_1351, (float) at.field_1350, data));
    }

    static void sound(class_3218 w, java.util.UUID owner,
                      class_3414 ev, class_243 at, float vol, float pitch) {
        // The sound packet goes only to the owner, and only while the owner is online and in the
        // same world. Each call uses a fresh random seed.
        class_3222 p = w.method_8503().method_3760().method_14602(owner);
        if (p == null || p.method_37908() != w) return;
        p.field_13987.method_14364(new class_2767(
            class_6880.method_40223(ev),
            class_3419.field_15256,
            at.field_1352, at.field_1351, at.field_1350, vol, pitch, RND.nextLong()));
    }

    /**
     * Looks the owner up by UUID; if the owner is offline, event() gets null and sends nothing.
     */
    static void reunionEvent(class_3218 w, java.util.UUID owner, class_243 at) {
        event(w.method_8503().method_3760().method_14602(owner), LoreEvent.REUNION, at, 0);
    }

    // -- memory use ---------------------------------------------------------------------------

    /** Turns on clear vision once, with its effect; false if it was already on. */
    static boolean useMemory(class_3222 p) {
        // Returns false and shows a message when clear vision is already on. Otherwise the flag is
        // set and synced before the sounds, particles and MEMORY event, so the client holds the
        // new state by the time the effect arrives.
        LoreState s = state(p);
        if (s.clearVision) {
            p.method_7353(class_2561.method_43471("penumbra.lore.memory.already")
                .method_27695(class_124.field_1080, class_124.field_1056), true);
            return false;
        }
        s.clearVision = true;
        p.setAttached(STATE, s);
        sync(p);
        class_3218 w = p.method_51469();
        w.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_43154,
            class_3419.field_15248, 1, 1.20f);
        sound(w, p.method_5667(), OWN_WHISPER, p.method_33571(), 0.25f, 1.5f);
        w.method_14199(class_2398.field_11207, p.method_23317(), p.method_23318() + 1, p.method_23321(),
            30, 0.4, 0.6, 0.4, 0.04);
        event(p, LoreEvent.MEMORY, p.method_33571(), 0);
        p.method_7353(class_2561.method_43471("penumbra.lore.memory.used")
            .method_27695(class_124.field_1080, class_124.field_1056), true);
        return true;
    }

    /** A map to the nearest workshop, or null when that is off or none is found. */
    static class_1799 kevMap(class_3218 w, class_2338 from) {
        // Returns null when the workshop option is off, or when the search with 100 as its radius
        // finds no WORKSHOP_TAG structure. The map is centred on the target with scale byte 2,
        // gets a marker at the target and gets the penumbra.lore.map.name custom name.
        if (!PenumbraMain.config().loreKevWorkshop) return null;
        class_2338 target = w.method_8487(LoreContent.WORKSHOP_TAG, from, 100, false);
        if (target == null) return null;
        class_1799 map = class_1806.method_8005(w,
            target.method_10263(), target.method_10260(),
            (byte) 2, true, true);
        class_1806.method_8002(w, map);
        class_22.method_110(map, target,
            "+", class_21.field_84);
        map.method_57379(class_9334.field_50239,
            class_2561.method_43471("penumbra.lore.map.name"));
        return map;
    }

    // -- hot loop -----------------------------------------------------------------------------

    private static void onTick(MinecraftServer server) {
        // Each tick raises the counter, steps the scene stage, the three scene lists and the peace
        // windows, then chapters 2 and 3, frame checks and portal jobs; eggs and dragons run once
        // every 20 ticks. All of this runs even with lore off; only the per-player pass below
        // stops then.
        tick++;
        SceneStage.tick(server);
        SCENES.removeIf(sc -> !sc.tick());
        CUTSCENES.removeIf(sc -> !sc.step());
        KEV_SCENES.removeIf(sc -> !sc.step());
        // Peace windows are judged in seconds as tick / 20.0, the same clock startPeace used.
        if (!PEACE.isEmpty()) {
            PEACE.values().removeIf(pw -> !pw.active(tick / 20.0));
        }
        Chapter2Server.tick(server, tick);
        Chapter3Server.tick(server, tick);
        ringChecks();
        portals();
        if (tick % 20 == 0) { eggs(); dragons(server); }
        if (!enabled()) return;
        // each player is looked at once a second, offset by entity id so not all on the same tick
        for (class_3222 p : server.method_3760().method_14571()) {
            Runtime r = rt(p);
            // Scheduled join work is checked every tick, before the once-a-second filter, so it
            // runs on the tick it falls due.
            if (r.joinActionsAt >= 0 && tick >= r.joinActionsAt) joinActions(p, r);
            // Each player gets the rest of the loop once a second, phased by the low four bits of
            // the entity id. An id of 37 gives 37 & 15 = 5, so that player passes when tick has
            // remainder 15 mod 20; players spread over up to 16 ticks.
            if ((tick + (p.method_5628() & 0xF)) % 20 != 0) continue;
            LoreState s = state(p);
            class_3218 w = p.method_51469();
            // Adds the current sanity value to the drop meter once a second.
            r.drop.add(SanityServer.state(p).value);
            hints(p, s, r, w);
            // Tom and Kev are each gated by StoryGate for this mode and stage before their own
            // checks run.
            if (StoryGate.tomReunion(mode(), s.stage)) tom(p, s, r);
            if (StoryGate.kevActive(mode(), s.stage)) kevPet(p, s, r);
            switch (s.stage) {
                // outside of Kailan's chapter, the player's Kailan fades away
                case END -> {
                    // Only Kailans in the player's current world are removed here.
                    if (!Chapters.kailanActive(s.stage, chapterLimit())) {
                        for (KailanEntity k : w.method_18198(LoreContent.KAILAN,
                                e -> p.method_5667().equals(e.owner()))) {
                            vanishKailan(w, k);
                        }
                    }
                }
                default -> {}
            }
        }
    }

    // -- Tom ----------------------------------------------------------------------------------

    private static void tom(class_3222 p, LoreState s, Runtime r) {
        // Nothing happens while a scene, a queued stage or a memory holds the player.
        if (busy(p)) return;
        CrawlerEntity c = com.obnonex.crawler.CrawlerServer.crawlerOf(p);
        // A forced reunion waits for a crawler, spawning one again a few times before giving up.
        if (r.tomForceAt >= 0 && tick >= r.tomForceAt) {
            if (c != null && !c.method_31481()) { r.tomForceAt = -1; startTom(p, c); return; }
            if (++r.tomForceTries > 4) {
                r.tomForceAt = -1;
                p.method_43496(class_2561.method_43471("penumbra.cmd.lore.tom.nocrawler"));
            } else {
                com.obnonex.crawler.CrawlerServer.forceSpawn(p);
                r.tomForceAt = tick + 40;
            }
            return;
        }
        // On the natural path the inputs are rebuilt each second and described for the status
        // command, and a hunting crawler marks seen bit 2. When TomReunion.eligible passes,
        // tomRolls is reset and the cutscene is prepared with SceneStage.WAIT_NATURAL.
        TomReunion.Inputs in = tomInputs(p, c, r);
        r.lastTomBlock = TomReunion.describe(in);
        if (in.hunting) see(p, 2);
        if (c == null || !TomReunion.eligible(in)) return;
        s.tomRolls = 0;
        p.setAttached(STATE, s);
        startTom(p, c, SceneStage.WAIT_NATURAL);
    }

    /**
     * Builds the reunion inputs. Without a crawler, or with one in another world, distance is 99
     * and hunting is false; chaseSeconds is 0 only without a crawler. The sighting fields are set
     * only after a sighting, and the sighting-to-crawler distance is 1e9 when there is no crawler.
     */
    static TomReunion.Inputs tomInputs(class_3222 p, CrawlerEntity c, Runtime r) {
        TomReunion.Inputs in = new TomReunion.Inputs();
        class_3218 w = p.method_51469();
        in.enabled = enabled() && story();
        in.stage = stage(p);
        in.survival = !p.method_7337() && !p.method_7325();
        in.overworld = w.method_27983() == class_1937.field_25179;
        in.hunting = c != null && c.method_37908() == w && c.hunting();
        in.chaseSeconds = c == null ? 0 : c.lifeSeconds();
        in.distance = c == null || c.method_37908() != w ? 99 : Math.sqrt(c.method_5858(p));
        in.sanity = SanityServer.state(p).value;
        in.health = p.method_6032();
        in.maxHealth = p.method_6063();
        // FearServer.fill adds its own values to the same inputs.
        FearServer.fill(p, in);
        if (r.tomSeenAt != null) {
            in.tomSeenAgo = (tick - r.tomSeenTick) / 20.0;
            in.tomSeenToCrawler = c == null ? 1e9 : Math.sqrt(c.method_5707(r.tomSeenAt));
        }
        return in;
    }

    /** The client saw Tom at this spot; reports far from the player are ignored. */
    static void tomSighted(class_3222 p, double x, double y, double z) {
        // Reports whose squared distance from the player exceeds 64 * 64 = 4096 are dropped.
        // Accepted reports update the sighting and FearServer in any mode, but mark seen bit 1
        // only at the TOM stage of a story with lore on.
        class_243 at = new class_243(x, y, z);
        if (at.method_1025(p.method_19538()) > 64 * 64) return;
        Runtime r = rt(p);
        r.tomSeenTick = tick;
        r.tomSeenAt = at;
        FearServer.onTomSighted(p, at);
        if (!enabled() || !story() || stage(p) != LoreStage.TOM) return;
        see(p, 1);
    }

    /**
     * Called after the crawler strikes: may start the reunion, and returns whether a
     * scene now holds the player.
     */
    public static boolean afterStrike(class_3222 p, CrawlerEntity c) {
        // Goes ahead only with lore on, with StoryGate allowing Tom's reunion and with nothing
        // holding the player. The inputs are marked justStruck before the eligibility test. The
        // result is busy(p) read after startTom, so the caller learns whether anything now holds
        // the player.
        if (!enabled() || !StoryGate.tomReunion(mode(), stage(p)) || busy(p)) return false;
        Runtime r = rt(p);
        TomReunion.Inputs in = tomInputs(p, c, r);
        in.justStruck = true;
        r.lastTomBlock = TomReunion.describe(in);
        if (!TomReunion.eligible(in)) return false;
        startTom(p, c);
        return busy(p);
    }

    /** Whether any scene, pending stage or memory holds the player. */
    static boolean busy(class_3222 p) {
        // Any camera scene of the player, a stage queued in SceneStage, chapter 2 or 3 work, a
        // playing house memory, or watching someone's scene counts as busy.
        return cameraScene(p) || SceneStage.pending(p)
            || Chapter2Server.busy(p) || HouseMemoryServer.playing(p) || Chapter3Server.busy(p)
            || SceneAudience.watching(p);
    }

    /** Skips the player's cutscenes. */
    static void skipScenes(class_3222 p) {
        // Asks each of the player's cutscenes and Kev and Dean scenes to skip; reunion scenes are
        // not touched.
        for (CutsceneScene sc : CUTSCENES) if (sc.owner.equals(p.method_5667())) sc.skip();
        for (com.obnonex.lore.KevDeanScene sc : KEV_SCENES) if (sc.owner.equals(p.method_5667())) sc.skip();
    }

    /** Whether a camera scene runs for the player, or the player watches one. */
    static boolean cameraScene(class_3222 p) {
        // Reunion scenes count as camera scenes too, as does watching another player's scene
        // through SceneAudience.
        for (ReunionScene sc : SCENES) if (sc.owner.equals(p.method_5667())) return true;
        for (CutsceneScene sc : CUTSCENES) if (sc.owner.equals(p.method_5667())) return true;
        for (com.obnonex.lore.KevDeanScene sc : KEV_SCENES) if (sc.owner.equals(p.method_5667())) return true;
        return SceneAudience.watching(p);
    }

    /** Lets a scene start only if what already holds the player allows it. */
    static boolean gate(class_3222 p, SceneGate.Want want) {
        // The hold is built from whether a camera scene runs and whether chapter 2 holds a memory
        // or a found spot. REFUSE logs and returns false. CLEAR_AND_GO clears chapter 2's soft
        // state and then allows the start, and any other verdict allows it as it is.
        Chapter2Server.Cap2 c = Chapter2Server.cap(p);
        SceneGate.Hold held = SceneGate.hold(cameraScene(p), c.memory != null, c.found != null);
        SceneGate.Verdict v = SceneGate.may(held, want);
        if (v == SceneGate.Verdict.REFUSE) {
            PenumbraMain.LOG.info("Penumbra[cap2] {} recusado para {}: {}", want, p.method_5477().getString(), held);
            return false;
        }
        if (v == SceneGate.Verdict.CLEAR_AND_GO) Chapter2Server.clearSoft(p, c);
        return true;
    }

    /**
     * Starts with a wait of 0, as the command and afterStrike do.
     */
    static void startTom(class_3222 p, CrawlerEntity crawler) {
        startTom(p, crawler, 0);
    }

    /**
     * SceneStage.prepare gets a condition and the starter startTomNow. The condition is a lambda,
     * so it reads the crawler's world and the player's scenes when it is called, not when startTom
     * ran.
     */
    static void startTom(class_3222 p, CrawlerEntity crawler, int wait) {
        SceneStage.prepare(p, StageCheck.CUTSCENE, "cutscene1", wait,
            () -> !crawler.method_31481() && crawler.method_37908() == p.method_37908()
                && !cameraScene(p),
            () -> startTomNow(p, crawler));
    }

    /**
     * The item supplier gets the spot from the scene and returns Tom's memory, plus a map to the
     * nearest workshop when kevMap finds one. The end callback looks the player up again by UUID
     * and does nothing if the player is offline. Otherwise it sets KEV, shows card 2, opens a 300
     * second peace window of 64 blocks and sends the done message.
     */
    private static void startTomNow(class_3222 p, CrawlerEntity crawler) {
        class_3218 w = p.method_51469();
        UUID id = p.method_5667();
        CutsceneScene sc = CutsceneScene.start(p, crawler,
            at -> {
                List<class_1799> items = new ArrayList<>();
                items.add(new class_1799(LoreContent.TOM_MEMORY));
                class_1799 map = kevMap(w, class_2338.method_49638(at));
                if (map != null) items.add(map);
                return items;
            },
            () -> {
                class_3222 pl = w.method_8503().method_3760().method_14602(id);
                if (pl == null) return;
                setStage(pl, LoreStage.KEV);
                card(pl, 2);
                // a few quiet minutes afterwards
                startPeace(pl);
                pl.method_7353(class_2561.method_43471("penumbra.lore.tom.done")
                    .method_27695(class_124.field_1080, class_124.field_1056), false);
            },
            // with all six house memories the scene gets their lines
            com.obnonex.core.lore.HouseMemories.all(state(p).houseMemories));
        // start may return null, and then nothing is added, though the log line below is still
        // written.
        if (sc != null) CUTSCENES.add(sc);
        PenumbraMain.LOG.info("Penumbra: Tom came for Guilberte ({}{})",
            p.method_5477().getString(), com.obnonex.core.lore.HouseMemories.all(state(p).houseMemories) ? ", com as falas das seis lembran\u00e7as" : "");
    }

    // -- ground ---------------------------------------------------------------------------------

    /** The ground below a position, looked for down to the given depth. */
    public static class_2338 groundAt(class_3218 w, class_2338 from, int depth) {
        // Delegates to KailanEntity.ground with the same depth.
        return KailanEntity.ground(w, from, depth);
    }

    // -- peace of mind --------------------------------------------------------------------------

    static void startPeace(class_3222 p) { startPeace(p, 300.0); }

    /**
     * The one-argument form passes 300 seconds; this form adds the default radius of 64 blocks.
     */
    static void startPeace(class_3222 p, double seconds) {
        startPeace(p, seconds, 64.0);
    }

    /**
     * Replaces any window the player had and sends a PEACE event with the length rounded to whole
     * seconds. It then removes class_1588 mobs already in range, crawlers excepted, each with
     * particles and a sound. The search box is the player's box grown by the radius, but each
     * removal rests on PeaceWindow.removes for the mob's true distance, not on the box.
     */
    static void startPeace(class_3222 p, double seconds, double radius) {
        com.obnonex.core.lore.PeaceWindow pw = new com.obnonex.core.lore.PeaceWindow();
        double now = tick / 20.0;
        pw.start(now, seconds, radius);
        PEACE.put(p.method_5667(), pw);
        event(p, LoreEvent.PEACE, p.method_33571(), (int) Math.round(seconds));
        // Clears hostiles already inside the radius; crawlers stay.
        class_3218 w = p.method_51469();
        double r = pw.radius();
        for (class_1588 m : w.method_8390(class_1588.class,
                p.method_5829().method_1014(r), e -> !(e instanceof CrawlerEntity))) {
            if (pw.removes(now, Math.sqrt(m.method_5858(p)), m.method_5947())) {
                w.method_14199(class_2398.field_11237, m.method_23317(), m.method_23318() + 0.6, m.method_23321(),
                    10, 0.25, 0.45, 0.25, 0.02);
                w.method_14199(class_2398.field_11203, m.method_23317(), m.method_23318() + 0.5, m.method_23321(),
                    6, 0.2, 0.3, 0.2, 0.01);
                w.method_43128(null, m.method_23317(), m.method_23318(), m.method_23321(), class_3417.field_15102,
                    class_3419.field_15251, 0.35f, 1.6f);
                m.method_31472();
            }
        }
    }

    /** Whether the player should be left alone right now. */
    public static boolean quietFor(class_3222 p) {
        // Broader than busy(): also true during a peace window, while a house memory holds the
        // player, while NightmareServer reports a dream, and while a world choice is pending.
        return busy(p) || atPeace(p) || HouseMemoryServer.holds(p) || NightmareServer.dreaming(p)
            || com.obnonex.world.PenumbraWorldData.choicePending();
    }

    /** Whether a peace window runs for the player. */
    static boolean atPeace(class_3222 p) {
        // A window still in the map may have expired since the last prune, so its time is checked
        // here as well.
        PeaceWindow pw = PEACE.get(p.method_5667());
        return pw != null && pw.active(tick / 20.0);
    }

    /**
     * Text for status output: "-" without a window, otherwise PeaceWindow.describe for the current
     * time.
     */
    static String peace(class_3222 p) {
        PeaceWindow pw = PEACE.get(p.method_5667());
        return pw == null ? "-" : pw.describe(tick / 20.0);
    }

    // -- Kev ------------------------------------------------------------------------------------

    public static boolean kevMayTarget(class_3222 p) {
        // True only with lore on, while StoryGate lets Kev act in this mode and stage, and never
        // for a spectator.
        return enabled() && StoryGate.kevActive(mode(), stage(p)) && !p.method_7325();
    }

    /** Kev can be bonded while the player holds none yet. */
    public static boolean kevMayBond(class_3222 p) {
        return kevMayTarget(p) && !state(p).kevPet;
    }

    /** An unfound Kev shows to whoever may bond; a found one only to its owner, up to the KEV stage. */
    static boolean kevVisibleTo(class_3222 p, KevEntity k) {
        // With lore off, every Kev shows to every player. An unfound Kev shows to anyone who may
        // bond, and a found one only to its owner while that owner's stage is KEV or earlier.
        if (!enabled()) return true;
        if (!k.found()) return kevMayBond(p);
        return p.method_5667().equals(k.owner()) && stage(p).ordinal() <= LoreStage.KEV.ordinal();
    }

    /** Whether an owned Kev no longer belongs to its online owner's story. */
    static boolean kevIsStray(KevEntity k) {
        // Not stray when unowned, with lore off or with the owner offline. Otherwise it is stray
        // when Kev is inactive for the owner's stage, the stage is past KEV, the bond is gone, or
        // a stored kevId names another entity; an empty kevId accepts any owned Kev.
        if (k.owner() == null || !enabled()) return false;
        class_3222 p = k.ownerPlayer();
        if (p == null) return false;
        LoreState s = state(p);
        if (!StoryGate.kevActive(mode(), s.stage)) return true;
        if (s.stage.ordinal() > LoreStage.KEV.ordinal()) return true;
        if (!s.kevPet) return true;
        return !s.kevId.isEmpty() && !s.kevId.equals(k.method_5845());
    }

    /** Brings back a bonded Kev that has been missing for a while. */
    private static void kevPet(class_3222 p, LoreState s, Runtime r) {
        // Runs once a second, only for a bonded player who is not a spectator and not busy.
        if (!s.kevPet || p.method_7325() || busy(p)) return;
        // In modes where Kev only lives in the Nether, leaving it releases him.
        if (StoryGate.kevOnlyInNether(mode()) && p.method_51469().method_27983() != class_1937.field_25180) {
            // This runs only in the once-a-second pass; afterChangeWorld makes the same release at
            // the moment of a world change.
            releaseKev(p, s);
            return;
        }
        // A live bonded Kev resets the counter. Ten misses in a row, about ten seconds, spawn a
        // new Kev at the player and store its id. The counter starts over even when that spawn
        // fails.
        KevEntity k = petKev(p.method_5682(), s);
        if (k != null) { r.kevMissing = 0; return; }
        if (++r.kevMissing < 10) return; // about ten checks, one a second
        r.kevMissing = 0;
        KevEntity nk = spawnKev(p.method_51469(), p.method_24515(), p.method_5667());
        if (nk == null) return;
        s.kevId = nk.method_5845();
        p.setAttached(STATE, s);
        PenumbraMain.LOG.info("Penumbra[cap2] o Kev de {} voltou para as costas", p.method_5477().getString());
    }

    /** Lets the Kev go: gone from every world, and the bond is broken. */
    static void releaseKev(class_3222 p, LoreState s) {
        // Removes every Kev the player owns, in all worlds, with particles, then clears kevPet and
        // kevId.
        for (class_3218 w : p.method_5682().method_3738()) {
            for (KevEntity k : w.method_18198(LoreContent.KEV,
                    e -> p.method_5667().equals(e.owner()))) {
                w.method_14199(class_2398.field_11237, k.method_23317(), k.method_23318() + 0.4, k.method_23321(),
                    8, 0.2, 0.3, 0.2, 0.01);
                k.method_31472();
            }
        }
        s.kevPet = false;
        s.kevId = "";
        p.setAttached(STATE, s);
        PenumbraMain.LOG.info("Penumbra[terror] o Kev soltou {}", p.method_5477().getString());
    }

    /**
     * Finds the bonded Kev by the UUID in kevId across all worlds. An empty or malformed id gives
     * null, as does an entity for which method_31481 is true.
     */
    static KevEntity petKev(MinecraftServer server, LoreState s) {
        if (s.kevId.isEmpty()) return null;
        java.util.UUID id;
        try { id = java.util.UUID.fromString(s.kevId); }
        catch (IllegalArgumentException e) { return null; }
        for (class_3218 w : server.method_3738())
            if (w.method_14190(id) instanceof KevEntity k && !k.method_31481()) return k;
        return null;
    }

    /** Moves the Kev to its carrier's side. */
    static void kevToCarrier(KevEntity k, class_3222 p) {
        // Moves the Kev into the player's world, half a block above the player's position.
        class_3218 dest = p.method_51469();
        k.method_5731(new class_5454(dest,
            p.method_19538().method_1031(0, 0.5, 0), class_243.field_1353, p.method_36454(), 0f,
            class_5454.field_52245));
    }

    /** Any Kev of this owner, in any world. */
    static KevEntity anyKevOf(MinecraftServer server, java.util.UUID owner) {
        // Returns the first owned Kev found, world by world; any further ones are ignored.
        for (class_3218 w : server.method_3738()) for (KevEntity k : w.method_18198(LoreContent.KEV,
            e -> owner.equals(e.owner()))) return k;
        return null;
    }

    /**
     * Creates a Kev, places it near the spot through SceneStage.figure and gives it a random yaw
     * from 0 to 360. A null owner leaves it unowned, as the kev command does. Returns null when
     * creation or adding to the world fails.
     */
    static KevEntity spawnKev(class_3218 w, class_2338 at, java.util.UUID owner) {
        KevEntity k = LoreContent.KEV.method_5883(w);
        if (k == null) return null;
        class_243 spot = SceneStage.figure(w, class_243.method_24955(at), StageCheck.FIGURE, 4, "kev");
        SceneStage.pose(k, spot, RND.nextFloat() * 360);
        k.method_5943(w, w.method_8404(at), class_3730.field_16474, null);
        if (owner != null) k.setOwner(owner);
        return w.method_8649(k) ? k : null;
    }

    // -- change of worlds --------------------------------------------------------------------------

    private static void afterChangeWorld(class_3222 p, class_3218 origin, class_3218 dest) {
        // Acts only with lore on. A Nether-only mode releases the bonded Kev when the destination
        // is not the Nether. Owned Kevs not in a reunion follow the player while Kev may still
        // target. Deans and Kailans the player owns in the world left behind are removed.
        if (!enabled()) return;
        if (StoryGate.kevOnlyInNether(mode()) && dest.method_27983() != class_1937.field_25180
            && state(p).kevPet) {
            releaseKev(p, state(p));
        }

        // A Kev that is not in a reunion follows its carrier.
        for (KevEntity k : origin.method_18198(LoreContent.KEV,
                e -> p.method_5667().equals(e.owner()))) {
            if (!k.inReunion() && kevMayTarget(p)) kevToCarrier(k, p);
        }
        // Dean and Kailan do not follow; they vanish.
        for (DeanEntity d : origin.method_18198(LoreContent.DEAN,
                e -> p.method_5667().equals(e.owner())))
            d.method_31472();
        for (KailanEntity k : origin.method_18198(LoreContent.KAILAN,
                e -> p.method_5667().equals(e.owner())))
            k.method_31472();
    }

    // -- cutscene 2 -----------------------------------------------------------------------------

    /** The owner's Dean that is not leaving, if any. */
    static DeanEntity deanOf(class_3218 w, java.util.UUID owner) {
        // Skips Deans that are leaving and returns the first other one owned by the player in this
        // world.
        for (DeanEntity d : w.method_18198(LoreContent.DEAN,
                e -> owner.equals(e.owner()) && !e.leaving())) return d;
        return null;
    }

    /** Spawns the player's Dean near a spot, facing the player. */
    static DeanEntity spawnDeanAt(class_3222 p, class_3218 w, class_243 at) {
        // SceneStage.figure adjusts the spot before the Dean is posed to face the player. Returns
        // null when creation or adding fails.
        DeanEntity dean = LoreContent.DEAN.method_5883(w);
        if (dean == null) return null;
        dean.setOwner(p.method_5667());
        at = SceneStage.figure(w, at, StageCheck.FIGURE, 4, "dean");
        SceneStage.pose(dean, at, SceneKit.yawTo(at, p.method_19538()));
        dean.method_5943(w, w.method_8404(class_2338.method_49638(at)), class_3730.field_16467, null);
        return w.method_8649(dean) ? dean : null;
    }

    /**
     * Returns false when gate refuses, or when Kev or Dean is not in the given world. Otherwise it
     * hands preparation to SceneStage and returns true; a failure inside the starter is only
     * logged.
     */
    static boolean startKevDean(class_3222 p, class_3218 w, KevEntity kev, DeanEntity dean) {
        if (!gate(p, SceneGate.Want.REUNION)) return false;
        if (kev.method_37908() != w || dean.method_37908() != w) return false;
        SceneStage.prepare(p, StageCheck.KEV_DEAN, "cutscene2", 0,
            () -> !kev.method_31481() && !dean.method_31481()
                && kev.method_37908() == p.method_37908() && !cameraScene(p),
            () -> {
                if (!startKevDeanNow(p, p.method_51469(), kev, dean))
                    PenumbraMain.LOG.warn("Penumbra[lugar] cutscene2 não começou para {}",
                        p.method_5477().getString());
            });
        return true;
    }

    /**
     * The scene hands out the reunion frame item. The end callback, with the player looked up by
     * UUID, clears kevId, sets PORTAL and opens a peace window sized by KevDeanCutscene.
     */
    private static boolean startKevDeanNow(class_3222 p, class_3218 w,
                                           KevEntity kev, DeanEntity dean) {
        UUID id = p.method_5667();
        com.obnonex.lore.KevDeanScene sc = com.obnonex.lore.KevDeanScene.start(p, kev, dean,
            at -> List.of(new class_1799(LoreContent.REUNION_FRAME_ITEM)),
            () -> {
                class_3222 pl = w.method_8503().method_3760().method_14602(id);
                if (pl == null) return;
                LoreState s = state(pl);
                s.kevId = "";
                pl.setAttached(STATE, s);
                setStage(pl, LoreStage.PORTAL);
                startPeace(pl, KevDeanCutscene.PEACE_SECONDS, KevDeanCutscene.PEACE_RADIUS);
                pl.method_7353(class_2561.method_43471("penumbra.lore.kev.done")
                    .method_27695(class_124.field_1080, class_124.field_1056), false);
                PenumbraMain.LOG.info("Penumbra[cap2] reencontro concluído para {}: estágio PORTAL, 5 min de paz",
                    pl.method_5477().getString());
            });
        if (sc == null) return false;
        KEV_SCENES.add(sc);
        return true;
    }

    /** The dev command: starts cutscene 2 now, with its cast placed next to the player. */
    private static void forceKevDean(class_3222 p, class_3218 w) {
        // Raises the stage to at least KEV, then sets exactly KEV, so a later stage is brought
        // back to it. REUNION_FORCED passes through gate before anything is spawned. Then
        // affection is set to 3 and a carried Kev gets carry(p, 2).
        atLeast(p, LoreStage.KEV);
        if (stage(p) != LoreStage.KEV) setStage(p, LoreStage.KEV);
        if (!gate(p, SceneGate.Want.REUNION_FORCED)) {
            p.method_43496(class_2561.method_43471("penumbra.cmd.lore.cutscene.fail"));
            return;
        }
        Chapter2Server.setAffection(p, 3);

        KevEntity kev = Chapter2Server.kevOnBack(p);
        if (kev != null) kev.carry(p, 2);

        // any old Dean goes; a new one stands two and a half blocks ahead
        DeanEntity dean = deanOf(w, p.method_5667());
        if (dean != null) dean.method_31472();
        // The look direction is flattened to the horizontal plane. When looking almost straight up
        // or down, its squared length falls below 0.001 and +z is used instead. For a look of
        // (0.6, -0.8, 0), the flat vector (0.6, 0, 0) normalises to (1, 0, 0), so Dean stands 2.5
        // blocks along +x.
        class_243 f = p.method_5720().method_18805(1, 0, 1);
        if (f.method_1027() < 0.001) f = new class_243(0, 0, 1);
        dean = spawnDeanAt(p, w, p.method_19538().method_1019(f.method_1029().method_1021(2.5)));
        // Any missing piece or a refused start sends the failure message; a Dean already spawned
        // stays where it is.
        if (kev == null || dean == null || !startKevDean(p, w, kev, dean)) {
            p.method_43496(class_2561.method_43471("penumbra.cmd.lore.cutscene.fail"));
            return;
        }
        p.method_43496(class_2561.method_43471("penumbra.cmd.lore.cutscene2"));
    }

    // -- the portal -----------------------------------------------------------------------------

    /** Reads end portal frames for the ring logic. */
    static PortalRing.Grid grid(class_3218 w) {
        // The ring logic sees a frame only where the block is class_2246.field_10398; other blocks
        // read as null. Each frame carries its facing, converted by dir, and its
        // class_2333.field_10958 value.
        return (x, y, z) -> {
            class_2680 s = w.method_8320(new class_2338(x, y, z));
            if (!s.method_27852(class_2246.field_10398)) return null;
            return new PortalRing.Frame(dir(s.method_11654(class_2333.field_10954)),
                s.method_11654(class_2333.field_10958));
        };
    }

    /**
     * Only south, west and east have their own case; every other value maps to NORTH.
     */
    static PortalRing.Dir dir(class_2350 d) {
        return switch (d) {
            case field_11035 -> PortalRing.Dir.SOUTH;
            case field_11039 -> PortalRing.Dir.WEST;
            case field_11034 -> PortalRing.Dir.EAST;
            default -> PortalRing.Dir.NORTH;
        };
    }

    /**
     * The reverse mapping; NORTH falls to the default.
     */
    static class_2350 dir(PortalRing.Dir d) {
        return switch (d) {
            case SOUTH -> class_2350.field_11035;
            case WEST -> class_2350.field_11039;
            case EAST -> class_2350.field_11034;
            default -> class_2350.field_11043;
        };
    }

    /** A reunion frame was placed: if it completes a ring, it becomes a lit end frame and the ring lights up. */
    static void framePlaced(class_3218 w, class_2338 pos, class_2680 state, class_3222 p) {
        // Outside creative, nothing happens unless the stage lets frames work. A placement that
        // completes no ring stays as placed and only warns. A completing one becomes a frame
        // facing the ring's way with class_2333.field_10958 true, plays world event 1503 there and
        // queues the ring for lighting.
        if (!enabled()) return;
        if (!stage(p).frameWorks() && !p.method_7337()) {
            p.method_7353(class_2561.method_43471("penumbra.lore.frame.notyet")
                .method_27695(class_124.field_1063, class_124.field_1056), true);
            return;
        }
        PortalRing.Result r = PortalRing.placed(grid(w),
            pos.method_10263(), pos.method_10264(), pos.method_10260(), dir(state.method_11654(ReunionFrameBlock.field_11177)));
        if (r.kind() != PortalRing.Kind.COMPLETES) {
            p.method_7353(class_2561.method_43471("penumbra.lore.frame.wrong")
                .method_27695(class_124.field_1063, class_124.field_1056), true);
            return;
        }
        w.method_8501(pos, class_2246.field_10398.method_9564()
            .method_11657(class_2333.field_10954, dir(r.facing()))
            .method_11657(class_2333.field_10958, true));
        w.method_20290(1503, pos, 0);
        lightRing(w, r, p);
    }

    /** An eye was put in a frame: true if that completed a ring, which then lights up. */
    static boolean keyUsed(class_3218 w, class_2338 pos, class_3222 p) {
        // The ring is tested before the stage, so a use that completes nothing returns false with
        // no message. A completing use by a player outside creative whose stage does not let
        // frames work warns and returns false.
        if (!enabled()) return false;
        PortalRing.Result r = PortalRing.keyUsed(grid(w), pos.method_10263(), pos.method_10264(), pos.method_10260());
        if (r.kind() != PortalRing.Kind.KEY_COMPLETES) return false;
        if (!stage(p).frameWorks() && !p.method_7337()) {
            p.method_7353(class_2561.method_43471("penumbra.lore.frame.notyet")
                .method_27695(class_124.field_1063, class_124.field_1056), true);
            return false;
        }
        lightRing(w, r, p);
        return true;
    }

    // -- the rule ------------------------------------------------------------------------------

    /** Whether the eleven-frames rule is on for this mode. */
    static boolean elevenFramesRule() {
        // True only when lore is on, the eleven-frames option is on and StoryGate applies the rule
        // to the current mode.
        PenumbraConfig c = PenumbraMain.config();
        return c.loreEnabled && c.loreElevenFrames && StoryGate.elevenFrames(mode());
    }

    /** Frames used earlier: a lit ring of eleven gets its twelfth frame and opens. */
    private static void ringChecks() {
        // The queue is copied and emptied first, so each entry is looked at once. When
        // elevenFramesRule is on, the drained entries are dropped unchecked. Entries whose player
        // is offline, or whose position fails method_22340, are skipped.
        if (RING_CHECKS.isEmpty()) return;
        List<Object[]> now = new ArrayList<>(RING_CHECKS);
        RING_CHECKS.clear();
        boolean gated = elevenFramesRule();
        if (gated) return;
        for (Object[] c : now) {
            class_3218 w = (class_3218) c[0];
            class_2338 at = (class_2338) c[1];
            class_3222 p = w.method_8503().method_3760().method_14602((UUID) c[2]);
            if (p == null || !w.method_22340(at)) continue;
            // a ring of eleven frames, all with eyes, around the used one?
            int[] gap = PortalRing.elevenLit(grid(w), at.method_10263(), at.method_10264(), at.method_10260(),
                (x, z) -> {
                    // The extra test given to elevenLit returns 1 for a spot at the frame's height
                    // whose block passes method_26215 or method_45474, and 0 otherwise.
                    class_2680 s = w.method_8320(new class_2338(x, at.method_10264(), z));
                    return s.method_26215() || s.method_45474() ? 1 : 0;
                });
            if (gap == null) {
                PenumbraMain.LOG.info("Penumbra[portal] moldura usada em {}: nenhum anel de 11 com todos os olhos",
                    at.method_23854());
                continue;
            }
            // gap holds the twelfth frame's x, y and z, then the ring centre's x and z, then the
            // ordinal of its Dir. The new frame faces that way with its flag set.
            class_2338 g = new class_2338(gap[0], gap[1], gap[2]);
            w.method_8501(g, class_2246.field_10398.method_9564()
                .method_11657(class_2333.field_10954,
                    dir(PortalRing.Dir.values()[gap[5]]))
                .method_11657(class_2333.field_10958, true));
            w.method_20290(1503, g, 0);
            w.method_14199(class_2398.field_23190, g.method_10263() + 0.5, g.method_10264() + 1,
                g.method_10260() + 0.5, 30, 0.3, 0.4, 0.3, 0.05);
            // The job has no missing eyes, so the centre opens on its first due tick, six ticks
            // later. story false leaves stages alone and sends no PORTAL event.
            PortalJob ignite = new PortalJob(w, List.of(), gap[3], gap[1], gap[4], p.method_5667(), tick);
            ignite.story = false; // not the story's portal
            PORTALS.add(ignite);
            PenumbraMain.LOG.info("Penumbra[portal] anel de 11 molduras completo no modo {}: a 12ª nasceu em {}",
                mode(), g.method_23854());
        }
    }

    /**
     * Missing eyes are read from the world when the job is made, around the centre given by the
     * result.
     */
    private static void lightRing(class_3218 w, PortalRing.Result r,
                                  class_3222 p) {
        PORTALS.add(new PortalJob(w, PortalRing.missingEyes(grid(w), r.cx(), r.y(), r.cz()),
            r.cx(), r.y(), r.cz(), p.method_5667(), tick));
    }

    /** Lights each missing eye in turn; the centre opens once the last one is lit. */
    private static void portals() {
        // Each job waits for its next tick and lights one missing eye per visit, four ticks apart,
        // skipping positions that are no longer frames. A job made at tick 100 with three missing
        // eyes lights them at 106, 110 and 114 and opens the centre at 118. The 3 by 3 centre is
        // filled, world event 1038 plays and the job is removed.
        java.util.Iterator<PortalJob> it = PORTALS.iterator();
        while (it.hasNext()) {
            PortalJob j = it.next();
            if (tick < j.next) continue;
            if (j.index < j.eyes.size()) {
                int[] e = j.eyes.get(j.index++);
                class_2338 bp = new class_2338(e[0], e[1], e[2]);
                class_2680 s = j.world.method_8320(bp);
                if (s.method_27852(class_2246.field_10398)) {
                    j.world.method_8501(bp, s.method_11657(class_2333.field_10958, true));
                    j.world.method_20290(1503, bp, 0);
                    j.world.method_14199(class_2398.field_11207,
                        e[0] + 0.5, e[1] + 1.1, e[2] + 0.5, 6, 0.15, 0.15, 0.15, 0.02);
                }
                j.next = tick + 4;
                continue;
            }
            // the whole ring is lit: the centre opens
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    j.world.method_8501(new class_2338(j.cx + dx, j.y, j.cz + dz),
                        class_2246.field_10027.method_9564());
            class_2338 c = new class_2338(j.cx, j.y, j.cz);
            j.world.method_8474(1038, c, 0);
            class_243 at = class_243.method_24953(c);
            for (class_3222 pl : j.world.method_18456()) {
                // Only players within 48 blocks count, a squared distance of 2304.
                if (pl.method_5707(at) > 48 * 48) continue;
                // a story portal tells the players nearby, and moves its lighter (or anyone at PORTAL) on to END
                if (j.story) event(pl, LoreEvent.PORTAL, at, 0);
                // A story portal moves on its lighter, or anyone at PORTAL, if still before END.
                // Card 3 follows, plus the chapter 2 message when Chapters says END waits for the
                // next chapter under the limit.
                if (j.story && (pl.method_5667().equals(j.by) || stage(pl) == LoreStage.PORTAL)
                    && stage(pl).ordinal() < LoreStage.END.ordinal()) {
                    setStage(pl, LoreStage.END);
                    card(pl, 3);
                    if (Chapters.waitingForNext(LoreStage.END, chapterLimit()))
                        pl.method_7353(class_2561.method_43471("penumbra.lore.chapter2.done")
                            .method_27695(class_124.field_1080, class_124.field_1056), false);
                }
            }
            it.remove();
        }
    }

    /**
     * Puts particles 1.6 blocks above the Kailan's feet, then removes it.
     */
    private static void vanishKailan(class_3218 w, KailanEntity k) {
        w.method_14199(class_2398.field_11214, k.method_23317(), k.method_23318() + 1.6,
            k.method_23321(), 60, 0.4, 1.4, 0.4, 0.6);
        k.method_31472();
    }

    /**
     * Each job searches the 5 by 5 columns around x 0, z 0, from one below the top down to just
     * above the bottom, and replaces the first class_2246.field_10081 block with
     * class_2246.field_10124, adding particles and a sound. A job ends once it finds one, or when
     * tick passes until; at one pass every 20 ticks, a 90 second job gets about 90 passes.
     */
    private static void eggs() {
        // the dragon egg around the world's centre is taken away, until found or out of time
        java.util.Iterator<EggJob> it = EGGS.iterator();
        while (it.hasNext()) {
            EggJob j = it.next();
            if (tick > j.until) { it.remove(); continue; }
            class_3218 w = j.world;
            class_2338.class_2339 m = new class_2338.class_2339();
            boolean found = false;
            for (int y = w.method_31600() - 1; y > w.method_31607() && !found; y--)
                for (int dx = -2; dx <= 2 && !found; dx++)
                    for (int dz = -2; dz <= 2 && !found; dz++) {
                        m.method_10103(dx, y, dz);
                        if (w.method_8320(m).method_27852(class_2246.field_10081)) {
                            found = true;
                            w.method_8501(m, class_2246.field_10124.method_9564());
                            w.method_14199(class_2398.field_11214,
                                m.method_10263() + 0.5, m.method_10264() + 0.5, m.method_10260() + 0.5, 80, 0.3, 0.6, 0.3, 0.8);
                            w.method_8396(null, m, class_3417.field_14879,
                                class_3419.field_15251, 1.0f, 0.5f);
                        }
                    }
            if (found) it.remove();
        }
    }

    // -- dragon ------------------------------------------------------------------------------

    private static void dragons(MinecraftServer server) {
        // Every 20 ticks, in End worlds only, dragons whose health is zero or less and for which
        // method_31481 is false are collected.
        for (class_3218 w : server.method_3738()) {
            if (w.method_27983() != class_1937.field_25181) continue;
            for (class_1510 d :
                    w.method_18198(class_1299.field_6116,
                        e -> e.method_6032() <= 0 && !e.method_31481())) {
                // DRAGON_DEATHS.add returns false for a known UUID, so each dragon triggers
                // dragonDied once until the set is cleared on stop. The final blow is the UUID
                // from method_6065 when that is a server player, else null.
                if (DRAGON_DEATHS.add(d.method_5667())) {
                    java.util.UUID blow = d.method_6065() instanceof class_3222 sp
                        ? sp.method_5667() : null;
                    dragonDied(w, blow);
                }
            }
        }
    }

    /** The dragon died: the group finale starts; also reached from the command. */
    static void dragonDied(class_3218 w, java.util.UUID finalBlow) {
        // With lore on, every Kailan in the world vanishes. The group is each online player for
        // whom StoryGate reports an ending, who is not a spectator and whose ending is not already
        // running. groupFinale gets the group, which may be empty, and the final blow.
        if (!enabled()) return;
        // Kailan leaves once the dragon falls
        for (KailanEntity k : w.method_18198(LoreContent.KAILAN, e -> true)) vanishKailan(w, k);
        List<class_3222> group = new ArrayList<>();
        for (class_3222 p : w.method_8503().method_3760().method_14571()) {
            if (StoryGate.ending(mode(), stage(p), chapterLimit()) && !p.method_7325() && !rt(p).endingActive) group.add(p);
        }
        Chapter3Server.groupFinale(group, finalBlow);
    }

    /** Starts the ending for the player. */
    static void startEnding(class_3222 p) {
        // Starts with no place, and with the waiter flag from Chapter3Server.waits.
        startEnding(p, null, Chapter3Server.waits(p));
    }

    /**
     * Marks the ending pending, shields the player when the config asks for it and
     * starts the finale.
     */
    static Chapter3Server.FinaleRun startEnding(class_3222 p,
                                                class_243[] place, boolean waiter) {
        // endingActive and endingPending are set before the finale starts, so the next join still
        // finds endingPending if the player leaves before answering. The shield is given only with
        // loreFreeze on, outside creative, and when the player is not already invulnerable, so
        // madeInvulnerable marks only a shield added here.
        Runtime r = rt(p);
        r.endingActive = true;
        LoreState st = state(p);
        st.endingPending = true;
        p.setAttached(STATE, st);
        PenumbraMain.LOG.info("Penumbra: the ending for {}", p.method_5477().getString());
        if (PenumbraMain.config().loreFreeze && !p.method_7337()
            && !p.method_31549().field_7480) {
            setInvulnerable(p, true);
            r.madeInvulnerable = true;
        }
        return Chapter3Server.startFinale(p, false, 0, place, waiter);
    }

    /** Takes off a shield this class gave and clears the ending flag. */
    static void endInvulnerable(class_3222 p) {
        // Removes only a shield this class gave, then clears endingActive.
        Runtime r = rt(p);
        if (r.madeInvulnerable) {
            setInvulnerable(p, false);
            r.madeInvulnerable = false;
        }
        r.endingActive = false;
    }

    /**
     * Turns the scene shield on or off, remembered in the state so that a shield
     * left by an interrupted scene can be dropped on the next join.
     */
    static void setInvulnerable(class_3222 p, boolean on) {
        // Sets the ability flag and calls method_7355. sceneShield in STATE mirrors the flag, so a
        // shield left by a scene can be found after a relog; it is written only when it changes.
        p.method_31549().field_7480 = on;
        p.method_7355();
        LoreState s = state(p);
        if (s.sceneShield != on) {
            s.sceneShield = on;
            p.setAttached(STATE, s);
        }
    }

    /** A shield left from an interrupted scene is taken off, except in creative or spectator. */
    static void dropStaleShield(class_3222 p) {
        // sceneShield is cleared even in creative or spectator, but there the ability flag is left
        // alone.
        LoreState s = state(p);
        if (!s.sceneShield) return;
        s.sceneShield = false;
        p.setAttached(STATE, s);
        if (p.method_7337() || p.method_7325()) return;
        p.method_31549().field_7480 = false;
        p.method_7355();
        PenumbraMain.LOG.info("Penumbra: {} entrou ainda invulnerável de uma cena interrompida; tirado", p.method_5477().getString());
    }

    /** 1 = give, any other non-zero = keep, 0 = nothing chosen yet. */
    private static void choice(class_3222 p, int choice) {
        // During a finale, any choice other than 0 goes to Chapter3Server. Otherwise a shield this
        // class gave is removed whatever the choice, and a non-zero choice ends a running ending:
        // 1 stays 1, and any other value, such as 7, becomes 2.
        if (Chapter3Server.finaleActive(p)) {
            if (choice != 0) Chapter3Server.choose(p, choice);
            return;
        }
        Runtime r = rt(p);
        if (r.madeInvulnerable) { setInvulnerable(p, false); r.madeInvulnerable = false; }
        if (r.endingActive && choice != 0) {
            r.endingActive = false;
            applyChoice(p, choice == 1 ? 1 : 2);
        }
    }

    /** Records the choice and ends the story, keeping any epilogue already reached. */
    static void applyChoice(class_3222 p, int choice) {
        // Sets DONE and lifts epilogue to at least 1, so 0 becomes 1 and 3 stays 3. LoreHooks.fire
        // runs last, with the player's UUID and the choice.
        LoreState s = state(p);
        s.choice = choice;
        s.stage = LoreStage.DONE;
        s.endingPending = false; // already answered; the next join must not start it again
        s.epilogue = Math.max(1, s.epilogue);
        p.setAttached(STATE, s);
        sync(p);
        LoreHooks.fire(p.method_5667(), choice);
    }

    /** In the End, the dragon egg is taken away during the next 90 seconds. */
    static void takePortalEgg(class_3218 w) {
        // Only End worlds get a job; its deadline is 20 * 90 = 1800 ticks ahead.
        if (w.method_27983() == class_1937.field_25181) {
            EGGS.add(new EggJob(w, tick + 20 * 90));
        }
    }

    // -- joins and login ----------------------------------------------------------------------

    /** Delayed join work: the warning, a pending ending, the intro, the diary and the notebook. */
    private static void joinActions(class_3222 p, Runtime r) {
        // while a choice is open, try again a second later
        if (com.obnonex.world.PenumbraWorldData.choicePending()) {
            // While a world choice is pending, the work is pushed 20 ticks on. Otherwise it runs
            // once, and joinActionsAt becomes -1.
            r.joinActionsAt = tick + 20; return;
        }
        r.joinActionsAt = -1;
        PenumbraConfig c = PenumbraMain.config();
        LoreState s = state(p);
        // The warning depends only on its own option and is sent once, even with lore off.
        if (c.loreWarning && !s.warned) {
            event(p, LoreEvent.WARNING, p.method_33571(), 0);
            s.warned = true;
        }
        // A pending ending restarts only when StoryGate still reports an ending for this mode and
        // stage and none is running.
        if (c.loreEnabled && s.endingPending
            && StoryGate.ending(mode(), s.stage, chapterLimit()) && !r.endingActive) {
            startEnding(p);
        }
        if (c.loreEnabled && !s.starterGiven) {
            s.starterGiven = true;
        }
        // The flags are saved before the early return for lore off.
        p.setAttached(STATE, s);
        if (!c.loreEnabled) return;
        // The intro runs once and only in story modes. The diary is given once where StoryGate
        // allows it, with its flag saved before the item is handed out.
        if (!s.introDone && story()) {
            intro(p);
        }
        if (!s.diaryGiven && StoryGate.diary(mode())) {
            s.diaryGiven = true;
            p.setAttached(STATE, s);
            giveOrDrop(p, List.of(new class_1799(LoreContent.DIARY)));
        }
        NotebookServer.onJoin(p);
        journalCheck(p);
    }

    /** The first entry: at the TOM stage, the Tom book and the chapter 1 intro. */
    static void intro(class_3222 p) {
        // introDone is set before the stage test, so a player who first joins at another stage
        // never gets the intro later. At TOM, the Tom book is handed out unless one is already
        // held, followed by the INTRO event.
        LoreState s = state(p);
        s.introDone = true;
        p.setAttached(STATE, s);
        if (s.stage != LoreStage.TOM) return;
        if (!hasTomBook(p)) giveOrDrop(p, List.of(LoreBookItem.start()));
        event(p, LoreEvent.INTRO, p.method_33571(), 0);
        PenumbraMain.LOG.info("Penumbra[lore] primeira entrada de {}: livro no inventário, intro do Capítulo 1", p.method_5477().getString());
    }

    /** The Tom book, or a written book named with its title. */
    static boolean hasTomBook(class_3222 p) {
        // Matches the Tom book by its book id, or a class_1802.field_8360 item whose
        // class_9334.field_49631 component is a translatable text with the key
        // penumbra.book.tom.title.
        return p.method_31548().method_43256(st -> {
            if ("tom_e_guilberte".equals(LoreBookItem.bookId(st))) return true;
            // a written book with the right title also counts
            if (!st.method_31574(class_1802.field_8360)) return false;
            class_2561 name = st.method_57824(class_9334.field_49631);
            return name != null && name.method_10851() instanceof class_2588 t
                && t.method_11022().equals("penumbra.book.tom.title");
        });
    }

    /** Puts the Tom book in the bonus chest. */
    static void addBookToBonusChest() {
        // Adds one pool with a single roll of the Tom book to the table matching
        // class_39.field_850. enabled() is read when the table is modified, not each time the
        // chest is filled.
        LootTableEvents.MODIFY.register((key, table, source, registries) -> {
            if (!key.equals(class_39.field_850) || !enabled()) return;
            table.method_336(class_55.method_347()
                .method_352(class_44.method_32448(1.0f))
                .method_351(class_77.method_411(LoreBookItem.ITEM)
                    .method_438(class_9320.method_57650(LoreBookItem.BOOK, "tom_e_guilberte"))));
        });
    }

    static void giveOrDrop(class_3222 p, List<class_1799> items) {
        for (class_1799 s : items) {
            // An item that the inventory does not take is dropped by the player instead.
            if (!p.method_31548().method_7394(s)) p.method_7328(s, false);
        }
    }

    // -- command ------------------------------------------------------------------------------

    private static void command(class_3222 p, String action, String arg, boolean allowed) {
        // A null action means status and a null arg means empty. Both are lower-cased with
        // Locale.ROOT, and arg is also trimmed.
        action = action == null ? "status" : action.toLowerCase(Locale.ROOT);
        arg = arg == null ? "" : arg.trim().toLowerCase(Locale.ROOT);
        // these pass the permission on themselves
        if (action.equals("status")) { status(p); return; }
        if (action.equals("diretor")) { com.obnonex.director.FearServer.report(p); return; }
        if (action.equals("medo")) { com.obnonex.director.DreadDirector.command(p, arg, allowed); return; }
        if (action.equals("modo")) { ModeServer.command(p, arg, allowed); return; }
        if (action.equals("terror")) { ScareServer.command(p, arg, allowed); return; }
        // Status, diretor, medo, modo and terror are handled before this check, the last three
        // getting the flag to judge for themselves. Every other action needs the flag and then
        // lore turned on.
        if (!allowed) {
            p.method_43496(class_2561.method_43471("penumbra.cmd.lore.denied"));
            return;
        }
        if (!enabled()) {
            p.method_43496(class_2561.method_43471("penumbra.cmd.lore.off"));
            return;
        }
        class_3218 w = p.method_51469();
        // The player's facing, used to place the test Kev and the test ring ahead.
        class_2350 f = p.method_5735();
        switch (action) {
            // Sets TOM, forces a crawler within 6 blocks when none is usable, and starts at once
            // unless something holds the player.
            case "cutscene" -> {
                setStage(p, LoreStage.TOM);
                CrawlerEntity c = com.obnonex.crawler.CrawlerServer.crawlerOf(p);
                if (c == null || c.method_31481())
                    c = com.obnonex.crawler.CrawlerServer.forceSpawnNear(p, 6.0);
                if (c == null || busy(p)) { p.method_43496(class_2561.method_43471("penumbra.cmd.lore.cutscene.fail")); break; }
                startTom(p, c);
                p.method_43496(class_2561.method_43471("penumbra.cmd.lore.cutscene"));
            }
            case "cutscene2" -> forceKevDean(p, w);
            // Cancels a queued stage, cleans up ShowcaseHooks and tells the client to abort, at
            // the player's position.
            case "parar_cenas", "stop_scenes" -> {
                SceneStage.cancel(p);
                ShowcaseHooks.cleanup(p);
                event(p, LoreEvent.STAGE_ABORT, p.method_19538(), 0);
            }
            case "lugar", "stage_check" -> {
                // Runs SceneStage.check with 24 as its last argument for each of the four
                // footprints, and reports each verdict to chat and the log.
                for (StageCheck.Footprint fp : java.util.List.of(StageCheck.CUTSCENE,
                        StageCheck.KEV_DEAN, StageCheck.FINALE, StageCheck.FIGURE)) {
                    StageCheck.Verdict v = SceneStage.check(w, p.method_19538(), fp, 24);
                    String msg = String.format(Locale.ROOT,
                        "Penumbra[lugar] %s: %s (%s, chão %.2f, órbita %.2f)%s", fp.name(),
                        v.action(), v.here().why(fp), v.here().floorFrac(),
                        v.here().orbitFrac(),
                        v.spot() == null ? "" : String.format(Locale.ROOT, " -> %.1f blocos", v.spot().dist()));
                    PenumbraMain.LOG.info(msg);
                    p.method_43496(class_2561.method_43470(msg));
                }
                PenumbraMain.LOG.info("Penumbra[lugar] últimas: {}", SceneStage.LAST);
            }
            case "intro" -> {
                // introDone is cleared first so that intro() plays again.
                LoreState s = state(p);
                s.introDone = false; // the command may repeat it; on join it never repeats
                p.setAttached(STATE, s);
                intro(p);
            }
            // Only 2 to 5 pick their card; any other arg, empty included, shows card 1.
            case "card" -> card(p, switch (arg) {
                case "2" -> 2;
                case "3" -> 3;
                case "4" -> 4;
                case "5" -> 5;
                default -> 1; });
            case "hint" -> {
                // any hint by number, with a random variant
                com.obnonex.core.lore.LoreHints.Situation[] all = com.obnonex.core.lore.LoreHints.Situation.values();
                // A non-number becomes 1, and the index is clamped to 1 through length - 1, so
                // situation 0 is never chosen. With six situations, arg 9 gives 5 and arg -2 gives
                // 1.
                int i; try { i = Integer.parseInt(arg); } catch (NumberFormatException e) { i = 1; }
                hint(p, all[Math.max(1, Math.min(all.length - 1, i))], RND.nextInt(2));
            }
            case "tom" -> {
                setStage(p, LoreStage.TOM);
                CrawlerEntity c = com.obnonex.crawler.CrawlerServer.crawlerOf(p);
                // A usable crawler starts the cutscene at once. Otherwise the forced wait is set
                // up for tom(): 60 ticks after a spawn, or 20 when forceSpawn returns false, with
                // the try count reset.
                if (c != null && !c.method_31481() && !busy(p)) {
                    startTom(p, c);
                } else {
                    // the tick loop waits for the forced crawler and then starts the cutscene
                    Runtime r = rt(p);
                    r.tomForceTries = 0;
                    r.tomForceAt = tick + 60;
                    if (!com.obnonex.crawler.CrawlerServer.forceSpawn(p)) r.tomForceAt = tick + 20;
                }
                p.method_43496(class_2561.method_43471("penumbra.cmd.lore.tom"));
            }
            case "kev" -> {
                // Sets exactly KEV, removes the bonded Kev and clears the bond, then either sends
                // Kev to a nest or spawns an unowned one three blocks ahead.
                atLeast(p, LoreStage.KEV);
                if (stage(p) != LoreStage.KEV) setStage(p, LoreStage.KEV);
                // the old Kev goes before a new one is placed
                LoreState s = state(p);
                KevEntity old = petKev(w.method_8503(), s);
                if (old != null) old.method_31472();
                s.kevPet = false;
                s.kevId = "";
                p.setAttached(STATE, s);
                if (arg.equals("ninho") || arg.equals("nest")) {
                    if (!Chapter2Server.toNest(p))
                        p.method_43496(class_2561.method_43470("Penumbra: nenhum ninho por perto."));
                } else {
                    spawnKev(w, p.method_24515().method_10079(f, 3), null);
                }
                p.method_43496(class_2561.method_43471("penumbra.cmd.lore.kev"));
            }
            case "dean" -> {
                // Only stages past KEV are pulled back to KEV; earlier ones are left as they are.
                if (stage(p).ordinal() > LoreStage.KEV.ordinal()) setStage(p, LoreStage.KEV);
                if (arg.equals("catch") || arg.equals("pega")) {
                    boolean ok = Chapter2Server.forceCatch(p);
                    p.method_43496(class_2561.method_43469(ok ? "penumbra.cmd.lore.dean"
                        : "penumbra.cmd.lore.nospot", "catch"));
                } else {
                    Chapter2Server.forceChase(p);
                    p.method_43496(class_2561.method_43469("penumbra.cmd.lore.dean", "chase"));
                }
            }
            case "memoria", "memory", "lembranca" -> {
                atLeast(p, LoreStage.KEV);
                if (stage(p) != LoreStage.KEV) setStage(p, LoreStage.KEV);
                int n;
                // arg is clamped to 1 through 3, and a non-number gives 1.
                try { n = Math.max(1, Math.min(3, Integer.parseInt(arg))); }
                catch (NumberFormatException e) { n = 1; }
                Chapter2Server.kevOnBack(p);
                Chapter2Server.forceMemory(p, n);
                p.method_43496(class_2561.method_43469("penumbra.cmd.lore.memory", String.valueOf(n)));
            }
            case "afeto", "affection" -> {
                atLeast(p, LoreStage.KEV);
                int n;
                // Affection is clamped to 0 through 3, and a non-number gives 0.
                try { n = Math.max(0, Math.min(3, Integer.parseInt(arg))); } catch (NumberFormatException e) { n = 0; }
                Chapter2Server.setAffection(p, n);
                p.method_43496(class_2561.method_43469("penumbra.cmd.lore.affection", String.valueOf(n)));
            }
            case "chamar", "call" -> Chapter2Server.callSoon(p);
            case "teto", "kev_teto" -> KevClingServer.command(p, arg);
            case "portal" -> {
                // builds a test ring ahead and gives a frame to complete it
                atLeast(p, LoreStage.PORTAL);
                // The ring is centred five blocks along the facing, so the open slot two blocks
                // further that way lands seven blocks ahead.
                testRing(w, p.method_24515().method_10079(f, 5), f);
                giveOrDrop(p, List.of(new class_1799(LoreContent.REUNION_FRAME_ITEM)));
                p.method_43496(class_2561.method_43471("penumbra.cmd.lore.portal"));
            }
            case "kailan",
                 "memoria_kailan", "final", "ovo", "creditos", "credits", "ending",
                 "lembrancas_kailan", "trava" -> {
                // These actions need chapter 3 open under the limit, and then raise the stage to
                // at least END.
                if (!Chapters.open(3, chapterLimit())) {
                    p.method_43496(class_2561.method_43471("penumbra.cmd.lore.chapter3"));
                    return;
                }
                atLeast(p, LoreStage.END);
                chapter3Command(p, action, arg);
            }
            case "stage" -> {
                // An unknown stage name is reported back; a valid one is set and the status
                // printed.
                LoreStage st = LoreStage.parse(arg);
                if (st == null) {
                    p.method_43496(class_2561.method_43469("penumbra.cmd.lore.badstage", arg));
                    return;
                }
                setStage(p, st);
                status(p);
            }
            case "casas" -> {
                LoreState s = state(p);
                switch (arg) {
                    // tom or gui sets one visit, both sets both, none clears both and the echoes,
                    // and echoes clears only the echoes. Any other arg changes nothing, but the
                    // state is still saved and reported.
                    case "tom" -> s.visitedTomHouse = true;
                    case "gui", "guilberte" -> s.visitedGuiHouse = true;
                    case "ambas", "both" -> { s.visitedGuiHouse = true; s.visitedTomHouse = true; }
                    case "nenhuma", "none" -> { s.visitedGuiHouse = false; s.visitedTomHouse = false; s.echoes = 0; }
                    case "ecos", "echoes" -> s.echoes = 0; // resets the echoes, keeps the visits
                    default -> {}
                }
                p.setAttached(STATE, s);
                PenumbraMain.LOG.info("Penumbra[lore] casas de {}: Tom {}, Guilberte {}", p.method_5477().getString(), s.visitedTomHouse, s.visitedGuiHouse);
                p.method_43496(class_2561.method_43469("penumbra.cmd.lore.houses",
                    class_2561.method_43471(s.visitedTomHouse ? "penumbra.yes" : "penumbra.no"), class_2561.method_43471(s.visitedGuiHouse ? "penumbra.yes" : "penumbra.no")));
            }
            case "reset" -> {
                // The fresh state keeps only the flags for what was handed out and the pages, so
                // the stage, choice and everything else start over. The Runtime entry is left as
                // it is.
                LoreState s = new LoreState();
                // keeps the flags of what was already given, and the pages
                LoreState old = state(p);
                s.warned = old.warned;
                s.starterGiven = old.starterGiven;
                s.introDone = old.introDone;
                s.diaryGiven = old.diaryGiven;
                s.notebookGiven = old.notebookGiven;
                s.pages = old.pages;
                p.setAttached(STATE, s);
                sync(p);
                p.method_43496(class_2561.method_43471("penumbra.cmd.lore.reset"));
            }
            case "folhas", "pages" -> {
                LoreState s = state(p);
                switch (arg) {
                    // all sets the low eleven bits, (1 << 11) - 1 = 2047, and none or reset clears
                    // them. A number goes to LoosePages.collect, and a non-number is ignored.
                    case "todas", "all" -> s.pages = (1 << 11) - 1;
                    case "nenhuma", "none", "reset" -> s.pages = 0;
                    default -> { try { s.pages = LoosePages.collect(s.pages, Integer.parseInt(arg)).bits(); } catch (NumberFormatException ignored) {} }
                }
                p.setAttached(STATE, s);
                p.method_43496(class_2561.method_43469("penumbra.cmd.lore.pages",
                    String.valueOf(LoosePages.count(s.pages)), String.valueOf(11)));
            }
            case "estrutura" -> StructureServer.build(p, arg);
            case "casa_memoria", "casa" -> {
                // HouseMemories.parse returns a negative number for an unknown name, which prints
                // the usage.
                int n = com.obnonex.core.lore.HouseMemories.parse(arg);
                if (n < 0) {
                    p.method_43496(class_2561.method_43470("Penumbra: casa_memoria T1 | T2 | T3 | G1 | G2 | G3"));
                    return;
                }
                boolean ok = HouseMemoryServer.force(p, n);
                p.method_43496(class_2561.method_43469(ok ? "penumbra.cmd.lore.housememory" : "penumbra.cmd.lore.housememory.fail",
                    com.obnonex.core.lore.HouseMemories.IDS[n]));
            }
            case "casa_interruptor" -> HouseMemoryServer.pullNearest(p);
            // The house map event carries 1 when bit 2 of pages is set, else 0.
            case "casa_mapa" -> event(p, LoreEvent.HOUSE_MAP, p.method_33571(),
                (state(p).pages & 2) != 0 ? 1 : 0);
            case "casas_lembrancas" -> {
                // dev: marca as lembranças das casas
                LoreState s = state(p);
                // Only todas or all sets the six house memory bits, 63; any other arg clears them.
                s.houseMemories = arg.equals("todas") || arg.equals("all")
                    ? 63 : 0;
                p.setAttached(STATE, s);
                p.method_43496(class_2561.method_43470("Penumbra: lembranças das casas = "
                    + HouseMemoryServer.describe(p)));
            }
            case "locate" -> StructureServer.locate(p, arg);
            case "give" -> {
                List<class_1799> items = switch (arg) {
                    case "memory", "lembranca" -> List.of(new class_1799(LoreContent.TOM_MEMORY));
                    case "frame", "quadro" -> List.of(new class_1799(LoreContent.REUNION_FRAME_ITEM));
                    case "map", "mapa" -> {
                        // a map to the nearest fortress, or a blank one
                        FortressSites.Site site = FortressData.nearest(w, p.method_24515());
                        yield List.of(site != null
                            ? com.obnonex.lore.MemoryMapItem.of(site)
                            : new class_1799(LoreContent.MEMORY_MAP));
                    }
                    case "lembrancas", "keepsakes" -> Arrays.stream(LoreContent.KEEPSAKES)
                        .map(class_1799::new).toList();
                    case "books", "livros" -> LoreBookData.allIds().stream()
                        .map(LoreBookItem::of).toList();
                    case "book", "livro" -> List.of(LoreBookItem.start());
                    case "diario", "diary" -> List.of(new class_1799(LoreContent.DIARY));
                    case "caderno", "notebook" -> List.of(new class_1799(LoreContent.NOTEBOOK));
                    case "folhas", "pages" -> {
                        List<class_1799> pages = new ArrayList<>();
                        // Loose pages are built from the book ids pagina_solta_1 through
                        // pagina_solta_11.
                        for (int i = 1; i <= 11; i++) pages.add(LoreBookItem.of("pagina_solta_" + i));
                        yield pages;
                    }
                    // An unknown or empty arg gives Tom's memory and a reunion frame.
                    default -> List.of(new class_1799(LoreContent.TOM_MEMORY), new class_1799(LoreContent.REUNION_FRAME_ITEM));
                };
                giveOrDrop(p, items);
            }
            default -> p.method_43496(class_2561.method_43469("penumbra.cmd.lore.unknown", action));
        }
    }

    private static void chapter3Command(class_3222 p, String action, String arg) {
        switch (action) {
            case "kailan" -> {
                // "parar" stops the hunt; the watch words force a watch; anything else forces a hunt
                switch (arg) {
                    case "parar", "stop" -> Chapter3Server.stopHunt(p);
                    case "vigia", "pedir", "longe", "dono", "ask", "far", "owner" ->
                        Chapter3Server.forceWatch(p, arg);
                    default -> Chapter3Server.forceHunt(p);
                }
            }
            // dev: a lembrança pedida, de 1 a 3
            case "memoria_kailan" -> Chapter3Server.forceMemory(p,
                arg.isEmpty() ? 1 : Math.max(1, Math.min(3, arg.charAt(0) - '0')));
            // dev: todas as lembranças do Kailan, ou nenhuma
            case "lembrancas_kailan" -> {
                // Only nenhuma or none clears the memories; anything else sets all three.
                boolean none = arg.equals("nenhuma") || arg.equals("none");
                Chapter3Server.setAllMemories(p, !none);
                p.method_43496(class_2561.method_43470(
                    "Penumbra: lembranças do Kailan " + (none ? "0" : "3") + "/3"));
            }
            // dev: whether the dragon is locked for the group, and who is missing
            case "trava" -> {
                // Reports whether GroupRules locks the dragon for the members Chapter3Server
                // lists, naming those who are missing.
                java.util.List<GroupRules.Member> members = Chapter3Server.members(p.method_5682());
                boolean locked = GroupRules.dragonLocked(members);
                String msg = "Penumbra: dragão " + (locked
                    ? "TRAVADO; faltam: " + String.join(", ", GroupRules.missing(members))
                    : "livre (" + members.size() + " online)");
                p.method_43496(class_2561.method_43470(msg));
                PenumbraMain.LOG.info("Penumbra[grupo] {}", msg);
            }
            case "final", "ending" -> {
                // grupo or group runs the group finale with this player as the final blow. dar or
                // give and nao, não or keep force the finale with choice 1 or 2. Anything else
                // sets END, marks the ending as running and forces the finale with no choice.
                if (arg.equals("grupo") || arg.equals("group")) {
                    dragonDied(p.method_51469(), p.method_5667());
                    return;
                }
                if (arg.equals("dar") || arg.equals("give")) {
                    Chapter3Server.startFinale(p, /*force*/ true, 1);
                } else if (arg.equals("nao") || arg.equals("não") || arg.equals("keep")) {
                    Chapter3Server.startFinale(p, /*force*/ true, 2);
                } else {
                    setStage(p, LoreStage.END);
                    rt(p).endingActive = true;
                    Chapter3Server.startFinale(p, /*force*/ true, 0);
                }
            }
            case "ovo" -> {
                // The keep words mean 2 and anything else means 1. choose is tried first, and a
                // false result forces a finale with that choice.
                int c = (arg.equals("nao") || arg.equals("não") || arg.equals("keep")) ? 2 : 1;
                if (!Chapter3Server.choose(p, c)) Chapter3Server.startFinale(p, /*force*/ true, c);
            }
            default -> {
                // replays the epilogue: "nao"/"b" keeps, "dar"/"a" gives, otherwise the earlier choice (or give)
                LoreState s = state(p);
                // Credits replay: nao or b means 2, dar or a means 1, and anything else reuses the
                // stored choice, or 1 when none is stored. 16 is added when seen bit 0x8000 is
                // set, so keeping with that bit gives 2 | 16 = 18.
                int c = (arg.equals("nao") || arg.equals("b")) ? 2
                    : (arg.equals("dar") || arg.equals("a")) ? 1 : (s.choice == 0 ? 1 : s.choice);
                int flags = c | ((s.seen & 0x8000) != 0 ? 16 : 0);
                event(p, LoreEvent.C3_CREDITS, p.method_33571(), flags);
            }
        }
    }

    /**
     * Raises the stage to st only when it is earlier; later stages stay.
     */
    private static void atLeast(class_3222 p, LoreStage st) {
        if (stage(p).ordinal() < st.ordinal()) setStage(p, st);
    }

    /**
     * Builds a test ring of end frames with random eyes, the slot two blocks towards
     * the facing left open and the centre cleared.
     */
    private static void testRing(class_3218 w, class_2338 centre, class_2350 f) {
        // Every slot in PortalRing.SLOTS becomes a frame facing its slot's way, with its flag on
        // one time in four on average. The slot two blocks toward the facing is left open with
        // class_2246.field_10124, and the 3 by 3 centre is cleared afterwards.
        for (PortalRing.Slot s : PortalRing.SLOTS) {
            class_2338 at = centre.method_10069(s.dx(), 0, s.dz());
            if (at.equals(centre.method_10079(f, 2)))
                w.method_8501(at, class_2246.field_10124.method_9564());
            else
                w.method_8501(at, class_2246.field_10398.method_9564()
                    .method_11657(class_2333.field_10954, dir(s.facing()))
                    .method_11657(class_2333.field_10958, RND.nextInt(4) == 0));
        }
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                w.method_8501(centre.method_10069(dx, 0, dz), class_2246.field_10124.method_9564());
    }

    // -- status -------------------------------------------------------------------------------

    private static void status(class_3222 p) {
        // Prints the general, lock, chapter, house, journal and pages lines first, then lines for
        // the current stage.
        LoreState s = state(p);
        Runtime r = rt(p);
        class_3218 w = p.method_51469();
        p.method_43496(class_2561.method_43469("penumbra.cmd.lore.status",
            class_2561.method_43471("penumbra.lore.stage." + s.stage.id()),
            class_2561.method_43471(enabled() ? "penumbra.yes" : "penumbra.no"),
            class_2561.method_43471(s.clearVision ? "penumbra.yes" : "penumbra.no"),
            choiceName(s.choice),
            String.valueOf(s.epilogue)));
        p.method_43496(class_2561.method_43469("penumbra.cmd.lore.locks",
            class_2561.method_43471(s.stage.hauntedByTomAndGuilberte() ? "penumbra.yes" : "penumbra.no"),
            class_2561.method_43471(s.stage.kevActive() ? "penumbra.yes" : "penumbra.no"),
            class_2561.method_43471(s.stage.frameWorks() ? "penumbra.yes" : "penumbra.no"),
            class_2561.method_43471(s.stage.endOpen() || !PenumbraMain.config().loreLockEnd ? "penumbra.yes" : "penumbra.no"),
            class_2561.method_43471(Chapters.kailanActive(s.stage, chapterLimit()) ? "penumbra.yes" : "penumbra.no")));
        // The chapter shown is capped by the limit, so a stage in chapter 3 under limit 2 reads 2
        // of 2.
        p.method_43496(class_2561.method_43469("penumbra.cmd.lore.chapter",
            String.valueOf(Math.min(Chapters.of(s.stage), chapterLimit())),
            String.valueOf(chapterLimit())));
        if (Chapters.waitingForNext(s.stage, chapterLimit()))
            p.method_43496(class_2561.method_43469("penumbra.cmd.lore.chapter.soon",
                String.valueOf(chapterLimit() + 1)));
        p.method_43496(class_2561.method_43470("Penumbra: lembranças das casas: "
            + HouseMemoryServer.describe(p)).method_27692(class_124.field_1080));
        // The hint part gives minutes spent in the current situation, and max(0, 600 - sinceHint)
        // / 60 until the next hint may come; sinceHint 420 gives 180 / 60 = 3.
        p.method_43496(class_2561.method_43469("penumbra.cmd.lore.status.journal",
            String.valueOf(Journal.entries(s.stage, s.seen).size()),
            Journal.todo(s.stage, s.seen, chapterLimit()).name().toLowerCase(Locale.ROOT),
            // the current hint situation, minutes in it, and minutes until the next hint may come
            r.hints.current().name().toLowerCase(java.util.Locale.ROOT),
            String.format(java.util.Locale.ROOT, "%.0f", r.hints.inSituation() / 60.0),
            String.format(java.util.Locale.ROOT, "%.0f",
                java.lang.Math.max(0.0, 600.0 - r.hints.sinceHint()) / 60.0)));
        p.method_43496(class_2561.method_43469("penumbra.cmd.lore.status.pages",
            String.valueOf(LoosePages.count(s.pages)), String.valueOf(11),
            LoosePages.list(LoosePages.missing(s.pages))));
        // END and DONE add the End line and chapter 3 status. TOM adds why the reunion is or is
        // not ready, the crawler's blocker when it is not hunting, and the last recorded block.
        switch (s.stage) {
            case END, DONE -> {
                p.method_43496(class_2561.method_43469("penumbra.cmd.lore.status.end",
                    String.valueOf(w.method_27983() == class_1937.field_25181 ? w.method_18776().size() : 0),
                    String.valueOf(w.method_18198(LoreContent.KAILAN,
                        e -> p.method_5667().equals(e.owner())).size())));
                p.method_43496(class_2561.method_43470("Capítulo 3: " + Chapter3Server.status(p))
                    .method_27692(class_124.field_1080));
            }
            case TOM -> {
                CrawlerEntity c = com.obnonex.crawler.CrawlerServer.crawlerOf(p);
                var in = tomInputs(p, c, r);
                String why = TomReunion.describe(in);
                // when the crawler is not hunting, say what holds it back
                if (!in.hunting)
                    why += " | rastejante: " + com.obnonex.crawler.CrawlerServer.blockerFor(p);
                p.method_43496(class_2561.method_43469("penumbra.cmd.lore.status.tom", why));
                p.method_43496(class_2561.method_43469("penumbra.cmd.lore.status.tomlast", r.lastTomBlock));
            }
            default -> {}
        }
        // At KEV, Kev is looked for in all worlds, but Dean and the fortress site, within 96, only
        // in the current world.
        if (s.stage == LoreStage.KEV) {
            KevEntity k = anyKevOf(w.method_8503(), p.method_5667());
            DeanEntity d = deanOf(w, p.method_5667());
            p.method_43496(class_2561.method_43469("penumbra.cmd.lore.status.kev",
                k == null ? (s.kevPet ? "achado, não carregado" : "não achado")
                    : String.format(Locale.ROOT, "%s, %s", k.describe(), Chapter2Server.kevStatus(p)),
                d == null ? "-" : String.format(Locale.ROOT, "%.0f blocos",
                    Math.sqrt(d.method_5858(p)))));
            FortressSites.Site site = Chapter2Server.site(w, p.method_24515(), 96);
            p.method_43496(class_2561.method_43469("penumbra.cmd.lore.status.cap2",
                s.kevPet ? "achado" : "escondido",
                String.valueOf(s.affection()),
                memoryList(s.memories),
                Chapter2Server.deanStatus(p),
                site == null ? "-" : FortressData
                    .pos(site.centre()).method_23854()));
        }
    }

    /** Kev's memories by short name, in order, or "nenhuma". */
    private static String memoryList(int bits) {
        // Bits 1, 2 and 4 map to the three names in order, so 5 gives oficina, sacada and 0 gives
        // nenhuma.
        String[] names = { "oficina", "quarto", "sacada" };
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 3; i++) if ((bits & 1 << i) != 0) out.add(names[i]);
        return out.isEmpty() ? "nenhuma" : String.join(", ", out);
    }

    /**
     * 1 means gave, 2 means kept, and any other value means none.
     */
    private static class_2561 choiceName(int c) {
        return class_2561.method_43471(c == 1 ? "penumbra.lore.choice.gave"
            : c == 2 ? "penumbra.lore.choice.kept" : "penumbra.lore.choice.none");
    }

    /** Whether an entity takes part in a running scene. */
    static boolean inScene(class_1297 e) {
        // Compares by identity against the walker and other figure, Tom and crawler, and Kev and
        // Dean of the running scenes.
        for (ReunionScene sc : SCENES) if (sc.walker == e || sc.other == e) return true;
        for (CutsceneScene sc : CUTSCENES) if (sc.tom == e || sc.crawler == e) return true;
        for (com.obnonex.lore.KevDeanScene sc : KEV_SCENES) if (sc.kev == e || sc.dean == e) return true;
        return false;
    }

    /** A portal being lit: its missing eyes, its centre and who lit it. */
    static final class PortalJob {
        /**
         * The world is held directly, so a job belongs to one server's world; SERVER_STOPPING
         * clears the list.
         */
        final class_3218 world;
        /**
         * Eye positions as {x, y, z} arrays, lit in list order.
         */
        final List<int[]> eyes;
        final int cx;
        final int y;
        final int cz;
        final UUID by;
        /**
         * Index of the next eye to light.
         */
        int index;
        /**
         * Tick at which the job acts again: six ticks after creation, then four after each eye.
         */
        long next;
        /**
         * False for rings completed through ringChecks, which open without stage changes or PORTAL
         * events.
         */
        boolean story = true;

        PortalJob(class_3218 world, List<int[]> eyes, int cx, int y, int cz, UUID by, long now) {
            this.world = world;
            this.eyes = eyes;
            this.cx = cx;
            this.y = y;
            this.cz = cz;
            this.by = by;
            next = now + 6;
        }
    }

    /**
     * A dragon egg search in one End world, kept while tick is at most until.
     */
    record EggJob(class_3218 world, long until) {}

}
