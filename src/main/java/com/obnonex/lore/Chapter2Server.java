/*
 * Runs chapter 2 for each online player on the server tick, keeping one Cap2 record per player
 * UUID that holds the Kev companion and Dean chase machines plus any running found sequence or
 * memory. tick steps the found sequence and the memory every tick, runs the slower tier every
 * fifth tick with a per-player offset, and refreshes called mobs once a second. The slower tier
 * works out the nearby fortress site, then nests or finds the Kev, runs the companion, starts
 * memories, shows glows and steps the Dean chase, in that order. A memory ends either through
 * finishMemory, which credits it and holds its last prop stage, or through stopMemory, which puts
 * the room's props back to their initial stage. The force, status and setter methods at the end
 * drive these same paths directly.
 */
package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.DreadKind;
import com.obnonex.core.lore.DeanChase;
import com.obnonex.core.lore.GroupRules;
import com.obnonex.core.lore.KevCompanion;
import com.obnonex.core.lore.LoreState;
import com.obnonex.core.lore.StoryGate;
import com.obnonex.core.lore.TerrorSpeech;
import com.obnonex.director.DreadDirector;
import com.obnonex.director.GroupServer;
import com.obnonex.director.SurviveServer;
import com.obnonex.lore.structure.FortressData;
import com.obnonex.net.PenumbraPayloads.LoreEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Server side of chapter 2 for each player: finding the Kev, the Kev as a
 * companion, the memory sequences in the fortress rooms and the Dean's chase.
 */
final class Chapter2Server {

    /**
     * Only static members are used, so instances are never made.
     */
    private Chapter2Server() {}

    /**
     * One shared source for every random choice here: sound seeds, chase and companion rolls,
     * giggle delays, spawn angles and the order in which called mobs are shuffled.
     */
    private static final java.util.Random RND = new java.util.Random();

    /** A mob the Kev pulled in, pointed at the player. */
    record Called(net.minecraft.class_1308 mob, boolean hostile, long until) {}

    /**
     * State of one found sequence, owned by Cap2.found and cleared by stepFound, clearSoft or a
     * Kev that has gone.
     */
    static final class Found {
        final KevEntity kev;
        final com.obnonex.core.structure.FortressSites.Site site;
        /**
         * Seconds into the sequence, moved on by 0.05 each tick. It starts one step below zero, so
         * the first stepFound moves it to exactly 0 and asks foundCues for the span from -0.05 to
         * 0.
         */
        double t = -0.05;

        Found(final KevEntity kev, final com.obnonex.core.structure.FortressSites.Site site) {
            this.kev = kev;
            this.site = site;
        }
    }

    /**
     * One running memory sequence, owned by Cap2.memory. tick counts server ticks from 0 up to
     * length(). dean holds the Dean spawned for the current beat and is null between beats.
     * audience holds the nearby viewers gathered in start.
     */
    static final class Memory {
        final com.obnonex.core.lore.MemoryScenes.Scene scene;
        final com.obnonex.core.structure.FortressSites.Site site;
        /**
         * Block-centred marker position. The player must stay within 12 blocks of it, or
         * stepMemory stops the run.
         */
        final net.minecraft.class_243 marker;
        /**
         * Horizontal unit vector pointing from the marker to where the player stood at start.
         * beatSpot falls back to ground five blocks the other way.
         */
        final net.minecraft.class_243 dir;
        /**
         * True only for a first run of an unseen scene at affection exactly 2. Only such a run
         * sets climbed at the scene's shoulder tick.
         */
        final boolean last;
        final boolean replay;
        /** The sequence's room. Every prop it owns is driven from here. */
        final com.obnonex.core.lore.MemoryProps.Frame frame;
        /**
         * Dimension key taken at start. stepMemory stops the run if the player's world no longer
         * matches it, and stopMemory resolves it to reset props even when the player has already
         * moved elsewhere.
         */
        final net.minecraft.class_5321<net.minecraft.class_1937> world;
        /** True when this run drives the props (false for replays and edited rooms). */
        boolean drive;
        /**
         * Server ticks since start. It goes up after every handler has run, so on the first step
         * the beats see 0.
         */
        int tick;
        /**
         * Set at the shoulder tick of a last run. From then on kevMode reports 2.
         */
        boolean climbed;
        DeanEntity dean;
        SceneAudience audience;

        Memory(final com.obnonex.core.lore.MemoryScenes.Scene scene,
               final com.obnonex.core.structure.FortressSites.Site site,
               final net.minecraft.class_243 marker,
               final net.minecraft.class_243 dir, final boolean last, final boolean replay,
               final com.obnonex.core.lore.MemoryProps.Frame frame,
               final net.minecraft.class_5321<net.minecraft.class_1937> world) {
            this.scene = scene;
            this.site = site;
            this.marker = marker;
            this.dir = dir;
            this.last = last;
            this.replay = replay;
            this.frame = frame;
            this.world = world;
        }

        /**
         * Total ticks for this scene, taken from MemoryScenes with the last flag. stepMemory
         * finishes the run on the step where tick reaches this value.
         */
        int length() {
            return com.obnonex.core.lore.MemoryScenes.length(scene, last);
        }
    }

    /**
     * Per-player chapter 2 record. The countdowns move in slow-tick steps: truce loses 0.25
     * seconds, giggleIn and ambienceIn lose 5 ticks, and crouch gains 5 ticks per slow tick.
     */
    static final class Cap2 {
        final KevCompanion kev = new KevCompanion();
        final DeanChase dean = new DeanChase();
        /**
         * Mobs pulled in by callMobs, each with its expiry in world time. refreshCalled prunes
         * them and re-aims the rest.
         */
        final List<Called> called = new ArrayList<>();
        /**
         * Holds whether the player was in that dimension on the previous slow tick, so an entry is
         * noticed only on the first slow tick after it.
         */
        boolean inNether;
        /**
         * Passed negated to sighFamily, and set once dean_sigh_rare has played.
         */
        boolean rareSighUsed;
        /**
         * Set by catchPlayer when the Kev is along, passed to the companion as an input, and reset
         * at the end of each slow tick.
         */
        boolean caught;
        /**
         * Seconds left without the Dean. While above zero deanMay is false and the companion is
         * told the player is at peace.
         */
        double truce;
        /**
         * Ticks spent crouching by a seen marker. Reaching 40 starts a replay.
         */
        int crouch;
        /**
         * Ticks until the next nest giggle, counting down only while the player is within 24
         * blocks of the nest Kev. From a fresh record the first giggle comes after 24 such slow
         * ticks.
         */
        int giggleIn = 120;
        /**
         * Ticks until the next fortress ambience loop. It counts down only while the player is
         * inside a site, so from a fresh record the first loop comes after 8 slow ticks inside.
         */
        int ambienceIn = 40;
        Found found;
        Memory memory;
        /**
         * Lower-case name of the last chase action other than NONE, shown by deanStatus. It reads
         * "-" until the first such action.
         */
        String lastAction = "-";
    }

    /**
     * Keyed by player UUID. An entry lasts until forget, leave or clearAll removes it, and cap
     * builds a fresh one on the next access.
     */
    private static final Map<UUID, Cap2> CAP = new HashMap<>();

    /** Seconds into the found sequence when the Kev starts walking up to the player. */
    static final double FOUND_WALK_AT = 1.5;

    /**
     * Creates an empty record the first time, so callers never get null. Status queries and tick
     * create records this way too.
     */
    static Cap2 cap(final net.minecraft.class_3222 player) {
        return CAP.computeIfAbsent(player.method_5667(), id -> new Cap2());
    }

    /**
     * Drops the record and calls method_31472 on a Dean still held by a running memory. It does
     * not touch room props; leave calls stopMemory first for that.
     */
    static void forget(final UUID id) {
        final Cap2 cap = CAP.remove(id);
        if (cap != null && cap.memory != null && cap.memory.dean != null) {
            cap.memory.dean.method_31472();
        }
    }

    /**
     * Walks a copy of the keys because forget removes entries while the loop runs, and removing
     * from a HashMap while iterating its own key set throws ConcurrentModificationException.
     */
    static void clearAll() {
        for (final UUID id : new ArrayList<>(CAP.keySet())) {
            forget(id);
        }
    }

    /**
     * Stops the memory without a client notice (tell is false), which restores driven props, then
     * forgets the record. It uses CAP.get so a player with no record does not get one just to be
     * removed.
     */
    static void leave(final net.minecraft.class_3222 player) {
        final Cap2 cap = CAP.get(player.method_5667());
        if (cap != null) {
            stopMemory(player, cap, false);
        }
        forget(player.method_5667());
    }

    /** Whether the found sequence or a memory is running for the player. */
    static boolean busy(final net.minecraft.class_3222 player) {
        // Reads with CAP.get, so asking never creates a record.
        final Cap2 cap = CAP.get(player.method_5667());
        return cap != null && (cap.found != null || cap.memory != null);
    }

    /**
     * Returns 0 while a found sequence is before its 3.4 second latch, 2 once a last memory has
     * climbed or when affection puts the Kev on the shoulder, and 1 otherwise. Example: at found
     * time t = 2.0 the answer is 0 whatever the affection; at t = 4.0 it falls through to the
     * later checks.
     */
    static int kevMode(final net.minecraft.class_3222 player) {
        final Cap2 cap = cap(player);
        if (cap.found != null && cap.found.t < 3.4) {
            return 0;
        }
        if (cap.memory != null && cap.memory.climbed) {
            return 2;
        }
        return KevCompanion.onShoulder(LoreServer.state(player).affection())
                ? 2 : 1;
    }

    /** Plays a lore sound to this player only, and reports it when it is a spoken line. */
    static void play(final net.minecraft.class_3222 player, final String event, final net.minecraft.class_243 at,
                     final float vol, final float pitch) {
        // A silenced event returns before anything is sent, so neither the sound nor its subtitle
        // reaches the player.
        if (TerrorSpeech.silenced(LoreServer.mode(), "penumbra", event)) {
            return;
        }
        // The category depends only on whether LoreSounds has a line key for the event: line
        // events get one category, all others the other.
        final net.minecraft.class_3419 cat = com.obnonex.core.lore.LoreSounds.lineKey(event) != null
                ? net.minecraft.class_3419.field_15246 : net.minecraft.class_3419.field_15251;
        // The packet goes only to this player's connection, with a new random seed for each play.
        player.field_13987.method_14364(new net.minecraft.class_2767(
                net.minecraft.class_6880.method_40223(LoreServer.own(event)), cat,
                at.field_1352, at.field_1351, at.field_1350, vol, pitch, RND.nextLong()));
        // The subtitle index is the event's position in LINES. An event missing from that list
        // sends no subtitle, even if lineKey found it above.
        final int line = com.obnonex.core.lore.LoreSounds.LINES.indexOf(event);
        if (line >= 0) {
            LoreServer.event(player, LoreEvent.SUBTITLE, at, line);
        }
    }

