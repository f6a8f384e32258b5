/*
 * Connects live server events to a per-player TomAmbush model: block breaks, block use, screen
 * closes and a door-act bridge report moments as they happen, while a tick handler scans for
 * turning back, straight walking and eating, and steps each model once a second. Per-player State
 * lives in STATES, keyed by UUID; it is created lazily, dropped on disconnect and cleared when the
 * server stops. A moment refreshes the model's Inputs, passes safety, model and director checks,
 * sends the effect and then records the scare. Any refusal after the model accepts a moment is
 * refunded, and the model's buffered log is drained after each step.
 */
package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.TomAmbush;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.crawler.CrawlerServer;
import com.obnonex.glimpse.GlimpseServer;
import com.obnonex.lore.DeanEntity;
import com.obnonex.lore.KailanEntity;
import com.obnonex.lore.KevClingEntity;
import com.obnonex.lore.KevClingServer;
import com.obnonex.lore.LoreServer;
import com.obnonex.lore.TomEntity;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1714;
import net.minecraft.class_1720;
import net.minecraft.class_1723;
import net.minecraft.class_1747;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_243;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_4861;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * O Tom dos momentos, plugado nos eventos vivos. Só as fontes dos momentos
 * e a ponte do ato da porta moram aqui; as regras estão no "TomAmbush".
 */
public final class TomAmbushServer {

    private TomAmbushServer() {}

    /**
     * Mutable per-player state. The model, its inputs and both detectors share one Random per
     * player, so each player's rolls are independent of the others.
     */
    static final class State {
        final TomAmbush amb;
        final TomAmbush.Inputs in = new TomAmbush.Inputs();
        final TomAmbush.BackTurn turn = new TomAmbush.BackTurn();
        final TomAmbush.StraightWalk walk;
        /**
         * NaN means no previous position yet, so the first tick computes no movement delta.
         */
        double lastX = Double.NaN, lastZ;
        int eatTicks;
        /**
         * Starts far in the past so that tick - firedAt exceeds FRIEND_GAP_T at once and a new
         * player never counts as a friend who was just scared.
         */
        long firedAt = -100000L;
        State(Random r) {
            this.amb = new TomAmbush(r);
            this.walk = new TomAmbush.StraightWalk(r);
        }
    }

    /**
     * Touched only from server-side callbacks and the server tick. A reconnecting player gets a
     * fresh State with a new seed.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    private static final Random RND = new Random();
    /**
     * Counts END_SERVER_TICK calls. It drives the once-a-second cadence and the firedAt timestamps
     * that friendBusy compares against.
     */
    private static long tick;

