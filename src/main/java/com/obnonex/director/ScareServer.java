/*
 * Runs a per-player scare loop on the server. Each tick it advances the acts already in progress:
 * footsteps, echo, flicker, silhouette, bed, torch and chest timers. About once a second it
 * samples the player's surroundings into the director's inputs, lets the director choose a scare
 * and executes it. A scare plays sounds to that one player, spawns or steers an entity, or briefly
 * changes blocks, and every block change queues a revert that restores the saved state later
 * unless the player has altered that block. One static tick counter times all of this, and each
 * player's state sits in a map keyed by UUID that is emptied, with its changes undone, on
 * disconnect and on server stop.
 */
package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.DreadKind;
import com.obnonex.core.EnvContext;
import com.obnonex.core.FearBudget;
import com.obnonex.core.HorrorProfile;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.core.Perf;
import com.obnonex.core.ScareDirector;
import com.obnonex.core.lore.StageCheck;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.crawler.CrawlerServer;
import com.obnonex.glimpse.GlimpseServer;
import com.obnonex.lore.LoreContent;
import com.obnonex.lore.LoreServer;
import com.obnonex.lore.SceneStage;
import com.obnonex.lore.TomEntity;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.BlockScan;
import com.obnonex.world.ModeServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1321;
import net.minecraft.class_1429;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2767;
import net.minecraft.class_2770;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3719;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

/**
 * Server glue for the {@link ScareDirector}: each player is sampled once a second, the director
 * decides, and the chosen scare is run here. Changes made to the world are undone later
 * ({@link #reverts}).
 */
public final class ScareServer {
    private ScareServer() {}

    /**
     * One generator shared by every player; each director is seeded from it, so directors draw
     * different random sequences.
     */
    private static final Random RND = new Random();
    /**
     * Keyed by player UUID. Entries are created lazily by state() and removed on disconnect, so a
     * player who rejoins starts with a fresh director.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Counts server ticks since ticking began. Every until, at and next field below is an absolute
     * value on this clock, so scheduled times compare directly against it.
     */
    private static long tick;

    /** A scheduled return to normal. */
    record Revert(class_3218 w, class_2338 pos, class_2680 original, class_2680 left, long at, String what) {}

    /**
     * Footsteps that follow the player: while he walks they walk behind him, and when he stops
     * his steps stop too.
     */
    static final class Steps {
        /**
         * Absolute tick at which the act ends whatever the player does; set 25 to 45 seconds after
         * the start.
         */
        long until;
        /**
         * Position on the previous tick, so each tick's horizontal movement can be measured
         * against it.
         */
        class_243 lastPos;
        /**
         * Movement flag from the previous tick; a change from true to false is what schedules the
         * delayed stop step.
         */
        boolean moving;
        /**
         * Earliest tick for the next walking or approach step; it starts at zero, so the first
         * step can sound at once.
         */
        long nextStep;
        /**
         * Tick of the single step that follows a halt; -1 when none is pending, and cleared again
         * if he walks on.
         */
        long stopStepAt = -1;
        /**
         * Start tick, used by the six-second patience check that starts the approach.
         */
        long started;
        /**
         * Counts every step played; it must still be zero for the approach to begin.
         */
        int steps;
        /**
         * Counts halts, plus one at the end of the approach; it is only reported in the closing
         * log line.
         */
        int stops;
        /** If the player stays still long enough, the steps come close and that is the whole act. */
        int approach = -1;
    }

    /** Tom standing still, far off in the dark, at a scouted spot. */
    static final class Silhouette {
        /**
         * The spawned figure; the act ends once it is removed or is no longer in the player's
         * world.
         */
        TomEntity e;
        /**
         * Absolute tick at which the figure vanishes on its own, 50 to 89 seconds after it spawns.
         */
        long until;
        /**
         * Distance to the player at spawn; it is only written to the log.
         */
        double spawnDist;
    }

    /** His own footstep sound, replayed ahead of him. */
    record Echo(class_3414 ev, class_243 fwd, long start) {}

    /** A torch going out. */
    record TorchOut(class_3218 w, class_2338 pos, long at) {}

    /**
     * All scare state for one player. A null reference or a -1 tick marks the matching act as
     * idle, and everyTick checks those markers.
     */
    static final class State {
        /**
         * Seeded from the shared generator, so each player's director runs its own random
         * sequence.
         */
        final ScareDirector dir = new ScareDirector(new Random(RND.nextLong()));
        /**
         * One input object, reused and overwritten by every gather(), so the director always reads
         * the latest sample.
         */
        final ScareDirector.Inputs in = new ScareDirector.Inputs();
        /**
         * Pending block restorations, checked every tick by reverts() and all forced through by
         * cleanup().
         */
        final List<Revert> reverts = new ArrayList<>();
        /**
         * Torches still to go out, each at its own tick, handled in everyTick.
         */
        final List<TorchOut> torches = new ArrayList<>();

        /**
         * Footstep act in progress, or null.
         */
        Steps steps;
        Silhouette sil;
        /**
         * Sleep flag from the previous tick, so falling asleep is detected once rather than on
         * every tick in bed.
         */
        boolean sleeping;
        /**
         * Tick of the wake-up scare, -1 when none is pending; set by the bed scare or by the sleep
         * hook in bed().
         */
        long wakeAt = -1;
        /**
         * Chest whose lid is closed again at chestCloseAt; it is kept with its world because the
         * player may move elsewhere meanwhile.
         */
        class_2338 chestClose;
        class_3218 chestWorld;
        long chestCloseAt = -1;
        /**
         * Profile id last logged, so a change of profile shows in the log once rather than every
         * second.
         */
        String profileLogged = "";

        /**
         * Echo in progress, or null.
         */
        Echo echo;
        /**
         * Silhouette spot cached by place() and the tick it was found; silhouette() reuses it
         * while it is under 40 ticks old.
         */
        class_243 silSpot;
        long silSpotAt;
        /**
         * Flicker in progress: the block, its lit state to restore, its world, the next toggle
         * tick and the toggles left.
         */
        class_2338 flick;
        class_2680 flickState;
        class_3218 flickWorld;
        long flickNext;
        int flickLeft;
    }

    /**
     * Wires three server events; call it once, because every extra registration would add another
     * tick listener.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("ScareServer", ScareServer::onTick));

        ServerPlayConnectionEvents.DISCONNECT.register((h, server) -> {
            // The entry is removed before cleanup, so the tick loop's revert pass never sees it
            // again; cleanup therefore undoes every change at once.
            var s = STATES.remove(h.field_14140.method_5667());
            if (s != null) {
                cleanup(s, "saiu");
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Every player's temporary block changes are restored before the server shuts down, so
            // none of them outlast the session.
            for (var s : STATES.values()) {
                cleanup(s, "servidor parando");
            }
            STATES.clear();
        });
    }

    private static final Perf.Stat PLACE_STAT = Perf.stat("ScareServer: ler o lugar", Perf.Side.SERVER_PART);
    private static final Perf.Stat SIL_STAT = Perf.stat("ScareServer: lugar da silhueta", Perf.Side.SERVER_PART);
    /**
     * Distance in blocks at which the silhouette vanishes as the player closes in. It spawns 34 to
     * 50 blocks away, so he must cover at least ten blocks first.
     */
    static final double SIL_GONE_AT = 24.0;

    /**
     * Creates the state on first use, so the command and the hunt hook can also create entries for
     * a player.
     */
    static State state(class_3222 p) {
        return STATES.computeIfAbsent(p.method_5667(), k -> new State());
    }

    /** The world's horror profile, read fresh each time. */
    public static HorrorProfile profile() {
        return PenumbraWorldData.profile();
    }

    private static void onTick(MinecraftServer server) {
        tick++;
        // The per-tick acts run for every online player on every tick; only the director's sample
        // below is throttled.
        for (class_3222 p : server.method_3760().method_14571()) {
            var s = state(p);
            everyTick(p, s);
            // Staggers the players so that each is sampled once every 20 ticks, at different
            // moments. For example, an entity id of 37 gives 37 & 15 = 5, so that player is
            // sampled whenever tick % 20 is 15.
            if ((tick + (p.method_5628() & 15)) % 20 != 0) {
                continue;
            }
            // Inputs must be refreshed before step(), which reads them and may call their gate and
            // place callbacks.
            gather(p, s);
            var f = s.dir.step(s.in);
            if (f != null) {
                run(p, s, f);
            }
            // Effects the director queued on its own also go through the player's budget.
            String fx = s.dir.takeFx();
            // A queued effect that the budget refuses is dropped, not kept for later.
            if (fx != null && DreadDirector.request(p, DreadKind.HALLUCINATION, DreadKind.HALLUCINATION.cost,
                    "alucinacao_" + fx)) {
                fx(p, fx, s.dir.fxIntensity());
            }
            // The director's log is drained every second, even when nothing fired, so its reasons
            // appear in order.
            flush(p, s);
        }
        // Reverts run after all players each tick and cover every stored state, including any
        // whose player was skipped.
        for (var s : STATES.values()) {
            reverts(s, false);
        }
    }

