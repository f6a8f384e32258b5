/*
 * Runs a per-player crawler hunt on the server. A tick handler visits each player once a second,
 * staggered by entity id. It fills the meter and trigger inputs from world checks, config, client
 * brightness reports and per-second counters of mining and fall damage, then acts on the trigger's
 * WARN or SPAWN decision. All per-player data lives in a UUID-keyed map: entries are created
 * lazily and dropped, together with the live entity, on disconnect or server stop. Spawning picks
 * a spot in view, possibly by opening a door, and charges the dread budget unless forced. Later
 * ticks use the stored entity UUID and world to drain sanity by distance and to notice when the
 * entity vanishes. The entity calls back in for sightings, strikes, hunt end, repositioning and
 * gestures.
 */
package com.obnonex.crawler;

import com.obnonex.PenumbraMain;
import com.obnonex.core.BlockProbe;
import com.obnonex.core.CrawlerAttack;
import com.obnonex.core.CrawlerDifficulty;
import com.obnonex.core.CrawlerHunt;
import com.obnonex.core.CrawlerMeter;
import com.obnonex.core.CrawlerRules;
import com.obnonex.core.CrawlerSightSpot;
import com.obnonex.core.CrawlerSpawnFinder;
import com.obnonex.core.CrawlerStalk;
import com.obnonex.core.CrawlerTrigger;
import com.obnonex.core.DreadKind;
import com.obnonex.core.EnvContext;
import com.obnonex.core.FearDirector;
import com.obnonex.core.Jumpscare;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.lore.StageCheck;
import com.obnonex.director.DreadDirector;
import com.obnonex.director.FearServer;
import com.obnonex.director.GroupServer;
import com.obnonex.director.PerfServer;
import com.obnonex.director.ScareServer;
import com.obnonex.director.SurviveServer;
import com.obnonex.lore.LoreServer;
import com.obnonex.lore.SceneStage;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.NetherShade;
import com.obnonex.world.PenumbraWorldData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1267;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1944;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_6880;
import net.minecraft.class_8103;
import net.minecraft.server.MinecraftServer;

/**
 * Servidor do Guilberte: por jogador, um {@link CrawlerTrigger} avaliado uma vez por segundo, o medidor
 * que chama a caçada, o Crawler vivo que drena a sanidade e a ponte até o {@link CrawlerEntity}.
 */
public final class CrawlerServer {

    /**
     * One State per player UUID. Entries are created on demand by state(), removed on disconnect,
     * and cleared when the server stops.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Seeds each player's own Random. It is also used directly for the random warning direction,
     * the jitter on sighting sanity loss and the sound seed in crack().
     */
    private static final Random RND = new Random();
    /**
     * Supplies the light value fed to the trigger and the block views that every spot search reads
     * through.
     */
    private static final NetherShade SHADE = new NetherShade();
    /**
     * Server tick counter advanced at the start of onTick. It drives the once-a-second stagger and
     * dates brightness reports for the 60-tick freshness test.
     */
    private static long tick;

    /**
     * Reused by dripstoneAround for every sampled position so the 294-block scan allocates no
     * positions; its contents mean nothing between calls.
     */
    private static final class_2338.class_2339 DRIP = new class_2338.class_2339();
    /**
     * throughDoor scans dx and dz from -8 to 8 and four heights, so 17 × 17 × 4 = 1156 positions.
     */
    private static final int DOOR_RANGE = 8;

    /** Cooldown do jumpscare por jogador. */
    private static final Jumpscare.Cooldown JUMPSCARES = new Jumpscare.Cooldown();

    private CrawlerServer() {
    }