    // ---------------------------------------------------------------- tick

    /** Steps active sequences every tick; the slower work runs every fifth tick. */
    static void tick(final MinecraftServer server, final long tick) {
        // With lore disabled nothing here runs, not even sequence steps or the called-mob refresh.
        if (!LoreServer.enabled()) {
            return;
        }
        // Found and memory steps run every tick before the slower work, so the slow tier sees this
        // tick's sequence state, such as a found just cleared at 11.6 seconds.
        for (final net.minecraft.class_3222 player : server.method_3760().method_14571()) {
            final Cap2 cap = cap(player);
            final LoreState state = LoreServer.state(player);
            if (cap.found != null) {
                stepFound(player, cap, state);
            }
            if (cap.memory != null) {
                stepMemory(player, cap, state);
            }
            // Adds the low two bits of the entity id (0 to 3) to spread players over the five-tick
            // cycle. dt 0.25 is five ticks of 0.05 seconds. Example: id 6 gives offset 2, so slow
            // runs at ticks 3, 8, 13 and so on.
            if ((tick + (player.method_5628() & 3)) % 5L == 0L) {
                slow(player, cap, state, 0.25);
            }
            // Once a second by the server tick count, with no per-player offset.
            if (tick % 20L == 0L) {
                refreshCalled(player, cap, tick);
            }
        }
    }

    /** The nearest Nether fortress site whose centre lies within the given horizontal distance. */
    static com.obnonex.core.structure.FortressSites.Site site(final net.minecraft.class_3218 world,
                final net.minecraft.class_2338 at, final int within) {
        // In any other world there is never a site, so every slow-tier step that needs one is
        // skipped.
        if (world.method_27983() != net.minecraft.class_1937.field_25180) {
            return null;
        }
        // The accept test that follows ignores height. Example: with the centre at x 100, z 0 and
        // the player at x 40, z 80, hypot(60, 80) = 100, which passes a limit of 100 but fails 96.
        final com.obnonex.core.structure.FortressSites.Site site = FortressData.get(world).sites
                .nearest(at.method_10263(), at.method_10264(), at.method_10260());
        if (site == null) {
            return null;
        }
        final com.obnonex.core.structure.FortressSites.P c = site.centre();
        return Math.hypot(c.x() - at.method_10263(), c.z() - at.method_10260()) <= within ? site : null;
    }

    /** Slow tier, one player: the Kev, the memories, ambience, the Dean. */
    private static void slow(final net.minecraft.class_3222 player, final Cap2 cap, final LoreState state,
                             final double dt) {
        // Fixed order: truce countdown, entry check, gates, site lookup, ambience, nest,
        // companion, memories, glows and finally the chase. The companion step therefore sees
        // truce after this tick's countdown.
        final net.minecraft.class_3218 world = player.method_51469();
        final boolean nether = world.method_27983() == net.minecraft.class_1937.field_25180;
        // Counts down in seconds and is held at zero.
        cap.truce = Math.max(0, cap.truce - dt);
        // Runs only on the slow tick when the player first shows up in that world, giving the
        // chase machine one random roll per entry.
        if (nether && !cap.inNether) {
            cap.dean.enterNether(RND.nextDouble());
        }
        cap.inNether = nether;

        // Two separate gates: kevOn allows nesting and the companion, while kevStage allows
        // memories, glows and the see calls.
        final boolean kevOn = StoryGate.kevActive(LoreServer.mode(), state.stage);
        final boolean kevStage = StoryGate.brothersMemories(LoreServer.mode(), state.stage);
        if (kevStage && nether) {
            LoreServer.see(player, 16);
        }

        // A site within 96 blocks counts as near for nest, companion and memories. inside also
        // needs the player within the site's own bounds.
        final com.obnonex.core.structure.FortressSites.Site site = site(world, player.method_24515(), 96);
        final boolean inside = site != null && site.contains(player.method_31477(),
                player.method_31478(), player.method_31479());
        if (inside) {
            if (kevStage) {
                LoreServer.see(player, 4);
            }
            // Takes 5 ticks per slow tick, so the 600 reset puts about 600 server ticks, or 30
            // seconds, between loops while the player stays inside.
            if ((cap.ambienceIn -= 5) <= 0) {
                cap.ambienceIn = 600;
                play(player, "fortress_ambience_loop", player.method_33571(), 0.6F, 1.0F);
            }
        }

        // No nesting once the player owns a Kev, or while a found sequence runs.
        if (kevOn && site != null && !state.kevPet && cap.found == null) {
            nest(player, cap, world, site);
        }

        // Null unless the owned Kev is loaded, in this world and not in a reunion. That blocks the
        // companion and memories.
        KevEntity kev = carriedKev(player, state);
        if (kevOn && kev != null && cap.found == null) {
            companion(player, cap, state, kev, site, dt);
        }

        // A memory starts only with the Kev following, no found sequence, no memory already
        // running and a site nearby.
        if (kevStage && kev != null && cap.found == null && cap.memory == null && site != null) {
            memories(player, cap, state, site);
        }
        // Glows need at least one memory bit set.
        if (site != null && state.memories != 0 && kevStage) {
            glowSeen(player, world, site, state);
        }

        // The chase steps on every slow tick in every world. Outside that world deanMay reports
        // allowed false, and the machine gets that as an input.
        dean(player, cap, state, world, site, inside, kev, dt);
        // caught lasts only until the end of the slow tick that set it.
        cap.caught = false;
    }

    /** The player's Kev, when he is the one following. */
    static KevEntity carriedKev(final net.minecraft.class_3222 player, final LoreState state) {
        // Players without a Kev flag get null at once, with no lookup.
        if (!state.kevPet) {
            return null;
        }
        final KevEntity kev = LoreServer.petKev(player.method_5682(), state);
        // A Kev in another world or busy in a reunion is treated as not following, so companion,
        // memories and keepOut all skip it.
        return kev != null && kev.method_37908() == player.method_37908() && !kev.inReunion() ? kev : null;
    }

    /** The Kev nests in his room: keep an unfound body there, spawning one if needed. */
    private static void nest(final net.minecraft.class_3222 player, final Cap2 cap, final net.minecraft.class_3218 world,
                             final com.obnonex.core.structure.FortressSites.Site site) {
        // Nothing happens beyond 64 blocks of the nest (compared squared, 4096) or when the world
        // check on home fails.
        final net.minecraft.class_2338 home = FortressData.pos(site.kevRoom());
        if (home.method_19770(player.method_19538()) > 64 * 64 || !world.method_22340(home)) {
            return;
        }
        // An unfound Kev within 10 blocks of the home block is reused. A new one with no owner is
        // spawned only when none is there, so later slow ticks find it again instead of spawning
        // more.
        final List<KevEntity> near = world.method_8390(KevEntity.class, new net.minecraft.class_238(home).method_1014(10),
                k -> !k.found());
        final KevEntity kev = near.isEmpty() ? LoreServer.spawnKev(world, home, null) : near.get(0);
        if (kev == null) {
            return;
        }
        final double dist = Math.sqrt(kev.method_5858(player));
        // giggleIn counts down only within 24 blocks. After a giggle the next one is 160 to 319
        // ticks away, since nextInt(160) gives 0 to 159.
        if (dist <= 24 && (cap.giggleIn -= 5) <= 0) {
            cap.giggleIn = 160 + RND.nextInt(160);
            play(player, "kev_v_giggle", kev.method_19538().method_1031(0, 0.4, 0),
                    0.8F, 0.95F + RND.nextFloat() * 0.1F);
        }
        // Found: the player sees the Kev from close by, or comes very close.
        if ((dist <= 3 && player.method_6057(kev)) || dist <= 1.6) {
            // found marks this Kev, so the !found filter above never picks it again, and the
            // non-null found stops nest from running.
            found(player, cap, kev, site);
        }
    }

    /** The Kev is found: he takes the player as his owner and the found sequence starts. */
    static void found(final net.minecraft.class_3222 player, final Cap2 cap, final KevEntity kev,
                      final com.obnonex.core.structure.FortressSites.Site site) {
        // Writes ownership into the lore state and attaches it back before the Kev itself is told
        // its owner and marked found.
        final LoreState state = LoreServer.state(player);
        state.kevPet = true;
        state.kevId = kev.method_5845();
        player.setAttached(LoreServer.STATE, state);
        kev.setOwner(player.method_5667());
        kev.markFound();
        // A non-null found keeps nest, companion and memories off in slow until stepFound clears
        // it at 11.6 seconds.
        cap.found = new Found(kev, site);
        // Clears the companion machine so the new Kev starts from a fresh companion state.
        cap.kev.reset();
        LoreServer.see(player, 12);
        PenumbraMain.LOG.info("Penumbra[cap2] {} achou o Kev em {}",
                player.method_5477().getString(), kev.method_24515().method_23854());
    }