    /** Sample the scene for the director — reads only, never acts. */
    static void gather(class_3222 p, State s) {
        PenumbraConfig c = PenumbraMain.config();
        var in = s.in;
        class_3218 w = p.method_51469();
        var eye = class_2338.method_49638(p.method_33571());
        // Whether the dimension has a sky; the night, sky-visibility and cave rules below all
        // branch on this flag.
        boolean hasSky = w.method_8597().comp_642();

        in.profile = profile();
        in.shy = PenumbraWorldData.shy();
        // The profile is read fresh every sample, so a change made by command takes effect within
        // a second.
        if (!in.profile.id().equals(s.profileLogged)) {
            s.profileLogged = in.profile.id();
            log(p, "perfil " + in.profile.id());
        }
        // The director is off unless at least one of the three features is enabled and the player
        // passes all of the player-state checks.
        in.enabled = (c.sanityEnabled || c.glimpseEnabled || c.crawlerEnabled)
                && p.method_5805() && !p.method_7337() && !p.method_7325();
        in.quiet = LoreServer.quietFor(p) || DreadDirector.silent(p);
        // Called by the director only when it wants to fire. It charges the budget under the
        // scare's kind and type key and returns whether the charge was granted.
        in.gate = sc -> DreadDirector.request(p, kindOf(sc), kindOf(sc).cost, typeOf(sc));
        // Weight of each scare from what the budget has learned about this player.
        in.learned = sc -> {
            // The budget is fetched on each call rather than captured, so the weight always
            // reflects the latest learning.
            FearBudget b = DreadDirector.budget(p);
            return b.learning.weight(typeOf(sc), b.play);
        };
        // Tom can haunt only when the glimpse feature is enabled as well.
        in.tomHaunts = LoreServer.hauntsNow(p) && c.glimpseEnabled;
        in.overworld = w.method_27983() == class_1937.field_25179;
        in.night = hasSky && w.method_23886();
        // Sky visibility is tested at the eye block, so standing under a single roof block already
        // counts as no sky.
        in.skyVisible = hasSky && w.method_8311(eye);
        // Underground by the context flags, or no sky overhead well below sea level, or dark in a
        // dimension without sky.
        in.cave = (SanityServer.contextFlags(p) & EnvContext.UNDERGROUND) != 0
                || (hasSky && !in.skyVisible && p.method_23318() < w.method_8615() - 8)
                || (!hasSky && w.method_22339(eye) <= 7);
        // The same eye-block light feeds the no-sky cave rule above, where 7 or less counts as
        // dark.
        in.light = w.method_22339(eye);
        // With sanity disabled the director always sees 100.
        in.sanity = c.sanityEnabled ? SanityServer.state(p).value : 100;

        // Counts as near base within 40 blocks of the player's spawn point in the same dimension.
        // The squared distance is compared, so 30 blocks away gives 900, which is at most 1600 and
        // true.
        class_2338 spawn = p.method_26280();
        in.nearBase = spawn != null && p.method_26281() == w.method_27983()
                && spawn.method_10262(p.method_24515()) <= 40.0 * 40.0;

        // Counts the threats already running for this player, from 0 to 3: footsteps, silhouette
        // and a live crawler.
        int threats = 0;
        if (s.steps != null) {
            threats++;
        }
        if (s.sil != null) {
            threats++;
        }
        CrawlerEntity cr = CrawlerServer.crawlerOf(p);
        if (cr != null && !cr.method_31481()) {
            threats++;
        }
        in.activeThreats = threats;

        // Reading the surroundings to place a scare is the expensive part of the director's tick,
        // so it is measured as its own part and only runs when the director asks for it.
        in.place = () -> {
            long t0 = Perf.begin();
            // Besides returning the room flags, place() caches a silhouette spot in the state as a
            // side effect.
            var pl = place(p, s);
            PLACE_STAT.end(t0);
            return pl;
        };

        in.groupRate = GroupServer.scareRate(p);
        in.fakeMobs = FakeMobServer.fits(p);
    }

    /** Which budget kind a scare spends from. */
    public static DreadKind kindOf(ScareDirector.Scare sc) {
        // Every scare not listed falls to PRESENCE: torches, door, footsteps, block, breath, Dean,
        // chest and name.
        return switch (sc) {
            case COLETA, ANIMAIS, ECO -> DreadKind.AMBIENT;
            case SILENCIO, PISCA -> DreadKind.FALSE_ALARM;
            case BICHO -> DreadKind.HALLUCINATION;
            case SILHUETA, TOM -> DreadKind.SIGHTING;
            case CAMA -> DreadKind.NIGHTMARE;
            case RASTEJO -> DreadKind.STORY;
            default -> DreadKind.PRESENCE;
        };
    }

    /** Budget type key of a scare; the "terror_" prefix keeps it apart from other types. */
    public static String typeOf(ScareDirector.Scare sc) {
        // The same key is used to charge the budget and to look up learned weights, so both always
        // match.
        return "terror_" + sc.id;
    }

    /** Read the surroundings for where each scare has room to act. */
    static ScareDirector.Place place(class_3222 p, State s) {
        class_3218 w = p.method_51469();
        boolean far = false;
        // Only looks for a silhouette spot at night in the overworld and outside caves; otherwise
        // the far flag stays false.
        if (s.in.night && s.in.overworld && !s.in.cave) {
            long t0 = Perf.begin();
            s.silSpot = silhouetteSpot(p, w);
            SIL_STAT.end(t0);
            s.silSpotAt = tick;
            far = s.silSpot != null;
        }
        // Scares that change the world only where the group allows them.
        boolean world = GroupServer.worldScareAllowed(p);
        // With world changes disallowed, the door, chest, terrain and torch scans are skipped
        // entirely by short-circuit evaluation.
        return new ScareDirector.Place(
                world && doorBehind(p, w) != null,
                animalsNear(p, w),
                world && chestOutOfView(p, w) != null,
                world && naturalBehind(p, w),
                world && !torchesNear(p, s, w).isEmpty(),
                GlimpseServer.ready(p),
                far);
    }

    private static void flush(class_3222 p, State s) {
        for (String line : s.dir.drainLog()) {
            log(p, line);
        }
    }

    static void log(class_3222 p, String line) {
        PenumbraMain.LOG.info("Penumbra[terror] {} {}", p.method_5477().getString(), line);
    }

    /** Run a scare the director chose, then apply its shock and effect. */
    static void run(class_3222 p, State s, ScareDirector.Fire f) {
        // A failure is reported back to the director and costs no shock, sanity or effect.
        String failed = execute(p, s, f.scare());
        if (failed != null) {
            s.dir.onFailed(f.scare(), failed);
            return;
        }
        HorrorProfile prof = s.in.profile;
        // Strong scares also raise the client's tension to 0.8.
        UnexpectedServer.onScare(p, f.scare().strength == ScareDirector.Strength.STRONG);
        if (f.scare().strength == ScareDirector.Strength.STRONG) {
            HorrorFxServer.sendTension(p, 0.8f);
        }
        // Shock scales the profile's base by the scare's strength. For example, a base of 10 and a
        // strength shock of 0.5 gives a loss of 5.
        double shock = prof.scareShock * f.scare().strength.shock;
        // Tom, the flicker and the silence cost no sanity here.
        if (f.scare() != ScareDirector.Scare.TOM && f.scare() != ScareDirector.Scare.PISCA
                && f.scare() != ScareDirector.Scare.SILENCIO) {
            SanityServer.lose(p, shock);
        }
        if (!f.scare().fx.isEmpty()) {
            // Effect intensity is 0.4 plus 0.6 times the strength shock, capped at 1; a strength
            // shock of 0.5 gives 0.7, and 1.0 or more gives 1.
            fx(p, f.scare().fx, Math.min(1.0, 0.4 + 0.6 * f.scare().strength.shock));
        }
    }

    // ---- execution ----------------------------------------------------------