    /** O amigo ocupando o Tom empurra a emboscada por até 90 s. */
    static final double FRIEND_R = 32.0;
    /**
     * 1800 ticks at 20 ticks per second is the 90 s in the comment above.
     */
    static final long FRIEND_GAP_T = 1_800L;
    /** A Guilberte e os outros eventos do diretor falando perto mandam. */
    static final double THREAT_R = 48.0;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(TomAmbushServer::onTick);
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) ->
                STATES.remove(h.field_14140.method_5667()));
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> STATES.clear());
        // A completed block break counts as a MINE moment, with no block position passed on.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, st, be) -> {
            if (player instanceof class_3222 p) moment(p, TomAmbush.Moment.MINE, null);
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only server-side, main-hand uses by server players are considered; every other case
            // passes straight through.
            if (world.field_9236 || hand != class_1268.field_5808
                    || !(player instanceof class_3222 p)) {
                return class_1269.field_5811;
            }
            try {
                // The exception is logged and swallowed, so a failure here never disturbs the
                // block use itself.
                onUse(p, (class_3218) world, hit.method_17777());
            } catch (RuntimeException ex) {
                PenumbraMain.LOG.warn("Penumbra[emboscada] uso de bloco: {}", ex.toString());
            }
            return class_1269.field_5811; // só olha, nunca cancela
        });
    }

    /**
     * Each new State gets its own Random seeded from the shared RND.
     */
    static State state(class_3222 p) {
        return STATES.computeIfAbsent(p.method_5667(),
                u -> new State(new Random(RND.nextLong())));
    }

    static void log(class_3222 p, String line) {
        PenumbraMain.LOG.info("Penumbra[emboscada] {} {}", p.method_5477().getString(), line);
    }

    /**
     * Besides what TomAmbush.allowed says for the world's mode and current value, a pending choice
     * blocks every moment.
     */
    static boolean modeAllows() {
        return TomAmbush.allowed(PenumbraWorldData.mode(), PenumbraWorldData.current())
                && !PenumbraWorldData.choicePending();
    }

    // ---- fontes dos momentos -------------------------------------------

    public static void onScreenClosed(class_3222 p, class_1703 h) {
        if (h == null || !modeAllows()) return;
        // The first matching handler type names the screen; anything else is logged as "tela".
        String what = h instanceof class_1723 ? "inventário"
                : h instanceof class_1714 ? "mesa de trabalho"
                : h instanceof class_1720 ? "fornalha"
                : h instanceof class_4861 ? "bigorna"
                : h instanceof class_1707 ? "baú" : "tela";
        moment(p, TomAmbush.Moment.CLOSE_SCREEN, null, what);
    }

    /** Bloco usado: alçapão/portão abrindo ou colocação. Blocos com tela só contam agachado. */
    static void onUse(class_3222 p, class_3218 w, class_2338 pos) {
        // UseBlockCallback runs before the block reacts, so the state read here is the state
        // before the click.
        if (!modeAllows()) return;
        class_2680 st = w.method_8320(pos);
        // A trapdoor counts only if it also carries the tag checked here; any gate block counts.
        boolean trap = st.method_26204() instanceof class_2533 && st.method_26164(class_3481.field_15491);
        boolean gate = st.method_26204() instanceof class_2349;
        if (trap || gate) {
            // The property is read before the toggle, so false means the click is about to open
            // it. Closing never counts.
            boolean opening = !st.method_11654(
                    trap ? class_2533.field_11631 : class_2349.field_11026);
            if (opening) {
                moment(p, TomAmbush.Moment.DOOR, new int[] {pos.method_10263(), pos.method_10264(), pos.method_10260()},
                        trap ? "alçapão" : "portão");
            }
        } else if (p.method_5715() || st.method_26196(w, pos) == null) {
            if (p.method_6047().method_7909() instanceof class_1747
                    && !(st.method_26204() instanceof class_2323)) {
                moment(p, TomAmbush.Moment.PLACE, null);
            }
        }
    }

    // ---- a ponte do ato da porta ----------------------------------------

    /**
     * Consultado pelo ato da porta. {@code true} = a emboscada vai pelo ato
     * da porta; se ele não acontecer, o chamador reembolsa via "refund".
     */
    public static boolean doorMoment(class_3222 p) {
        // Unlike moment(), this path does not stop when inputs are unsafe. It only logs the reason
        // and leaves the decision to onMoment with the refreshed inputs.
        if (!modeAllows()) return false;
        State s = state(p);
        refresh(p, s);
        if (s.amb.armed() && !TomAmbush.safe(s.in)) {
            log(p, "porta: armado, mas não agora ("
                    + (s.in.threat ? "outra ameaça: " + threatWhy(p) : "quieto") + ")");
        }
        boolean go = s.amb.onMoment(TomAmbush.Moment.DOOR, s.in);
        if (go) log(p, "abriu a porta: a emboscada vai pelo ato da porta (TomHome)");
        return go;
    }

    /**
     * Called once the door act has played. It records the scare through spent without sending any
     * effect from here.
     */
    public static void doorFired(class_3222 p) {
        State s = state(p);
        spent(p, s, TomAmbush.Moment.DOOR, "porta de madeira (ato da porta)");
    }

    public static void refund(class_3222 p, String why) {
        State s = state(p);
        s.amb.refund(TomAmbush.Moment.DOOR, why);
        drain(p, s);
    }

    // ---- disparo ---------------------------------------------------------

    static void moment(class_3222 p, TomAmbush.Moment m, int[] block) {
        moment(p, m, block, null);
    }

    /**
     * The order matters: cheap mode and armed checks come first, inputs are refreshed before the
     * safety check, and the director is asked only after the model has accepted the moment.
     */
    static void moment(class_3222 p, TomAmbush.Moment m, int[] block, String what) {
        if (!modeAllows()) return;
        State s = state(p);
        if (!s.amb.armed()) return;
        refresh(p, s);
        if (!TomAmbush.safe(s.in)) {
            log(p, "momento " + m.pt + " armado, mas não agora ("
                    + (s.in.threat ? "outra ameaça: " + threatWhy(p)
                        : s.in.quiet ? "cena/quieto" : s.in.friendBusy ? "amigo perto ocupado"
                        : "fora do perfil") + ")");
            return;
        }
        if (!s.amb.onMoment(m, s.in)) return;
        // WALK and any other moment get no vulnerability label (null).
        String vuln = switch (m) {
            case MINE, PLACE -> "no meio de uma tarefa";
            case DOOR -> "abriu a porta";
            case CLOSE_SCREEN -> "fechou a tela";
            case TURN_BACK -> "olhou para trás";
            case EAT -> "comendo";
            default -> null;
        };
        // For example, CLOSE_SCREEN asks the director for "tom_emboscada_close_screen". A refusal
        // gives the moment back to the model.
        if (!DreadDirector.jumpscare(p, "tom_emboscada_" + m.name().toLowerCase(Locale.ROOT), vuln)) {
            s.amb.refund(m, "diretor de medo: não agora");
            drain(p, s);
            return;
        }
        fire(p, s, m, block, what);
    }

    /** Manda o efeito, consome o que precisa consumir e avisa o resto do sistema. */
    static boolean fire(class_3222 p, State s, TomAmbush.Moment m, int[] block, String what) {
        // The model builds the effect string from the moment and the optional block coordinates.
        String fx = TomAmbush.fx(m, block);
        // O envio falha quando o cliente não tem o Penumbra: devolve o momento.
        if (!HorrorFxServer.send(p, fx, 1.0f)) {
            s.amb.refund(m, "cliente sem Penumbra");
            drain(p, s);
            return false;
        }
        // The scare is recorded only after the effect was actually sent, so a refunded moment
        // never costs anything.
        JumpscareServer.spend(p);
        spent(p, s, m, what);
        return true;
    }

    static void spent(class_3222 p, State s, TomAmbush.Moment m, String what) {
        // The sanity loss and the firing record both use the profile captured by the latest
        // refresh.
        s.amb.fired(m, s.in.profile);
        s.firedAt = tick;
        // O resto do sistema fica sabendo do susto (descanso, grupo, consciência).
        UnexpectedServer.onScare(p, true);
        SurviveServer.onJumpscare(p);
        GroupServer.onJumpscare(p, "jumpscare_tom");
        SanityServer.lose(p, s.in.profile.scareShock);
        log(p, "DISPARO: " + m.pt + (what != null ? " (" + what + ")" : "")
                + (m.placed ? ", ele está ali" : ", corte seco"));
        drain(p, s);
    }

    static void drain(class_3222 p, State s) {
        // Prints and empties the lines the model buffered, prefixed with the player's name.
        for (String l : s.amb.drainLog()) log(p, l);
    }

    // ---- tick: momentos por varredura + step por segundo -----------------

    private static void onTick(MinecraftServer server) {
        tick++;
        boolean mode = modeAllows();
        // States are created for every online player, even while the mode is off.
        for (class_3222 p : server.method_3760().method_14571()) {
            State s = state(p);
            if (!mode) {
                // Fora do modo o modelo só anda com allowed = false, uma vez
                // por segundo, e nenhum momento é varrido.
                if ((tick + (p.method_5628() & 15)) % 20L == 0) {
                    s.in.allowed = false;
                    s.amb.step(s.in);
                    drain(p, s);
                }
                continue;
            }
            // The scans run every tick; the model step runs once a second.
            perTick(p, s);
            if ((tick + (p.method_5628() & 15)) % 20L != 0) continue;
            refresh(p, s);
            TomAmbush.Moment m = s.amb.step(s.in);
            if (m != null) {
                // A moment returned by step is fired directly, without the safety and director
                // checks that moment() applies.
                fire(p, s, m, null, "nenhum momento veio");
            }
            drain(p, s);
        }
    }

    /** Momentos por varredura: virar de costas, andar em linha reta e comer. */
    static void perTick(class_3222 p, State s) {
        // True when the open handler is not the player's own inventory handler.
        boolean screen = p.field_7512 != p.field_7498;
        double x = p.method_23317(), z = p.method_23321();
        // A jump of more than 2 blocks in one tick (squared distance over 4) resets the turn
        // detector.
        if (!Double.isNaN(s.lastX) && ((x - s.lastX) * (x - s.lastX)
                + (z - s.lastZ) * (z - s.lastZ)) > 4.0) {
            s.turn.reset(); // teleporte/dash não é giro de ombro
        }
        if (s.turn.tick(p.method_36454()) && !screen) {
            moment(p, TomAmbush.Moment.TURN_BACK, null);
        }
        if (!Double.isNaN(s.lastX)) {
            boolean ground = p.method_24828() && !p.method_5765() && !p.method_5681()
                    && !p.method_6128();
            // Only grounded, unmounted movement feeds the walk detector; otherwise zero deltas are
            // passed, so it still ticks.
            if (s.walk.tick(ground ? (x - s.lastX) : 0, ground ? (z - s.lastZ) : 0)) {
                moment(p, TomAmbush.Moment.WALK, null);
            }
        }
        // The position is stored after both detectors have used the previous one.
        s.lastX = x;
        s.lastZ = z;
        // Eating means an item is in use and the active stack carries the data component checked
        // here.
        boolean eating = p.method_6115() && p.method_6030().method_57824(
                class_9334.field_50075) != null;
        s.eatTicks = eating ? s.eatTicks + 1 : 0;
        // Equality fires once per continuous stretch: tick 15 onward no longer matches, and
        // stopping resets the count to 0.
        if (s.eatTicks == 14) { // 14 ticks seguidos comendo
            moment(p, TomAmbush.Moment.EAT, null);
        }
    }

    static void refresh(class_3222 p, State s) {
        TomAmbush.Inputs in = s.in;
        in.profile = PenumbraWorldData.profile();
        // Every one of these conditions must hold; a dead, creative or spectator player is never
        // allowed.
        in.allowed = modeAllows()
                && PenumbraMain.config().glimpseEnabled
                && p.method_5805()
                && !p.method_7337() && !p.method_7325()
                && JumpscareServer.enabled()
                && LoreServer.hauntsNow(p);
        in.quiet = LoreServer.quietFor(p) || p.method_6113();
        in.threat = threat(p);
        in.friendBusy = friendBusy(p);
        // The shorter of the two clocks wins, so a recent scare from either source counts.
        in.sinceScareS = Math.min(UnexpectedServer.sinceScareS(p), JumpscareServer.sinceS(p));
    }

    static boolean threat(class_3222 p) {
        return threatWhy(p) != null;
    }

    /**
     * Returns the first reason in this fixed order, or null when nothing threatens.
     */
    static String threatWhy(class_3222 p) {
        if (CrawlerServer.crawlerOf(p) != null) return "Guilberte caçando";
        if (KevClingServer.clinging(p)) return "Kev agarrado";
        if (NightmareServer.dreaming(p)) return "pesadelo";
        if (SurviveServer.finalNightNow()) return "noite final";
        if (!GlimpseServer.ready(p)) return "ato/relance do Tom";
        class_3218 w = p.method_51469();
        // The search box is a cube grown by 48 blocks on each side, not a sphere. The first living
        // listed entity is reported by its type name.
        for (class_1297 e : w.method_8390(
                class_1297.class,
                p.method_5829().method_1014(THREAT_R),
                e -> e.method_5805() && (e instanceof CrawlerEntity
                        || e instanceof DeanEntity || e instanceof KailanEntity
                        || e instanceof KevClingEntity || e instanceof TomEntity))) {
            return e.method_5864().method_35050() + " perto";
        }
        return null;
    }

    /** O amigo ocupado e próximo empurra: ele é o evento do dia dos dois. */
    static boolean friendBusy(class_3222 p) {
        // Only other players in the same world within 32 blocks count, compared as squared
        // distances (1024).
        for (class_3222 o : p.method_5682().method_3760().method_14571()) {
            if (o == p || o.method_37908() != p.method_37908() || o.method_5858(p) > FRIEND_R * FRIEND_R) continue;
            if (CrawlerServer.crawlerOf(o) != null) return true;
            State so = STATES.get(o.method_5667());
            // For example, if a friend's ambush fired at tick 5000, then at tick 6500 the gap is
            // 1500 < 1800, so this player is held back.
            if (so != null && tick - so.firedAt < FRIEND_GAP_T) return true;
        }
        return false;
    }

    // ---- comandos ----------------------------------------------------------

    public static void command(class_3222 p, String arg) {
        State s = state(p);
        refresh(p, s);
        // A null argument shows the status.
        String a = arg == null ? "status" : arg.trim().toLowerCase(Locale.ROOT);
        // "armar" with any suffix, or "garantido" alone, arms the model; the guaranteed flag is
        // set when the text contains "garantido".
        if (a.startsWith("armar") || a.equals("garantido")) {
            s.amb.armNow(s.in.profile, a.contains("garantido"));
            drain(p, s);
            TomHomeServer.say(p, "emboscada armada: o próximo momento clássico pode ser ele ("
                    + (modeAllows() ? "Só Terror Pesadelo+" : "este modo não tem") + ")");
            return;
        }
        // Um momento pelo nome dispara na hora; a porta fica dois blocos à frente do olhar.
        TomAmbush.Moment m = TomAmbush.Moment.parse(a);
        if (m != null) {
            int[] block = null;
            if (m == TomAmbush.Moment.DOOR) {
                // Eye position plus twice the look vector; the block takes the X and Z of that
                // point and the player's feet Y.
                class_243 f = p.method_33571()
                        .method_1019(p.method_5828(1f).method_1021(2.0));
                class_2338 b = class_2338.method_49637(f.field_1352, p.method_23318(), f.field_1350);
                block = new int[] {b.method_10263(), b.method_10264(), b.method_10260()};
            }
            s.amb.armNow(s.in.profile);
            // Arming and firing directly skips the safety, model and director checks, so only a
            // failed send reports "falhou".
            boolean ok = TomAmbushServer.fire(p, s, m, block, "comando");
            TomHomeServer.say(p, "emboscada " + m.id() + ": " + (ok ? "ok" : "falhou"));
            return;
        }
        // The time since the last scare is capped at 1e6 s for printing.
        TomHomeServer.say(p, String.format(Locale.ROOT,
                "%s | modo %s, ameaça %s, quieto %s, amigo ocupado %s, %.0f s desde o último susto",
                s.amb.describe(), modeAllows() ? "sim" : "não", s.in.threat ? "sim" : "não",
                s.in.quiet ? "sim" : "não", s.in.friendBusy ? "sim" : "não",
                Double.valueOf(Math.min(1e6, s.in.sinceScareS))));
    }
}
