/*
 * Keeps per-player records of small changes made to a learned base and drives them from server
 * events. Each player's state lives in an in-memory map keyed by UUID. It is loaded from
 * DisturbanceData when the server starts, saved back after each change and on stopping, and
 * cleared once the server stops. Every twentieth tick the code learns the base from where the
 * player lingers and watches for their return. New changes are applied when the gate, the optional
 * Budget and Disturbances.mayApply allow, and expired records are then undone for all stored
 * players. Block and entity interactions mark matching records as noticed, and an operator command
 * inspects, arms or forces the same steps.
 */
package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.Disturbances;
import com.obnonex.core.HorrorProfile;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.lore.LoreServer;
import com.obnonex.world.DisturbanceData;
import com.obnonex.world.PenumbraWorldData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2767;
import net.minecraft.class_2770;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Perturbações persistentes na base do jogador.
 *
 * <p>Quando o jogador está longe e ninguém está olhando, a base muda um pouco. Cada
 * mudança fica registrada e se desfaz sozinha quando ninguém está olhando (ou quando
 * o prazo vence). Abrir o baú mantém a troca de espaço.
 *
 * <p>O ritmo é do portão local, ou do diretor quando há um {@link Budget}.
 * Estado por jogador em memória, persistido em {@link DisturbanceData}.
 */
public final class DisturbanceServer {

    /** Porta do ritmo do diretor: pergunta se ele autoriza uma perturbação. Nula = autoriza sempre. */
    @FunctionalInterface
    public interface Budget { boolean request(class_3222 p, double max); }
    /**
     * Volatile, so a Budget installed from another thread is seen by the tick loop. When it is
     * null, watch skips the request entirely, and forced runs never consult it.
     */
    public static volatile Budget budget;

    /** Custo nominal ao orçamento do diretor. */
    public static final double COST = 1.0;

    /** Estado persistido/runtime por jogador. */
    static final class PState {
        /**
         * dim and anchor are set together and persisted only when anchor is non-null. distTo and
         * nearestOther compare each player's world against dim.
         */
        String dim;                  // dimensão da base
        class_2338 anchor;           // centro da base conhecida
        /**
         * cand and candDwell track the spot currently being observed during learning. Neither is
         * saved, so a restart begins learning again from scratch.
         */
        class_2338 cand;             // candidato enquanto observa
        int candDwell;
        /**
         * Replaced on load when a stored gate time exists, which is why this field is not final.
         */
        Disturbances.Gate gate = new Disturbances.Gate();
        final Disturbances.Away away = new Disturbances.Away();
        /**
         * Holds the last variations applied, at most six, oldest first; pickSome receives it.
         */
        final List<Disturbances.Variation> recent = new ArrayList<>();
        final List<DisturbanceRec> recs = new ArrayList<>();
        /**
         * Not persisted. A non-empty set makes watch run in forced mode, which bypasses the
         * config, gate, live-record and budget checks.
         */
        final EnumSet<Disturbances.Variation> armed = EnumSet.noneOf(Disturbances.Variation.class);
        /**
         * Hands out increasing ids to new entries in run, and is restored from storage so ids keep
         * growing across restarts.
         */
        long nextId = 1;

        /**
         * Serialises what survives a restart: the anchor, the gate's next time, the id counter,
         * the recent variations by id, and the records. The candidate, away tracking and armed
         * variations are left out.
         */
        class_2487 toNbt() {
            class_2487 n = new class_2487();
            if (anchor != null) { n.method_10582("dim", dim); n.method_10544("anchor", anchor.method_10063()); }
            n.method_10544("gate", gate.next());
            n.method_10544("nextId", nextId);
            class_2499 r = new class_2499();
            for (Disturbances.Variation v : recent) r.add(class_2519.method_23256(v.id));
            n.method_10566("recent", r);
            class_2499 l = new class_2499();
            for (DisturbanceRec x : recs) l.add(x.toNbt());
            n.method_10566("recs", l);
            return n;
        }