    /** Run one scare. Returns null on success, or why it could not happen. */
    static String execute(class_3222 p, State s, ScareDirector.Scare sc) {
        class_3218 w = p.method_51469();
        // Each case yields null on success or a short reason that the director and the command
        // show.
        return switch (sc) {
            case COLETA -> { // pure sound behind him, nothing appears, nothing moves
                // Pitch is (r1 - r2) * 1.4 + 2, anywhere from 0.6 to 3.4, and sound() clamps it to
                // 2.0. The upper half of that range therefore plays at the maximum pitch.
                sound(p, class_3417.field_15197, p.method_19538().method_1019(p.method_5828(1f).method_1021(-1.2)),
                        0.25f, (RND.nextFloat() - RND.nextFloat()) * 1.4f + 2f, class_3419.field_15248);
                yield null;
            }
            case ANIMAIS -> animals(p, w);
            case ECO -> { // his own step sound, played ahead of him
                // The sound is taken from the block under his feet; an air block falls back to a
                // fixed sound.
                var under = w.method_8320(p.method_24515().method_10074());
                var ev = under.method_26215() ? class_3417.field_14921 : under.method_26231().method_10594();
                // Only the horizontal part of the look is used; when looking straight up or down
                // it is near zero, so +Z is used instead.
                var fwd = new class_243(p.method_5828(1f).field_1352, 0, p.method_5828(1f).field_1350);
                if (fwd.method_1027() < 1e-4) {
                    fwd = new class_243(0, 0, 1);
                }
                // Only schedules the echo; echo() plays the steps on the following ticks.
                s.echo = new Echo(ev, fwd.method_1029(), tick);
                log(p, "eco: os passos do jogador, na frente dele");
                yield null;
            }
            case SILENCIO -> { // stop every sound the client is playing
                p.field_13987.method_14364(new class_2770(null, null));
                log(p, "silêncio: todo som parou");
                yield null;
            }
            case PISCA -> pisca(p, s, w);
            case BICHO -> FakeMobServer.run(p);
            case SILHUETA -> silhouette(p, s, w);
            case TOM -> GlimpseServer.scareAct(p, null, null) ? null : "Tom não pôde aparecer";
            case CAMA -> { // he is woken later by something standing by the bed
                // Fails unless the player is asleep; the wake-up then happens 20 to 59 ticks later
                // in bed().
                if (!p.method_6113()) {
                    yield "não está dormindo";
                }
                s.wakeAt = tick + 20 + RND.nextInt(40);
                yield null;
            }
            case RASTEJO -> { // Guilberte stalks him, spawned first if needed
                CrawlerEntity c = CrawlerServer.crawlerOf(p);
                if (c == null || c.method_31481()) {
                    // A new crawler is spawned only if the group check allows another hunt near
                    // this player.
                    if (!GroupServer.huntAllowed(p, true)) {
                        yield "um amigo perto já está sendo caçado";
                    }
                    if (!CrawlerServer.forceSpawn(p)) {
                        yield "sem lugar para Guilberte";
                    }
                    c = CrawlerServer.crawlerOf(p);
                }
                if (c == null) {
                    yield "sem Guilberte";
                }
                // Stalks for at least ten seconds. A profile value of 6 is raised to 10, giving
                // 200 ticks, while 15 gives 300.
                c.stalk((int) (20 * Math.max(10, s.in.profile.stalkSeconds)));
                yield null;
            }
            case TOCHAS -> torches(p, s, w);
            case PORTA -> door(p, s, w);
            case PASSOS -> {
                Steps st = new Steps();
                // The act lasts 25 to 45 seconds; steps() ends it.
                st.until = tick + 20L * (25 + RND.nextInt(21));
                st.lastPos = p.method_19538();
                st.started = tick;
                s.steps = st;
                log(p, "passos: alguém anda atrás, no seu ritmo");
                yield null;
            }
            case BLOCO -> block(p, s, w);
            case RESPIRO -> { // a breath right behind his ear
                // The breath is 0.9 blocks behind the eyes and 0.1 lower, roughly at ear height.
                class_243 ear = p.method_33571().method_1019(p.method_5828(1f).method_1021(-0.9)).method_1031(0, -0.1, 0);
                sound(p, penumbra("breath"), ear, 0.75f, 0.75f + RND.nextFloat() * 0.1f, class_3419.field_15251);
                // ...and a single step just behind him.
                class_243 at = behind(p, 1.6);
                // The floor is sampled half a block below his feet, at the point behind him, so
                // the step sounds like whatever is there.
                var floor = w.method_8320(class_2338.method_49637(at.field_1352, p.method_23318() - 0.5, at.field_1350));
                var fe = floor.method_26215() ? class_3417.field_14921 : floor.method_26231().method_10594();
                sound(p, fe, new class_243(at.field_1352, p.method_23318(), at.field_1350), 0.4f, 0.8f,
                        class_3419.field_15251);
                log(p, "respiro: alguém respirou atrás da orelha");
                yield null;
            }
            case DEAN -> { // far away
                // Placed 10 to 14 blocks behind, so it sounds distant.
                class_243 at = behind(p, 10 + RND.nextInt(5));
                sound(p, penumbra(RND.nextBoolean() ? "dean_sigh_far" : "dean_sigh_rare"), at, 0.7f,
                        0.95f + RND.nextFloat() * 0.1f, class_3419.field_15256);
                log(p, "Dean suspirou atrás, a " + (int) at.method_1022(p.method_19538()) + " blocos");
                yield null;
            }
            case BAU -> chest(p, s, w);
            case NOME -> { // his name, whispered in chat
                String name = p.method_5477().getString();
                // The name is lowercased and wrapped in ellipses.
                p.method_7353(class_2561.method_43470("…" + name.toLowerCase(Locale.ROOT) + "…")
                        .method_27695(class_124.field_1063, class_124.field_1056), false);
                sound(p, penumbra("whisper"), behind(p, 3), 0.35f, 0.8f, class_3419.field_15256);
                log(p, "o nome dele foi sussurrado no chat");
                yield null;
            }
        };
    }

    // ---- ticking acts -------------------------------------------------------

    private static void everyTick(class_3222 p, State s) {
        // The order here matters little, because each act reads and writes only its own fields.
        if (s.steps != null) {
            steps(p, s);
        }
        if (s.echo != null) {
            echo(p, s);
        }
        if (s.flick != null) {
            flicker(p, s);
        }
        if (s.sil != null) {
            silhouette(p, s);
        }
        bed(p, s);

        // Torches going out, one by one.
        if (!s.torches.isEmpty()) {
            // Each torch is removed before torchOut() runs, so one that fails its checks is never
            // retried.
            var it = s.torches.iterator();
            while (it.hasNext()) {
                TorchOut t = it.next();
                if (tick >= t.at()) {
                    it.remove();
                    torchOut(p, s, t.w(), t.pos());
                }
            }
        }
        if (s.chestCloseAt >= 0 && tick >= s.chestCloseAt) {
            // The timer is reset first, so the close is tried only once even when the position is
            // no longer available.
            s.chestCloseAt = -1;
            if (s.chestWorld != null && s.chestWorld.method_22340(s.chestClose)) {
                class_2680 st = s.chestWorld.method_8320(s.chestClose);
                if (st.method_26204() instanceof class_2281) {
                    // Mirrors the lid-open event in chest(): the same event id with the final
                    // argument 0 instead of 1, which per the comment there closes the lid.
                    s.chestWorld.method_8427(s.chestClose, st.method_26204(), 1, 0);
                }
                sound(p, class_3417.field_14823, class_243.method_24953(s.chestClose), 0.6f, 0.9f,
                        class_3419.field_15245);
            }
        }
    }

    /** The player's own steps, replayed ahead of him. */
    private static void echo(class_3222 p, State s) {
        // Steps sound when t is a multiple of 9, up to 27, each 0.6 blocks further ahead than the
        // last. At t = 18 that is 7 + 2 * 0.6 = 8.2 blocks.
        long t = tick - s.echo.start();
        if (t % 9 == 0 && t <= 9 * 3) {
            class_243 at = p.method_19538().method_1019(s.echo.fwd().method_1021(7 + (t / 9) * 0.6))
                    .method_1031(0, 0.1, 0);
            sound(p, s.echo.ev(), at, 0.5f, 0.92f, class_3419.field_15251);
        }
        // Cleared just after the last step time, so the echo holds no state afterwards.
        if (t > 9 * 3) {
            s.echo = null;
        }
    }

