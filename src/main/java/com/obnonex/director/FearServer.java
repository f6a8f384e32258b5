/*
 * Keeps one FearDirector per online player in memory, built from the persisted progress
 * attachment, and steps it about once a second from the server tick with inputs read from world,
 * lore, sanity and group state. Other server systems call the static hooks here to ask the
 * director for glimpse, special and hunt decisions or to report outcomes, and most hooks then
 * drain the director's log into the server log. Progress is written back to the player attachment
 * after each tick step and on disconnect. A director is created lazily by any hook and stepped
 * once at creation, so queries never see an unstepped director.
 */
package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.EnvContext;
import com.obnonex.core.FearDirector;
import com.obnonex.core.FearProgress;
import com.obnonex.core.GlimpseDirector;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.SanityBand;
import com.obnonex.core.SanityState;
import com.obnonex.core.TomActs;
import com.obnonex.core.TomMoments;
import com.obnonex.core.lore.LoreState;
import com.obnonex.core.lore.StoryGate;
import com.obnonex.core.lore.TomReunion;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.crawler.CrawlerServer;
import com.obnonex.lore.LoreServer;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.NetherShade;
import com.obnonex.world.PenumbraWorldData;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Runs the FearDirector for every player, once a second.
 *
 * <p>The director is pure data in {@code core}. Here it is driven:
 * {@link #gather} feeds it this tick's player and environment,
 * {@link #flush} writes its decisions to the log.
 * Only {@link #STATE} is kept across sessions; the rest rebuilds.</p>
 */
public final class FearServer {
    private FearServer() {}

    /** Persisted progress, kept on death. */
    public static final AttachmentType<FearProgress> STATE = AttachmentRegistry.builder()
            .persistent(FearProgress.CODEC)
            .copyOnDeath()
            .initializer(FearProgress::new)
            .buildAndRegister(class_2960.method_60655("penumbra", "fear"));

    /**
     * Keyed by player UUID; an entry lives from first lookup until that player disconnects or the
     * server stops, and is never saved itself.
     */
    private static final Map<UUID, FearDirector> DIRECTORS = new HashMap<>();
    /**
     * Only used to seed a separate Random for each new director, so each player's director draws
     * its own sequence.
     */
    private static final Random RND = new Random();
    private static final NetherShade SHADE = new NetherShade();

    /**
     * Server ticks counted since the class loaded; only its value modulo 20 matters, for
     * staggering players.
     */
    private static long tick;

    /**
     * Call once at startup; it hooks the tick, disconnect, server-stop and death events.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("FearServer", FearServer::onTick));

        ServerPlayConnectionEvents.DISCONNECT.register((h, server) -> {
            // Removing the entry means a reconnecting player gets a fresh director rebuilt from
            // the progress attached here.
            FearDirector d = DIRECTORS.remove(h.field_14140.method_5667());
            if (d != null) h.field_14140.setAttached(STATE, d.progress());
        });

        // Directors are dropped without being written back, so what persists is whatever the tick
        // loop or a disconnect last attached.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> DIRECTORS.clear());

        // Death is a beat for the director, not just a reload for the player.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(entity instanceof class_3222 p)) return;
            FearDirector d = DIRECTORS.get(p.method_5667());
            // A player with no director yet gets no death beat; none is created here.
            if (d == null) return;
            d.onDeath();
            flush(p, d);
        });
    }

    /**
     * Returns the cached director, or builds one from saved progress, stores it and runs its first
     * step before returning.
     */
    static FearDirector director(class_3222 p) {
        FearDirector d = DIRECTORS.get(p.method_5667());
        if (d == null) {
            FearProgress saved = p.getAttached(STATE);
            d = new FearDirector(new Random(RND.nextLong()), saved == null ? new FearProgress() : saved);
            DIRECTORS.put(p.method_5667(), d);

            // The first step has to run now.
            FearDirector.Inputs in = new FearDirector.Inputs();
            gather(p, in);
            d.step(in);
            flush(p, d);
        }
        return d;
    }

    private static void onTick(MinecraftServer server) {
        tick++;
        // One Inputs object is reused across all players this tick; gather reassigns each field it
        // writes before every step.
        FearDirector.Inputs in = new FearDirector.Inputs();
        for (class_3222 p : server.method_3760().method_14571()) {
            // Steps each player once every 20 ticks, offset by the low four bits of its entity id,
            // spreading players over the second: id 35 gives offset 3, so steps land on ticks 17,
            // 37, 57.
            if (((tick + (p.method_5628() & 0xF)) % 20) != 0) continue;

            // For a player seen for the first time, director() has already run one step, so that
            // director steps twice this tick.
            FearDirector d = director(p);
            gather(p, in);
            d.step(in);

            // Re-attach only when the progress object changed.
            if (p.getAttached(STATE) != d.progress()) p.setAttached(STATE, d.progress());

            flush(p, d);
        }
    }

    /** Read the world and the player, once. */
    static void gather(class_3222 p, FearDirector.Inputs in) {
        PenumbraConfig c = PenumbraMain.config();
        class_3218 w = p.method_51469();
        class_2338 eye = class_2338.method_49638(p.method_33571());
        boolean hasSky = w.method_8597().comp_642();

        // Haunting needs glimpses or the crawler enabled, the player outside creative and
        // spectator modes, and the lore server allowing haunts right now.
        in.enabled = (c.glimpseEnabled || c.crawlerEnabled)
                && !p.method_7337() && !p.method_7325() && LoreServer.hauntsNow(p);
        in.alive = p.method_5805();
        in.reunionPossible = c.loreEnabled
                && StoryGate.tomReunion(PenumbraWorldData.mode(), LoreServer.stage(p));

        LoreState ls = LoreServer.state(p);
        in.tomHouse = ls.visitedTomHouse;
        in.guiHouse = ls.visitedGuiHouse;
        in.difficulty = PenumbraWorldData.effective();

        in.overworld = w.method_27983() == class_1937.field_25179;
        in.nether = w.method_27983() == class_1937.field_25180;
        // Time of day folded into one 24000-tick day; with time 47000 this gives 23000, inside the
        // dawn window, so dusk is true, and day below is 1.
        long tod = w.method_8532() % 24000L;
        in.night = hasSky && w.method_23886();
        // Dusk covers an evening window and a dawn window that wraps past the day boundary, and
        // only in the overworld.
        in.dusk = in.overworld && ((tod >= 11800 && tod <= 13200) || tod >= 22800 || tod < 300);
        in.skyVisible = hasSky && w.method_8311(eye);
        // The eye block's light also decides Nether caves below; elsewhere, with sea level 63, a
        // player at y 54 with no sky view counts as in a cave since 54 is below 55.
        in.light = SHADE.light(w, eye);
        // In the Nether, darkness alone makes a cave; elsewhere it takes the underground
        // flag, or being out of the sky well below sea level.
        in.cave = in.nether
                ? in.light <= 1
                : (SanityServer.contextFlags(p) & EnvContext.UNDERGROUND) != 0
                        || (hasSky && !in.skyVisible && p.method_23318() < w.method_8615() - 8);
        in.day = w.method_8532() / 24000L;

        // Sanity only counts while the meter is enabled.
        SanityState s = SanityServer.state(p);
        // With the meter disabled the director sees a full 100 and the CALM band; a null band also
        // falls back to CALM.
        in.sanity = c.sanityEnabled ? s.value : 100.0;
        in.band = c.sanityEnabled && s.band != null ? s.band : SanityBand.CALM;

        in.groupPace = GroupServer.coop();
    }

    /**
     * Empties the director's pending log, writing each line with the player's name; with nothing
     * pending it logs nothing.
     */
    private static void flush(class_3222 p, FearDirector d) {
        for (String line : d.drainLog()) {
            PenumbraMain.LOG.info("Penumbra[diretor] {} {}",
                    p.method_5477().getString(), line);
        }
    }

    public static FearDirector.GlimpseCall glimpseCall(class_3222 p,
                                                       boolean pending) {
        FearDirector d = director(p);
        FearDirector.GlimpseCall c = d.glimpseCall(pending);
        flush(p, d);
        return c;
    }

    public static void onGlimpse(class_3222 p, GlimpseDirector.Outcome o,
                                 boolean byDirector) {
        FearDirector d = director(p);
        d.onGlimpse(o, byDirector);
        flush(p, d);
    }

    /**
     * Does not flush, so any lines this logs wait for the next hook or tick that does.
     */
    public static boolean specialDue(class_3222 p, boolean pending) {
        return director(p).specialDue(pending);
    }

    public static TomMoments.Moment specialCall(class_3222 p,
                                                TomMoments.Inputs place) {
        FearDirector d = director(p);
        TomMoments.Moment m = d.specialCall(place);
        flush(p, d);
        return m;
    }

    public static void onSpecial(class_3222 p, TomMoments.Moment m,
                                 GlimpseDirector.Outcome o) {
        FearDirector d = director(p);
        d.onSpecial(m, o);
        flush(p, d);
    }

    public static void specialAct(class_3222 p, TomActs.Act a, String place) {
        FearDirector d = director(p);
        d.specialAct(a, place);
        flush(p, d);
    }

    public static void onSpecialAct(class_3222 p, TomActs.Act a,
                                    GlimpseDirector.Outcome o) {
        FearDirector d = director(p);
        // A finished act is reported through the same path as a special moment, using the act's
        // moment.
        d.onSpecial(a.pt, o);
        flush(p, d);
    }

    public static boolean insist(class_3222 p) {
        return director(p).insist();
    }

    // Counts only when Tom shows within 24 blocks of this player's crawler, in the same world.
    public static void onTomSighted(class_3222 p, class_243 at) {
        CrawlerEntity c = CrawlerServer.crawlerOf(p);
        // A missing crawler, a removed one, or one in another world means the sighting is ignored.
        if (c == null || c.method_31481() || c.method_37908() != p.method_37908()) return;
        // Distance comes from the square root of the squared distance; exactly 24 blocks still
        // counts.
        if (Math.sqrt(c.method_5707(at)) > 24) return;

        FearDirector d = director(p);
        d.onTomNearCrawler();
        flush(p, d);
    }

    public static FearDirector.HuntCall huntCall(class_3222 p,
                                                 boolean meterWants, boolean ready) {
        FearDirector d = director(p);
        FearDirector.HuntCall c = d.huntCall(meterWants, ready);
        flush(p, d);
        return c;
    }

    public static void onHuntStart(class_3222 p, boolean forced, String how) {
        FearDirector d = director(p);
        d.onHuntStart(forced, how);
        flush(p, d);
        // The group and scare servers hear of the hunt only after the director has recorded and
        // logged it.
        GroupServer.onHuntStart(p);
        ScareServer.onHuntStart(p);
    }

    public static void onHuntEnd(class_3222 p, String why) {
        // Uses a plain lookup rather than director(), so a hunt ending for a player without a
        // director creates none and records nothing.
        FearDirector d = DIRECTORS.get(p.method_5667());
        if (d == null) return;
        d.onHuntEnd(p.method_5805(), why);
        flush(p, d);
    }

    public static void huntBeat(class_3222 p, String what) {
        FearDirector d = director(p);
        d.huntBeat(what);
        flush(p, d);
    }

    public static void onCrawlerSeen(class_3222 p) {
        // Neither this nor the hooks below flush; their log lines go out with the next flush.
        director(p).onCrawlerSeen();
    }

    public static void onStruck(class_3222 p) {
        director(p).onStruck();
    }

    /** Fills the reunion inputs from this player's director. */
    public static void fill(class_3222 p, TomReunion.Inputs in) {
        director(p).fill(in);
    }

    public static boolean reckoning(class_3222 p) {
        // Creates and steps a director if the player has none, like most hooks here.
        return director(p).act() == FearDirector.Act.RECKONING;
    }

    /** A hunt running during the Reckoning act. */
    public static boolean reckoningHunt(class_3222 p) {
        FearDirector d = director(p);
        return d.huntActive() && d.act() == FearDirector.Act.RECKONING;
    }

    /** Sends the director's state to the player, first line highlighted. */
    public static void report(class_3222 p) {
        // Only the first line gets the highlight formatting; an empty description sends no
        // message.
        boolean first = true;
        for (String line : director(p).describe()) {
            p.method_43496(class_2561.method_43470(line)
                    .method_27692(first ? class_124.field_1065 : class_124.field_1080));
            first = false;
        }
    }
}