    /** Found sequence: the Kev walks up, latches on, and may hand over the map. */
    private static void stepFound(final net.minecraft.class_3222 player, final Cap2 cap, final LoreState state) {
        final Found f = cap.found;
        // A Kev that has gone ends the sequence quietly, with no latch, map or cues.
        if (f.kev.method_31481()) {
            cap.found = null;
            return;
        }
        final double before = f.t;
        // 0.05 seconds per tick, so the whole sequence up to 11.6 seconds lasts about 232 ticks.
        f.t += 0.05;
        // Before 3.4 seconds the Kev is steered. From the latch on, this block no longer runs.
        if (f.t < 3.4) {
            // Looks at the player, and walks up to him for a while before latching on.
            final KevEntity kev = f.kev;
            kev.method_5988().method_6226(player, 40, 40);
            final double dist = Math.sqrt(kev.method_5858(player));
            // Walks only between 1.5 and 2.9 seconds and while more than 1.7 blocks away. The path
            // is sent again when navigation is idle, or when (int)(t * 20) is a multiple of 10,
            // which is about every half second.
            if (f.t >= FOUND_WALK_AT && f.t < 2.9 && dist > 1.7) {
                if (kev.method_5942().method_6357()
                        || (int) (f.t * 20) % 10 == 0) {
                    kev.method_5942().method_6335(player, 0.75D);
                }
            } else {
                // Outside that window navigation is stopped, so he stands still before 1.5
                // seconds, from 2.9 seconds on, and whenever he is within 1.7 blocks.
                kev.method_5942().method_6340();
            }
        }
        final boolean givesMap = StoryGate.kevGivesMap(LoreServer.mode());
        // Asks for the cues in the span this tick covered, from before to the new t.
        for (final KevCompanion.Cue cue : KevCompanion.foundCues(before, f.t)) {
            // Without a map in this mode, every cue at 7.6 seconds or later is dropped, so the
            // sequence runs on silently until 11.6 seconds.
            if (!givesMap && cue.at() >= 7.6) {
                continue; // no map in this mode, so no cues from the map onward
            }
            play(player, cue.event(), f.kev.method_19538().method_1031(0, 0.4, 0), 1.0F, 1.0F);
        }
        // A crossing test (before below 3.4, t at or above it) is true on exactly one tick,
        // because t only grows.
        if (before < 3.4 && f.t >= 3.4) {
            final net.minecraft.class_3218 world = player.method_51469();
            world.method_14199(net.minecraft.class_2398.field_22247, f.kev.method_23317(),
                    f.kev.method_23318() + 0.3, f.kev.method_23321(), 20, 0.3, 0.3, 0.3, 0.02);
            play(player, "kev_latch", player.method_19538().method_1031(0, 1, 0), 0.9F, 1.0F);
            player.method_7353(net.minecraft.class_2561.method_43471("penumbra.lore.kev.found")
                    .method_27695(net.minecraft.class_124.field_1063, net.minecraft.class_124.field_1056), true);
        }
        // Also a crossing test, so the map is given once. A site-bound map is made when the site
        // is known, otherwise a plain memory map item.
        if (givesMap && before < 7.6 && f.t >= 7.6) {
            final net.minecraft.class_1799 map = f.site != null
                    ? MemoryMapItem.of(f.site) : new net.minecraft.class_1799(LoreContent.MEMORY_MAP);
            LoreServer.giveOrDrop(player, java.util.List.of(map));
            PenumbraMain.LOG.info("Penumbra[cap2] {} ganhou o mapa das lembranças",
                    player.method_5477().getString());
        }
        // Clearing found lets nest-free companion and memory work resume on the next slow tick.
        if (f.t >= 11.6) {
            cap.found = null;
        }
    }

    /** Real companion AI for one slow tick. */
    private static void companion(final net.minecraft.class_3222 player, final Cap2 cap, final LoreState state,
                                  final KevEntity kev, final com.obnonex.core.structure.FortressSites.Site site,
                                  final double dt) {
        // Builds a fresh snapshot of world facts, steps the KevCompanion machine by dt seconds,
        // then carries out its output: a line to play and maybe a mob call.
        final KevCompanion.Inputs in = new KevCompanion.Inputs();
        in.affection = state.affection();
        final DeanEntity dean = LoreServer.deanOf(player.method_51469(), player.method_5667());
        // A missing Dean, or one in a reunion, is reported as 999 blocks away.
        in.deanDistance = dean == null || dean.inReunion() ? 999 : Math.sqrt(dean.method_5858(player));
        in.busy = LoreServer.busy(player);
        // A running truce counts as peace for the Kev, just as LoreServer's own peace does.
        in.peace = LoreServer.atPeace(player) || cap.truce > 0;
        in.health = player.method_6032();
        in.caught = cap.caught;
        in.roll = RND.nextDouble();
        in.roll2 = RND.nextDouble();
        // Flags when any of the three markers whose bit i is unset lies within 14 blocks (compared
        // squared, 196).
        if (site != null) {
            for (int i = 0; i < 3; i++) {
                if ((state.memories & (1 << i)) == 0) {
                    final net.minecraft.class_2338 m = FortressData.pos(site.memories().get(i));
                    if (m.method_19770(player.method_19538()) < 14D * 14D) {
                        in.nearUnseenMemory = true;
                    }
                }
            }
        }
        in.nearLava = nearLava(player);

        // cap.kev carries the companion's state from one slow tick to the next, and reset() in
        // found and kevOnBack restarts it.
        final KevCompanion.Out out = cap.kev.step(in, dt);
        final net.minecraft.class_243 at = kev.method_19538().method_1031(0, 0.3, 0);
        if (out.say != null) {
            play(player, out.say, at, 0.9F, 1.0F);
        }
        // The Kev's position is not passed on; callMobs works from the player and uses the Kev
        // only for the sound and markCall.
        if (out.calls()) {
            callMobs(player, cap, kev, out.hostiles, out.passives);
        }
    }