    /**
     * Always reports success: without a suitable torch, or when world changes are disallowed, the
     * screen effect is used instead.
     */
    private static String pisca(class_3222 p, State s, class_3218 w) {
        // The nearest torch in view with a clear line to it, at least 3 blocks away.
        class_2338 torch = null;
        double bd = Double.MAX_VALUE;
        class_2338 c = p.method_24515();
        boolean world = GroupServer.worldScareAllowed(p);
        // Scans 12 blocks out horizontally and 4 vertically. It keeps the nearest torch at least 3
        // blocks away, inside a 40-degree cone and with a clear line of sight.
        for (class_2338 q : BlockScan.matching(w, c.method_10069(-12, -4, -12), c.method_10069(12, 4, 12),
                ScareServer::torch)) {
            // With world changes disallowed the loop stops at its first torch, so the torch stays
            // null and the fallback runs.
            if (!world) {
                break;
            }
            if (!torch(w.method_8320(q))) {
                continue;
            }
            class_243 at = class_243.method_24953(q);
            double d = at.method_1022(p.method_33571());
            if (d < 3 || !inView(p, at, 40) || !clear(w, p, at)) {
                continue;
            }
            if (d < bd) {
                bd = d;
                torch = q.method_10062();
            }
        }
        if (torch != null) {
            // Each blink checks the block's actual state: it goes out only while still lit, and
            // comes back only while dark.
            s.flick = torch;
            // The lit state saved here is what every on-blink and the final restore write back.
            s.flickState = w.method_8320(torch);
            s.flickWorld = w;
            s.flickNext = tick;
            // Six toggles at 3 to 7 ticks apart: off, on, off, on, off, on.
            s.flickLeft = 6;
            log(p, "pisca (alarme falso): a tocha em " + torch.method_23854() + " pisca, e nada");
        } else {
            // no torch in sight to blink — the screen shudders instead
            HorrorFxServer.send(p, "dread_alarm_flicker", 0.6f);
            log(p, "pisca (alarme falso): as luzes tremem, e nada");
        }
        return null;
    }

    /** A few quick on/off of one light block. */
    private static void flicker(class_3222 p, State s) {
        if (tick < s.flickNext) {
            return;
        }
        class_3218 w = s.flickWorld;
        // If the position is no longer available, a revert due now is queued. It restores the lit
        // state later, provided the block is still the air the flicker left.
        if (w == null || !w.method_22340(s.flick)) {
            if (w != null) {
                s.reverts.add(new Revert(w, s.flick, s.flickState, class_2246.field_10124.method_9564(), tick, "pisca"));
            }
            s.flick = null;
            return;
        }
        class_2680 now = w.method_8320(s.flick);
        // An even count means put it out. Starting from 6, the even counts 6, 4 and 2 go dark, and
        // the odd counts 5, 3 and 1 relight.
        boolean off = (s.flickLeft & 1) == 0;
        // Each toggle first checks the block's actual state, so a torch the player has changed is
        // never overwritten.
        if (off && now.equals(s.flickState)) { // still lit -> put it out
            w.method_8652(s.flick, class_2246.field_10124.method_9564(), 3);
            sound(p, class_3417.field_15102, class_243.method_24953(s.flick), 0.2f, 1.8f, class_3419.field_15245);
        } else if (!off && now.method_26215()) { // dark -> bring it back
            w.method_8652(s.flick, s.flickState, 3);
        }
        s.flickLeft--;
        // The next toggle comes 3 to 7 ticks later.
        s.flickNext = tick + 3 + RND.nextInt(5);
        if (s.flickLeft <= 0) {
            // finish restored
            if (w.method_8320(s.flick).method_26215()) {
                w.method_8652(s.flick, s.flickState, 3);
            }
            s.flick = null;
        }
    }

    /**
     * Runs every tick while footsteps are active; sounds play only while he walks, plus one step
     * after he stops and an optional approach.
     */
    private static void steps(class_3222 p, State s) {
        Steps st = s.steps;
        // Ends early on death or when the two world references differ, and logs the step and stop
        // counts.
        if (tick >= st.until || !p.method_5805() || p.method_37908() != p.method_51469()) {
            log(p, String.format(Locale.ROOT, "passos: acabaram (%d passos, parou %d vezes)", st.steps, st.stops));
            s.steps = null;
            return;
        }
        class_243 now = p.method_19538();
        // Only horizontal movement counts, so jumping or falling in place is treated as standing
        // still.
        double moved = Math.hypot(now.field_1352 - st.lastPos.field_1352, now.field_1350 - st.lastPos.field_1350);
        st.lastPos = now;
        // 0.06 blocks per tick is about 1.2 blocks per second; anything slower counts as standing.
        boolean moving = moved > 0.06;
        if (moving) {
            st.stopStepAt = -1; // walking again: drop the pending stop step
            if (tick >= st.nextStep) {
                step(p, st, 1f);
                // a faster rate while the player sprints
                st.nextStep = tick + (p.method_5624() ? 5 : 8) + RND.nextInt(2);
            }
        } else if (st.moving) {
            // just stopped: one more step a moment later, unless he moves on
            st.stops++;
            // The trailing step comes 6 to 11 ticks after he halts.
            st.stopStepAt = tick + 6 + RND.nextInt(6);
        }
        // Patience: after 6s still with no step yet, they come closer five times from 13 blocks, then nothing.
        if (!moving && st.steps == 0 && st.approach < 0 && tick - st.started >= 20L * 6) {
            // Starts only if no step has played in the first six seconds, i.e. he has stood still
            // since the act began.
            st.approach = 0;
        }
        if (st.approach >= 0 && st.approach < 5 && !moving && tick >= st.nextStep) {
            // The five approach steps sound at 13, 11.4, 9.8, 8.2 and 6.6 blocks behind.
            class_243 at = behind(p, 13 - st.approach * 1.6);
            var floor = p.method_51469()
                    .method_8320(class_2338.method_49637(at.field_1352, p.method_23318() - 0.5, at.field_1350));
            class_3414 ev = floor.method_26215() ? class_3417.field_14573 : floor.method_26231().method_10594();
            // The volume rises with each step, from 0.35 to 0.59.
            sound(p, ev, new class_243(at.field_1352, p.method_23318(), at.field_1350), 0.35f + 0.06f * st.approach,
                    0.85f, class_3419.field_15251);
            st.approach++;
            st.steps++;
            st.nextStep = tick + 11 + RND.nextInt(5); // slower than the walk
            if (st.approach == 5) {
                st.stops++; // stops at the player's back — that is the scare
            }
        }
        // The delayed stop step plays only while he is still standing; walking on cancels it
        // above.
        if (!moving && st.stopStepAt >= 0 && tick >= st.stopStepAt) {
            st.stopStepAt = -1;
            step(p, st, 0.8f);
        }
        // Stored last, so the next tick can detect the change from moving to stopped.
        st.moving = moving;
    }

    /**
     * Plays one footstep behind the player, scaled by vol, and counts it in st.steps.
     */
    private static void step(class_3222 p, Steps st, float vol) {
        // Close enough to be heard, far enough to be deniable: 7-9.5 blocks behind.
        class_243 at = behind(p, 7 + RND.nextDouble() * 2.5);
        class_3218 w = p.method_51469();
        // The floor under the sound point, half a block below his feet, chooses the sound; air
        // falls back to a fixed one.
        class_2338 under = class_2338.method_49637(at.field_1352, p.method_23318() - 0.5, at.field_1350);
        class_2680 floor = w.method_8320(under);
        class_3414 ev = floor.method_26215() ? class_3417.field_14921 : floor.method_26231().method_10594();
        sound(p, ev, new class_243(at.field_1352, p.method_23318(), at.field_1350), 0.45f * vol,
                0.85f + RND.nextFloat() * 0.1f, class_3419.field_15251);
        st.steps++;
    }

    // ---- bed ----------------------------------------------------------------

    private static void bed(class_3222 p, State s) {
        boolean sleeping = p.method_6113();
        // True only on the first tick of sleep.
        if (sleeping && !s.sleeping) {
            // This runs outside the once-a-second sample, so the inputs are refreshed before the
            // director is asked.
            gather(p, s);
            // Needs both the director's consent and the nightmare budget; the wake-up is then 40
            // to 79 ticks away.
            if (s.dir.onSleep(s.in) && DreadDirector.request(p, DreadKind.NIGHTMARE, DreadKind.NIGHTMARE.cost,
                    typeOf(ScareDirector.Scare.CAMA))) {
                s.wakeAt = tick + 40 + RND.nextInt(40);
            }
            flush(p, s);
        }
        s.sleeping = sleeping;

        // Applies to a wake time set either here or by the bed scare.
        if (s.wakeAt >= 0 && tick >= s.wakeAt) {
            s.wakeAt = -1;
            if (!p.method_6113()) {
                return; // he got up on his own — nothing is there
            }
            // A breath at his side, then he is woken.
            class_243 side = p.method_19538().method_1019(p.method_5828(1f)
                    .method_1036(new class_243(0, 1, 0)).method_1029().method_1021(1.3));
            // The side point is the look direction crossed with up, scaled to 1.3 blocks; the
            // breath is raised 1.2 blocks from there.
            sound(p, penumbra("breath"), side.method_1031(0, 1.2, 0), 0.6f, 0.75f, class_3419.field_15256);
            p.method_7358(true, true);
            p.method_7353(class_2561.method_43470("Algo está parado ao lado da sua cama.")
                    .method_27695(class_124.field_1080, class_124.field_1056), true);
            fx(p, "freeze_frames", 0.8f);
            // The loss is the profile's full base shock, not scaled by any strength.
            SanityServer.lose(p, s.in.profile.scareShock);
            log(p, "cama: acordou com algo parado ao lado da cama");
        }
    }