        /**
         * Rebuilds a state from toNbt output. The lists are read with NBT tag types 8 (string) and
         * 10 (compound). Unknown variation ids and records that decode to null are dropped
         * silently.
         */
        static PState fromNbt(class_2487 n) {
            PState s = new PState();
            if (n.method_10545("anchor")) {
                s.dim = n.method_10558("dim");
                s.anchor = class_2338.method_10092(n.method_10537("anchor"));
            }
            if (n.method_10545("gate")) s.gate = new Disturbances.Gate(n.method_10537("gate"));
            // Clamped so ids start at 1 even when the stored value is zero or negative.
            s.nextId = Math.max(1, n.method_10537("nextId"));
            for (class_2520 t : n.method_10554("recent", 8)) {
                Disturbances.Variation v = Disturbances.Variation.parse(t.method_10714());
                if (v != null) s.recent.add(v);
            }
            for (class_2520 t : n.method_10554("recs", 10)) {
                DisturbanceRec r = DisturbanceRec.fromNbt((class_2487) t);
                if (r != null) s.recs.add(r);
            }
            return s;
        }
    }

    /**
     * Entries are never removed while the server runs, so a player's state remains after they log
     * out and undo keeps processing its records.
     */
    private static final Map<UUID, PState> STATES = new HashMap<>();
    private static final Random RND = new Random();
    private static MinecraftServer server;
    /**
     * Counts END_SERVER_TICK calls and is not reset between server starts. It drives the 10-tick
     * footprint cadence and the 20-tick main cadence.
     */
    private static long tick;

    private DisturbanceServer() {}