    /**
     * Scans a 5 by 5 area from the feet block down to four blocks below, 125 cells in all, and
     * returns at the first fluid matching the tag tested. It never looks above the feet.
     */
    private static boolean nearLava(final net.minecraft.class_3222 player) {
        final net.minecraft.class_3218 world = player.method_51469();
        final net.minecraft.class_2338 base = player.method_24515();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = -4; dy <= 0; dy++) {
                    if (world.method_8316(base.method_10069(dx, dy, dz)).method_15767(net.minecraft.class_3486.field_15518)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The Kev calls the mobs around: hostiles target the player, passives walk to
     * him, and missing hostiles are spawned farther out.
     */
    static void callMobs(final net.minecraft.class_3222 player, final Cap2 cap, final KevEntity kev,
                         final int hostiles, final int passives) {
        final net.minecraft.class_3218 world = player.method_51469();
        // World time. Called hostiles expire 600 of these ticks later (12 * 50) and passives 500
        // (10 * 50).
        final long now = world.method_8510();
        play(player, "kev_call_mobs", kev.method_19538().method_1031(0, 0.4, 0), 1.0F, 1.0F);
        kev.markCall();
        player.method_7353(net.minecraft.class_2561.method_43471("penumbra.lore.kev.calls")
                .method_27695(net.minecraft.class_124.field_1063, net.minecraft.class_124.field_1056), true);

        // The box reaches CALL_FAR out horizontally and 24 up and down. The filter then drops mobs
        // nearer than CALL_NEAR (compared squared), along with LoreSpirit and crawler entities.
        final net.minecraft.class_238 box = player.method_5829()
                .method_1009(KevCompanion.CALL_FAR, 24, KevCompanion.CALL_FAR);
        final List<net.minecraft.class_1308> all = world.method_8390(net.minecraft.class_1308.class, box,
                m -> m.method_5805() && !(m instanceof LoreSpirit) && !(m instanceof com.obnonex.crawler.CrawlerEntity)
                        && m.method_5858(player) >= KevCompanion.CALL_NEAR * KevCompanion.CALL_NEAR);
        // Shuffled so the mobs taken up to the quotas are random, not in query order.
        java.util.Collections.shuffle(all, RND);
        int h = 0;
        int ps = 0;
        for (final net.minecraft.class_1308 mob : all) {
            // The hostile test comes first. A mob matching both classes is called as hostile while
            // that quota lasts, and after it fills can still be called as passive.
            if (mob instanceof net.minecraft.class_1569 && h < hostiles) {
                mob.method_5980(player);
                mob.method_5942().method_6335(player, 1.2);
                cap.called.add(new Called(mob, true, now + 12 * 50L));
                h++;
            } else if (mob instanceof net.minecraft.class_1296 && ps < passives) {
                mob.method_5942().method_6335(player, 1.1);
                cap.called.add(new Called(mob, false, now + 10 * 50L));
                ps++;
            }
        }
        // Not enough around: new hostiles are spawned, two at most.
        int spawned = 0;
        // Extra hostiles are not spawned at the difficulty compared here. At most two are added,
        // and the first failure stops the loop. Example: hostiles 5 with h 1 spawns at most 2, so
        // 3 hostiles answer.
        if (h < hostiles && world.method_8407() != net.minecraft.class_1267.field_5801) {
            for (int i = h; i < hostiles && spawned < 2; i++, spawned++) {
                // Spawned mobs get a target but no path here; refreshCalled sends them once a
                // second.
                final net.minecraft.class_1308 mob = spawnFar(player, world, net.minecraft.class_1311.field_6302);
                if (mob == null) {
                    break;
                }
                mob.method_5980(player);
                cap.called.add(new Called(mob, true, now + 12 * 50L));
            }
        }
        // The hostile count in the log includes the spawned ones.
        PenumbraMain.LOG.info("Penumbra[cap2] Kev chamou bichos para {}: {} hostis, {} pacíficos ({} novos)",
                player.method_5477().getString(), h + spawned, ps, spawned);
    }

    /**
     * Spawns one mob of the group from the local biome's spawn pool, 24 to 40
     * blocks away and not in front of the player.
     */
    static net.minecraft.class_1308 spawnFar(final net.minecraft.class_3222 player,
                                             final net.minecraft.class_3218 world,
                                             final net.minecraft.class_1311 group) {
        // Up to 16 random tries, each at an angle in a full circle and a distance from 24 up to 40
        // blocks.
        final net.minecraft.class_243 look = player.method_5720();
        for (int attempt = 0; attempt < 16; attempt++) {
            final double ang = RND.nextDouble() * Math.PI * 2;
            final double dist = 24 + RND.nextDouble() * 16;
            final double dx = Math.cos(ang) * dist;
            final double dz = Math.sin(ang) * dist;
            // Rejects points whose direction has a dot product above 0.2 with the look vector,
            // whose vertical part is kept in the vector. Example: looking straight along +x, a
            // point at angle 0 gives 1.0 and is rejected, while one at 90 degrees gives 0 and
            // passes.
            if ((dx * look.field_1352 + dz * look.field_1350) / dist > 0.2) {
                continue;
            }
            // The ground search starts 6 blocks above the player's height at that spot and reaches
            // 14 blocks.
            final net.minecraft.class_2338 spot = LoreServer.groundAt(world,
                    net.minecraft.class_2338.method_49637(player.method_23317() + dx,
                            player.method_23318() + 6, player.method_23321() + dz), 14);
            // The spot and the block under it must both pass the fluid-state check, or another
            // angle is tried.
            if (spot == null || !world.method_8316(spot).method_15769()
                    || !world.method_8316(spot.method_10074()).method_15769()) {
                continue;
            }
            // The spawn pool comes from the biome at the spot for the given group. The entry is
            // drawn with a generator seeded from RND.
            final net.minecraft.class_6012<net.minecraft.class_5483.class_1964> pool = world
                    .method_23753(spot).comp_349().method_30966().method_31004(group);
            final Optional<net.minecraft.class_5483.class_1964> entry = pool.method_34992(
                    net.minecraft.class_5819.method_43049(RND.nextLong()));
            // An empty pool returns null at once instead of trying other spots, which makes
            // callMobs stop spawning.
            if (entry.isEmpty()) {
                return null;
            }
            final net.minecraft.class_1299<?> type = entry.get().field_9389;
            // One excluded type, and any type over the 1.4 size limit, send the loop to another
            // spot.
            if (type == net.minecraft.class_1299.field_6107 || type.method_18386().comp_2185() > 1.4F) {
                continue;
            }
            final var made = type.method_5883(world);
            // A type whose instance is not a mob of this class ends the search with null.
            if (!(made instanceof final net.minecraft.class_1308 mob)) {
                return null;
            }
            mob.method_5808(spot.method_10263() + 0.5, spot.method_10264(), spot.method_10260() + 0.5,
                    RND.nextFloat() * 360F, 0);
            // A mob failing the world's space check at this spot is retried elsewhere. It is
            // placed before the check so the check tests its real bounds.
            if (!world.method_17892(mob)) {
                continue;
            }
            // Initialised as the spawn reason given here before being added. A failed add returns
            // null.
            mob.method_5943(world, world.method_8404(spot),
                    net.minecraft.class_3730.field_16467, null);
            return world.method_8649(mob) ? mob : null;
        }
        return null;
    }

    /** Drops dead, departed or expired called mobs and keeps the rest on the player. */
    private static void refreshCalled(final net.minecraft.class_3222 player, final Cap2 cap, final long tick) {
        // Nothing to do with no called mobs, so world time is not even read.
        if (cap.called.isEmpty()) {
            return;
        }
        final long now = player.method_51469().method_8510();
        // While a sequence runs or the player is at peace, called hostiles lose their target and
        // every called mob stops. Their entries are kept until they expire, so calls pick up again
        // once the hold ends.
        final boolean hold = LoreServer.busy(player) || LoreServer.atPeace(player);
        // Removes mobs that are dead, that are in another world, or whose time has passed.
        cap.called.removeIf(e -> !e.mob().method_5805() || e.mob().method_37908() != player.method_37908()
                || now > e.until());
        for (final Called c : cap.called) {
            final net.minecraft.class_1308 mob = c.mob();
            if (hold) {
                if (c.hostile()) {
                    mob.method_5980(null); // not while a sequence runs or at peace
                }
                mob.method_5942().method_6340();
                continue;
            }
            if (c.hostile()) {
                // Sets the target only when it differs, and sends a new path only when navigation
                // is idle.
                if (mob.method_5968() != player) {
                    mob.method_5980(player);
                }
                if (mob.method_5942().method_6357()) {
                    mob.method_5942().method_6335(player, 1.2);
                }
            } else if (mob.method_5858(player) > 9D && mob.method_5942().method_6357()) {
                mob.method_5942().method_6335(player, 1.1);
            }
        }
    }

    // ------------------------------------------------------------- memories

    /** Starts an unseen memory when the player walks up to it, or replays a seen one after crouching by it. */
    private static void memories(final net.minecraft.class_3222 player, final Cap2 cap, final LoreState state,
                                 final com.obnonex.core.structure.FortressSites.Site site) {
        // Any running lore sequence blocks starting or replaying, and the crouch count is left as
        // it was.
        if (LoreServer.busy(player)) {
            return;
        }
        boolean crouching = false;
        for (int i = 0; i < 3; i++) {
            final net.minecraft.class_2338 m = FortressData.pos(site.memories().get(i));
            final double dist = Math.sqrt(m.method_19770(player.method_19538()));
            // Marker i maps to a scene number through sceneAt, and seen tests that scene's bit.
            final int scene = com.obnonex.core.lore.MemoryScenes.sceneAt(i);
            final boolean seen = (state.memories & com.obnonex.core.lore.MemoryScenes.bit(scene)) != 0;
            // An unseen memory starts within 4 blocks (3D distance) and 2.5 blocks vertically. The
            // return prevents a second start in the same tick.
            if (!seen && dist <= 4 && Math.abs(m.method_10264() - player.method_23318()) <= 2.5D) {
                start(player, cap, state, scene, site, net.minecraft.class_243.method_24955(m), false);
                return;
            }
            // Crouch grows by 5 each slow tick, so 40 takes 8 slow ticks, about two seconds of
            // server time.
            if (seen && dist <= 3 && player.method_5715()) {
                crouching = true;
                cap.crouch += 5;
                if (cap.crouch >= 40) { // two crouched seconds rewinds it
                    cap.crouch = 0;
                    start(player, cap, state, scene, site, net.minecraft.class_243.method_24955(m), true);
                    return;
                }
            }
        }
        // Any slow tick without crouching by a seen marker resets the count, so the two seconds
        // must be unbroken.
        if (!crouching) {
            cap.crouch = 0;
        }
    }

    /** Memories already lived sparkle once a second while the player is within 20 blocks. */
    private static void glowSeen(final net.minecraft.class_3222 player, final net.minecraft.class_3218 world,
                                 final com.obnonex.core.structure.FortressSites.Site site, final LoreState state) {
        // Only on world ticks that are multiples of 20, so a glow needs slow to land on such a
        // tick.
        if (world.method_8510() % 20 != 0) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            // Tests bit i directly for marker i.
            if ((state.memories & (1 << i)) == 0) {
                continue;
            }
            final net.minecraft.class_2338 m = FortressData.pos(site.memories().get(i));
            // Markers more than 20 blocks away (400 squared) are skipped.
            if (m.method_19770(player.method_19538()) > 20D * 20D) {
                continue;
            }
            // Framed sites glow at the scene's focus, others just above the marker.
            final net.minecraft.class_243 glow = site.axes() >= 0
                    ? MemoryRooms.focus(
                            MemoryRooms.frame(
                                    com.obnonex.core.lore.MemoryScenes.sceneAt(i), m, site,
                                    player.method_19538()),
                            com.obnonex.core.lore.MemoryScenes.sceneAt(i))
                    : net.minecraft.class_243.method_24955(m).method_1031(0, 0.3, 0);
            // Two particles with a small spread, sent with the player as the source.
            world.method_14166(player, net.minecraft.class_2398.field_28479, true,
                    glow.field_1352, glow.field_1351, glow.field_1350,
                    2, 0.25, 0.15, 0.25, 0.005);
        }
    }

    /** Opens a sequence: seen memories replay, the last one climbs. */
    static void start(final net.minecraft.class_3222 player, final Cap2 cap, final LoreState state,
                      final int scene, final com.obnonex.core.structure.FortressSites.Site site,
                      final net.minecraft.class_243 marker, final boolean replay) {
        // Flattened direction from marker to player. If the player stands on the marker it falls
        // back to the reverse of the flattened look, and it is then normalised.
        net.minecraft.class_243 dir = player.method_19538().method_1020(marker)
                .method_18805(1, 0, 1);
        if (dir.method_1027() < 0.001) {
            dir = player.method_5720().method_18805(-1, 0, -1);
        }
        dir = dir.method_1029();
        // last needs a first run, an unseen scene and affection exactly 2.
        final boolean last = !replay && state.affection() == 2
                && (state.memories & com.obnonex.core.lore.MemoryScenes.bit(scene)) == 0;
        final net.minecraft.class_3218 world = player.method_51469();
        // The marker is snapped to its block and re-centred, so Memory.marker is always a block
        // centre.
        final net.minecraft.class_2338 memBlock = net.minecraft.class_2338.method_49638(marker);
        final com.obnonex.core.lore.MemoryProps.Frame frame = MemoryRooms
                .frame(scene, memBlock, site, player.method_19538());
        final Memory memory = new Memory(com.obnonex.core.lore.MemoryScenes.scene(scene), site,
                net.minecraft.class_243.method_24955(memBlock), dir, last, replay, frame,
                world.method_27983());
        // Repair the room's props, and drive them only on a first run in an untouched room.
        MemoryRooms.ensure(world, frame, scene, replay);
        // drive is worked out after ensure has repaired the room, so untouched sees the repaired
        // room. Replays never drive.
        memory.drive = !replay && MemoryRooms.untouched(world, frame, scene);
        cap.memory = memory;
        // Packed as scene | replay 32 | not driven 64 | axes << 8; the last flag (16)
        // goes to the player only.
        final int data = scene | (replay ? 32 : 0)
                | (memory.drive ? 0 : 64) | (frame.axes() << 8);
        // Example: scene 2 on a driven first run with axes 1 gives 2 | 256 = 258, and the player
        // gets 274 when the run is also the last one.
        LoreServer.event(player, LoreEvent.MEMORY_START, memory.marker, data | (last ? 16 : 0));

        // Players nearby watch the memory too.
        memory.audience = SceneAudience.gather(player, memory.marker, GroupRules.MEMORY_RADIUS, false,
                "lembrança " + scene, null, (src, viewer) -> LoreServer.event(viewer,
                        LoreEvent.MEMORY_STOP, memory.marker, 0));
        // Viewers get the same data without the last flag. The stop callback given to gather sends
        // them MEMORY_STOP.
        for (final net.minecraft.class_3222 viewer : memory.audience.online()) {
            LoreServer.event(viewer, LoreEvent.MEMORY_START, memory.marker, data);
        }

        // The Dean steps aside for the length of the memory.
        final DeanEntity dean = LoreServer.deanOf(player.method_51469(), player.method_5667());
        // A Dean in a reunion is left where he is; any other steps aside, and the chase itself is
        // skipped while the memory runs.
        if (dean != null && !dean.inReunion()) {
            vanish(player, dean);
        }
        PenumbraMain.LOG.info("Penumbra[cap2] lembrança {} para {}{}{}", scene,
                player.method_5477().getString(), last ? " (a última)" : "",
                replay ? " (revendo)" : "");
    }

    private static void stepMemory(final net.minecraft.class_3222 player, final Cap2 cap, final LoreState state) {
        final Memory m = cap.memory;
        final net.minecraft.class_3218 world = player.method_51469();
        // Stops with a client notice on death, on a world change, or beyond 12 blocks from the
        // marker.
        if (!player.method_5805() || world.method_27983() != m.world
                || player.method_19538().method_1022(m.marker) > 12) {
            stopMemory(player, cap, true);
            return;
        }
        final int t = m.tick;
        if (m.audience != null) {
            m.audience.tick(m.marker);
        }
        // Mobs keep their distance while the memory plays.
        if (t % 10 == 0) {
            final KevEntity keepOut = carriedKev(player, state);
            SceneKit.scareMobs(world, m.marker,
                    keepOut == null ? Set.of(player) : Set.of(player, keepOut));
        }
        // Every beat is offered every tick; beat checks its own from and to range.
        for (final com.obnonex.core.lore.MemoryScenes.Beat beat : m.scene.beats()) {
            beat(player, m, beat, t);
        }
        if (m.drive) {
            // Only driven runs move props, so replays and edited rooms keep their props.
            props(player, m, t); // room props and their particles, beat by beat
        }
        if (m.last && t == com.obnonex.core.lore.MemoryScenes.shoulderAt(m.scene)) {
            m.climbed = true;
            player.method_7353(net.minecraft.class_2561.method_43471("penumbra.lore.kev.shoulder")
                    .method_27695(net.minecraft.class_124.field_1080, net.minecraft.class_124.field_1056), true);
        }
        // finishMemory runs on the step where tick reaches length, after that tick's beats and
        // props.
        m.tick++;
        if (m.tick >= m.length()) {
            finishMemory(player, cap, state);
        }
    }

    /** One beat of the memory: the Dean appears, may kneel by the anvil, and leaves. */
    private static void beat(final net.minecraft.class_3222 player, final Memory m,
                             final com.obnonex.core.lore.MemoryScenes.Beat beat, final int t) {
        final net.minecraft.class_3218 world = player.method_51469();
        // On a beat's first tick a Dean is spawned. If no spot or no Dean results, the call
        // returns and m.dean stays as it was.
        if (t == beat.from()) {
            // The Dean steps out of a crevice picked for the beat, or onto ground behind the marker.
            final net.minecraft.class_243 at = beatSpot(player, m, beat.what());
            if (at == null) {
                return;
            }
            final DeanEntity dean = LoreServer.spawnDeanAt(player, world, at);
            if (dean == null) {
                return;
            }
            dean.act(DeanEntity.Act.WATCH);
            m.dean = dean;
            if (m.audience != null) {
                m.audience.cast(dean); // the viewers see this Dean too
            }
            // SILENT beats play the whoosh quieter and skip the sigh.
            final float vol = beat.what() == com.obnonex.core.lore.MemoryScenes.BeatKind.SILENT ? 0.4F : 0.8F;
            play(player, "crevice_whoosh", at.method_1031(0, 1, 0), vol, 1.0F);
            if (beat.what() != com.obnonex.core.lore.MemoryScenes.BeatKind.SILENT) {
                // The sigh family is chosen as if the Dean were 5 blocks away with no Kev, using
                // the scene's site index.
                play(player, DeanChase.sighFamily(5.0, false,
                        com.obnonex.core.lore.MemoryScenes.siteIndex(m.scene.number()), false, 0.5),
                        at.method_1031(0, 1.5, 0), 0.9F, 1.0F);
            }
        }
        final DeanEntity dean = m.dean;
        // The rest applies only while this beat's Dean still exists and t lies within the beat's
        // range.
        if (dean == null || dean.method_31481() || t < beat.from() || t > beat.to()) {
            return;
        }
        if (beat.what() == com.obnonex.core.lore.MemoryScenes.BeatKind.KNEEL) {
            // KNEEL timeline from the beat's start: walk at +20, kneel at +80, back to watching at
            // +120. Example: from = 100 walks at 120, kneels at 180 and stands at 220.
            final int walkAt = beat.from() + 14 + 6;
            final int kneelAt = beat.from() + 80;
            final int backAt = kneelAt + 40;
            // The kneel spot and the facing come from the anvil in the room's frame.
            final double[] kw = m.frame.at(com.obnonex.core.lore.MemoryProps.ANVIL_DOWN, 0.20, 0, 0.95);
            // The anvil's frame origin, used only as the point the kneel faces.
            final double[] aw = m.frame.at(com.obnonex.core.lore.MemoryProps.ANVIL_DOWN, 0, 0, 0);
            final net.minecraft.class_243 kneelSpot = new net.minecraft.class_243(kw[0], kw[1], kw[2]);
            final net.minecraft.class_243 anvil = new net.minecraft.class_243(aw[0], aw[1], aw[2]);
            if (t == walkAt) {
                dean.method_5942().method_6337(kneelSpot.field_1352, kneelSpot.field_1351, kneelSpot.field_1350, 0.8);
            }
            // While walking, the path is sent again when idle and still more than 0.6 blocks from
            // the spot (0.36 squared).
            if (t > walkAt && t < kneelAt && dean.method_5942().method_6357()
                    && dean.method_19538().method_1025(kneelSpot) > 0.6 * 0.6) {
                dean.method_5942().method_6337(kneelSpot.field_1352, kneelSpot.field_1351, kneelSpot.field_1350, 0.8);
            }
            if (t == kneelAt) {
                dean.method_5942().method_6340();
                final net.minecraft.class_243 cur = dean.method_19538();
                final net.minecraft.class_243 to = kneelSpot.method_1020(cur);
                // More than a block short, the Dean is placed one block toward the spot; otherwise
                // he is put right on it. Example: 3 blocks short, he ends 2 blocks short.
                final net.minecraft.class_243 at = to.method_1027() > 1.0
                        ? cur.method_1019(to.method_1029().method_1021(Math.min(1.0, to.method_1033())))
                        : kneelSpot;
                dean.method_5808(at.field_1352, at.field_1351, at.field_1350,
                        SceneKit.yawTo(at, anvil), 0);
                // Head and body yaw are set to the placed yaw so he faces the anvil at once.
                dean.method_5847(dean.method_36454());
                dean.method_5636(dean.method_36454());
                dean.act(DeanEntity.Act.KNEEL);
                play(player, "dean_v_sob_01", at.method_1031(0, 1, 0), 0.7F, 1.0F);
            }
            if (t == backAt) {
                dean.act(DeanEntity.Act.WATCH);
            }
        }
        // On the beat's last tick the Dean leaves with smoke and m.dean is cleared for the next
        // beat. SILENT beats skip the sound.
        if (t == beat.to()) {
            if (beat.what() != com.obnonex.core.lore.MemoryScenes.BeatKind.SILENT) {
                play(player, "dean_disappear", dean.method_19538().method_1031(0, 1, 0), 0.8F, 1.0F);
            }
            world.method_14199(net.minecraft.class_2398.field_11237, dean.method_23317(),
                    dean.method_23318() + 1, dean.method_23321(), 10, 0.2, 0.5, 0.2, 0.01);
            dean.leave();
            m.dean = null;
        }
    }

    /** Where the Dean walks in this scene: a crevice fitting the beat's kind. */
    private static net.minecraft.class_243 beatSpot(final net.minecraft.class_3222 player,
                                                    final Memory m,
                                                    final com.obnonex.core.lore.MemoryScenes.BeatKind kind) {
        // Picks the crevice with the lowest score. Reject cases score 99, and the accept test
        // below requires a score under 50.
        if (m.site != null) {
            com.obnonex.core.structure.FortressSites.P best = null;
            double bd = Double.MAX_VALUE;
            for (final com.obnonex.core.structure.FortressSites.P c : m.site.crevices()) {
                // Distances use the marker truncated to whole block coordinates.
                final double dm = Math.sqrt(c.dist2((int) m.marker.field_1352,
                        (int) m.marker.field_1351, (int) m.marker.field_1350));
                final double dp = Math.sqrt(c.dist2(player.method_31477(),
                        player.method_31478(), player.method_31479()));
                // SILENT beats prefer the crevice nearest the player but at least 3 blocks from
                // him. Others prefer one about 6 blocks from the marker and reject those within
                // 2.5. Example: a crevice 8 blocks from the marker scores 2.
                double score = kind == com.obnonex.core.lore.MemoryScenes.BeatKind.SILENT
                        ? (dp < 3 ? 99 : dp)
                        : ((dm < 2.5) ? 99 : Math.abs(dm - 6.0));
                // More than 3 blocks off the marker's height adds 50, so such a crevice can never
                // pass the under-50 test.
                if (Math.abs(c.y() - m.marker.field_1351) > 3) {
                    score += 50;
                }
                if (score < bd) {
                    bd = score;
                    best = c;
                }
            }
            if (best != null && bd < 50) {
                return new net.minecraft.class_243(best.x() + 0.5, best.y(), best.z() + 0.5);
            }
        }
        // No fitting crevice: ground five blocks behind the marker, seen from the player.
        final net.minecraft.class_243 at = m.marker.method_1019(m.dir.method_1021(-5));
        // The ground search starts 3 blocks above that point and reaches 8. Null makes beat skip
        // its spawn.
        final net.minecraft.class_2338 spot = LoreServer.groundAt(player.method_51469(),
                net.minecraft.class_2338.method_49637(at.field_1352, at.field_1351 + 3, at.field_1350), 8);
        return spot == null ? null : net.minecraft.class_243.method_24955(spot);
    }

    /** Moves the room's props to this tick's stage, with particles when something changed. */
    private static void props(final net.minecraft.class_3222 player, final Memory m, final int t) {
        final net.minecraft.class_3218 world = player.method_51469();
        final int scene = m.scene.number();
        final com.obnonex.core.lore.MemoryProps.Stages stages =
                com.obnonex.core.lore.MemoryProps.at(scene, t);
        // apply returns 0 when nothing changed on this tick, and then no particles appear.
        if (MemoryRooms.apply(world, m.frame, scene, stages) == 0) {
            return;
        }
        final net.minecraft.class_243 at = MemoryRooms.focus(m.frame, scene);
        // Scenes 1 and 3 spray block particles on every change. Scene 2 bursts only at tick 252,
        // and only if that tick changed something.
        if (scene == 1 || scene == 3) {
            world.method_14199(new net.minecraft.class_2388(net.minecraft.class_2398.field_11217,
                    net.minecraft.class_2246.field_10266.method_9564()),
                    at.field_1352, at.field_1351, at.field_1350, 4, 0.15, 0.2, 0.15, 0.02);
        }
        if (scene == 2 && t == 252) {
            world.method_14199(net.minecraft.class_2398.field_11215, at.field_1352,
                    at.field_1351, at.field_1350, 24, 0.3, 0.3, 0.3, 0.6);
        }
    }

    /** End of a memory: last frame held, Dean truce, bookkeeping. */
    private static void finishMemory(final net.minecraft.class_3222 player, final Cap2 cap, final LoreState state) {
        // The record is cleared first, so stepMemory and busy see no memory while the end is
        // handled.
        final Memory m = cap.memory;
        cap.memory = null;
        // The last frame holds: the room keeps the state this memory left it in.
        if (m.drive) {
            // Writes the scene's final stage and leaves it standing, only for rooms this run
            // drove. stopMemory writes the initial stage instead.
            MemoryRooms.apply(player.method_51469(), m.frame, m.scene.number(),
                    com.obnonex.core.lore.MemoryProps.last(m.scene.number()));
        }
        cap.truce = 10; // ten seconds without the Dean
        // A beat Dean still out at the end is removed with method_31472 instead of leaving through
        // the beat.
        if (m.dean != null && !m.dean.method_31481()) {
            m.dean.method_31472(); // a remembered Dean does not follow you out of the scene
        }
        // Viewers the group rules credit live the memory too.
        if (m.audience != null) {
            // Each viewer is credited by GroupRules using its own stage, the KEV stage and whether
            // it has already seen this scene.
            for (final net.minecraft.class_3222 viewer : m.audience.online()) {
                final LoreState vs = LoreServer.state(viewer);
                if (com.obnonex.core.lore.GroupRules.credits(vs.stage, com.obnonex.core.lore.LoreStage.KEV,
                        (vs.memories & com.obnonex.core.lore.MemoryScenes.bit(m.scene.number())) != 0)) {
                    // Viewers are credited even on a replay, since the replay return comes after
                    // this loop.
                    lived(viewer, vs, m.scene.number());
                    cap(viewer).truce = 10;
                }
            }
            // Ended with false here and with true in stopMemory, so the audience can tell a
            // finished memory from a stopped one.
            m.audience.end(false);
        }
        if (m.replay) {
            return; // watching again costs and gives nothing
        }
        // The player's own credit comes last, only for first runs.
        lived(player, state, m.scene.number());
    }

    /** Records a lived memory; the first time it also gives the keepsake and shows the affection. */
    private static void lived(final net.minecraft.class_3222 player, final LoreState state, final int scene) {
        // Records the scene's bit, stores and syncs the state, then rewards only a first viewing.
        final int bit = com.obnonex.core.lore.MemoryScenes.bit(scene);
        final boolean fresh = (state.memories & bit) == 0;
        // The bit is set and the state stored and synced even when already seen, so a replay
        // credit still refreshes the journal view.
        state.memories |= bit;
        player.setAttached(LoreServer.STATE, state);
        LoreServer.sync(player);
        LoreServer.see(player, com.obnonex.core.lore.Journal.memoryBits(state.memories));
        if (!fresh) {
            return; // already seen: nothing new to give
        }
        // The keepsake is indexed by scene minus one, so scene numbers start at 1 here.
        LoreServer.giveOrDrop(player, java.util.List.of(new net.minecraft.class_1799(LoreContent.KEEPSAKES[scene - 1])));
        final int affection = state.affection();
        final KevEntity kev = carriedKev(player, state);
        final net.minecraft.class_243 heart = kev != null
                ? kev.method_19538().method_1031(0, 0.8, 0)
                : player.method_33571();
        // Six heart particles at affection 3 or more, one otherwise, at the following Kev or else
        // at the player.
        player.method_51469().method_14166(player, net.minecraft.class_2398.field_11201, true,
                heart.field_1352, heart.field_1351, heart.field_1350, affection >= 3 ? 6 : 1, 0.2, 0.1, 0.2, 0);
        LoreServer.event(player, LoreEvent.AFFECTION, heart, affection);
        player.method_7353(net.minecraft.class_2561.method_43469("penumbra.lore.memory.affection",
                String.valueOf(affection)).method_27695(
                        net.minecraft.class_124.field_1080, net.minecraft.class_124.field_1056), true);
        PenumbraMain.LOG.info("Penumbra[cap2] {} viu a lembrança {} (afeição {})",
                player.method_5477().getString(), scene, affection);
    }

    /** Ends any running memory or found sequence without forgetting the player. */
    static void clearSoft(final net.minecraft.class_3222 player, final Cap2 cap) {
        // Only running sequences end; the record, the chase state and the truce stay. A found
        // sequence ends with no effects, and its Kev remains owned.
        if (cap.memory != null) {
            stopMemory(player, cap, true);
        }
        if (cap.found != null) {
            cap.found = null;
            PenumbraMain.LOG.info("Penumbra[cap2] sequência do achado encerrada para {}",
                    player.method_5477().getString());
        }
    }

    /** Stops a sequence (death, walking away, logout). */
    static void stopMemory(final net.minecraft.class_3222 player, final Cap2 cap, final boolean tell) {
        // Safe to call with no memory; it returns at once.
        final Memory m = cap.memory;
        if (m == null) {
            return;
        }
        // Cleared before side effects, so nothing the reset triggers sees a half-stopped memory.
        cap.memory = null;
        if (m.dean != null && !m.dean.method_31481()) {
            m.dean.method_31472();
        }
        if (m.audience != null) {
            m.audience.end(true);
        }
        // The room's props go back to their initial state.
        if (m.drive) {
            // Props are reset in the world captured at start, which may not be the player's world
            // after a dimension change. If that world cannot be resolved the reset is skipped.
            final net.minecraft.class_3218 inWorld = player.method_5682().method_3847(m.world);
            if (inWorld != null) {
                MemoryRooms.apply(inWorld, m.frame, m.scene.number(),
                        com.obnonex.core.lore.MemoryProps.initial(m.scene.number()));
            }
        }
        // leave passes false, since a departing player gets no stop event.
        if (tell) {
            LoreServer.event(player, LoreEvent.MEMORY_STOP, m.marker, 0);
        }
        PenumbraMain.LOG.info("Penumbra[cap2] lembrança {} interrompida ({})",
                m.scene.number(), player.method_5477().getString());
    }

    // ----------------------------------------------------------------- Dean

    /**
     * Whether the Dean may haunt the player now: in the Nether, at a stage that
     * allows it, not in creative or spectator, not at peace or busy, and out of truce.
     */
    static boolean deanMay(final net.minecraft.class_3222 player, final LoreState state, final Cap2 cap) {
        // Every condition must hold; any one failing gives allowed false to the chase machine.
        return player.method_51469().method_27983() == net.minecraft.class_1937.field_25180
                && StoryGate.deanHaunts(LoreServer.mode(), state.stage)
                && !player.method_7337() && !player.method_7325() && !LoreServer.atPeace(player)
                && !LoreServer.busy(player) && cap.truce <= 0;
    }

    /** The Dean chase AI: it walks out of the walls, hides, catches — or reunites. */
    private static void dean(final net.minecraft.class_3222 player, final Cap2 cap, final LoreState state,
                             final net.minecraft.class_3218 world,
                             final com.obnonex.core.structure.FortressSites.Site site, final boolean inside,
                             final KevEntity kev, final double dt) {
        // At most one Dean per player is looked up, by UUID, in this world.
        DeanEntity dean = LoreServer.deanOf(world, player.method_5667());
        // A reunion Dean or a running memory skips the whole chase step, so the machine does not
        // advance during memories.
        if (dean != null && (dean.inReunion() || cap.memory != null)) {
            return; // the reunion owns it; during a memory the Dean is left alone
        }
        final DeanChase.Inputs in = new DeanChase.Inputs();
        in.allowed = deanMay(player, state, cap);
        in.present = dean != null;
        // An absent Dean is reported as 99 blocks away and never visible.
        in.distance = dean == null ? 99 : Math.sqrt(dean.method_5858(player));
        // Visible needs both a clear line of sight and a position within the 60-degree cone of
        // inView.
        in.visible = dean != null && player.method_6057(dean) && inView(player, dean.method_19538());
        in.chapter2 = StoryGate.deanFull(LoreServer.mode(), state.stage);
        in.inFortress = inside;
        in.roll = RND.nextDouble();

        final DeanChase.Action action = cap.dean.step(in, dt);
        // NONE leaves the last recorded action as it was.
        if (action != DeanChase.Action.NONE) {
            cap.lastAction = action.name().toLowerCase(java.util.Locale.ROOT);
        }
        switch (action) {
            case APPEAR -> {
                // In front of the player, 9 to 14 blocks out, closer if nothing fits.
                net.minecraft.class_243 at = spot(player, world, site, 9, 14);
                // The second try widens the band inward to 4.5 blocks when nothing fits at 9 to
                // 14.
                if (at == null) {
                    at = spot(player, world, site, 4.5, 14);
                }
                if (at == null) {
                    // The machine is told when no spot or no Dean came of the attempt.
                    cap.dean.noSpot();
                    return;
                }
                // Any existing Dean is replaced rather than a second one spawned.
                if (dean != null) {
                    dean.method_31472();
                }
                dean = LoreServer.spawnDeanAt(player, world, at);
                if (dean == null) {
                    cap.dean.noSpot();
                    return;
                }
                dean.act(DeanEntity.Act.STALK);
                cap.dean.appeared();
                stepOut(player, dean);
                DreadDirector.request(player, DreadKind.STORY, 0, "dean_aparece");
                DreadDirector.onSeen(player, "dean");
                PenumbraMain.LOG.info("Penumbra[cap2] Dean saiu de uma fresta na frente de {} ({} blocos)",
                        player.method_5477().getString(), String.format(java.util.Locale.ROOT,
                                "%.0f", Math.sqrt(dean.method_5858(player))));
            }
            case RELOCATE -> {
                // relocated is called with a roll even when no spot or no Dean is found, so the
                // machine moves on either way.
                final double[] band = cap.dean.relocateBand();
                final net.minecraft.class_243 at = spot(player, world, site, band[0], band[1]);
                cap.dean.relocated(RND.nextDouble());
                if (at == null || dean == null) {
                    return;
                }
                // The old Dean slips away before the new one is spawned. If the spawn fails, no
                // Dean is left.
                vanish(player, dean);
                final DeanEntity next = LoreServer.spawnDeanAt(player, world, at);
                if (next == null) {
                    return;
                }
                next.act(DeanEntity.Act.STALK);
                stepOut(player, next);
            }
            case CATCH -> catchPlayer(player, cap, state, world, dean, kev);
            case VANISH -> {
                if (dean != null) {
                    vanish(player, dean);
                }
            }
            default -> { }
        }

        // After the action: sighting and sighs (the Dean may have just appeared).
        dean = LoreServer.deanOf(world, player.method_5667());
        // Looked up again because the action may have spawned, replaced or removed the Dean.
        if (dean == null) {
            return;
        }
        // Uses the visibility and distance measured before the action.
        if (in.visible && in.distance < 32) {
            LoreServer.see(player, 32);
        }
        if (cap.dean.sigh(dt, RND.nextDouble())) {
            // memIndex ends as the highest of the three markers within 12 blocks (144 squared), or
            // -1 when none is.
            int memIndex = -1;
            if (site != null) {
                for (int i = 0; i < 3; i++) {
                    if (FortressData.pos(site.memories().get(i)).method_19770(player.method_19538()) < 144D) {
                        memIndex = i;
                    }
                }
            }
            final String family = DeanChase.sighFamily(in.distance, kev != null, memIndex,
                    !cap.rareSighUsed, RND.nextDouble());
            // Records the rare sigh so that later calls pass false for it.
            if (family.equals("dean_sigh_rare")) {
                cap.rareSighUsed = true;
            }
            play(player, family, dean.method_19538().method_1031(0, 1.6, 0), 1.0F, 1.0F);
        }
    }

    /** Whether a point lies within 60 degrees of the player's horizontal look. */
    static boolean inView(final net.minecraft.class_3222 player, final net.minecraft.class_243 at) {
        // A cosine above 0.5 means less than 60 degrees to either side. Zero-length vectors count
        // as in view. Example: a point 45 degrees off the look gives about 0.71 and is in view.
        final net.minecraft.class_243 look = player.method_5720().method_18805(1, 0, 1);
        final net.minecraft.class_243 d = at.method_1020(player.method_19538()).method_18805(1, 0, 1);
        if (look.method_1027() < 0.0001 || d.method_1027() < 0.0001) {
            return true;
        }
        return look.method_1029().method_1026(d.method_1029()) > 0.5;
    }

    /** Something stepped out of the wall: sound, particles, the low breath. */
    private static void stepOut(final net.minecraft.class_3222 player, final DeanEntity dean) {
        final net.minecraft.class_3218 world = player.method_51469();
        final net.minecraft.class_243 at = dean.method_19538();
        // Whoosh and appear always play; the burnt breath plays on about half of appearances.
        play(player, "crevice_whoosh", at.method_1031(0, 1, 0), 0.9F, 1.0F);
        play(player, "dean_appear", at.method_1031(0, 1, 0), 1.0F, 1.0F);
        if (RND.nextBoolean()) {
            play(player, "dean_v_breath_burnt", at.method_1031(0, 1.5, 0), 0.8F, 1.0F);
        }
        // Smoke and a second particle type are sent with the player as the source.
        world.method_14166(player, net.minecraft.class_2398.field_11237, true, at.field_1352,
                at.field_1351 + 1, at.field_1350, 12, 0.25, 0.6, 0.25, 0.01);
        world.method_14166(player, net.minecraft.class_2398.field_27783, true, at.field_1352,
                at.field_1351 + 1, at.field_1350, 8, 0.3, 0.6, 0.3, 0.01);
    }

    /** The Dean slips back into the wall: sound and smoke. */
    private static void slipIn(final net.minecraft.class_3222 player, final DeanEntity dean) {
        final net.minecraft.class_3218 world = player.method_51469();
        play(player, "dean_disappear", dean.method_19538().method_1031(0, 1, 0), 0.9F, 1.0F);
        world.method_14166(player, net.minecraft.class_2398.field_11237, true, dean.method_23317(),
                dean.method_23318() + 1, dean.method_23321(), 14, 0.2, 0.6, 0.2, 0.01);
    }

    /**
     * slipIn reads the Dean's position for sound and smoke, so it runs before leave.
     */
    static void vanish(final net.minecraft.class_3222 player, final DeanEntity dean) {
        slipIn(player, dean);
        dean.leave();
    }

    /** The catch: a reunion when the Kev allows it, otherwise jumpscare, hit and a short burn. */
    static void catchPlayer(final net.minecraft.class_3222 player, final Cap2 cap, final LoreState state,
                            final net.minecraft.class_3218 world, final DeanEntity dean, final KevEntity kev) {
        // With no Dean there is nothing to catch, and the machine is not told either.
        if (dean == null) {
            return;
        }
        // When the gate refuses a catch, the Dean just slips away.
        if (!LoreServer.gate(player, com.obnonex.core.lore.SceneGate.Want.CATCH)) {
            // A refused catch does not call caught on the chase machine.
            vanish(player, dean);
            return;
        }
        // The machine counts the catch before the reunion check, so a reunion also counts as a
        // catch.
        cap.dean.caught(RND.nextDouble());

        // The reunion: affection 3 and the Kev along.
        if (StoryGate.kevDeanReunion(LoreServer.mode(), state.stage) && state.affection() >= 3 && kev != null
                && LoreServer.startKevDean(player, world, kev, dean)) {
            // startKevDean is tried last, only when the stage, affection and Kev checks pass. A
            // false result falls through to the normal catch.
            PenumbraMain.LOG.info("Penumbra[cap2] o Dean viu o Kev no ombro de {}: reencontro",
                    player.method_5477().getString());
            return;
        }

        // A value from 0 to 2 sent with the catch event.
        final int word = RND.nextInt(3);
        SurviveServer.onCaught(player);
        // When the director refuses the jumpscare, no catch event or scream is sent, but the hit,
        // gasp and message still happen.
        if (DreadDirector.jumpscare(player, "dean_pegou", "pego pelo Dean")) {
            LoreServer.event(player, LoreEvent.DEAN_CATCH, dean.method_33571(), word);
            SurviveServer.onJumpscare(player);
            GroupServer.onJumpscare(player, "dean_v_scream");
        } else {
            PenumbraMain.LOG.info("Penumbra[cap2] o Dean pegou {} sem o rosto (visto há pouco)",
                    player.method_5477().getString());
        }
        play(player, "dean_catch_hit", player.method_19538().method_1031(0, 1, 0), 1.0F, 1.0F);
        // The damage source is the Dean itself.
        if (player.method_6032() > DeanChase.SPARE_HEALTH && !player.method_7337()) {
            // Damage and burn apply only above SPARE_HEALTH, and only when the same player check
            // used in deanMay passes. The burn is raised to at least 30 and never shortened.
            player.method_5643(world.method_48963().method_48812(dean), DeanChase.CATCH_DAMAGE);
            player.method_20803(Math.max(player.method_20802(), 30));
        }
        // A Kev along gasps and sets caught, which lasts until the end of the slow tick.
        if (kev != null) {
            play(player, "kev_v_gasp", kev.method_19538().method_1031(0, 0.4, 0), 0.9F, 1.0F);
            cap.caught = true;
        }
        LoreServer.see(player, 32);
        player.method_7353(net.minecraft.class_2561.method_43471("penumbra.lore.dean.caught")
                .method_27695(net.minecraft.class_124.field_1079, net.minecraft.class_124.field_1056), true);
        PenumbraMain.LOG.info("Penumbra[cap2] o Dean pegou {} (vida {})", player.method_5477().getString(),
                String.format(java.util.Locale.ROOT, "%.1f", player.method_6032()));
        // Every catch that does not become a reunion ends with the Dean slipping away.
        vanish(player, dean);
    }

    // ----------------------------------------------------------------- spots

    /**
     * A Dean spot in a band ahead of the player: a crevice first, a surface scan
     * as the fallback, preferring spots hidden from the eye. Returns the spot to
     * stand on, or null.
     */
    static net.minecraft.class_243 spot(final net.minecraft.class_3222 player, final net.minecraft.class_3218 world,
                                        final com.obnonex.core.structure.FortressSites.Site site,
                                        final double min, final double max) {
        // Returns as soon as a crevice is picked, and only then falls back to a surface scan.
        final net.minecraft.class_243 look = player.method_5720();
        if (site != null) {
            // Keep the crevices next to their coordinates so the picked index maps back.
            final List<double[]> xz = new ArrayList<>();
            final List<com.obnonex.core.structure.FortressSites.P> crevices = new ArrayList<>();
            for (final com.obnonex.core.structure.FortressSites.P c : site.crevices()) {
                // Only crevices within 4 blocks of the player's height are offered.
                if (Math.abs(c.y() - player.method_23318()) > 4) {
                    continue;
                }
                xz.add(new double[]{c.x() + 0.5, c.z() + 0.5});
                crevices.add(c);
            }
            // pickAhead returns an index into xz, or a negative value when none fits the band
            // ahead.
            final int i = DeanChase.pickAhead(player.method_23317(), player.method_23321(),
                    look.field_1352, look.field_1350, xz, min, max);
            if (i >= 0) {
                return new net.minecraft.class_243(crevices.get(i).x() + 0.5,
                        (double) crevices.get(i).y(), crevices.get(i).z() + 0.5);
            }
        }
        // Surface fallback: a gap wins at once, then a floor hidden from the eye, then any floor.
        final WorldTerrain terrain = new WorldTerrain(world);
        // hidden is the first floor the ray test marks as hidden, and any is the first floor found
        // at all; a gap beats both at once.
        net.minecraft.class_243 hidden = null;
        net.minecraft.class_243 any = null;
        final int py = player.method_31478();
        // Cells come from DeanChase for the look direction and the min to max band, as offsets
        // from the player's block.
        for (final int[] c : DeanChase.frontCells(look.field_1352, look.field_1350, min, max)) {
            final int x = player.method_31477() + c[0];
            final int z = player.method_31479() + c[1];
            // Search the column around the player's height, alternating up and down,
            // and take the first floor found.
            for (int dy = 0; dy <= 6; dy++) {
                // dy 0 to 6 gives offsets 0, -1, +1, -2, +2, -3, +3 around the player's height.
                final int y = py + (dy % 2 == 0 ? dy / 2 : -((dy + 1) / 2));
                final double floor = terrain.feet(x, y, z);
                // NaN means no floor to stand on at that cell height.
                if (Double.isNaN(floor)) {
                    continue;
                }
                final net.minecraft.class_243 at = new net.minecraft.class_243(x + 0.5, floor, z + 0.5);
                // A gap cell returns straight away, before the ray test.
                if (DeanChase.gap(terrain, x, y, z)) {
                    return at;
                }
                if (hidden == null && world.method_17742(new net.minecraft.class_3959(
                        player.method_33571(), at.method_1031(0, 1.5, 0),
                        net.minecraft.class_3959.class_3960.field_17558,
                        net.minecraft.class_3959.class_242.field_1348, player))
                        .method_17783() == net.minecraft.class_239.class_240.field_1332) {
                    hidden = at;
                }
                if (any == null) {
                    any = at;
                }
                // Only the first floor in each column is checked.
                break;
            }
        }
        return hidden != null ? hidden : any;
    }

    /**
     * The truce is appended only while positive, rounded to whole seconds.
     */
    static String deanStatus(final net.minecraft.class_3222 player) {
        final Cap2 cap = cap(player);
        return cap.dean.describe() + ", último: " + cap.lastAction
                + (cap.truce > 0 ? String.format(java.util.Locale.ROOT, ", trégua %.0fs", cap.truce) : "");
    }

    static String kevStatus(final net.minecraft.class_3222 player) {
        final Cap2 cap = cap(player);
        // A found sequence shows its time to one decimal, a memory shows whole seconds as tick /
        // 20, and otherwise the companion describes itself.
        return cap.found != null ? String.format(java.util.Locale.ROOT, "achado agora (%.1fs)", cap.found.t)
                : cap.memory != null
                        ? "lembrança " + cap.memory.scene.number() + " (" + (cap.memory.tick / 20) + "s)"
                        : cap.kev.describe();
    }

    static boolean forceMemory(final net.minecraft.class_3222 player, final int scene) {
        final Cap2 cap = cap(player);
        final LoreState state = LoreServer.state(player);
        // Any running memory is stopped with a notice before the new one starts.
        if (cap.memory != null) {
            stopMemory(player, cap, true);
        }
        final net.minecraft.class_3218 world = player.method_51469();
        // Uses the site containing the player, not the nearest one, and a framed site needs axes
        // of 0 or more.
        com.obnonex.core.structure.FortressSites.Site site = FortressData.get(world).sites
                .containing(player.method_31477(), player.method_31478(), player.method_31479());
        // Outside a framed site, a fortress is built around the player.
        final boolean inside = site != null && site.axes() >= 0
                && site.contains(player.method_31477(), player.method_31478(), player.method_31479());
        if (!inside) {
            // Outside a framed site one is built around the player for this scene. Failure returns
            // false with no memory started.
            site = StructureServer.buildAround(player, scene);
            if (site == null) {
                return false;
            }
        }
        // The marker is the site's memory slot given by siteIndex for the scene.
        final net.minecraft.class_2338 marker = FortressData.pos(
                site.memories().get(com.obnonex.core.lore.MemoryScenes.siteIndex(scene)));
        final com.obnonex.core.lore.MemoryProps.Frame frame = MemoryRooms
                .frame(scene, marker, site, player.method_19538());
        // Moves the player when the site was just built or when more than 4 blocks from the
        // marker.
        if (!inside || player.method_19538().method_1022(net.minecraft.class_243.method_24955(marker)) > 4) {
            // Move to the scene's viewpoint, facing its focus.
            final net.minecraft.class_2338 viewpoint = MemoryRooms
                    .pos(frame, com.obnonex.core.lore.MemoryProps.viewpoint(scene));
            final net.minecraft.class_243 at = net.minecraft.class_243.method_24955(viewpoint);
            // Scene 3: aim halfway between the focus and a second point of the frame.
            net.minecraft.class_243 look = MemoryRooms.focus(frame, scene);
            // For scene 3 the aim is the midpoint of the focus and a second frame point, (focus +
            // point) / 2.
            if (scene == 3) {
                final double[] duel = frame.world(-1.25, 1.0, 0);
                look = look.method_1031(duel[0], duel[1], duel[2]).method_1021(0.5);
            }
            // Teleports to the viewpoint facing the aim, with a fixed pitch of 10.
            player.field_13987.method_14363(at.field_1352, at.field_1351, at.field_1350,
                    SceneKit.yawTo(at, look), 10F);
        }
        // A seen scene starts as a replay, so forcing it again never credits the player twice.
        final boolean seen = (state.memories & com.obnonex.core.lore.MemoryScenes.bit(scene)) != 0;
        start(player, cap, state, scene, site, net.minecraft.class_243.method_24955(marker), seen);
        return true;
    }

    static void forceChase(final net.minecraft.class_3222 player) {
        // Asks the machine to come at once and clears the truce so deanMay is not blocked by it.
        cap(player).dean.comeNow();
        cap(player).truce = 0;
    }

    /** Spawns a Dean right in front of the player and runs the real catch. */
    static boolean forceCatch(final net.minecraft.class_3222 player) {
        final net.minecraft.class_3218 world = player.method_51469();
        net.minecraft.class_243 look = player.method_5720().method_18805(1, 0, 1);
        // A straight up or down look has no horizontal part, so it falls back to +z.
        if (look.method_1027() < 0.001) {
            look = new net.minecraft.class_243(0, 0, 1);
        }
        // The Dean is placed 1.2 blocks ahead at the player's height.
        final net.minecraft.class_243 at = player.method_19538().method_1019(look.method_1029().method_1021(1.2));
        DeanEntity dean = LoreServer.deanOf(world, player.method_5667());
        // Any existing Dean is removed so the player never has two.
        if (dean != null) {
            dean.method_31472();
        }
        dean = LoreServer.spawnDeanAt(player, world, at);
        if (dean == null) {
            return false;
        }
        stepOut(player, dean);
        final Cap2 cap = cap(player);
        final LoreState state = LoreServer.state(player);
        // Runs the same catch path, gate included, with the Kev only when he is following.
        catchPlayer(player, cap, state, world, dean, carriedKev(player, state));
        return true;
    }

    /**
     * Sets the memory bits to a fixed pattern for n held to 0 to 3: none, scene 1, scenes 1 and 2,
     * or the three low bits. Example: n = 7 is held to 3 and gives 0b111.
     */
    static void setAffection(final net.minecraft.class_3222 player, final int n) {
        final LoreState state = LoreServer.state(player);
        final int[] bits = {0, com.obnonex.core.lore.MemoryScenes.bit(1),
                com.obnonex.core.lore.MemoryScenes.bit(1) | com.obnonex.core.lore.MemoryScenes.bit(2), 0b111};
        state.memories = bits[Math.max(0, Math.min(3, n))];
        player.setAttached(LoreServer.STATE, state);
        LoreServer.sync(player);
        LoreServer.see(player, com.obnonex.core.lore.Journal.memoryBits(state.memories));
    }

    /** Gives the player his Kev right now, spawning a new one at him if needed. */
    static KevEntity kevOnBack(final net.minecraft.class_3222 player) {
        final LoreState state = LoreServer.state(player);
        // A following Kev is returned unchanged, with nothing reset.
        KevEntity kev = carriedKev(player, state);
        if (kev != null) {
            return kev;
        }
        // Any other owned Kev, such as one in another world, gets method_31472 before a new one is
        // spawned.
        final KevEntity old = LoreServer.petKev(player.method_5682(), state);
        if (old != null) {
            old.method_31472();
        }
        // Spawned at the player's block with the player's UUID, then recorded as his Kev, and the
        // companion machine is reset.
        kev = LoreServer.spawnKev(player.method_51469(), player.method_24515(), player.method_5667());
        if (kev == null) {
            return null;
        }
        state.kevPet = true;
        state.kevId = kev.method_5845();
        player.setAttached(LoreServer.STATE, state);
        LoreServer.see(player, 12);
        cap(player).kev.reset();
        return kev;
    }

    /** Teleports the player next to the Kev's nest, facing it. */
    static boolean toNest(final net.minecraft.class_3222 player) {
        final net.minecraft.class_3218 world = player.method_51469();
        // Searches a wider 256-block radius than the slow tier's 96.
        final com.obnonex.core.structure.FortressSites.Site site = site(world, player.method_24515(), 256);
        if (site == null) {
            return false;
        }
        // Standing room 3.5 to 5 blocks from the nest, with a clear view of it.
        final net.minecraft.class_2338 home = FortressData.pos(site.kevRoom());
        final net.minecraft.class_243 homeCentre = net.minecraft.class_243.method_24955(home);
        net.minecraft.class_2338 best = null;
        double bd = Double.MAX_VALUE;
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                final net.minecraft.class_2338 c = home.method_10069(dx, 0, dz);
                // Only cells in a ring 3.5 to 5 blocks from home at the same height are tried.
                final double d = Math.sqrt(dx * dx + dz * dz);
                if (d < 3.5 || d > 5) {
                    continue;
                }
                // A cell needs the shape test to pass for itself and the block above, to fail for
                // the block below, and a ray from 1.6 above it to 0.4 above the nest that does not
                // end in the hit type tested. The best is closest to 4.2 blocks. Example: dx 4, dz
                // 0 scores 0.2; dx 3, dz 3 (4.24) scores about 0.04 and wins.
                if (world.method_8320(c).method_26220(world, c).method_1110()
                        && world.method_8320(c.method_10084()).method_26220(world, c.method_10084()).method_1110()
                        && !world.method_8320(c.method_10074()).method_26220(world, c.method_10074()).method_1110()
                        && world.method_17742(new net.minecraft.class_3959(
                                net.minecraft.class_243.method_24955(c).method_1031(0, 1.6, 0),
                                homeCentre.method_1031(0, 0.4, 0),
                                net.minecraft.class_3959.class_3960.field_17558,
                                net.minecraft.class_3959.class_242.field_1348, player))
                        .method_17783() != net.minecraft.class_239.class_240.field_1332) {
                    final double score = Math.abs(d - 4.2);
                    if (score < bd) {
                        bd = score;
                        best = c;
                    }
                }
            }
        }
        if (best == null) {
            return false;
        }
        final net.minecraft.class_243 at = net.minecraft.class_243.method_24955(best);
        // Teleports to the chosen cell facing the nest, with a fixed pitch of 15.
        player.field_13987.method_14363(at.field_1352, at.field_1351, at.field_1350,
                SceneKit.yawTo(at, homeCentre), 15F);
        return true;
    }

    static void callSoon(final net.minecraft.class_3222 player) {
        // Only passes the request to the companion machine; the mobs come when a later step
        // reports a call.
        cap(player).kev.callSoon();
    }
}