    // ---- torches ------------------------------------------------------------

    static boolean torch(class_2680 st) {
        // Exactly four block types count as torches, here and in every torch scan.
        return st.method_27852(class_2246.field_10336) || st.method_27852(class_2246.field_10099)
                || st.method_27852(class_2246.field_22092) || st.method_27852(class_2246.field_22093);
    }

    private static String torches(class_3222 p, State s, class_3218 w) {
        List<class_2338> found = torchesNear(p, s, w);
        // With none found the scare fails.
        if (found.isEmpty()) {
            return "nenhuma tocha perto";
        }

        // Furthest first, so the nearer ones go out last and are watched going.
        found.sort(Comparator.comparingDouble((class_2338 q)
                -> -class_243.method_24953(q).method_1025(p.method_19538())));
        // One on the surface, two to four in a cave.
        int n = s.in.cave ? Math.min(found.size(), 2 + RND.nextInt(3)) : 1;
        // The first torch is due now and goes out on the next tick's pass; each following one is
        // 30 to 79 ticks after the one before.
        long at = tick;
        for (int i = 0; i < n; i++) {
            s.torches.add(new TorchOut(w, found.get(i), at));
            at += 30 + RND.nextInt(50); // a few seconds apart
        }
        log(p, "tochas: " + n + " vão se apagar, uma por uma (de " + found.size() + ")");
        return null;
    }

    /**
     * Lists candidate torches for both the torch scare and the room check in place().
     */
    static List<class_2338> torchesNear(class_3222 p, State s, class_3218 w) {
        class_2338 c = p.method_24515();
        // Searches 16 blocks out in caves and 20 elsewhere, and 6 up and down.
        int r = s.in.cave ? 16 : 20;
        class_243 look = p.method_5828(1f);
        List<class_2338> found = new ArrayList<>();
        for (class_2338 q : BlockScan.matching(w, c.method_10069(-r, -6, -r), c.method_10069(r, 6, r),
                ScareServer::torch)) {
            if (!torch(w.method_8320(q))) {
                continue;
            }
            class_243 to = class_243.method_24953(q).method_1020(p.method_33571());
            double d = to.method_1033();
            // Torches within 3 blocks are always skipped. So are those within about 60 degrees of
            // the look and nearer than 10: one 8 blocks straight ahead is skipped, one 12 blocks
            // ahead is kept.
            if (d < 3 || to.method_1029().method_1026(look) > 0.5 && d < 10) {
                continue; // in front, near -> he would see it die, and it must not
            }
            found.add(q.method_10062());
        }
        return found;
    }

    private static void torchOut(class_3222 p, State s, class_3218 w, class_2338 pos) {
        // Returns if the world reports the position unavailable; no revert is queued then.
        if (!w.method_22340(pos)) {
            return;
        }
        class_2680 st = w.method_8320(pos);
        if (!torch(st)) {
            return; // already gone, or never was one
        }
        class_2680 air = class_2246.field_10124.method_9564();
        // The saved state st is what the revert restores 150 to 299 seconds later, provided the
        // block is still air.
        w.method_8652(pos, air, 3);
        w.method_14199(class_2398.field_11251, pos.method_10263() + 0.5, pos.method_10264() + 0.7,
                pos.method_10260() + 0.5, 6, 0.05, 0.05, 0.05, 0.01);
        sound(p, class_3417.field_15102, class_243.method_24953(pos), 0.35f, 1.6f, class_3419.field_15245);
        // Stays dark for a few minutes, then is lit again.
        s.reverts.add(new Revert(w, pos, st, air, tick + 20L * (150 + RND.nextInt(150)), "tocha"));
        log(p, "tocha apagou em " + pos.method_23854());
    }

    // ---- door ---------------------------------------------------------------

    private static String door(class_3222 p, State s, class_3218 w) {
        // Fails when no closed door or hatch lies behind the player.
        class_2338 best = doorBehind(p, w);
        if (best == null) {
            return "nenhuma porta atrás";
        }
        // The closed state is kept for the revert, and the opened state is captured afterwards as
        // what the scare left.
        class_2680 st = w.method_8320(best);
        if (st.method_26204() instanceof class_2323 db) {
            // Door blocks go through the block's own open and close method, with true to open.
            db.method_10033(null, w, st, best, true);
        } else {
            // Not a door block: set the open property and play the sound by hand.
            w.method_8652(best, st.method_11657(class_2741.field_12537, true), 3);
            // The open sound is chosen by tag, since this path has no door block to make it.
            sound(p, st.method_26164(class_3481.field_25147) ? class_3417.field_14766 : class_3417.field_14932,
                    class_243.method_24953(best), 0.8f, 0.8f, class_3419.field_15245);
        }
        // Closed again later.
        s.reverts.add(new Revert(w, best, st, w.method_8320(best), tick + 20L * (20 + RND.nextInt(25)), "porta"));
        log(p, "porta abriu atrás em " + best.method_23854());
        return null;
    }

    /**
     * Picks the closed door or hatch behind the player that scores best, or returns null.
     */
    static class_2338 doorBehind(class_3222 p, class_3218 w) {
        class_2338 c = p.method_24515();
        class_243 look = p.method_5828(1f);
        class_2338 best = null;
        double bestScore = Double.MAX_VALUE;
        // Scans 14 blocks out horizontally and 4 vertically for any of the three tags.
        for (class_2338 q : BlockScan.matching(w, c.method_10069(-14, -4, -14), c.method_10069(14, 4, 14),
                bs -> bs.method_26164(class_3481.field_15494) || bs.method_26164(class_3481.field_15491)
                        || bs.method_26164(class_3481.field_25147))) {
            class_2680 st = w.method_8320(q);
            // A door counts only where its half property matches, so each two-block door is
            // considered once.
            boolean door = st.method_26164(class_3481.field_15494)
                    && st.method_11654(class_2323.field_10946) == class_2756.field_12607;
            boolean hatch = st.method_26164(class_3481.field_15491) || st.method_26164(class_3481.field_25147);
            if (!door && !hatch) {
                continue;
            }
            // It must have the open property and be closed; an already open door or hatch is
            // skipped.
            if (!st.method_28498(class_2741.field_12537) || st.method_11654(class_2741.field_12537)) {
                continue;
            }
            class_243 to = class_243.method_24953(q).method_1020(p.method_33571());
            double d = to.method_1033();
            if (d < 3) {
                continue;
            }
            // Above 0.2 the door is ahead of or beside his facing, and it is rejected.
            double dot = to.method_1029().method_1026(look);
            if (dot > 0.2) {
                continue; // has to be genuinely behind him
            }
            // Lower is better, and being behind outweighs distance. A door straight behind at 7
            // blocks scores -10; one beside him at 7 scores 0; one straight behind at 12 scores
            // -5.
            double score = dot * 10 + Math.abs(d - 7);
            if (score < bestScore) {
                bestScore = score;
                best = q.method_10062();
            }
        }
        return best;
    }

    // ---- blocos -------------------------------------------------------------

    /** A block that passes as natural rock or ground. */
    static boolean natural(class_2680 st) {
        // Eleven fixed block types; they serve both as the floors whose block may be copied and as
        // the wall blocks that may be removed.
        return st.method_27852(class_2246.field_10340) || st.method_27852(class_2246.field_28888)
                || st.method_27852(class_2246.field_27165) || st.method_27852(class_2246.field_10115)
                || st.method_27852(class_2246.field_10508) || st.method_27852(class_2246.field_10474)
                || st.method_27852(class_2246.field_10566) || st.method_27852(class_2246.field_10515)
                || st.method_27852(class_2246.field_23869) || st.method_27852(class_2246.field_22091)
                || st.method_27852(class_2246.field_27114);
    }

