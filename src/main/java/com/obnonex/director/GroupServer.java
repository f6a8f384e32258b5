package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.DreadKind;
import com.obnonex.core.FearDirector;
import com.obnonex.core.GroupDirector;
import com.obnonex.core.HorrorProfile;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.PlayerPrefs;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.crawler.CrawlerServer;
import com.obnonex.glimpse.GlimpseServer;
import com.obnonex.lore.LoreServer;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

public final class GroupServer {

    private static final Random RND = new Random();
    /** Contador de ticks do servidor visto por este sistema. */
    private static long tick;
    /**
     * Immutable snapshot rebuilt once a second by onTick. The public API treats a size below 2 as
     * solo, so between sweeps it can still hold a player who just left.
     */
    private static List<GroupDirector.Member> all = List.of();
    /**
     * Cleared and refilled on every 1 Hz sweep. of() falls back to a fresh member when a player is
     * missing from it.
     */
    private static final Map<UUID, GroupDirector.Member> BY_ID = new HashMap<>();

    /** Quando a caçada começou (ms reais). */
    private static final Map<UUID, Long> HUNT_AT = new HashMap<>();

    /** Próxima tirada do separar, em ticks do servidor. */
    private static final Map<UUID, Long> NEXT_SEPARATE = new HashMap<>();

    /** Preferências POR JOGADOR, enviadas pelo cliente (PlayerPrefsReport). */
    private static final Map<UUID, PlayerPrefs> PREFS = new HashMap<>();

    /** O que a varredura anterior viu de cada um: a situação do amigo mais
     *  próximo ("junto"/"perto"/"afastado"/"longe"). */
    private static final Map<UUID, String> SITUATION = new HashMap<>();

    /** Sons já programados, com o tick de tocar. */
    private static final java.util.List<Later> LATER = new java.util.ArrayList<>();