    /**
     * Installs every hook this class depends on. Without it onTick never runs, brightness reports
     * are never stored and the per-second mining and fall counters stay at zero.
     */
    public static void register() {
        // The tick is wrapped by PerfServer under the label "CrawlerServer" and runs at the end of
        // each server tick.
        ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("CrawlerServer", CrawlerServer::onTick));
        ServerPlayConnectionEvents.DISCONNECT.register((h, server) -> {
            // Removing the entry and despawning its crawler means a returning player starts with a
            // fresh trigger, meter and Random.
            State s = STATES.remove(h.field_14140.method_5667());
            if (s != null) removeCrawler(s);
        });
        // Despawns every tracked crawler and empties both the state map and the jumpscare
        // cooldowns. Nothing then carries into the next server started in the same process.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            for (State s : STATES.values()) removeCrawler(s);
            STATES.clear();
            JUMPSCARES.clear();
        });

        // Stores the client's gamma and vision flag with the tick it arrived. onTick only trusts
        // it for 60 ticks after that.
        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.BrightnessReport.ID, (p, ctx) -> {
            State s = state(ctx.player());
            s.gamma = p.gamma();
            s.clientVision = p.nightVision();
            s.reportTick = tick;
        });

        // Fatores do medidor vindos de eventos reais: mineração e quedas acumulam em janelas de um segundo.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, st, be) -> {
            // Counts each broken block. stepMeter copies the count into the meter inputs and
            // resets it once per player second.
            if (player instanceof class_3222 sp)
                state(sp).minedThisSecond++;
        });
        // Adds the amount of fall damage to the player's per-second total, which stepMeter also
        // consumes and resets.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof class_3222 sp
                    && source.method_48789(class_8103.field_42250))
                state(sp).fallThisSecond += amount;
            // Returning true never cancels damage; this listener only observes it.
            return true;
        });

        // The allowed flag is true at permission level 2 or when the server's own check on the
        // player's profile passes. command() ignores it only for the diagnostic action.
        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.CrawlerCommand.ID, (p, ctx) -> {
            command(ctx.player(), p.action(),
                    ctx.player().method_5687(2)
                            || ctx.server().method_19466(ctx.player().method_7334()));
        });
    }

    /**
     * Each new State gets its own Random seeded from RND. The trigger, spawn finder, sight search
     * and meter of one player therefore share one stream.
     */
    static State state(class_3222 p) {
        return STATES.computeIfAbsent(p.method_5667(), k -> new State(new Random(RND.nextLong())));
    }

    /**
     * Read on every call, so a change to the effective world data applies from the next
     * evaluation.
     */
    static CrawlerDifficulty difficulty() {
        return PenumbraWorldData.effective().crawler();
    }

    /** O jogador tem motivo para ver no escuro: visão noturna ou cliente claro demais. */
    static boolean hasCause(class_3222 p) {
        // The effect check works even before any state exists. Without state, the bright flag
        // counts as false.
        if (p.method_6059(class_1294.field_5925)) return true;
        State s = STATES.get(p.method_5667());
        return s != null && s.bright;
    }

    // ---------- o tick ----------

    private static void onTick(MinecraftServer server) {
        // Incremented before the stagger test, so the first evaluated tick is 1.
        tick++;
        PenumbraConfig c = PenumbraMain.config();
        CrawlerDifficulty d = difficulty();
        for (class_3222 p : server.method_3760().method_14571()) {
            // Entity id 37 gives 37 & 0xF = 5, so that player is evaluated when (tick + 5) % 20 ==
            // 0, at ticks 15, 35, 55 and so on. Up to 16 different offsets spread players across
            // each 20-tick second.
            if ((tick + (p.method_5628() & 0xF)) % 20 != 0) continue; // uma vez por segundo, espalhado
            State s = state(p);
            class_3218 w = p.method_51469();

            boolean nv = p.method_6059(class_1294.field_5925);
            // reportTick starts hugely negative, so the difference is enormous and fresh stays
            // false until the first report. A report older than 60 ticks also clears bright.
            boolean fresh = tick - s.reportTick <= 60; // amostra recente (3 s)
            s.bright = fresh && CrawlerTrigger.clientBright(c.crawlerBrightness, s.gamma, s.clientVision, nv);

            CrawlerTrigger.Inputs in = s.in;
            // The hunt is enabled only when config allows it, lore says the player is haunted now,
            // and the player is not in a quiet period.
            in.enabled = c.crawlerEnabled && LoreServer.hauntsNow(p) && !LoreServer.quietFor(p);
            // The same conditions blocker() reports as creative/spectator and peaceful, plus being
            // alive.
            in.eligible = p.method_5805() && !p.method_7337() && !p.method_7325()
                    && w.method_8407() != class_1267.field_5801;
            in.nightVision = nv;
            in.clientBright = s.bright;
            // Light at the eye block, read through SHADE. stepMeter and findSpot read this value
            // back later in the same second.
            in.light = SHADE.light(w, class_2338.method_49638(p.method_33571()));

            // Must run before trigger.step, because it writes meterCall and meterUrgent into the
            // same Inputs object the trigger reads.
            stepMeter(p, s, w, in, nv);

            // Armado: só segue se houver lugar à vista para nascer.
            if (s.trigger.state() == CrawlerTrigger.State.ARMED) {
                // While ARMED, the spot is searched every second. Its result both feeds spotFound
                // and is kept in s.spot so a SPAWN can reuse it.
                s.spot = findSpot(p, s, s.trigger.byMeter());
                in.spotFound = s.spot != null;
            }

            CrawlerTrigger.Action a = s.trigger.step(d, in);
            switch (a) {
                case WARN -> {
                    // A direção do aviso aponta para o lugar escolhido; sem lugar, uma direção ao acaso.
                    s.spot = findSpot(p, s, s.trigger.byMeter());
                    double dx = s.spot != null ? s.spot.x - p.method_23317() : RND.nextDouble() - 0.5;
                    double dz = s.spot != null ? s.spot.z - p.method_23321() : RND.nextDouble() - 0.5;
                    send(p, new PenumbraPayloads.CrawlerEvent(PenumbraPayloads.CrawlerEvent.WARN, -1,
                            (float) dx, 0f, (float) dz));
                }
                case SPAWN -> {
                    // A failed spawn ends the trigger cycle instead of leaving it ACTIVE with no
                    // crawler.
                    if (!spawn(p, s, d, false, s.trigger.byMeter()))
                        s.trigger.ended(d); // não nasceu: não prende o jogador na caçada
                }
                default -> { }
            }

            // A crawler handle exists, so this branch decides between cleanup and sanity drain,
            // and skips the final ACTIVE check below either way.
            if (s.crawler != null) {
                CrawlerEntity e = crawler(s);
                // The lookup fails when the entity is gone or in an unloaded place, or when it is
                // flagged removed. The hunt is then closed with reason "sumiu" and both handles
                // are cleared.
                if (e == null || e.method_31481()) {
                    FearServer.onHuntEnd(p, "sumiu");
                    s.crawler = null;
                    s.crawlerWorld = null;
                    // A entidade sumiu sem passar por onGone/onStrike: encerra a caçada ainda ativa.
                    if (s.trigger.state() == CrawlerTrigger.State.ACTIVE) s.trigger.ended(d);
                    continue;
                }
                // Enquanto ele está solto e no mesmo mundo, a sanidade drena conforme a distância.
                if (!e.held() && e.method_37908() == p.method_37908()) {
                    double dist = Math.sqrt(e.method_5858(p));
                    SanityServer.lose(p, CrawlerRules.drain(d, dist));
                }
                // A live crawler keeps the hunt open, so the closing check for ACTIVE hunts is
                // skipped.
                continue;
            }
            // Sem Crawler vivo, uma caçada ainda ativa é encerrada.
            if (s.trigger.state() == CrawlerTrigger.State.ACTIVE) s.trigger.ended(d);
        }
    }

    // ---------- o medidor ----------

    /** Alimenta o medidor com a situação do jogador e converte o evento em {@code meterCall},
     *  filtrado pelo diretor, pelo orçamento e pelo grupo. */
    private static void stepMeter(class_3222 p, State s, class_3218 w, CrawlerTrigger.Inputs in,
            boolean nv) {
        // The Inputs object is reused, and every field the meter reads is overwritten below on
        // each call.
        CrawlerMeter.Inputs m = s.mIn;
        class_2338 eye = class_2338.method_49638(p.method_33571());
        int flags = SanityServer.contextFlags(p);
        // Outside the Nether a cave means either the underground flag, or no sky at the eye in a
        // dimension passing the comp_642 check while more than 8 blocks below sea level. With sea
        // level 63, for example, that is below y 55.
        boolean nether = NetherShade.nether(w);
        // No Nether, caverna é só luz baixa; fora dele, subterrâneo ou sem céu abaixo do nível do mar.
        boolean cave = nether
                ? in.light <= 1
                : (flags & EnvContext.UNDERGROUND) != 0
                        || (w.method_8597().comp_642() && !w.method_8311(eye)
                                && p.method_23318() < w.method_8615() - 8);
        // The meter is only live when the hunt is both enabled and the player eligible.
        m.enabled = in.enabled && in.eligible;
        // Ready also requires no crawler out, so the meter cannot call a second hunt during one.
        m.ready = s.trigger.ready() && s.crawler == null;
        m.inCave = cave;
        // The biome check at the eye runs only when already in a cave.
        m.dripstoneCave = cave && w.method_23753(eye).method_40225(class_1972.field_28107);
        m.sprinting = p.method_5624();
        m.sneaking = p.method_5715();
        // Either hand counts, using the luminance threshold in lightItem.
        m.lightInHand = lightItem(p.method_6047()) || lightItem(p.method_6079());
        m.nightVision = nv;
        m.light = in.light;
        // The streak grows by 1 for each second with mining and drops by 2 otherwise, never below
        // 0. Three busy seconds give 3, one idle second gives 1, another gives 0.
        s.miningStreak = s.minedThisSecond > 0 ? s.miningStreak + 1 : Math.max(0, s.miningStreak - 2);
        m.blocksMined = s.minedThisSecond;
        m.miningStreak = s.miningStreak;
        m.fallDamage = s.fallThisSecond;
        // Only sampled in caves, since it reads 294 blocks.
        m.dripstoneNear = cave ? dripstoneAround(w, p.method_24515()) : 0;
        // Com a sanidade desligada, ela fica em 100 e não pesa.
        m.sanity = PenumbraMain.config().sanityEnabled ? SanityServer.state(p).value : 100;
        m.glimpseSeen = s.glimpseSeen;
        // Wild ground means any of three environment flags is set, or a dark edge is found around
        // the player.
        boolean wild = (flags & (EnvContext.FOREST_NIGHT.bit()
                | EnvContext.RAVINE.bit()
                | EnvContext.ABYSS.bit())) != 0 || darkEdge(w, p.method_24515());
        // Caves always weigh 1.0. Elsewhere CrawlerMeter weighs the place from wildness and light.
        m.place = cave ? 1.0 : CrawlerMeter.placeWeight(wild, in.light);
        // Clearing after copying makes each meter step see exactly one second of mining, falls and
        // glimpses.
        s.minedThisSecond = 0;
        s.fallThisSecond = 0;
        s.glimpseSeen = false;

        CrawlerMeter.Event ev = s.meter.step(m);
        // Any event other than NONE is a call; only BEHIND_TOM marks it urgent.
        in.meterCall = ev != CrawlerMeter.Event.NONE;
        in.meterUrgent = ev == CrawlerMeter.Event.BEHIND_TOM;

        // O diretor do medo pode vetar ou forçar a chamada.
        FearDirector.HuntCall call = FearServer.huntCall(p, in.meterCall, m.enabled && m.ready);
        switch (call) {
            case VETO -> { in.meterCall = false; in.meterUrgent = false; }
            case FORCE -> in.meterCall = true;
            default -> {}
        }
        // Filters run in order: director, then dread budget (skipped during the reckoning), then
        // group. spawn() calls DreadDirector.request with the same kind and cost before creating
        // the entity.
        if (in.meterCall && !FearServer.reckoning(p)
                && !DreadDirector.may(p, DreadKind.HUNT, DreadKind.HUNT.cost, "gui_cacada")) {
            // Fora do reencontro, o orçamento de pavor pode segurar a caçada.
            in.meterCall = false; in.meterUrgent = false;
        }
        // The group check is told whether the director forced the call.
        if (in.meterCall && !GroupServer.huntAllowed(p, call == FearDirector.HuntCall.FORCE)) {
            in.meterCall = false; in.meterUrgent = false;
        }
        // Only calls that survived every filter update lastMeterEvent, which the diagnostic shows.
        if (in.meterCall) {
            s.lastMeterEvent = ev;
            if (PenumbraMain.config().monsterDebug)
                PenumbraMain.LOG.info("Penumbra meter for {}: {}", p.method_5477().getString(), ev);
        }
    }

    /** Borda escura: ao menos 2 dos 8 pontos a 5 blocos, um acima do chão, são ar com luz <= 2. */
    static boolean darkEdge(class_3218 w, class_2338 c) {
        // Rounding cos and sin times 5 gives the offsets (5,0), (4,4), (0,5), (-4,4), (-5,0),
        // (-4,-4), (0,-5) and (4,-4), each one block up from the player's block.
        int dark = 0;
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            class_2338 b = c.method_10069(
                    (int) Math.round(Math.cos(a) * 5), 1, (int) Math.round(Math.sin(a) * 5));
            if (w.method_22339(b) <= 2 && w.method_8320(b).method_26215()) dark++;
        }
        return dark >= 2;
    }

    /** Item que, como bloco, emite luz 10 ou mais (tocha e afins). */
    static boolean lightItem(class_1799 st) {
        // An empty stack never counts as a light.
        if (st.method_7960()) return false;
        // Items that are not blocks resolve to the block excluded on the next line. For others,
        // the default state's luminance must reach 10.
        class_2248 b = class_2248.method_9503(st.method_7909());
        return b != class_2246.field_10124 && b.method_9564().method_26213() >= 10;
    }

    /** Conta blocos de espeleotema numa grade esparsa em volta do jogador. */
    static int dripstoneAround(class_3218 w, class_2338 c) {
        // Steps of 2 give 7 x-values, 6 y-values from -4 to 6, and 7 z-values, so 294 samples.
        // Each sample counts if it is either of two block kinds.
        int n = 0;
        for (int dx = -6; dx <= 6; dx += 2)
            for (int dy = -4; dy <= 6; dy += 2)
                for (int dz = -6; dz <= 6; dz += 2) {
                    class_2680 st = w.method_8320(
                            DRIP.method_10103(c.method_10263() + dx, c.method_10264() + dy, c.method_10260() + dz));
                    if (st.method_27852(class_2246.field_28048)
                            || st.method_27852(class_2246.field_28049)) n++;
                }
        return n;
    }

    /** O jogador viu um vislumbre; o medidor considera isso no próximo segundo. */
    public static void onGlimpseSeen(class_3222 p) {
        // Creates the state if needed. The flag is consumed and cleared by the next stepMeter.
        state(p).glimpseSeen = true;
    }

    /** Lugar de aparecer à vista do jogador; sem lugar direto, tenta através de uma porta. */
    private static CrawlerSightSpot.Spot findSpot(class_3222 p, State s, boolean allowShade) {
        // Fills the sight search's light limit and shade flag before searching, because intoView,
        // reappearCloser and darkReveal change them on the same object.
        class_3218 w = p.method_51469();
        BlockProbe view = SHADE.view(w);
        class_243 eye = p.method_33571();
        class_243 look = p.method_5828(1f);
        // A meter-called hunt where the eye light is 8 or more accepts spots up to light 7. Every
        // other case caps at 4. The light used is the one stored by the latest tick.
        s.sight.lightMax = s.trigger.byMeter() && s.in.light >= 8 ? 7 : 4;
        s.sight.allowShade = allowShade;
        CrawlerSightSpot.Spot sp = s.sight.find(view,
                eye.field_1352, eye.field_1351, eye.field_1350, p.method_23318(),
                look.field_1352, look.field_1351, look.field_1350);
        // The door fallback opens a real door, so it is tried only when the group permits world
        // scares.
        if (sp == null && GroupServer.worldScareAllowed(p)) sp = throughDoor(p, s, view, eye, look);
        if (sp == null && PenumbraMain.config().monsterDebug)
            PenumbraMain.LOG.info("Penumbra crawler: sem lugar à vista para {} ({})",
                    p.method_5477().getString(), s.sight.describe());
        return sp;
    }

    /** Procura uma porta fechada, abrível à mão e à frente do olhar; se do outro lado houver lugar
     *  à vista, abre a porta e devolve esse lugar. */
    private static CrawlerSightSpot.Spot throughDoor(class_3222 p, State s, BlockProbe view,
            class_243 eye, class_243 look) {
        // The scan order is dx, then dz, then dy, and the first door that yields a spot wins.
        class_3218 w = p.method_51469();
        class_2338 c = p.method_24515();
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int dx = -DOOR_RANGE; dx <= DOOR_RANGE; dx++)
            for (int dz = -DOOR_RANGE; dz <= DOOR_RANGE; dz++)
                for (int dy = -2; dy <= 1; dy++) {
                    m.method_10103(c.method_10263() + dx, c.method_10264() + dy, c.method_10260() + dz);
                    class_2680 st = w.method_8320(m);
                    // Skips anything that is not a closed door openable by hand. The half test
                    // keeps a two-block door from being tried twice.
                    if (!(st.method_26204() instanceof class_2323 door)
                            || !door.method_51169().comp_1471()
                            || st.method_11654(class_2323.field_10946) != class_2756.field_12607
                            || st.method_11654(class_2323.field_10945)) continue;
                    // The vector runs from the eye to a point half a block above the door
                    // position.
                    class_243 to = class_243.method_24953(m).method_1031(0, 0.5, 0).method_1020(eye);
                    // A near-zero vector cannot be normalized. A dot product of at least 0.5 keeps
                    // the door within 60 degrees of the look direction, since acos 0.5 is 60.
                    if (to.method_1027() < 1e-6 || to.method_1029().method_1026(look) < 0.5) continue;
                    // Searches a view in which this door is treated as open, without changing the
                    // world yet.
                    CrawlerSightSpot.Spot sp = s.sight.find(
                            CrawlerSightSpot.opened(view, m.method_10263(), m.method_10264(), m.method_10260()),
                            eye.field_1352, eye.field_1351, eye.field_1350, p.method_23318(),
                            look.field_1352, look.field_1351, look.field_1350);
                    if (sp == null) continue;
                    // The real door is opened only after a spot behind it is confirmed.
                    door.method_10033(null, w, st, m.method_10062(), true);
                    beat(p, "a porta se abriu sozinha: lá fora, " + sp);
                    return sp;
                }
        return null;
    }

    /**
     * Overload used by command paths; the hunt is not marked as meter-called.
     */
    private static boolean spawn(class_3222 p, State s, CrawlerDifficulty d, boolean forced) {
        return spawn(p, s, d, forced, false);
    }

    /**
     * Forced spawns skip the group check. Other spawns ask it as if forced by the director.
     */
    private static boolean spawn(class_3222 p, State s, CrawlerDifficulty d, boolean forced, boolean byMeter) {
        if (!forced && !GroupServer.huntAllowed(p, true)) return false;
        // Um por vez.
        removeCrawler(s);
        // Reuses the spot found while ARMED. The second search covers a null spot and draws again
        // from the per-player Random.
        CrawlerSightSpot.Spot spot = s.spot != null ? s.spot : findSpot(p, s, byMeter || forced);
        if (spot == null) spot = findSpot(p, s, byMeter || forced); // mais uma busca antes de desistir
        if (spot == null) return false;
        // Fora do comando, nascer custa orçamento de pavor (história no reencontro, caçada no resto).
        if (!forced) {
            // During the reckoning, spawning requests the story kind at cost 1.0. Otherwise it
            // requests the hunt kind at its own cost.
            boolean story = FearServer.reckoning(p);
            if (!DreadDirector.request(p,
                    story ? DreadKind.STORY : DreadKind.HUNT,
                    story ? 1.0 : DreadKind.HUNT.cost,
                    story ? "gui_reencontro" : "gui_cacada"))
                return false;
        }
        class_3218 w = p.method_51469();
        CrawlerEntity e = CrawlerEntity.TYPE.method_5883(w);
        // A null entity means the type could not be created in this world.
        if (e == null) return false;
        // The entity is told the spot is lit when the spot says so, or whenever the world is the
        // Nether.
        e.setup(p.method_5667(), d, forced, byMeter, spot.lit || NetherShade.nether(w));
        // Yaw faces the player. With the spot 5 blocks north of the player on the same x, atan2(0,
        // 5) is 0 degrees, which faces south toward the player.
        float yaw = (float) Math.toDegrees(Math.atan2(-(p.method_23317() - spot.x), p.method_23321() - spot.z));
        // SceneStage.figure returns the final position, and pose applies it with the yaw.
        class_243 at = SceneStage.figure(w,
                new class_243(spot.x, spot.y, spot.z),
                StageCheck.CRAWLER,
                3, "crawler");
        SceneStage.pose(e, at, yaw);
        // Initialized with the local difficulty at its own block before it is added to the world.
        e.method_5943(w, w.method_8404(e.method_24515()), class_3730.field_16467, null);
        // If the world refuses the entity, nothing is recorded in the state.
        if (!w.method_8649(e)) return false;
        s.crawler = e.method_5667();
        s.crawlerWorld = w;
        // Clearing the spot forces a fresh search the next time the trigger arms.
        s.spot = null;
        // The reason text prefers the meter, then the command, and otherwise names night vision in
        // the dark.
        FearServer.onHuntStart(p, forced,
                byMeter ? "chamado (medidor/diretor)"
                        : forced ? "comando" : "visão noturna no escuro");
        // The narration flags a body that neither of the two rays in lineOfSight can reach.
        beat(p, "nasceu à vista: " + spot
                + (lineOfSight(w, p, e.method_19538()) ? "" : " -- AVISO: corpo fora da linha de visão"));
        return true;
    }

    /** O Crawler vivo do jogador, ou null. */
    public static CrawlerEntity crawlerOf(class_3222 p) {
        // Does not create state, unlike most entry points.
        State s = STATES.get(p.method_5667());
        return s == null ? null : crawler(s);
    }

    /** @return false se não havia lugar à vista ou o nascimento falhou. */
    public static boolean forceSpawn(class_3222 p) {
        // spawn() reuses the spot stored here. forced() is only applied to the trigger when the
        // spawn succeeded.
        State s = state(p);
        s.spot = findSpot(p, s, true);
        if (s.spot == null) return false;
        boolean ok = spawn(p, s, difficulty(), true);
        if (ok) s.trigger.forced();
        return ok;
    }

    /** Nasce o Crawler a até {@code dist} blocos à frente do olhar, num chão livre. Varre um leque
     *  (centro, depois alternando lados) e reduz a distância se nada couber; em último caso nasce
     *  sobre o jogador, virado para trás. */
    public static CrawlerEntity forceSpawnNear(class_3222 p, double dist) {
        // Any existing crawler is removed first. This path consults neither group rules nor the
        // dread budget.
        State s = state(p);
        removeCrawler(s);
        class_3218 w = p.method_51469();
        class_243 look = p.method_5828(1f).method_18805(1, 0, 1);
        // Looking straight up or down leaves no horizontal component, so +z is used instead.
        if (look.method_1027() < 1e-4) look = new class_243(0, 0, 1);
        look = look.method_1029();
        // With dist 26 the loop tries 50 distances (26 down to 1.5) times 16 angles, at most 800
        // candidates, each probing up to 6 blocks.
        for (double d = dist; d >= 1.5; d -= 0.5) {
            for (int k = 0; k < 16; k++) {
                // Integer division gives angles 0, +22.5, -22.5, +45, -45 and so on up to -157.5,
                // and k = 15 gives +180 degrees.
                double ang = ((k + 1) / 2) * (k % 2 == 1 ? 1 : -1) * Math.PI / 8;
                // Rotates the flattened look vector by ang in the horizontal plane.
                class_243 dir = new class_243(look.field_1352 * Math.cos(ang) - look.field_1350 * Math.sin(ang), 0,
                        look.field_1352 * Math.sin(ang) + look.field_1350 * Math.cos(ang));
                class_243 at = p.method_19538().method_1019(dir.method_1021(d));
                // The floor search starts two blocks above the feet and descends 6 blocks, to
                // three below the feet.
                class_2338 g = dryFloor(w, class_2338.method_49637(
                        at.field_1352, p.method_23318() + 2, at.field_1350), 6);
                if (g == null) continue;
                CrawlerEntity e = CrawlerEntity.TYPE.method_5883(w);
                // A creation failure ends the whole attempt rather than trying other positions.
                if (e == null) return null;
                // The four-argument setup marks the hunt forced and not meter-called.
                e.setup(p.method_5667(), difficulty(), true, false);
                // Nasce virado para o jogador.
                float yaw = (float) Math.toDegrees(Math.atan2(-(p.method_23317() - at.field_1352),
                        p.method_23321() - at.field_1350));
                class_243 stageAt = SceneStage.figure(w,
                        class_243.method_24955(g),
                        StageCheck.CRAWLER,
                        3, "crawler");
                SceneStage.pose(e, stageAt, yaw);
                e.method_5943(w, w.method_8404(g), class_3730.field_16467, null);
                // A refused spawn returns null immediately.
                if (!w.method_8649(e)) return null;
                s.crawler = e.method_5667();
                s.crawlerWorld = w;
                // Only the trigger is marked. Unlike spawn(), no hunt start is reported to
                // FearServer here.
                s.trigger.forced();
                return e;
            }
        }
        // Last resort: placed on the player's own position, turned 180 degrees from the player's
        // yaw.
        CrawlerEntity e = CrawlerEntity.TYPE.method_5883(w);
        if (e == null) return null;
        e.setup(p.method_5667(), difficulty(), true, false);
        e.method_5808(p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454() + 180f, 0f);
        e.method_5943(w, w.method_8404(p.method_24515()), class_3730.field_16467, null);
        if (!w.method_8649(e)) return null;
        s.crawler = e.method_5667();
        s.crawlerWorld = w;
        s.trigger.forced();
        return e;
    }

    /** Desce até {@code depth} blocos procurando chão sólido com dois blocos livres e secos acima. */
    private static class_2338 dryFloor(class_3218 w, class_2338 from, int depth) {
        // A position qualifies when the block below has a collision shape, the position and the
        // one above have none, and neither it nor the block below holds fluid.
        class_2338.class_2339 m = from.method_25503();
        for (int i = 0; i < depth; i++) {
            if (!w.method_8320(m.method_10074()).method_26220(w, m.method_10074()).method_1110()
                    && w.method_8320(m).method_26220(w, m).method_1110()
                    && w.method_8320(m.method_10084()).method_26220(w, m.method_10084()).method_1110()
                    && w.method_8316(m).method_15769() && w.method_8316(m.method_10074()).method_15769())
                return m.method_10062();
            // Steps down one block. A depth of 0 returns null without checking anything.
            m.method_10100(0, -1, 0);
        }
        return null;
    }

    private static CrawlerEntity crawler(State s) {
        if (s.crawler == null || s.crawlerWorld == null) return null;
        // The entity is looked up by UUID in the stored world. An entity of another type yields
        // null.
        class_1297 e = s.crawlerWorld.method_14190(s.crawler);
        return e instanceof CrawlerEntity c ? c : null;
    }

    /**
     * The handles are cleared even if the entity was already gone, so the state never points at a
     * stale crawler.
     */
    private static void removeCrawler(State s) {
        CrawlerEntity e = crawler(s);
        if (e != null) e.method_31472();
        s.crawler = null;
        s.crawlerWorld = null;
    }

    // ---------- pontes do Crawler ----------

    static void onSeen(CrawlerEntity e, class_3222 p) {
        // Fear and dread directors hear of the sighting before sanity is reduced and the client is
        // told.
        FearServer.onCrawlerSeen(p);
        DreadDirector.onSeen(p, "guilberte");
        // Perda de sanidade ao ser visto, com variação de ±20%.
        SanityServer.lose(p, e.difficulty().seenLoss * (0.8 + 0.4 * RND.nextDouble()));
        // The event carries the entity id and its position raised 0.3 blocks.
        send(p, new PenumbraPayloads.CrawlerEvent(PenumbraPayloads.CrawlerEvent.SEEN, e.method_5628(),
                (float) e.method_23317(), (float) e.method_23318() + 0.3f, (float) e.method_23321()));
    }

    /**
     * Records the outcome here, for example "struck at 12s (4.0 half-hearts)". onGone skips its
     * own record for STRUCK.
     */
    static void onStrike(CrawlerEntity e, class_3222 p, CrawlerAttack.Plan plan) {
        FearServer.onStruck(p);
        SanityServer.lose(p, plan.sanityLoss());
        outcome(e, p, String.format(Locale.ROOT, "struck at %.0fs (%.1f half-hearts)",
                e.lifeSeconds(), plan.damage()));
        send(p, new PenumbraPayloads.CrawlerEvent(PenumbraPayloads.CrawlerEvent.STRIKE, e.method_5628(),
                (float) e.method_23317(), (float) e.method_23318() + 0.4f, (float) e.method_23321()));
        SurviveServer.onCaught(p);
    }

    /** Dispara o jumpscare se as preferências, o diretor de pavor e o cooldown por jogador deixarem. */
    static void jumpscare(class_3222 p) {
        // Three gates run in order: player preference (with creative or spectator passed in), the
        // dread director, then the per-player cooldown.
        boolean creative = p.method_7337() || p.method_7325();
        if (!Jumpscare.allowed(GroupServer.prefs(p).jumpscare(), creative, false)) return;
        if (!DreadDirector.jumpscare(p, "gui_golpe", "golpe sem ter visto")) return;
        // The cooldown is measured in wall-clock milliseconds against ScareServer's configured
        // length.
        if (!JUMPSCARES.tryFire(p.method_5667(), System.currentTimeMillis(),
                ScareServer.jumpscareCooldownMs())) return;
        send(p, new PenumbraPayloads.CrawlerEvent(PenumbraPayloads.CrawlerEvent.JUMPSCARE, -1,
                (float) p.method_23317(), (float) p.method_23318(), (float) p.method_23321()));
        SurviveServer.onJumpscare(p);
        GroupServer.onJumpscare(p, "gui_v_scream");
    }

    static void onGone(CrawlerEntity e, CrawlerRules.Reason reason) {
        // Nothing happens for an entity outside a server world or without an owner. An owner who
        // is offline also gets nothing recorded.
        if (!(e.method_37908() instanceof class_3218 w) || e.owner() == null) return;
        class_3222 p = w.method_8503().method_3760().method_14602(e.owner());
        if (p != null) {
            send(p, new PenumbraPayloads.CrawlerEvent(PenumbraPayloads.CrawlerEvent.GONE, e.method_5628(),
                    (float) e.method_23317(), (float) e.method_23318(), (float) e.method_23321()));
            // Resumo do ciclo de tocaia, se houve um: quando foi visto e como terminou.
            CrawlerStalk st = e.stalkCycle();
            // Default end reason is the reason constant's name in lower case.
            String why = reason.name().toLowerCase(Locale.ROOT);
            if (st != null) {
                // A negative value means the crawler was never seen during the stalk.
                double seen = st.seenAfter();
                // For STALK_END the stalk's own end reason is shown. Otherwise the outcome
                // wording, if any, is followed by the reason, such as "corrida e sumiço com
                // estalo, struck".
                String end = reason == CrawlerRules.Reason.STALK_END ? st.endReason()
                        : (st.outcome() == null ? "" : desfecho(st.outcome()) + ", ") + why;
                beat(p, String.format(Locale.ROOT, "%s / desfecho %s",
                        seen < 0 ? "NÃO visto" : String.format(Locale.ROOT, "visto em %.1f s", seen),
                        end + (st.advances() > 0 ? " (anjo " + st.advances() + "x)" : "")));
                // For STALK_END, the hunt-end reason also carries the stalk's end text.
                if (reason == CrawlerRules.Reason.STALK_END) why = "desfecho: " + st.endReason();
            }
            FearServer.onHuntEnd(p, why);
            DreadDirector.onStrongEnd(p, "caçada do Guilberte");
            // O golpe já registrou o desfecho em onStrike.
            if (reason != CrawlerRules.Reason.STRUCK)
                outcome(e, p, String.format(Locale.ROOT, "gone at %.0fs: %s, %d repositions",
                        e.lifeSeconds(), reason.name().toLowerCase(Locale.ROOT),
                        e.brain().repositions()));
        }
    }

    /** Guarda o desfecho da caçada; numa caçada forçada, também o mostra ao jogador. */
    private static void outcome(CrawlerEntity e, class_3222 p, String what) {
        // Creates state if needed. The text becomes the "last hunt" part of the diagnostic, and
        // forced hunts also show it in chat.
        State s = state(p);
        s.lastOutcome = what;
        if (e.forcedHunt()) p.method_43496(
                class_2561.method_43469("penumbra.cmd.crawler.outcome", what));
        if (PenumbraMain.config().monsterDebug)
            PenumbraMain.LOG.info("Penumbra crawler for {}: {}", p.method_5477().getString(), what);
    }

    // ---------- reposicionamento ----------

    /** Leva o corpo travado a outro chão. Perto (até 8 blocos) tenta saltar para trás do jogador;
     *  senão procura um lugar fora de vista mais perto que a distância atual.
     *  @return false quando nenhum lugar cabe */
    static boolean reposition(CrawlerEntity e, class_3222 p) {
        // Fails when the entity is in another world from the player.
        State s = state(p);
        class_3218 w = p.method_51469();
        if (e.method_37908() != w) return false;
        double dist = Math.sqrt(e.method_5858(p));
        // Close enough for a leap. If no leap spot exists it falls through to the farther search.
        if (dist <= CrawlerHunt.CLOSE_LEAP) {
            class_243 at = leapSpot(w, p);
            if (at != null) {
                move(e, at);
                if (PenumbraMain.config().monsterDebug)
                    PenumbraMain.LOG.info("Penumbra crawler: stuck close, leapt behind the player to {}",
                            class_2338.method_49638(at).method_23854());
                return true;
            }
        }
        BlockProbe view = SHADE.view(w);
        class_243 eye = p.method_33571();
        class_243 look = p.method_5828(1f);
        // The window sits closer than the current distance. With dist 3, max(4.0, 2.0) is 4, so
        // max is 4 unless REPOSITION_MAX is smaller, and min is at most 2.
        double max = Math.min(CrawlerHunt.REPOSITION_MAX, Math.max(4.0, dist - 1.0));
        double min = Math.min(CrawlerHunt.REPOSITION_MIN, max - 2.0);
        // Lit spots are accepted only when the entity reports daylight.
        s.finder.allowLit = e.daylight();
        CrawlerSpawnFinder.Spot spot = s.finder.find(view,
                eye.field_1352, eye.field_1351, eye.field_1350, p.method_23318(),
                look.field_1352, look.field_1351, look.field_1350, min, max);
        if (spot == null) {
            if (PenumbraMain.config().monsterDebug)
                PenumbraMain.LOG.info("Penumbra crawler: stuck, no place to reposition ({})", s.finder.describe());
            return false;
        }
        move(e, new class_243(spot.x, spot.y, spot.z));
        if (PenumbraMain.config().monsterDebug)
            PenumbraMain.LOG.info("Penumbra crawler: stuck, repositioned to {}", spot);
        return true;
    }

    /**
     * Stops navigation, teleports keeping yaw with pitch 0, and clears velocity so no leftover
     * motion carries it off the new spot.
     */
    private static void move(CrawlerEntity e, class_243 at) {
        e.method_5942().method_6340();
        e.method_5808(at.field_1352, at.field_1351, at.field_1350, e.method_36454(), 0f);
        e.method_18799(class_243.field_1353);
    }

    /** Lugar para o salto: num anel de 1,6 a 3 blocos, chão sólido com espaço livre, pontuado para
     *  cair às costas do jogador, com bônus para a mesma altura. null se nada couber. */
    static class_243 leapSpot(class_3218 w, class_3222 p) {
        // The look vector is flattened and normalized, with +z used when looking straight up or
        // down.
        class_243 look = p.method_5828(1f).method_18805(1, 0, 1);
        look = look.method_1027() < 1e-4 ? new class_243(0, 0, 1) : look.method_1029();
        class_243 best = null;
        double bestScore = -9;
        class_2338.class_2339 m = new class_2338.class_2339();
        int fy = p.method_31478();
        // 16 angles times radii 1.6, 2.3 and 3.0; the +0.01 keeps 3.0 in despite floating-point
        // drift. Angle 0 points along +z, because x uses sine.
        for (int i = 0; i < 16; i++) {
            double a = 2 * Math.PI * i / 16;
            for (double r = 1.6; r <= 3.0 + 0.01; r += 0.7) {
                double x = p.method_23317() + Math.sin(a) * r;
                double z = p.method_23321() + Math.cos(a) * r;
                // chão sólido embaixo, célula do corpo livre
                for (int dy = 0; dy >= -1; dy--) {
                    int y = fy + dy;
                    m.method_10102(x, y - 1, z);
                    // The block below must have a collision shape and the body cell none. Only
                    // that one cell is checked for room.
                    if (w.method_8320(m).method_26220(w, m).method_1110()) continue;
                    m.method_10102(x, y, z);
                    if (!w.method_8320(m).method_26220(w, m).method_1110()) continue;
                    // Snaps the candidate to the center of its block.
                    class_243 at = new class_243(Math.floor(x) + 0.5, y, Math.floor(z) + 0.5);
                    class_243 to = at.method_1020(p.method_19538()).method_18805(1, 0, 1).method_1029();
                    // às costas + bônus por ficar na mesma altura
                    double score = -to.method_1026(look) + (dy == 0 ? 0.3 : 0.0);
                    if (score > bestScore) {
                        bestScore = score;
                        best = at;
                    }
                    break;
                }
            }
        }
        return best;
    }

    /** Há linha de visão do olho até o corpo? */
    static boolean lineOfSight(class_3218 w, class_3222 p, class_243 at) {
        // Dois pontos ao longo do corpo.
        return clearRay(w, p, at.method_1031(0, 0.3, 0)) && clearRay(w, p, at.method_1031(0, 0.6, 0));
    }

    /**
     * True when the raycast from the eye to the point reports a miss, so no block lies between
     * them.
     */
    private static boolean clearRay(class_3218 w, class_3222 p, class_243 to) {
        return w.method_17742(new class_3959(p.method_33571(), to,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p))
                .method_17783() == class_239.class_240.field_1333;
    }

    // ---------- narração da caçada ----------

    static void beat(class_3222 p, String what) {
        // All hunt narration passes through FearServer.huntBeat.
        FearServer.huntBeat(p, what);
    }

    /** Desfecho escolhido pelo ciclo de tocaia, em palavras. */
    static String desfecho(CrawlerStalk.Outcome o) {
        // The switch expression has no default, so a new Outcome constant must be added here
        // before this compiles.
        return switch (o) {
            case ADVANCE -> "anjo (avança quando não é olhado)";
            case BEHIND  -> "teleporte atrás e perseguição";
            case RUSH    -> "corrida e sumiço com estalo";
        };
    }

    // ---------- gestos ----------

    /** Devolve o Crawler a um lugar à vista do jogador.
     *  @return false se nada à vista coube */
    static boolean intoView(CrawlerEntity e, class_3222 p) {
        // Fails for another world. Unlike findSpot there is no door fallback.
        State s = state(p);
        class_3218 w = p.method_51469();
        if (e.method_37908() != w) return false;
        class_243 eye = p.method_33571();
        class_243 look = p.method_5828(1f);
        // Sets both sight settings, since other gestures leave them changed.
        s.sight.lightMax = 4;
        s.sight.allowShade = e.daylight();
        CrawlerSightSpot.Spot sp = s.sight.find(SHADE.view(w),
                eye.field_1352, eye.field_1351, eye.field_1350, p.method_23318(),
                look.field_1352, look.field_1351, look.field_1350);
        if (sp == null) return false;
        move(e, new class_243(sp.x, sp.y, sp.z));
        beat(p, "de volta à vista: " + sp);
        return true;
    }

    /** Reaparece mais perto, a até {@code dist} blocos na direção em que está, mas fora do cone de
     *  50° do olhar. Até quatro tentativas. */
    static boolean reappearCloser(CrawlerEntity e, class_3222 p, double dist) {
        // Fails for another world, and when the entity is straight above or below the player with
        // no horizontal bearing.
        State s = state(p);
        class_3218 w = p.method_51469();
        if (e.method_37908() != w) return false;
        class_243 eye = p.method_33571();
        class_243 look = p.method_5828(1f);
        class_243 b = e.method_19538().method_1020(p.method_19538()).method_18805(1, 0, 1);
        if (b.method_1027() < 1e-4) return false;
        b = b.method_1029();
        s.sight.lightMax = 4;
        s.sight.allowShade = true;
        // Up to four tries, since each closer() call can return a different spot.
        for (int k = 0; k < 4; k++) {
            CrawlerSightSpot.Spot sp = s.sight.closer(SHADE.view(w),
                    eye.field_1352, eye.field_1351, eye.field_1350, p.method_23318(), b.field_1352, b.field_1350, dist);
            if (sp == null) continue;
            class_243 at = new class_243(sp.x, sp.y, sp.z);
            // Não reaparece dentro do cone central do olhar.
            class_243 to = at.method_1031(0, 0.3, 0).method_1020(eye).method_1029();
            // The dot product is clamped to [-1, 1] so acos never returns NaN from rounding. Spots
            // within 50 degrees of the look are skipped.
            double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, look.method_1026(to)))));
            if (angle <= 50) continue;
            move(e, at);
            return true;
        }
        return false;
    }

    /** Há luz de bloco 8 ou mais nos pés ou nos olhos do jogador? */
    static boolean inTorchLight(class_3218 w, class_3222 p) {
        // Block light of 8 or more at either the feet or the eye block.
        return w.method_8314(class_1944.field_9282, p.method_24515()) >= 8
                || w.method_8314(class_1944.field_9282,
                        class_2338.method_49638(p.method_33571())) >= 8;
    }

    /** Reaparece na frente do jogador, com linha de visão livre, em qualquer luz; tenta algumas
     *  distâncias em volta de {@code dist} e, sem sucesso, cai em {@link #intoView}. */
    static boolean darkReveal(CrawlerEntity e, class_3222 p, double dist) {
        // Fails for another world, and again when both the flattened look and the bearing to the
        // entity have no horizontal length.
        State s = state(p);
        class_3218 w = p.method_51469();
        if (e.method_37908() != w) return false;
        class_243 eye = p.method_33571();
        class_243 look = p.method_5828(1f);
        class_243 b = look.method_18805(1, 0, 1);
        if (b.method_1027() < 1e-4) b = e.method_19538().method_1020(p.method_19538()).method_18805(1, 0, 1);
        if (b.method_1027() < 1e-4) return false;
        b = b.method_1029();
        // A limit of 15 accepts spots in any light.
        s.sight.lightMax = 15;
        s.sight.allowShade = true;
        // dist 10 tries 10, 8, 12.5 and then 6, because 10 × 0.6 = 6 is above the 4.0 floor.
        for (double d : new double[]{dist, dist * 0.8, dist * 1.25, Math.max(4.0, dist * 0.6)}) {
            CrawlerSightSpot.Spot sp = s.sight.closer(SHADE.view(w),
                    eye.field_1352, eye.field_1351, eye.field_1350, p.method_23318(), b.field_1352, b.field_1350, d);
            if (sp == null) continue;
            class_243 at = new class_243(sp.x, sp.y, sp.z);
            // Unlike reappearCloser, the spot must be visible by both rays of lineOfSight.
            if (!lineOfSight(w, p, at)) continue;
            move(e, at);
            beat(p, String.format(Locale.ROOT, "no escuro: reaparece na frente, a %.1f blocos",
                    Math.sqrt(e.method_5858(p))));
            // The light limit returns to 4 on both exits, while allowShade stays true until
            // another search sets it.
            s.sight.lightMax = 4;
            return true;
        }
        s.sight.lightMax = 4;
        return intoView(e, p);
    }

    /** Leva o corpo para trás do jogador (3,5 a 6 blocos), ou ao lugar do salto se nada couber. */
    static boolean behind(CrawlerEntity e, class_3222 p) {
        // Fails for another world. The leap ring is the fallback when nothing fits 3.5 to 6 blocks
        // behind.
        class_3218 w = p.method_51469();
        if (e.method_37908() != w) return false;
        class_243 at = behindSpot(w, p, 3.5, 6.0);
        if (at == null) at = leapSpot(w, p);
        if (at == null) return false;
        move(e, at);
        return true;
    }

    /** Toca o estalo do Crawler só para o jogador, na posição do corpo. */
    static void crack(CrawlerEntity e, class_3222 p, float volume, float pitch) {
        // The sound event is built from the id and sent as a packet on this player's connection
        // only, so no one else hears it.
        class_3414 ev = class_3414.method_47908(class_2960.method_60655("penumbra", "crawler_crack"));
        p.field_13987.method_14364(new class_2767(class_6880.method_40223(ev), class_3419.field_15251,
                e.method_23317(), e.method_23318() + 0.4, e.method_23321(), volume, pitch, RND.nextLong()));
    }

    /** Lugar às costas do jogador entre {@code rmin} e {@code rmax}: chão sólido, célula livre e seca,
     *  pontuado por estar atrás, na mesma altura, perto de 4,5 blocos e com linha de visão. */
    static class_243 behindSpot(class_3218 w, class_3222 p, double rmin, double rmax) {
        // 24 angles times radii 3.5, 4.25, 5.0 and 5.75 for the 3.5–6 range used by behind().
        class_243 look = p.method_5828(1f).method_18805(1, 0, 1);
        look = look.method_1027() < 1e-4 ? new class_243(0, 0, 1) : look.method_1029();
        class_243 best = null;
        double bestScore = -9;
        class_2338.class_2339 m = new class_2338.class_2339();
        int fy = p.method_31478();
        for (int i = 0; i < 24; i++) {
            double a = 2 * Math.PI * i / 24;
            for (double r = rmin; r <= rmax + 0.01; r += 0.75) {
                double x = p.method_23317() + Math.sin(a) * r;
                double z = p.method_23321() + Math.cos(a) * r;
                class_243 to = new class_243(x - p.method_23317(), 0, z - p.method_23321()).method_1029();
                double back = -to.method_1026(look);
                // A back value of at least 0.5 keeps only points within 60 degrees of straight
                // behind.
                if (back < 0.5) continue;
                // Heights are tried in the order feet level, one above, one below. The first that
                // passes is scored.
                for (int dy : new int[]{0, 1, -1}) {
                    int y = fy + dy;
                    m.method_10102(x, y - 1, z);
                    if (w.method_8320(m).method_26220(w, m).method_1110()) continue;
                    m.method_10102(x, y, z);
                    // Also rejects a body cell holding fluid, which leapSpot does not check.
                    if (!w.method_8320(m).method_26220(w, m).method_1110() || !w.method_8316(m).method_15769()) continue;
                    class_243 at = new class_243(Math.floor(x) + 0.5, y, Math.floor(z) + 0.5);
                    // Directly behind at r 4.25, same level and visible scores 1 + 0.3 - 0.025 +
                    // 0.4 = 1.675. Every scored candidate costs two raycasts.
                    double score = back + (dy == 0 ? 0.3 : 0.0) - Math.abs(r - 4.5) * 0.1
                            + (lineOfSight(w, p, at) ? 0.4 : 0.0);
                    if (score > bestScore) {
                        bestScore = score;
                        best = at;
                    }
                    break;
                }
            }
        }
        return best;
    }

    // ---------- diagnóstico e comando ----------

    public static String blockerFor(class_3222 p) {
        // Creates the state if needed.
        return blocker(p, state(p));
    }

    /** O que impede a caçada agora, em palavras. */
    static String blocker(class_3222 p, State s) {
        // The first matching reason is returned. The lore test here is hauntedByTomAndGuilberte,
        // while onTick gates on hauntsNow and quietFor.
        if (!PenumbraMain.config().crawlerEnabled) return "desligado na config (crawlerEnabled)";
        if (!LoreServer.hauntedByTomAndGuilberte(p))
            return "história: o Tom e o Guilberte já se reencontraram (depois disso ele nunca mais vem)";
        if (p.method_7337() || p.method_7325()) return "criativo/espectador";
        if (p.method_51469().method_8407() == class_1267.field_5801) return "mundo no Pacífico";
        if (s.crawler != null) return "já está fora (caçando)";
        CrawlerTrigger.State st = s.trigger.state();
        if (st == CrawlerTrigger.State.COOLDOWN)
            return String.format(Locale.ROOT, "calma depois do último susto (%.0f s)", s.trigger.remaining());
        if (st == CrawlerTrigger.State.ARMED)
            return String.format(Locale.ROOT, "a caminho (%.0f s)", s.trigger.remaining());
        if (!s.trigger.ready()) return "aquecimento do começo da sessão (60 s)";
        // Shows the place weight and light stored by the latest evaluation.
        return String.format(Locale.ROOT, "nenhum: o medidor enche até o limite (lugar %.2f, luz %d)",
                s.mIn.place, s.in.light);
    }

    private static void send(class_3222 p, PenumbraPayloads.CrawlerEvent ev) {
        // Clients that cannot receive the event channel are skipped.
        if (ServerPlayNetworking.canSend(p, PenumbraPayloads.CrawlerEvent.ID)) ServerPlayNetworking.send(p, ev);
    }

    /** Ações: 1 diagnóstico, 2 reset, 3 cena do corredor/blackout, outras forçam a caçada.
     *  Só o diagnóstico dispensa permissão. */
    private static void command(class_3222 p, int action, boolean allowed) {
        // The state is created before the permission check, since the diagnostic needs none.
        State s = state(p);
        if (action == PenumbraPayloads.CrawlerCommand.DEBUG) {
            // Sends three chat lines: meter, trigger and brightness details, then the current
            // blocker.
            CrawlerEntity e = crawler(s);
            String creature = (e == null ? "-" : e.describe(p)) + " | last hunt: " + s.lastOutcome;
            p.method_43496(class_2561.method_43469("penumbra.cmd.crawler.meter",
                    s.meter.describe(), s.lastMeterEvent.name().toLowerCase(Locale.ROOT),
                    String.valueOf(s.trigger.byMeter())));
            p.method_43496(class_2561.method_43469("penumbra.cmd.crawler.debug",
                    s.trigger.describe(), String.valueOf(p.method_6059(class_1294.field_5925)),
                    Float.isNaN(s.gamma) ? "?" : String.format(Locale.ROOT, "%.2f", s.gamma),
                    String.valueOf(s.clientVision), String.valueOf(s.bright),
                    String.valueOf(p.method_51469().method_22339(class_2338.method_49638(p.method_33571()))),
                    PenumbraMain.config().crawlerBrightness, difficulty().id(), creature));
            p.method_43496(class_2561.method_43470("Rastejante: bloqueio agora = " + blocker(p, s)));
            return;
        }
        // Every action past the diagnostic requires the allowed flag.
        if (!allowed) {
            p.method_43496(class_2561.method_43471("penumbra.cmd.crawler.denied"));
            return;
        }
        // Removes the crawler and resets the trigger. The meter and per-second counters are left
        // as they are.
        if (action == PenumbraPayloads.CrawlerCommand.RESET) {
            removeCrawler(s);
            s.trigger.reset();
            p.method_43496(class_2561.method_43471("penumbra.cmd.crawler.reset"));
            return;
        }
        // The actions below refuse creative and spectator players.
        if (p.method_7337() || p.method_7325()) {
            p.method_43496(class_2561.method_43471("penumbra.cmd.crawler.creative"));
            return;
        }
        // Two steps: the first call places the crawler up to 26 blocks ahead, and a call while it
        // exists triggers the blackout with 7.0.
        if (action == PenumbraPayloads.CrawlerCommand.LIGHTS) {
            CrawlerEntity e = crawler(s);
            if (e == null) {
                if (forceSpawnNear(p, 26.0) != null)
                    p.method_43496(class_2561.method_43470(
                            "Penumbra: Guilberte no fim do corredor; rode de novo para o blackout"));
                return;
            }
            e.forceBlackout(7.0);
            p.method_43496(class_2561.method_43470(
                    "Penumbra: Guilberte some; quando você olhar para onde ele estava, as luzes apagam"));
            return;
        }
        // The lore check applies only to the forced hunt below.
        if (!LoreServer.hauntedByTomAndGuilberte(p)) {
            p.method_43496(class_2561.method_43471("penumbra.cmd.crawler.gone"));
            return;
        }
        // spawn() reuses this spot.
        s.spot = findSpot(p, s, true);
        if (s.spot == null) {
            p.method_43496(class_2561.method_43469("penumbra.cmd.crawler.nospot", s.sight.describe()));
            return;
        }
        // Kept locally because a successful spawn clears s.spot before the message is built.
        CrawlerSightSpot.Spot spot = s.spot;
        // A forced spawn skips the group check and the dread request.
        if (spawn(p, s, difficulty(), true)) {
            s.trigger.forced();
            p.method_43496(class_2561.method_43469("penumbra.cmd.crawler.spawned", spot.toString()));
        }
    }

    /**
     * Mutable per-player data. It is read and written from the tick, the network receivers, event
     * listeners and entity callbacks.
     */
    static final class State {
        final CrawlerTrigger trigger;
        final CrawlerSpawnFinder finder;
        final CrawlerSightSpot sight;
        final CrawlerTrigger.Inputs in = new CrawlerTrigger.Inputs();
        /**
         * The entity UUID and its world are set and cleared together. Both null means no crawler.
         */
        UUID crawler;
        class_3218 crawlerWorld;
        /**
         * Found while ARMED or by a command, reused by spawn, and cleared on a successful spawn.
         */
        CrawlerSightSpot.Spot spot;
        /**
         * NaN until the first brightness report; the diagnostic shows it as "?".
         */
        float gamma = Float.NaN;
        String lastOutcome = "-";
        boolean clientVision;
        /**
         * Being this far back keeps tick minus reportTick above 60 until a real report arrives.
         */
        long reportTick = -4611686018427387904L; // bem antes de qualquer relatório de brilho
        boolean bright;
        final CrawlerMeter meter;
        final CrawlerMeter.Inputs mIn = new CrawlerMeter.Inputs();
        /**
         * Per-second accumulators written by event listeners and reset by stepMeter after each
         * use.
         */
        int minedThisSecond;
        int miningStreak;
        float fallThisSecond;
        boolean glimpseSeen;
        /**
         * The last meter event that survived every filter, shown by the diagnostic.
         */
        CrawlerMeter.Event lastMeterEvent = CrawlerMeter.Event.NONE;

        /**
         * One Random is shared by all four components, so their draws interleave in call order.
         */
        State(Random rnd) {
            trigger = new CrawlerTrigger(rnd);
            finder = new CrawlerSpawnFinder(rnd);
            sight = new CrawlerSightSpot(rnd);
            meter = new CrawlerMeter(rnd);
        }
    }
}