    /**
     * Places a copy of the floor block, or removes a wall block, somewhere 5 to 9 blocks behind
     * and out of view.
     */
    private static String block(class_3222 p, State s, class_3218 w) {
        // The first attempt uses a random mode and the second the other one, so both kinds are
        // tried before failing.
        boolean place = RND.nextBoolean(); // place a natural block, or take one out of the wall
        for (int attempt = 0; attempt < 2; attempt++, place = !place) {
            // Up to 24 random points per mode, 48 in all.
            for (int tries = 0; tries < 24; tries++) {
                double dist = 5 + RND.nextDouble() * 4;
                // A point behind the player, shifted by up to 2 blocks on each horizontal axis.
                class_243 at = behind(p, dist).method_1031((RND.nextDouble() - 0.5) * 4, 0, (RND.nextDouble() - 0.5) * 4);
                class_2338 feet = class_2338.method_49637(at.field_1352, p.method_23318(), at.field_1350);
                // Points inside a 60-degree cone of his view are rejected, so he does not watch
                // the change happen.
                if (inView(p, class_243.method_24953(feet), 60)) {
                    continue;
                }

                if (place) {
                    class_2338 q = feet;
                    var here = w.method_8320(q);
                    var floor = w.method_8320(q.method_10074());
                    // Placing needs air with no fluid, a natural floor, a spot not within 3 of his
                    // block, and no entity in the space.
                    if (!here.method_26215() || !natural(floor) || !w.method_8316(q).method_15769()
                            || q.method_19771(p.method_24515(), 3)
                            || !w.method_8335(null, new class_238(q)).isEmpty()) {
                        continue;
                    }
                    // Copies the floor block upward, so the new block matches the ground it stands
                    // on.
                    w.method_8652(q, floor, 3);
                    sound(p, floor.method_26231().method_10598(), class_243.method_24953(q), 0.7f, 0.8f,
                            class_3419.field_15245);
                    // The revert restores the air 60 to 179 seconds later, but only if the copied
                    // block is still there.
                    s.reverts.add(new Revert(w, q, here, floor, tick + 20L * (60 + RND.nextInt(120)), "bloco posto"));
                    log(p, "bloco: apareceu um bloco atrás em " + q.method_23854());
                    return null;
                }

                // take: a natural, exposed wall block in that direction
                for (class_2350 dir : class_2350.class_2353.field_11062) {
                    class_2338 q = feet.method_10093(dir).method_10084();
                    var st = w.method_8320(q);
                    // Needs the candidate and the block above it to be natural, and the point's
                    // head space to be air.
                    if (!natural(st) || !natural(w.method_8320(q.method_10084()))
                            || !w.method_8320(feet.method_10084()).method_26215()) {
                        continue;
                    }
                    boolean wet = false;
                    // Any fluid next to the block on any of its six sides rejects it, so removing
                    // it cannot release a flow.
                    for (class_2350 d2 : class_2350.values()) {
                        if (!w.method_8316(q.method_10093(d2)).method_15769()) {
                            wet = true;
                        }
                    }
                    if (wet) {
                        continue;
                    }
                    class_2680 air = class_2246.field_10124.method_9564();
                    w.method_8652(q, air, 3);
                    sound(p, st.method_26231().method_10595(), class_243.method_24953(q), 0.7f, 0.75f,
                            class_3419.field_15245);
                    // Air is what this scare leaves, so the revert waits while an entity stands in
                    // the gap.
                    s.reverts.add(new Revert(w, q, st, air, tick + 20L * (60 + RND.nextInt(120)), "bloco tirado"));
                    log(p, "bloco: sumiu um bloco da parede atrás em " + q.method_23854());
                    return null;
                }
            }
        }
        return "sem bloco natural atrás";
    }

    // ---- silhueta -----------------------------------------------------------

    /** Tom standing still, far off in the dark, facing the player. */
    private static String silhouette(class_3222 p, State s, class_3218 w) {
        // Fails if the Tom entity type is not registered.
        if (LoreContent.TOM == null) {
            return "Tom não registrado";
        }
        // Use the spot picked while the director weighed this act; only re-scan if it went stale.
        class_243 at = s.silSpot != null && tick - s.silSpotAt < 40 ? s.silSpot : silhouetteSpot(p, w);
        // Cleared so that a cached spot is used at most once.
        s.silSpot = null;
        if (at == null) {
            return "sem lugar escuro longe e à vista";
        }

        TomEntity e = LoreContent.TOM.method_5883(w);
        if (e == null) {
            return "Tom não criado";
        }
        // The yaw turns the figure from its spot toward the player.
        float yaw = (float) Math.toDegrees(Math.atan2(-(p.method_23317() - at.field_1352),
                p.method_23321() - at.field_1350));
        e.setOwner(p.method_5667());
        e.method_5977(true);
        e.method_5803(true);
        SceneStage.pose(e, at, yaw);
        e.method_5943(w, w.method_8404(e.method_24515()), class_3730.field_16467, null);
        // If the spawn is rejected, nothing is stored, and the scare fails.
        if (!w.method_8649(e)) {
            return "Tom não nasceu";
        }

        Silhouette sil = new Silhouette();
        sil.e = e;
        // Lasts 50 to 89 seconds unless he approaches first.
        sil.until = tick + 20L * (50 + RND.nextInt(40));
        sil.spawnDist = at.method_1022(p.method_19538());
        s.sil = sil;
        log(p, String.format(Locale.ROOT, "silhueta: parada a %.0f blocos em %s",
                sil.spawnDist, class_2338.method_49638(at).method_23854()));
        return null;
    }

    /**
     * A spot it could plausibly be standing: ahead of the player within 35 degrees either side,
     * 34-50 blocks off, on dark ground without fluid below, with a clear line from his eyes.
     * Null if there isn't one.
     */
    static class_243 silhouetteSpot(class_3222 p, class_3218 w) {
        class_243 look = p.method_5828(1f);
        // The horizontal look angle; candidates are drawn around it.
        double baseYaw = Math.atan2(look.field_1350, look.field_1352);
        for (int tries = 0; tries < 40; tries++) {
            // Within 35 degrees on either side of his facing.
            double ang = baseYaw + Math.toRadians((RND.nextDouble() - 0.5) * 70);
            double dist = 34 + RND.nextDouble() * 16;
            double x = p.method_23317() + Math.cos(ang) * dist;
            double z = p.method_23321() + Math.sin(ang) * dist;
            // The column is taken at height 0 only for the availability check; the height comes
            // from the heightmap next.
            class_2338 col = class_2338.method_49637(x, 0, z);
            if (!w.method_22340(col)) {
                continue;
            }
            int top = w.method_8624(class_2902.class_2903.field_13203, col.method_10263(), col.method_10260());
            // The column's top must be within 14 blocks of his height.
            if (Math.abs(top - p.method_23318()) > 14) {
                continue; // do not put it on a cliff
            }
            class_2338 feet = new class_2338(col.method_10263(), top, col.method_10260());
            // Needs no fluid under the spot and a light level of 7 or less there.
            if (w.method_8316(feet.method_10074()).method_15769() && w.method_22339(feet) <= 7) { // dry and dark
                class_243 at2 = SceneStage.figure(w, class_243.method_24955(feet), StageCheck.FIGURE, 2, "silhueta");
                // Two lines of sight, 2.3 and 1.2 blocks above the figure spot, must both be
                // clear.
                if (clear(w, p, at2.method_1031(0, 2.3, 0)) && clear(w, p, at2.method_1031(0, 1.2, 0))) {
                    return at2;
                }
            }
        }
        return null;
    }

    /**
     * Per-tick upkeep of the silhouette: it keeps the figure facing the player and ends the act on
     * approach, on timeout or on loss.
     */
    private static void silhouette(class_3222 p, State s) {
        Silhouette sil = s.sil;
        TomEntity e = sil.e;
        // A figure that is gone, or in another world, ends the act; one that still exists is
        // removed first.
        if (e == null || e.method_31481() || e.method_37908() != p.method_37908()) {
            if (e != null && !e.method_31481()) {
                e.method_31472();
            }
            s.sil = null;
            return;
        }
        double d = e.method_5739(p);
        e.method_5988().method_6226(p, 10f, 10f); // it watches him; that is most of the scare
        // Keep facing the player; it does not move, it only observes.
        float yaw = (float) Math.toDegrees(Math.atan2(-(p.method_23317() - e.method_23317()),
                p.method_23321() - e.method_23321()));
        e.method_5847(yaw);
        e.method_5636(yaw);

        // At 20 blocks it is "came within 20". Otherwise a reason appears only once the until tick
        // has passed; with neither the figure stays.
        String why = d <= SIL_GONE_AT
                ? String.format(Locale.ROOT, "sumiu quando chegou a %.0f blocos", d)
                : tick >= sil.until ? "sumiu sozinha" : null;
        if (why != null) {
            e.method_31472();
            s.sil = null;
            if (d <= SIL_GONE_AT) {
                // The effect marks only the approach case, not the timeout.
                fx(p, "shadow_edge", 0.7f);
            }
            log(p, "silhueta: " + why);
        }
    }

    // ---- animais ------------------------------------------------------------

    /** Living, untamed animals within 28 blocks of the player. */
    static List<class_1429> animalList(class_3222 p, class_3218 w) {
        // Living animals in a box reaching 28 blocks out on every axis from his block; tamed
        // animals and any for which the last check is true are left out.
        return w.method_8390(class_1429.class, new class_238(p.method_24515()).method_1014(28),
                a -> a.method_5805() && !(a instanceof class_1321 t && t.method_6181())
                        && !a.method_60953());
    }