    private GroupServer() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("GroupServer", GroupServer::onTick));

        // `all` and BY_ID are left alone here; the next sweep rebuilds them without this player.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.field_14140.method_5667();
            HUNT_AT.remove(id);
            NEXT_SEPARATE.remove(id);
            PREFS.remove(id);
            SITUATION.remove(id);
            // Scheduled sounds for this player are dropped, so later(server) never plays them.
            LATER.removeIf(l -> l.to.equals(id)); // o eco não mira jogador que saiu
        });
        // All static state is wiped so the next server start in the same JVM begins with empty
        // maps.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            all = List.of();
            BY_ID.clear();
            HUNT_AT.clear();
            NEXT_SEPARATE.clear();
            PREFS.clear();
            SITUATION.clear();
            LATER.clear();
        });

        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.PlayerPrefsReport.ID, (payload, ctx) -> {
            class_3222 p = ctx.player();
            PlayerPrefs pr = new PlayerPrefs(payload.jumpscare(), payload.crawlerLethal(),
                    payload.sanityDrainSpeed(), payload.sanityRiseSpeed());
            // put returns the previous report. The first report finds nothing stored, never equals
            // it, and so is always logged.
            PlayerPrefs before = PREFS.put(p.method_5667(), pr);
            if (!pr.equals(before)) {
                // The log shows the effective values after combining with the server config, not
                // the raw report.
                PlayerPrefs eff = prefs(p);
                log(p, String.format(java.util.Locale.ROOT,
                        "opções do jogador: jumpscare %s, Guilberte letal %s, sanidade cai x%.2f / sobe x%.2f%s",
                        eff.jumpscare() ? "sim" : "não", eff.crawlerLethal() ? "sim" : "não",
                        eff.sanityDrainSpeed(), eff.sanityRiseSpeed(),
                        ctx.server().method_3816() ? " (dedicado: limitado pela config do servidor)" : ""));
            }
        });
    }

    /** A cada tick tocam os sons agendados; o resto roda a 1 Hz. */
    private static void onTick(MinecraftServer server) {
        tick++;
        // Scheduled sounds are played before the 1 Hz gate, so they keep their exact tick.
        later(server);
        if (tick % 20 != 0) return; // elegibilidade e distância: 1 Hz basta

        // The snapshot is built in a local list and published at once, so readers never see a
        // half-filled `all`.
        List<GroupDirector.Member> snap = new ArrayList<>();
        BY_ID.clear();
        long nowMs = System.currentTimeMillis();
        for (class_3222 p : server.method_3760().method_14571()) {
            GroupDirector.Member m = member(p, nowMs);
            snap.add(m);
            BY_ID.put(p.method_5667(), m);
        }
        all = List.copyOf(snap);

        // In solo, SITUATION keeps its old entries. When the group re-forms, a line is logged only
        // for a band that actually changed.
        if (all.size() < 2) return; // solo: nada de grupo a fazer

        // Toda mudança de situação dentro do grupo vira linha no log.
        for (class_3222 p : server.method_3760().method_14571()) {
            GroupDirector.Member m = BY_ID.get(p.method_5667());
            String now = situation(m);
            // put returns the previous band. A player seen for the first time has none, so the
            // first band is always logged.
            if (!now.equals(SITUATION.put(p.method_5667(), now))) {
                log(p, "grupo: " + now + " | " + GroupDirector.describe(m, all));
            }
        }
        separating(server);
    }

    /** Faixas pela distância ao amigo mais próximo: mudança de faixa =
     *  mudança de situação, sobe OU desce. */
    private static String situation(GroupDirector.Member m) {
        // Bounds are inclusive: 16 gives "junto", 16.5 gives "perto", and 40 gives "afastado".
        double d = GroupDirector.nearestFriend(m, all);
        if (d <= 16) return "junto";
        if (d <= 32) return "perto";
        if (d <= 48) return "afastado";
        return "longe";
    }

    private static GroupDirector.Member member(class_3222 p, long nowMs) {
        boolean eligible = p.method_5805() && !p.method_7337() && !p.method_7325()
                && !LoreServer.quietFor(p);
        CrawlerEntity c = CrawlerServer.crawlerOf(p);
        boolean hunted = c != null && !c.method_31481();
        Long at = HUNT_AT.get(p.method_5667());
        // With no hunt stamped, age is infinite. HUNT_AT keeps the stamp after the hunt ends, so
        // age just keeps growing.
        double age = at == null ? Double.POSITIVE_INFINITY : (nowMs - at) / 1000.0;
        // When sanity is disabled, every member reports a full 100.
        double sanity = PenumbraMain.config().sanityEnabled
                ? SanityServer.state(p).value : 100.0;
        int light = p.method_51469().method_22339(class_2338.method_49638(p.method_33571()));
        return new GroupDirector.Member(p.method_5477().getString(),
                p.method_51469().method_27983().method_29177().toString(),
                p.method_23317(), p.method_23318(), p.method_23321(),
                sanity, light, eligible, hunted, age);
    }

    /**
     * Covers players who joined after the last sweep. The member built here is not stored.
     */
    private static GroupDirector.Member of(class_3222 p) {
        GroupDirector.Member m = BY_ID.get(p.method_5667());
        return m != null ? m : member(p, System.currentTimeMillis());
    }

    // ===== API para os sistemas de terror =====

    /** Jogadores online, no mínimo 1. */
    public static int online() { return Math.max(1, all.size()); }

    /** Escala coop das chances, pelo modo do mundo e o tamanho do grupo. */
    public static double coop() {
        return HorrorProfile.coopScale(PenumbraWorldData.mode(), online());
    }

    /** Multiplicador de chance de susto num mundo de grupo: a escala do modo
     *  coop x o bônus do GroupDirector para a posição do jogador no grupo.
     *  1.0 exato em solo. */
    public static double scareRate(class_3222 p) {
        // Exactly 1 in solo, so callers can multiply by it unconditionally.
        if (all.size() < 2) return 1;
        return coop() * GroupDirector.scareBoost(of(p), all);
    }

    /** Em solo, sempre vale; em grupo, decide o GroupDirector. */
    public static boolean worldScareAllowed(class_3222 p) {
        return all.size() < 2 || GroupDirector.worldScareAllowed(of(p), all);
    }

    /** Longe do grupo; em solo, nunca. */
    public static boolean farFromGroup(class_3222 p) {
        return all.size() >= 2 && GroupDirector.farFromGroup(of(p), all);
    }

    /** Algum amigo perto; em solo, nunca. */
    public static boolean friendNear(class_3222 p) {
        return all.size() >= 2 && GroupDirector.friendNear(of(p), all);
    }

    /** Gate de "vai caçar?": sempre livre em solo. Sorteia a cada pedido;
     *  {@code forced} só passa por cima de YIELD. A recusa vai para o log. */
    public static boolean huntAllowed(class_3222 p, boolean forced) {
        if (all.size() < 2) return true;
        // A new random draw on every call, so two calls in the same tick can disagree.
        GroupDirector.Hunt h = GroupDirector.huntGate(of(p), all, RND.nextDouble());
        if (h == GroupDirector.Hunt.OK || (forced && h == GroupDirector.Hunt.YIELD)) return true;
        log(p, h == GroupDirector.Hunt.PAIR
                ? "caçada segurada: um amigo a <=32 blocos já está sendo caçado"
                : "caçada cedida: um amigo perto está mais sozinho / com menos sanidade / no escuro");
        return false;
    }

    /** Carimba o início de uma caçada; em grupo, também registra no log. */
    public static void onHuntStart(class_3222 p) {
        // Wall-clock milliseconds; member() turns this into an age in seconds.
        HUNT_AT.put(p.method_5667(), System.currentTimeMillis());
        if (all.size() >= 2) log(p, "caçada começou: " + GroupDirector.describe(of(p), all));
    }

    /** As preferências que VALEM para o jogador: as da config do servidor
     *  combinadas com as relatadas por ele, conforme o servidor seja
     *  dedicado ou não. Sem jogador ou servidor, só as do servidor. */
    public static PlayerPrefs prefs(class_3222 p) {
        PlayerPrefs server = PlayerPrefs.of(PenumbraMain.config());
        // With no player or no server, the reported prefs are ignored entirely.
        if (p == null || p.method_5682() == null)
            return server;
        return PlayerPrefs.effective(p.method_5682().method_3816(),
                server, PREFS.get(p.method_5667()));
    }

    /** O grito do susto ecoa: o som toca para cada outro jogador no MESMO
     *  mundo (fora espectadores), com volume e tensão pela distância. A
     *  vítima não recebe o eco. */
    public static void onJumpscare(class_3222 victim, String sound) {
        class_3218 w = victim.method_51469();
        class_243 at = victim.method_33571();
        class_3414 ev = class_3414.method_47908(class_2960.method_60655("penumbra", sound));
        int heard = 0;
        for (class_3222 o : w.method_18456()) {
            // The victim and spectators are skipped. Only players in the victim's world are
            // visited.
            if (o == victim || o.method_7325()) continue;
            double d = o.method_33571().method_1022(at);
            float vol = GroupDirector.screamVolume(d);
            if (vol <= 0) continue; // longe demais: sem volume
            o.field_13987.method_14364(new class_2767(
                    class_6880.method_40223(ev),
                    class_3419.field_15251,
                    at.field_1352, at.field_1351, at.field_1350, vol, 0.95f + RND.nextFloat() * 0.1f, RND.nextLong()));
            HorrorFxServer.sendTension(o, GroupDirector.screamTension(d));
            heard++;
        }
        if (heard > 0)
            log(victim, "jumpscare: " + heard + " amigo(s) ouviram o grito (" + sound + ")");
    }

    // ===== Separar o grupo =====

    /** Varredura de separação: para cada jogador JUNTO cuja hora chegou,
     *  escolhe entre os aptos do mesmo aglomerado QUEM e QUAL tentativa, e a
     *  executa contra a vítima. Todo o aglomerado ganha a mesma próxima hora. */
    private static void separating(MinecraftServer server) {
        HorrorProfile prof = PenumbraWorldData.profile();
        for (class_3222 p : server.method_3760().method_14571()) {
            GroupDirector.Member me = BY_ID.get(p.method_5667());
            // Players who are not together are skipped and keep any pending NEXT_SEPARATE time.
            if (me == null || !GroupDirector.together(me, all)) continue; // só quem está junto

            Long next = NEXT_SEPARATE.get(p.method_5667());
            // The first time a player is seen together, only a time is scheduled. The gap is in
            // seconds: a gap of 90 gives 1800 ticks, and any fraction is truncated.
            if (next == null) {
                NEXT_SEPARATE.put(p.method_5667(), tick + 20L * (long) GroupDirector.separateGap(prof, coop(), RND.nextDouble()));
                continue;
            }
            if (tick < next) continue;

            java.util.List<GroupDirector.Member> cluster = GroupDirector.cluster(me, all);
            List<GroupDirector.Member> fit = new ArrayList<>();
            for (GroupDirector.Member m : cluster) {
                class_3222 sp = player(server, m);
                if (sp != null && fitting(sp)) fit.add(m);
            }
            // Every cluster member gets the same time before the fit check. Cluster mates reached
            // later in this loop then fail tick < next, so at most one scene runs per cluster per
            // sweep.
            long again = tick + 20L * (long) GroupDirector.separateGap(prof, coop(), RND.nextDouble());
            for (GroupDirector.Member m : cluster) {
                class_3222 sp = player(server, m);
                if (sp != null) NEXT_SEPARATE.put(sp.method_5667(), again);
            }
            if (fit.isEmpty()) { // ninguém apto: tenta de novo em 30 s
                // Only p is moved to 30 s (600 ticks); the rest of the cluster keeps `again`.
                NEXT_SEPARATE.put(p.method_5667(), tick + 600);
                continue;
            }

            GroupDirector.Member v = GroupDirector.pick(fit, all, RND.nextDouble());
            class_3222 victim = v == null ? null : player(server, v);
            // If no victim is picked or the victim went offline, no scene runs until the cluster's
            // new time.
            if (victim == null) continue;
            GroupDirector.Member friendM = GroupDirector.nearest(v, all);
            class_3222 friend = friendM == null ? null : player(server, friendM);

            GroupDirector.Separate what = GroupDirector.chooseSeparate(RND.nextDouble(),
                    PenumbraMain.config().glimpseEnabled && GlimpseServer.ready(victim));
            run(victim, v, friend, friendM, what, prof);
        }
    }

    /** Quem pode receber uma cena de separação: vivo, fora do criativo e do
     *  espectador, assombrado agora, com algum sistema de terror ligado, ato
     *  ativo e noite ou pouca luz. */
    static boolean fitting(class_3222 p) {
        if (!p.method_5805() || p.method_7337() || p.method_7325()) return false;
        if (!LoreServer.hauntsNow(p) || LoreServer.quietFor(p)) return false;
        PenumbraConfig cfg = PenumbraMain.config();
        if (!cfg.glimpseEnabled && !cfg.crawlerEnabled && !cfg.sanityEnabled) return false;
        FearDirector.Act act = FearServer.director(p).act();
        if (act == FearDirector.Act.OFF || act == FearDirector.Act.CALM) return false;
        class_3218 w = p.method_51469();
        // Daytime in a dimension where comp_642 is true needs light 11 or less. Where comp_642 is
        // false, the check always passes.
        boolean night = w.method_8597().comp_642() && w.method_23886(); // noite nem precisa ser escuro
        int light = w.method_22339(class_2338.method_49638(p.method_33571()));
        return night || light <= 11 || !w.method_8597().comp_642(); // de dia, só no escuro
    }

    /** Executa a tentativa, depois de pedir licença ao DreadDirector: TOM
     *  conta como SIGHTING, CALL e DOOR como PRESENCE. */
    private static void run(class_3222 victim, GroupDirector.Member v,
                            class_3222 friend, GroupDirector.Member friendM,
                            GroupDirector.Separate what, HorrorProfile prof) {
        // Direção do som, a partir do ângulo do lado oposto ao amigo.
        double ang = GroupDirector.falseCallAngle(v, friendM, RND.nextDouble() * 2 - 1);
        // A unit vector in the horizontal plane; the jitter in [-1, 1) is passed to falseCallAngle
        // along with the victim and friend.
        class_243 dir = new class_243(Math.cos(ang), 0, Math.sin(ang));
        String fname = friend == null ? "?" : friend.method_5477().getString();
        boolean tom = what == GroupDirector.Separate.TOM;
        // A refusal returns before any sound, sanity loss or tension.
        if (!DreadDirector.request(victim,
                tom ? DreadKind.SIGHTING : DreadKind.PRESENCE,
                tom ? DreadKind.SIGHTING.cost : DreadKind.PRESENCE.cost,
                "grupo_" + what.name().toLowerCase(java.util.Locale.ROOT))) return;
        switch (what) {
            case CALL -> {
                // The call comes from 12–18 blocks along dir, raised 0.2.
                class_243 at = victim.method_19538()
                        .method_1019(dir.method_1021(12 + RND.nextInt(7)))
                        .method_1031(0, 0.2, 0);
                if (PenumbraWorldData.story()) {
                    // O nome do amigo sussurrado no chat e um sussurro vindo do outro lado
                    victim.method_7353(class_2561.method_43470("…" + fname.toLowerCase(java.util.Locale.ROOT) + "…")
                            .method_27695(class_124.field_1063, class_124.field_1056), false);
                    sound(victim, ScareServer.penumbra("whisper"), at, 0.55f, 0.85f + RND.nextFloat() * 0.1f,
                            class_3419.field_15256);
                } else {
                    // Passos no som do chão + respiração no fim (e às vezes uma porta)
                    class_3218 w = victim.method_51469();
                    // Uses the block half a block below the victim's feet, at the sound's x and z.
                    class_2680 floor = w.method_8320(
                            class_2338.method_49637(at.field_1352, victim.method_23318() - 0.5, at.field_1350));
                    class_3414 step = floor.method_26215()
                            ? class_3417.field_14921
                            : floor.method_26231().method_10594();
                    int n = 4 + RND.nextInt(3);
                    for (int i = 0; i < n; i++) {
                        // Each step sits 0.7 blocks closer to the victim than the last. With n =
                        // 5, steps play at ticks 0, 9, 18, 27 and 36, the breath at 51, and the
                        // optional sound at 75.
                        class_243 sp = at.method_1020(dir.method_1021(i * 0.7));
                        // The step with i = 0 has delay 0 and plays at once through later's direct
                        // branch.
                        later(victim, 9L * i, step, sp, 0.55f, 0.9f + RND.nextFloat() * 0.15f);
                    }
                    later(victim, 9L * n + 6, ScareServer.penumbra("breath"),
                            at.method_1020(dir.method_1021(n * 0.7)), 0.5f, 0.95f);
                    if (RND.nextBoolean())
                        later(victim, 9L * n + 30, class_3417.field_15197,
                                at, 0.35f, 0.7f);
                }
                log(victim, String.format(java.util.Locale.ROOT,
                        "separar: o amigo %s 'chamou' de %s (ele está do lado oposto, a %.0f blocos)",
                        fname, PenumbraWorldData.story() ? "um sussurro" : "passos/respiração",
                        friendM == null ? -1.0 : v.distanceTo(friendM)));
            }
            case DOOR -> {
                // Porta abrindo e fechando a ~10-14 blocos: só SOM e só para a vítima.
                class_243 at = victim.method_19538()
                        .method_1019(dir.method_1021(10 + RND.nextInt(5)))
                        .method_1031(0, 1.0, 0);
                sound(victim, class_3417.field_14664, at, 0.7f, 0.85f,
                        class_3419.field_15245);
                // The second sound follows 30–49 ticks after the first.
                later(victim, 30 + RND.nextInt(20), class_3417.field_14541, at, 0.8f, 0.8f);
                log(victim, "separar: uma porta abriu e fechou do lado oposto ao do amigo " + fname + " (só som, só para ele)");
            }
            case TOM -> {
                if (!GlimpseServer.scareAct(victim, null, null)) {
                    log(victim, "separar: o Tom não pôde aparecer");
                    // This return skips the sanity loss and tension below. The DreadDirector
                    // request above has already been granted.
                    return; // recusou: sem perda de sanidade nem tensão
                }
                log(victim, "separar: o Tom apareceu só para ele (o amigo " + fname + " não vê)");
            }
        }
        // A cena custa sanidade e sobe a tensão.
        SanityServer.lose(victim, prof.scareShock * 0.3);
        HorrorFxServer.sendTension(victim, 0.55f);
    }

    private static class_3222 player(MinecraftServer server, GroupDirector.Member m) {
        // Returns null when no player with this id is online.
        return server.method_3760().method_14566(m.id());
    }

    /** Som enviado direto para um jogador; o pitch fica entre 0.5 e 2.0. */
    static void sound(class_3222 p, class_3414 ev,
                      class_243 at, float vol, float pitch,
                      class_3419 cat) {
        p.field_13987.method_14364(new class_2767(
                class_6880.method_40223(ev), cat,
                at.field_1352, at.field_1351, at.field_1350, vol, class_3532.method_15363(pitch, 0.5f, 2.0f), RND.nextLong()));
    }

    /** Agenda um som para daqui a 'delay' ticks. Sem atraso, é o som direto. */
    private static void later(class_3222 p, long delay, class_3414 ev,
                              class_243 at, float vol, float pitch) {
        // Sounds played from the queue always use category field_15251, whatever the caller's
        // scene used.
        if (delay <= 0) { sound(p, ev, at, vol, pitch, class_3419.field_15251); return; }
        // Stores an absolute tick, so the delay is independent of when later(server) runs.
        LATER.add(new Later(p.method_5667(), tick + delay, ev, at, vol, pitch));
    }

    private static void later(MinecraftServer server) {
        if (LATER.isEmpty()) return;
        java.util.Iterator<Later> it = LATER.iterator();
        while (it.hasNext()) {
            Later l = it.next();
            // Entries are not sorted, so the whole list is scanned every tick. The iterator is
            // what lets due entries be removed mid-loop.
            if (tick < l.at) continue;
            it.remove();
            class_3222 p = server.method_3760().method_14602(l.to);
            // Due entries for a player who is offline are discarded without playing.
            if (p != null) sound(p, l.ev, l.pos, l.vol, l.pitch, class_3419.field_15251);
        }
    }

    private record Later(UUID to, long at, class_3414 ev,
                         class_243 pos, float vol, float pitch) {}

    /** Uma linha no log do servidor, com o nome do jogador. */
    static void log(class_3222 p, String line) {
        PenumbraMain.LOG.info("Penumbra[grupo] {} {}", p.method_5477().getString(), line);
    }

    // ===== Observabilidade =====

    public static java.util.List<String> describe() {
        java.util.List<String> out = new ArrayList<>();
        out.add(String.format(java.util.Locale.ROOT, "grupo: %d online, Só Terror coop x%.2f",
                all.size(), coop()));
        for (GroupDirector.Member m : all) out.add(GroupDirector.describe(m, all));
        return out;
    }
}