    /**
     * Must be called once at startup to wire the lifecycle, tick and interaction hooks. Loading on
     * start and saving on stopping are paired so each player's state round-trips through
     * DisturbanceData.
     */
    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
            STATES.clear();
            class_2487 all = DisturbanceData.all(s);
            for (String k : all.method_10541()) {
                // A key that is not a UUID, or an entry that fails to decode, costs only that
                // player's state; the rest still loads.
                try { STATES.put(UUID.fromString(k), PState.fromNbt(all.method_10562(k))); }
                catch (RuntimeException e) { PenumbraMain.LOG.warn("Penumbra[base] registro ilegível de {}: {}", k, e.toString()); }
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            for (Map.Entry<UUID, PState> e : STATES.entrySet()) save(e.getKey(), e.getValue());
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> { STATES.clear(); server = null; });
        ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("DisturbanceServer", DisturbanceServer::onTick));

        // Interações com blocos e entidades avisam as mudanças registradas ali.
        UseBlockCallback.EVENT.register((pl, w, hand, hit) -> {
            // This is the only hook that passes use=true, which is what lets opening a chest keep
            // a CHEST_SLOT swap instead of undoing it.
            if (!w.field_9236) touched(hit.method_17777(), null, true);
            return class_1269.field_5811;
        });
        AttackBlockCallback.EVENT.register((pl, w, hand, pos, dir) -> {
            if (!w.field_9236) touched(pos, null, false);
            return class_1269.field_5811;
        });
        // Breaking counts as a non-use touch, so a CHEST_SLOT record at that block is noticed
        // rather than dropped.
        PlayerBlockBreakEvents.AFTER.register((w, pl, pos, st, be) ->
                touched(pos, null, false));
        UseEntityCallback.EVENT.register((pl, w, hand, en, hit) -> {
            if (!w.field_9236) touched(null, en.method_5667(), false);
            return class_1269.field_5811;
        });
        AttackEntityCallback.EVENT.register((pl, w, hand, en, hit) -> {
            if (!w.field_9236) touched(null, en.method_5667(), false);
            return class_1269.field_5811;
        });
    }

    // -------------------------------------------------------- runtime

    static PState state(UUID id) {
        // Creates an empty state on first access, so every online player gets an entry once onTick
        // or command reaches them.
        return STATES.computeIfAbsent(id, k -> new PState());
    }

    static void save(UUID id, PState s) {
        // Does nothing when no server is set, before SERVER_STARTED or after SERVER_STOPPED.
        if (server != null) DisturbanceData.put(server, id.toString(), s.toNbt());
    }

    static long now() {
        // Returns 0 without a server. Every timing compares against this single world's time, so
        // records in any dimension share one clock.
        return server == null ? 0 : server.method_30002().method_8510();
    }

    static class_3218 world(String dim) {
        if (server == null || dim == null) return null;
        // Returns null for a null or unparsable dimension id, and callers treat a null world as
        // missing.
        class_2960 id = class_2960.method_12829(dim);
        return id == null ? null : server.method_3847(class_5321.method_29179(class_7924.field_41223, id));
    }

    static String dimOf(class_1937 w) {
        return w.method_27983().method_29177().toString();
    }

    /** O chunk da posição está carregado? */
    static boolean loaded(class_3218 w, class_2338 p) {
        // Shifting block x and z right by 4 gives chunk coordinates. For example, x = -17 gives
        // -2, because the shift rounds toward negative infinity.
        return w != null && w.method_14178().method_12123(p.method_10263() >> 4, p.method_10260() >> 4);
    }

    static void log(class_3222 p, String m) {
        PenumbraMain.LOG.info("Penumbra[base] {} {}", p == null ? "-" : p.method_5477().getString(), m);
    }

    /**
     * Perturbações ligadas para este jogador? Exige a configuração e o perfil, e o
     * jogador vivo, fora do criativo/espectador e sem silêncio do lore.
     */
    static boolean on(class_3222 p) {
        // Either the sanity toggle or the glimpse toggle is enough; every other condition must
        // hold.
        PenumbraConfig c = PenumbraMain.config();
        return (c.sanityEnabled || c.glimpseEnabled)
                && Disturbances.enabledFor(PenumbraWorldData.profile())
                && p.method_5805() && !p.method_7337() && !p.method_7325()
                && !LoreServer.quietFor(p);
    }

    /** Alguém mexeu num bloco ou entidade de uma mudança: ela passa a contar como notada. */
    static void touched(class_2338 pos, UUID entity, boolean use) {
        // Scans every stored player's records, not only the toucher's. A record is hit when the
        // position lies on it, when it is an ITEM_AT_DOOR whose stored chest position equals the
        // touched block, or when the entity matches. Each affected state is saved once, after its
        // loop.
        long t = now();
        for (Map.Entry<UUID, PState> en : STATES.entrySet()) {
            PState s = en.getValue();
            boolean dirty = false;
            Iterator<DisturbanceRec> it = s.recs.iterator();
            while (it.hasNext()) {
                DisturbanceRec r = it.next();
                boolean hit = (pos != null && (r.touches(pos)
                        || (r.e.v == Disturbances.Variation.ITEM_AT_DOOR
                            && class_2338.method_10092(r.extra.method_10537("chest")).equals(pos))))
                        || (entity != null && entity.equals(r.entity));
                if (!hit) continue;
                // Abrir o baú mantém a troca de espaço: o registro sai e nada é desfeito.
                if (r.e.v == Disturbances.Variation.CHEST_SLOT && use) {
                    DisturbanceWorld.log("baú aberto: a troca de espaço fica (" + r + ")");
                    // Removing through the iterator keeps the ongoing iteration valid.
                    it.remove();
                } else {
                    r.e.onNoticed(t);
                }
                dirty = true;
            }
            if (dirty) save(en.getKey(), s);
        }
    }

    /**
     * server is refreshed every tick, so now() and save work even if the start hook did not set
     * it. Players are handled once per 20 ticks: learn runs on a staggered slot, and watch runs
     * once a base is known. After that, undo runs over all stored states, including those of
     * offline players.
     */
    private static void onTick(MinecraftServer srv) {
        server = srv;
        tick++;
        footprints(srv);
        if (tick % 20 != 0) return;
        long t = now();
        for (class_3222 p : srv.method_3760().method_14571()) {
            PState s = state(p.method_5667());
            // tick/20 counts seconds. learn runs when that count mod 10 equals the low three bits
            // of the entity id, so once every 10 seconds per player. For example, id 13 gives 13 &
            // 7 = 5, so learn runs at seconds 5, 15, 25 and so on. Slots 8 and 9 are never used.
            if ((tick / 20) % 10 == (p.method_5628() & 7)) learn(p, s, t);   // aprende a base devagar
            if (s.anchor != null) watch(p, s, t);
        }
        // Desfaz o que já está vencido, de todos os jogadores.
        for (Map.Entry<UUID, PState> e : STATES.entrySet()) undo(e.getKey(), e.getValue(), t, false);
    }

    // -------------------------------------------------------- a base aprendida

    /** Aprende a base: seis observações seguidas perto do mesmo ponto, dentro da base, a fixam. */
    static void learn(class_3222 p, PState s, long t) {
        // Nothing happens outside TomHomeServer's base test. While the player stays within 16.0 of
        // the known anchor in the same dimension, the gate keeps being restarted.
        if (!TomHomeServer.inBase(p)) return;
        class_2338 at = p.method_24515();
        String dim = dimOf(p.method_37908());
        if (s.anchor != null && dim.equals(s.dim) && s.anchor.method_19771(at, 16.0)) {
            s.gate.start(t);            // ainda aqui: reinicia o portão
            return;
        }
        // The candidate holds only while each observation stays within 16.0 of its first sighting.
        // That first sighting sets candDwell to 1, so five more qualifying observations fix it,
        // about 50 seconds at one per 10. A distant observation restarts from the new spot.
        if (s.cand != null && s.cand.method_19771(at, 16.0)) {
            if (++s.candDwell >= 6) {
                // This also moves an existing anchor when the player settles somewhere else that
                // passes the base test.
                s.anchor = s.cand;
                s.dim = dim;
                s.cand = null;
                s.gate.start(t);
                log(p, "base aprendida em " + s.anchor.method_23854() + " (" + dim + ")");
                save(p.method_5667(), s);
            }
        } else {
            s.cand = at;
            s.candDwell = 1;
        }
    }

    // -------------------------------------------------------- prontidão e o retorno

    static double distTo(class_3222 p, PState s) {
        // Infinity for a different dimension makes every distance threshold fail, so a player in
        // another world counts as far away.
        if (!dimOf(p.method_37908()).equals(s.dim)) return Double.POSITIVE_INFINITY;
        return Math.sqrt(p.method_24515().method_10262(s.anchor));
    }

    /**
     * Gives the distance from the anchor to the nearest other non-spectator in the base's
     * dimension, or infinity when there is none; mayApply receives this value.
     */
    static double nearestOther(class_3222 p, PState s) {
        double best = Double.POSITIVE_INFINITY;
        for (class_3222 o : p.method_5682().method_3760().method_14571()) {
            if (o != p && !o.method_7325() && dimOf(o.method_37908()).equals(s.dim)) {
                best = Math.min(best, Math.sqrt(o.method_24515().method_10262(s.anchor)));
            }
        }
        return best;
    }

    /** Acompanha o jogador: marca as mudanças como vistas quando ele volta e aplica novas se a base está pronta. */
    static void watch(class_3222 p, PState s, long t) {
        // Order matters here. Away tracking is updated first, then a returning player marks unseen
        // records, and only afterwards is a new change considered.
        class_3218 w = world(s.dim);
        double dist = distTo(p, s);
        boolean ld = loaded(w, s.anchor);
        s.away.update(t, dist, ld);

        // De volta à base: as mudanças passam a ter sido vistas.
        if (dist <= 16) {
            boolean dirty = false;
            for (DisturbanceRec r : s.recs) {
                if (r.e.seen >= 0) continue;
                r.e.onSeen(t);
                dirty = true;
                log(p, "voltou e está na base: " + r);
                if (r.e.v == Disturbances.Variation.JUKEBOX) playSong(p, r);
                if (r.e.v == Disturbances.Variation.FOOTPRINTS) r.started = true;
            }
            if (dirty) save(p.method_5667(), s);
        }

        // Armed variations force a run that skips on, the gate, the one-record-at-a-time rule and
        // the budget. mayApply still decides, and is told the run is forced.
        boolean forced = !s.armed.isEmpty();
        if (!forced) {
            if (!on(p)) return;
            if (!s.gate.ready(t, PenumbraWorldData.profile())) return;
            if (hasLive(s)) return;     // nada novo enquanto houver registro
        }
        if (!Disturbances.mayApply(dist, ld, s.away.awayTicks(t), nearestOther(p, s), forced)) return;
        if (!forced && budget != null && !budget.request(p, COST)) {
            // A denial hands the gate's turn back instead of spending it.
            s.gate.refund(t);           // o diretor negou: devolve a vez
            return;
        }
        run(p, s, w, t, Disturbances.openingNow(dist, s.away.approaching(), forced), forced);
    }

    /** Alguma mudança ainda registrada? Então a base não muda mais nada agora. */
    static boolean hasLive(PState s) {
        return !s.recs.isEmpty();
    }

    // -------------------------------------------------------- aplicar

    /**
     * Varre a base e aplica. {@code openingNow} é repassado à varredura;
     * {@code forced} aplica exatamente o que está armado.
     *
     * @return quantas mudanças entraram
     */
    static int run(class_3222 p, PState s, class_3218 w, long t, boolean openingNow, boolean forced) {
        // Scans around the anchor, chooses variations and applies each one. A failing or null
        // apply is skipped and does not enter recent, but its id is still consumed. Outside forced
        // mode the gate fires when at least one change landed and is refunded otherwise; the state
        // is saved in both cases.
        DisturbanceWorld.Scan sc = DisturbanceWorld.scan(w, s.anchor);
        EnumSet<Disturbances.Variation> av = sc.available(w, openingNow);
        HorrorProfile prof = PenumbraWorldData.profile();

        List<Disturbances.Variation> todo = new ArrayList<>();
        if (forced) {
            // Armed variations with no spot in the scan are only logged; they are lost because
            // armed is cleared either way.
            for (Disturbances.Variation v : s.armed) if (av.contains(v)) todo.add(v);
            for (Disturbances.Variation v : s.armed) if (!av.contains(v))
                log(p, "armado mas sem lugar na base: " + v.id);
            s.armed.clear();
        } else {
            todo = Disturbances.pickSome(av, s.recent, prof, RND);
        }

        int n = 0;
        for (Disturbances.Variation v : todo) {
            Disturbances.Entry e = Disturbances.Entry.create(s.nextId++, v, t, RND);
            DisturbanceRec r;
            try {
                r = DisturbanceWorld.apply(w, sc, v, s.anchor, e, RND);
            } catch (RuntimeException ex) {
                PenumbraMain.LOG.warn("Penumbra[base] {} falhou: {}", v.id, ex.toString());
                r = null;
            }
            if (r == null) continue;
            s.recs.add(r);
            s.recent.add(v);
            while (s.recent.size() > 6) s.recent.remove(0);
            n++;
            log(p, String.format(Locale.ROOT, "alguém esteve aqui: %s (%s) %s",
                    v.id, v.pt, r.extra.method_33133() ? "" : r.extra.toString()));
        }
        if (!forced) {
            if (n > 0) s.gate.fired(t, prof, RND);
            else s.gate.refund(t);
        }
        save(p.method_5667(), s);
        return n;
    }

    /** Algum jogador olha para a posição (até 48 blocos), ou está a menos de 2 blocos dela? */
    static boolean watched(class_3218 w, class_2338 at) {
        // A player within 2 blocks always counts, and one beyond 48 never does. In between, the
        // normalised direction to the position is dotted with the view vector. A result above cos
        // 75° ≈ 0.259 means the position lies within 75° of where the player looks.
        class_243 c = class_243.method_24953(at);
        for (class_3222 o : w.method_18456()) {
            class_243 to = c.method_1020(o.method_33571());
            double d = to.method_1033();
            if (d > 48) continue;
            if (d < 2) return true;
            if (to.method_1029().method_1026(o.method_5828(1.0F)) > Math.cos(Math.toRadians(75))) return true;
        }
        return false;
    }

    // -------------------------------------------------------- desfazer

    static void undo(UUID id, PState s, long t, boolean all) {
        // Records whose world no longer resolves are dropped. Otherwise Disturbances.due decides,
        // unless all forces the outcome; WAIT or an unloaded chunk leaves the record for a later
        // pass. Only a successful restore removes the record, so failures are retried every 20
        // ticks.
        boolean dirty = false;
        Iterator<DisturbanceRec> it = s.recs.iterator();
        while (it.hasNext()) {
            DisturbanceRec r = it.next();
            class_3218 w = world(r.dim);
            if (w == null) { it.remove(); dirty = true; continue; }
            Disturbances.Due d = all ? Disturbances.Due.FORCE
                    : Disturbances.due(r.e, t, watched(w, r.at));
            if (d == Disturbances.Due.WAIT) continue;
            if (!loaded(w, r.at)) continue;
            if (r.e.v == Disturbances.Variation.JUKEBOX) stopSong(w, r);
            if (DisturbanceWorld.restore(w, r)) {
                it.remove();
                dirty = true;
                DisturbanceWorld.log("desfeito (" + (d == Disturbances.Due.FORCE ? "prazo" : "ninguém olhando") + "): " + r);
            }
            // não restaurado: o registro fica para uma próxima tentativa.
        }
        if (dirty) save(id, s);
    }

    // -------------------------------------------------------- som e pegadas

    /** Toca o som do registro para o jogador que voltou à base. */
    static void playSong(class_3222 p, DisturbanceRec r) {
        // Returns without setting started if the stored sound id does not parse. Otherwise started
        // is set, so stopSong later sends the stop. The sound goes only to this player, at the
        // record's block offset by 0.5 on each axis, with volume 0.22.
        var id = class_2960.method_12829(r.extra.method_10558("sound"));
        if (id == null) return;
        r.started = true;
        p.field_13987.method_14364(new class_2767(
                class_6880.method_40223(class_3414.method_47908(id)),
                class_3419.field_15247,
                r.at.method_10263() + 0.5, r.at.method_10264() + 0.5, r.at.method_10260() + 0.5, 0.22f, 1, RND.nextLong()));
    }

    static void stopSong(class_3218 w, DisturbanceRec r) {
        var id = class_2960.method_12829(r.extra.method_10558("sound"));
        // Skips when the sound never started. The stop goes to every player in that world, not
        // only the one who heard it.
        if (id == null || !r.started) return;
        for (class_3222 o : w.method_18456()) o.field_13987.method_14364(
                new class_2770(id, class_3419.field_15247));
    }

    /** Pegadas: partículas de poeira nos passos registrados, para quem estiver a menos de 24 blocos. */
    private static final class_2390 DUST =
            new class_2390(new Vector3f(0.16f, 0.14f, 0.13f), 0.7f);

    /**
     * Runs on ticks divisible by 10. For each started FOOTPRINTS record, every player within 24.0
     * of its position is sent 2 dust particles per stored step, at the stored y plus 0.04. Steps
     * are strings of the form x,z; for example, "10.5,-3.25" gives x 10.5 and z -3.25.
     */
    static void footprints(MinecraftServer srv) {
        if (tick % 10 != 0) return;
        for (PState s : STATES.values()) for (DisturbanceRec r : s.recs) {
            if (r.e.v != Disturbances.Variation.FOOTPRINTS || !r.started) continue;
            class_3218 w = world(r.dim);
            if (w == null) continue;
            double y = r.extra.method_10550("y") + 0.04;
            for (class_3222 o : w.method_18456()) {
                if (!o.method_24515().method_19771(r.at, 24.0)) continue;
                for (class_2520 t : r.extra.method_10554("steps", 8)) {
                    String[] xz = t.method_10714().split(",");
                    double x = Double.parseDouble(xz[0]), z = Double.parseDouble(xz[1]);
                    w.method_14166(o, DUST, false, x, y, z, 2, 0.06, 0.0, 0.09, 0);
                }
            }
        }
    }

    // -------------------------------------------------------- /penumbra terror base

    /** Comando de operador para inspecionar e forçar as perturbações da base. */
    public static void command(class_3222 p, String arg) {
        // A blank or null argument means status. Otherwise the text is trimmed, lowercased and
        // split on whitespace, and the first word selects the action. Actions that need a base
        // mark one at the player's position when none exists.
        String[] a = arg == null || arg.isBlank() ? new String[]{"status"}
                : arg.trim().toLowerCase(Locale.ROOT).split("\\s+");
        PState s = state(p.method_5667());
        long t = now();
        switch (a[0]) {
            case "lista" -> {
                if (s.anchor == null) mark(p, s, t);
                class_3218 w = world(s.dim);
                DisturbanceWorld.Scan sc = DisturbanceWorld.scan(w, s.anchor);
                EnumSet<Disturbances.Variation> av = sc.available(w, true);
                for (Disturbances.Variation v : Disturbances.Variation.values())
                    say(p, (av.contains(v) ? "[x] " : "[ ] ") + DisturbanceRec.describe(v));
            }
            case "marcar" -> mark(p, s, t);
            case "tudo" -> {
                if (s.anchor == null) mark(p, s, t);
                class_3218 w = world(s.dim);
                // Arms everything the scan currently offers, with openingNow true; the run itself
                // happens later in watch.
                s.armed.addAll(DisturbanceWorld.scan(w, s.anchor).available(w, true));
                say(p, "base: armados " + s.armed + " (acontecem quando você estiver a mais de 40 blocos)");
            }
            case "agora" -> {
                Disturbances.Variation v = a.length > 1 ? Disturbances.Variation.parse(a[1]) : null;
                if (s.anchor == null) mark(p, s, t);
                if (v != null) s.armed.add(v);
                else s.armed.addAll(Disturbances.pickSome(DisturbanceWorld.scan(world(s.dim), s.anchor)
                        .available(world(s.dim), true), s.recent, PenumbraWorldData.profile(), RND));
                // Runs at once in forced mode, so run discards armed entries that find no spot.
                int n = run(p, s, world(s.dim), t, true, true);
                say(p, "base agora: " + n + " mudança(s)");
            }
            case "restaurar" -> { undo(p.method_5667(), s, t, true); say(p, "base: desfeito; restam " + s.recs.size()); }
            case "acelerar" -> {
                // restoreAfter becomes 0 and seen is set no later than now, so due can release
                // each record as soon as nobody watches.
                for (DisturbanceRec r : s.recs) { r.e.onSeen(t); r.e.restoreAfter = 0; r.e.seen = Math.min(r.e.seen, t); }
                save(p.method_5667(), s);
                say(p, "base: tudo pronto para desfazer quando ninguém estiver olhando");
            }
            case "percepcao", "percepção" -> {
                String k = a.length > 1 ? a[1] : "sombra";
                // Sends a client effect named by a fixed prefix plus the given word, which
                // defaults to sombra.
                HorrorFxServer.send(p, "unx_unr_" + k, 1.0f);
                say(p, "percepção: " + k);
            }
            case "status" -> {
                // Remaining minutes divide ticks by 1200, so 3000 ticks left shows 2.5 min. Time
                // away is shown in seconds, as ticks divided by 20.
                say(p, s.anchor == null
                        ? "base: nenhuma ainda (fique 1 min numa base, ou /penumbra terror base marcar)"
                        : String.format(Locale.ROOT, "base: %s %s, a %.0f blocos, longe há %d s; próxima em %.1f min; perfil %s%s",
                                s.anchor.method_23854(), s.dim, distTo(p, s), s.away.awayTicks(t) / 20,
                                Math.max(0, s.gate.next() - t) / 1200.0, PenumbraWorldData.profile(),
                                budget == null ? " (portão local)" : " (orçamento do diretor)"));
                for (DisturbanceRec r : s.recs) say(p, "  " + r);
                if (!s.armed.isEmpty()) say(p, "  armados: " + s.armed);
            }
            default -> {
                // Any other word is tried as a variation id. An unknown word lists the actions and
                // every id.
                Disturbances.Variation v = Disturbances.Variation.parse(a[0]);
                if (v == null) {
                    StringBuilder b = new StringBuilder("base: lista, marcar, tudo, agora <v>, restaurar, acelerar, percepcao, ou:");
                    for (Disturbances.Variation x : Disturbances.Variation.values()) b.append(' ').append(x.id);
                    say(p, b.toString());
                    return;
                }
                if (s.anchor == null) mark(p, s, t);
                s.armed.add(v);
                say(p, "base: " + v.id + " armado (acontece quando você estiver a mais de 40 blocos)");
            }
        }
    }

    static void mark(class_3222 p, PState s, long t) {
        // Takes the anchor and dimension from the player's position, restarts the gate and saves.
        // Any candidate being learned is left untouched.
        s.anchor = p.method_24515();
        s.dim = dimOf(p.method_37908());
        s.gate.start(t);
        save(p.method_5667(), s);
        say(p, "base marcada em " + s.anchor.method_23854());
    }

    static void say(class_3222 p, String m) {
        // Messages the player and mirrors the same text to the log through log.
        p.method_43496(class_2561.method_43470(m)
                .method_27692(class_124.field_1063));
        log(p, m);
    }
}