    static boolean animalsNear(class_3222 p, class_3218 w) {
        return !animalList(p, w).isEmpty();
    }

    /**
     * Sends nearby animals running away from a point just on the player's side of their group.
     */
    private static String animals(class_3222 p, class_3218 w) {
        List<class_1429> list = animalList(p, w);
        if (list.isEmpty()) {
            return "nenhum animal perto";
        }

        // They scatter AWAY from the player: a ghost point just on the player's side of their
        // group, so each one runs from it, away from him.
        class_243 mid = class_243.field_1353;
        for (class_1429 a : list) {
            mid = mid.method_1019(a.method_19538());
        }
        // The mean of their positions; the list is non-empty here, so there is no division by
        // zero.
        mid = mid.method_1021(1.0 / list.size());
        class_243 away = mid.method_1020(p.method_19538());
        away = away.method_1027() < 1e-4 ? new class_243(1, 0, 0)
                : new class_243(away.field_1352, 0, away.field_1350).method_1029();
        // The ghost is 3 blocks from the centre toward the player. With animals at x = 10 and x =
        // 14 and the player at the origin, the centre is 12, the ghost is at 9, and both run 14
        // blocks toward +x.
        class_243 ghost = mid.method_1020(away.method_1021(3));

        int n = 0;
        for (class_1429 a : list) {
            class_243 dir = a.method_19538().method_1020(ghost);
            dir = new class_243(dir.field_1352, 0, dir.field_1350);
            // An animal exactly on the ghost point uses the shared away direction instead.
            if (dir.method_1027() < 1e-4) {
                dir = away;
            }
            class_243 to = a.method_19538().method_1019(dir.method_1029().method_1021(14));
            if (a.method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 2)) {
                n++;
            }
        }
        // Fails only if no animal accepted a path.
        if (n == 0) {
            return "os animais não puderam fugir";
        }
        log(p, "animais: " + n + " fugiram de nada");
        return null;
    }

    // ---- bau ----------------------------------------------------------------

    private static String chest(class_3222 p, State s, class_3218 w) {
        // Fails when no chest lies 5 to 32 blocks away outside his view.
        class_2338 best = chestOutOfView(p, w);
        if (best == null) {
            return "nenhum baú fora da vista";
        }
        class_2680 st = w.method_8320(best);
        if (st.method_26204() instanceof class_2281) {
            // The lid animation is played only for chest blocks; the other kind gets just its
            // sound.
            w.method_8427(best, st.method_26204(), 1, 1); // lid opens
        }
        sound(p, st.method_26204() instanceof class_2281 ? class_3417.field_14982 : class_3417.field_17604,
                class_243.method_24953(best), 0.6f, 0.9f, class_3419.field_15245);
        s.chestClose = best;
        s.chestWorld = w;
        // The close is due 30 to 69 ticks later in everyTick.
        s.chestCloseAt = tick + 30 + RND.nextInt(40);
        log(p, "baú: abriu sozinho em " + best.method_23854());
        return null;
    }

    /** True only if there is natural terrain a few blocks behind the player. */
    static boolean naturalBehind(class_3222 p, class_3218 w) {
        // Checks five distances behind him, 5 to 9 blocks, and a 5 by 5 patch at each: up to 125
        // columns. It stops at the first match.
        class_243 look = p.method_5828(1f);
        class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
        if (flat.method_1027() < 1e-4) {
            flat = new class_243(0, 0, 1);
        }
        flat = flat.method_1029();
        for (int d = 5; d <= 9; d++) {
            class_2338 feet = class_2338.method_49637(p.method_23317() - flat.field_1352 * d, p.method_23318(),
                    p.method_23321() - flat.field_1350 * d);
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    class_2338 q = feet.method_10069(dx, 0, dz);
                    // Natural ground under air -> a block can be placed there
                    if (natural(w.method_8320(q.method_10074())) && w.method_8320(q).method_26215()) {
                        return true;
                    }
                    // ...or a natural block in the wall right there.
                    if (natural(w.method_8320(q.method_10084())) && natural(w.method_8320(q.method_10086(2)))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A chest or ender chest in the loaded chunks around the player, 5-32 blocks away and out of
     * his view. Null if there is none.
     */
    static class_2338 chestOutOfView(class_3222 p, class_3218 w) {
        // Returns the first match in scan order, not the nearest one.
        class_2338 eye = class_2338.method_49638(p.method_33571());
        // Shifting by 4 turns block coordinates into chunk coordinates; the loops then cover the 5
        // by 5 chunks around him.
        int cx = eye.method_10263() >> 4;
        int cz = eye.method_10260() >> 4;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2818 ch = w.method_14178().method_21730(cx + dx, cz + dz);
                // Chunks that are not loaded give null and are skipped.
                if (ch == null) {
                    continue;
                }
                for (class_2586 be : ch.method_12214().values()) {
                    if (!(be instanceof class_2595) && !(be instanceof class_3719)) {
                        continue;
                    }
                    // The distance runs from the block to his eye block, as the square root of the
                    // squared distance.
                    double d = Math.sqrt(be.method_11016().method_10262(eye));
                    // Excludes chests nearer than 5 or farther than 32 blocks, and any inside a
                    // 50-degree cone of his view.
                    if (d < 5 || d > 32 || inView(p, class_243.method_24953(be.method_11016()), 50)) {
                        continue;
                    }
                    return be.method_11016().method_10062();
                }
            }
        }
        return null;
    }

    // ---- reverting ----------------------------------------------------------

    /** Undo due reverts (and, if asked, all of them). A removed block waits while something stands in its place. */
    private static void reverts(State s, boolean all) {
        if (s.reverts.isEmpty()) {
            return;
        }
        var it = s.reverts.iterator();
        while (it.hasNext()) {
            Revert r = it.next();
            // Unless all is set, only reverts that are due run.
            if (!all && tick < r.at()) {
                continue;
            }
            // Reverts at unavailable positions wait, unless all is set.
            if (!r.w().method_22340(r.pos()) && !all) {
                continue;
            }
            class_2680 now = r.w().method_8320(r.pos());
            // When the scare left air where a block stood, the block comes back only once the
            // space is free of entities.
            if (!all && now.equals(r.left()) && r.left().method_26215() && !r.original().method_26215()) {
                // Do not put a block back where something now stands.
                if (!r.w().method_8335(null, new class_238(r.pos())).isEmpty()) {
                    continue;
                }
            }
            // If the block differs from what the scare left, the player changed it; the revert is
            // dropped, not forced.
            if (!now.equals(r.left())) { // the player changed it -> leave it
                it.remove();
                continue;
            }
            // Door reverts go through the door's own method with false to close, so both halves
            // change together.
            if (r.what().equals("porta") && r.left().method_26204() instanceof class_2323 db) {
                db.method_10033(null, r.w(), now, r.pos(), false);
            } else {
                r.w().method_8652(r.pos(), r.original(), 3);
            }
            PenumbraMain.LOG.info("Penumbra[terror] desfeito: {} em {}", r.what(), r.pos().method_23854());
            it.remove();
        }
    }

    /**
     * Undoes everything at once, on disconnect and on server stop.
     */
    static void cleanup(State s, String why) {
        // Cleared first, so pending torches never go out.
        s.torches.clear();
        // A flickering torch left dark is relit directly, since it has no revert queued.
        if (s.flick != null && s.flickWorld != null && s.flickWorld.method_8320(s.flick).method_26215()) {
            s.flickWorld.method_8652(s.flick, s.flickState, 3);
        }
        s.flick = null;
        s.echo = null;
        // Forces every queued revert, due or not.
        reverts(s, true);
        if (s.sil != null && s.sil.e != null) {
            s.sil.e.method_31472();
        }
        s.sil = null;
        s.steps = null;
    }

    // ---- small helpers ------------------------------------------------------

    /**
     * A point {@code dist} blocks behind the player — a hair to either side, so it is off his
     * centreline and he cannot tell exactly where it is. Keyed to his FACING, not to his strafe.
     */
    static class_243 behind(class_3222 p, double dist) {
        // Example: at 7 blocks with a side factor of 0.3, the direction is about 17 degrees off
        // straight behind, and the point is one block above his feet.
        class_243 look = p.method_5828(1f);
        class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
        // Looking straight up or down leaves no horizontal part, so +Z is used.
        if (flat.method_1027() < 1e-4) {
            flat = new class_243(0, 0, 1);
        }
        flat = flat.method_1029();
        // The side factor ranges from -0.3 to 0.3.
        double side = (RND.nextDouble() - 0.5) * 0.6;
        class_243 dir = flat.method_1021(-1)
                .method_1019(flat.method_1036(new class_243(0, 1, 0)).method_1021(side)).method_1029();
        return p.method_19538().method_1019(dir.method_1021(dist)).method_1031(0, 1.0, 0);
    }

    /** Unobstructed line from the player's eyes to {@code to}. */
    static boolean clear(class_3218 w, class_3222 p, class_243 to) {
        // Casts a ray from his eyes with the player as context and compares the hit type with a
        // single result constant.
        return w.method_17742(new class_3959(p.method_33571(), to,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, p)).method_17783()
                == class_239.class_240.field_1333;
    }

    /** Whether {@code at} is inside the player's view cone. */
    static boolean inView(class_3222 p, class_243 at, double halfAngleDeg) {
        // Inside when the dot product of the directions exceeds the cosine of the half-angle. 40
        // degrees needs more than 0.766, and 60 more than 0.5.
        class_243 to = at.method_1020(p.method_33571()).method_1029();
        return to.method_1026(p.method_5828(1f)) > Math.cos(Math.toRadians(halfAngleDeg));
    }

    static class_3414 penumbra(String id) {
        // Builds a sound in the "penumbra" namespace from the given id.
        return class_3414.method_47908(class_2960.method_60655("penumbra", id));
    }

    /**
     * A sound, positioned where the scare is, sent to this player only. {@code pitch} in Minecraft
     * units: 1 is normal, clamped to 0.5..2.0.
     */
    static void sound(class_3222 p, class_3414 ev, class_243 at, float volume, float pitch, class_3419 cat) {
        // Only this player's connection receives it; a random seed is sent with each sound.
        p.field_13987.method_14364(new class_2767(
                class_6880.method_40223(ev), cat, at.field_1352, at.field_1351, at.field_1350,
                volume, class_3532.method_15363(pitch, 0.5f, 2.0f), RND.nextLong()));
    }

    /**
     * Fires one visual horror effect on the client, intensity clamped to 0..1. A refused send is
     * not logged as if it had happened.
     */
    static void fx(class_3222 p, String type, double intensity) {
        // The clamp runs before sending; the log line is written only if the send succeeded.
        if (!HorrorFxServer.send(p, type, (float) Math.max(0, Math.min(1, intensity)))) {
            return;
        }
        log(p, String.format(Locale.ROOT, "efeito %s (%.2f)", type, intensity));
    }

    // =========================================================================
    //  PUBLIC HOOKS for the rest of the game
    // =========================================================================

    /**
     * A hunt just started — tell the director. If it grants stalk time, Guilberte keeps stalking
     * for that long and the crosshair drifts.
     */
    public static void onHuntStart(class_3222 p) {
        State s = ScareServer.state(p);
        ScareServer.gather(p, s);
        // The director returns the stalk time in seconds; zero or less means no stalk.
        double secs = s.dir.onHunt(s.in);
        ScareServer.flush(p, s);
        if (secs <= 0) {
            return;
        }
        var c = CrawlerServer.crawlerOf(p);
        if (c != null) {
            // Seconds become ticks: 12.5 seconds gives 250 ticks.
            c.stalk((int) (secs * 20));
        }
        fx(p, "crosshair_drift", 0.5);
    }

    /** The profile's jumpscare cooldown, in ms. */
    public static long jumpscareCooldownMs() {
        // For example, 2.5 seconds gives 2500 ms.
        return (long) (profile().jumpscareCooldownS * 1000);
    }

    // =========================================================================
    //  COMANDO — penumbra terror <sustos... | status>
    // =========================================================================

    /** Lets an operator test every scare on demand, and see the director's state. */
    public static void command(class_3222 p, String arg, boolean allowed) {
        State s = ScareServer.state(p);
        // Refreshed first, so status and forced scares both see current inputs.
        ScareServer.gather(p, s);
        // Arguments are trimmed, lowercased and split on whitespace; a null or blank argument
        // means status.
        String[] a = arg == null || arg.isBlank() ? new String[0]
                : arg.trim().toLowerCase(Locale.ROOT).split("\\s+");

        if (a.length == 0 || a[0].equals("status")) {
            reply(p, s.dir.describe(s.in));
            return;
        }
        if (a[0].equals("sosia") || a[0].equals("sósia")) { // the double
            // Every action below checks permission; status and the scare list do not.
            if (!allowed) {
                p.method_43496(class_2561.method_43470("sem permissão").method_27692(class_124.field_1061));
                return;
            }
            DoppelServer.command(p, a.length > 1 ? a[1] : null);
            return;
        }
        if (a[0].equals("base")) { // disturbances at the base
            if (!allowed) {
                p.method_43496(class_2561.method_43470("sem permissão").method_27692(class_124.field_1061));
                return;
            }
            DisturbanceServer.command(p, String.join(" ", Arrays.copyOfRange(a, 1, a.length)));
            return;
        }
        if (a[0].equals("casa") || a[0].equals("inesperado") || a[0].equals("emboscada")) { // Tom at home, the unexpected, the ambush
            if (!allowed) {
                p.method_43496(class_2561.method_43470("sem permissão").method_27692(class_124.field_1061));
                return;
            }
            String rest = a.length > 1 ? a[1] : null;
            if (a[0].equals("emboscada")) {
                TomAmbushServer.command(p, a.length > 1 ? String.join(" ", Arrays.copyOfRange(a, 1, a.length)) : null);
            } else if (a[0].equals("casa")) {
                TomHomeServer.command(p, rest);
            } else {
                UnexpectedServer.command(p, rest);
            }
            return;
        }
        if (a[0].equals("perfil")) { // the world's horror profile: /penumbra terror perfil [leve/normal/pesadelo]
            // With no value the profile is only shown; setting it also resyncs every player.
            if (a.length > 1) {
                PenumbraDifficulty d = PenumbraDifficulty.parseOrNull(a[1]);
                // An unknown value shows the usage text before the permission check.
                if (d == null || !allowed) {
                    p.method_43496(class_2561.method_43470(d == null ? "perfil: leve, normal ou pesadelo"
                            : "sem permissão").method_27692(class_124.field_1061));
                    return;
                }
                PenumbraWorldData.set(p.method_5682(), d);
                ModeServer.syncAll(p.method_5682());
                log(p, "perfil mudado por comando: " + d.id());
            }
            reply(p, profile().describe());
            return;
        }

        ScareDirector.Scare sc = ScareDirector.Scare.parse(a[0]);
        // An unknown word lists every scare id.
        if (sc == null) {
            StringBuilder b = new StringBuilder("sustos:");
            for (ScareDirector.Scare x : ScareDirector.Scare.values()) {
                b.append(' ').append(x.id);
            }
            p.method_43496(class_2561.method_43470(b.toString()).method_27692(class_124.field_1080));
            return;
        }
        if (!allowed) {
            p.method_43496(class_2561.method_43470("sem permissão").method_27692(class_124.field_1061));
            return;
        }
        // The director is told about the forced scare before it runs, and a failure goes back
        // through onFailed as in run().
        ScareDirector.Fire f = s.dir.force(sc, s.in);
        String failed = execute(p, s, sc);
        if (failed != null) {
            s.dir.onFailed(sc, failed);
            p.method_43496(class_2561.method_43470("terror " + sc.id + ": " + failed).method_27692(class_124.field_1061));
        } else {
            runForced(p, s, f);
            p.method_43496(class_2561.method_43470("terror " + sc.id).method_27692(class_124.field_1063));
        }
        flush(p, s);
    }

    /** Shock and effect after a forced scare; quieter than {@link #run}, and the bed costs no sanity. */
    private static void runForced(class_3222 p, State s, ScareDirector.Fire f) {
        // Unlike run(), there is no tension or unexpected-scare hook, and the bed scare is also
        // exempt from sanity loss.
        double shock = s.in.profile.scareShock * f.scare().strength.shock;
        if (f.scare() != ScareDirector.Scare.TOM && f.scare() != ScareDirector.Scare.PISCA
                && f.scare() != ScareDirector.Scare.SILENCIO && f.scare() != ScareDirector.Scare.CAMA) {
            SanityServer.lose(p, shock);
        }
        if (!f.scare().fx.isEmpty()) {
            fx(p, f.scare().fx, Math.min(1.0, 0.4 + 0.6 * f.scare().strength.shock));
        }
    }

    /**
     * The first line is shown in a different colour from the rest.
     */
    private static void reply(class_3222 p, List<String> lines) {
        boolean first = true;
        for (String l : lines) {
            p.method_43496(class_2561.method_43470(l).method_27692(first ? class_124.field_1079 : class_124.field_1080));
            first = false;
        }
    }
}
