/*
 * Runs the server side of the doppelganger scare. Every 400 server ticks, onTick drops stale
 * attempts and calls check, which builds a GroupDirector.Member for each online player. It keeps
 * the eligible players that DoppelRules does not block, picks a victim, rolls the chance and asks
 * DreadDirector for budget. send then records a Pending attempt under a fresh id, restarts the
 * victim's cooldown in LAST and sends the cue. onResult matches the client's reply against that
 * entry to either shorten the cooldown for a retry or apply the scare's sanity cost. The static
 * tick counter and both maps are shared by every path; command reaches send directly and skips
 * every rule.
 */
package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.DoppelRules;
import com.obnonex.core.DreadKind;
import com.obnonex.core.GroupDirector;
import com.obnonex.core.HorrorProfile;
import com.obnonex.core.lore.StoryGate;
import com.obnonex.lore.LoreServer;
import com.obnonex.net.DoppelPayloads;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Orquestra a sósia: monta um {@link GroupDirector.Member}
 * de cada jogador, escolhe vítima
 * e amigo por {@link GroupDirector}, decide se vale por
 * {@link DoppelRules}, negocia a emoção com o {@link DreadDirector} e —
 * quando passa tudo — manda a pista ao cliente e abre a tentativa para
 * conferir o resultado que ele devolve.
 */
public final class DoppelServer {

    /**
     * Age in ticks (2400, about two minutes at 20 ticks per second) after which an unanswered
     * attempt is dropped from PENDING.
     */
    private static final int PENDING_GRACE = 20 * 120;

    /**
     * One open attempt: the victim who must answer, the friend's profile name that was shown, the
     * variant, and the tick it was sent.
     */
    private record Pending(UUID victim, String friend, DoppelRules.Variant variant, long at) {}

    private static final java.util.Random RND = new java.util.Random();

    /**
     * Counts server ticks since class load; every cooldown and age here is measured against it,
     * and it is not reset when the server stops.
     */
    private static long tick = 0;
    private static int nextId = 1;
    /**
     * Tick of each player's last attempt, or a backdated tick set on join or after a failed
     * attempt.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();
    private static final Map<Integer, Pending> PENDING = new HashMap<>();

    private DoppelServer() {}

    public static void register() {
        DoppelPayloads.register();

        ServerTickEvents.END_SERVER_TICK.register(DoppelServer::onTick);
        // Backdates the join time by (cooldown minus GRACE_S) seconds, so a newcomer starts with
        // that much cooldown already elapsed rather than zero.
        ServerPlayConnectionEvents.JOIN.register((h, sender, server) ->
                LAST.put(h.field_14140.method_5667(), tick - (long) (20.0
                        * (DoppelRules.cooldownS(PenumbraWorldData.profile()) - DoppelRules.GRACE_S))));
        ServerPlayConnectionEvents.DISCONNECT.register((h, server) ->
                LAST.remove(h.field_14140.method_5667()));
        // Only the maps are cleared; tick and nextId keep counting into the next server run in the
        // same process.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            LAST.clear();
            PENDING.clear();
        });

        ServerPlayNetworking.registerGlobalReceiver(DoppelPayloads.DoppelResult.ID,
                (payload, context) ->
                        onResult(context.player(), payload));
    }

    // ------------------------------------------------------------------
    // O laço
    // ------------------------------------------------------------------

    private static void onTick(MinecraftServer server) {
        tick++;
        // Everything below runs once per 400 ticks. The prune uses the same counter, so an attempt
        // is dropped at the first check after it passes 2400 ticks of age.
        if (tick % 400 != 0) return; // a cada 20 s
        PENDING.values().removeIf(p -> tick - p.at > PENDING_GRACE);

        check(server);
    }

    private static boolean enabled() {
        var cfg = PenumbraMain.config();
        return cfg.hallucinations && (cfg.glimpseEnabled || cfg.crawlerEnabled || cfg.sanityEnabled);
    }

    private static boolean eligible(class_3222 p) {
        return p.method_5805() && !p.method_7337() && !p.method_7325()
                && !p.method_6113()
                && !LoreServer.quietFor(p);
    }

    private static GroupDirector.Member member(class_3222 p) {
        // Sanity reads as a full 100 when the sanity system is off.
        double sanity = PenumbraMain.config().sanityEnabled
                ? SanityServer.state(p).value : 100.0;
        int light = p.method_51469().method_22339(
                class_2338.method_49638(p.method_33571()));
        // Members are built for every player, including ineligible ones, so they can still serve
        // as friends and as the crowd that GroupDirector weighs.
        return new GroupDirector.Member(
                p.method_5845(), p.method_51469().method_27983().method_29177().toString(),
                p.method_23317(), p.method_23318(), p.method_23321(),
                sanity, light, eligible(p), false, Double.POSITIVE_INFINITY);
    }

    /** Escuro de verdade: sem céu, de noite, com pouca luz ou fechado ao céu. */
    static boolean dark(class_3222 p) {
        var w = p.method_51469();
        class_2338 eye = class_2338.method_49638(p.method_33571());
        boolean sky = w.method_8597().comp_642();
        // Any single condition is enough: a dimension without sky, night in a sky dimension, block
        // light of 7 or less at the eyes, or no open sky above the eyes.
        return !sky || (sky && w.method_23886()) || w.method_22339(eye) <= 7
                || (sky && !w.method_8311(eye));
    }

    static boolean inSight(class_3222 victim, class_3222 friend) {
        if (friend == null || friend.method_51469() != victim.method_51469()) return false;
        // Compares squared distance with the squared range to avoid a square root; the final call
        // checks line of sight.
        if (victim.method_5858(friend) > DoppelRules.SIGHT_RANGE * DoppelRules.SIGHT_RANGE) return false;
        return victim.method_6057(friend);
    }

    private static void check(MinecraftServer server) {
        if (!StoryGate.terrorExtras(PenumbraWorldData.mode())) return;

        var players = server.method_3760().method_14571();
        // The scare needs someone else's face to copy, so a lone player never gets one.
        if (players.size() < 2 || !enabled()) return;

        HorrorProfile prof = PenumbraWorldData.profile();
        List<GroupDirector.Member> all = new ArrayList<>();
        Map<String, class_3222> byId = new HashMap<>();
        for (class_3222 p : players) {
            GroupDirector.Member m = member(p);
            all.add(m);
            byId.put(m.id(), p);
        }

        List<GroupDirector.Member> ready = new ArrayList<>();
        for (GroupDirector.Member m : all) {
            if (!m.eligible()) continue;
            class_3222 p = byId.get(m.id());
            GroupDirector.Member f = DoppelRules.friend(m, all);
            class_3222 fp = f == null ? null : byId.get(f.id());
            // A player with no LAST entry defaults to Long.MIN_VALUE / 2; halving keeps tick minus
            // it from overflowing and gives a huge positive elapsed time, so cooldown never blocks
            // them.
            double since = (tick - LAST.getOrDefault(p.method_5667(), Long.MIN_VALUE / 2)) / 20.0;
            // Without a paired friend, the nearest other member's distance is passed instead;
            // inSight returns false for a null friend.
            String why = DoppelRules.blocked(true, players.size(), true, false, since, prof,
                    f == null ? GroupDirector.nearestFriend(m, all)
                              : m.distanceTo(f),
                    inSight(p, fp));
            if (why == null) ready.add(m);
        }
        if (ready.isEmpty()) return;

        // The victim is drawn only from the ready players, with the whole group passed as context.
        GroupDirector.Member v = GroupDirector.pick(ready, all, RND.nextDouble());
        if (v == null) return;
        class_3222 victim = byId.get(v.id());
        // Even a picked victim passes only when a uniform draw falls below the chance, which
        // depends on the profile, darkness and sanity.
        if (RND.nextDouble() >= DoppelRules.chance(prof, dark(victim), v.sanity())) return;

        // The friend is looked up again for the chosen victim, and the attempt stops if none maps
        // back to an online player.
        GroupDirector.Member f = DoppelRules.friend(v, all);
        class_3222 friend = f == null ? null : byId.get(f.id());
        if (friend == null) return;

        DoppelRules.Variant pick = DoppelRules.pick(RND);
        // The dread budget is requested last, after every cheaper check has passed.
        if (!DreadDirector.request(victim, DreadKind.SIGHTING,
                DreadKind.SIGHTING.cost, "sosia_" + pick.id())) return;

        send(victim, friend, pick, false,
                String.format(java.util.Locale.ROOT, "amigo %s a %s, sanidade %.0f%s",
                        friend.method_5477().getString(), dist(v, f), v.sanity(),
                        dark(victim) ? ", escuro" : ""));
    }

    private static String dist(GroupDirector.Member a, GroupDirector.Member b) {
        // An infinite distance is shown as "other dimension" instead of a number.
        double d = a.distanceTo(b);
        return Double.isInfinite(d) ? "outra dimensão"
                : String.format(java.util.Locale.ROOT, "%.0f blocos", d);
    }

    // ------------------------------------------------------------------
    // Enviar a pista e conferir o resultado
    // ------------------------------------------------------------------

    static boolean send(class_3222 victim, class_3222 friend,
                        DoppelRules.Variant v, boolean forced, String why) {
        // Returns false before touching any state when the victim's client cannot receive the cue,
        // so no cooldown starts.
        if (!ServerPlayNetworking.canSend(victim, DoppelPayloads.DoppelCue.ID)) return false;

        int id = nextId++;
        String name = friend.method_7334().getName();
        PENDING.put(id, new Pending(victim.method_5667(), name, v, tick));
        // The cooldown restarts when the cue is sent, not when it resolves.
        LAST.put(victim.method_5667(), tick);

        // The variant travels as its ordinal, and onResult reads the returned outcome as an
        // ordinal of End.
        ServerPlayNetworking.send(victim, new DoppelPayloads.DoppelCue(
                id, friend.method_5667(), name, v.ordinal(), forced));

        log(victim, String.format(java.util.Locale.ROOT,
                "SÓSIA #%d (%s) com a cara de %s%s: %s",
                id, v.id(), name, forced ? " (comando)" : "", why));
        return true;
    }

    private static void onResult(class_3222 p, DoppelPayloads.DoppelResult m) {
        // The entry is taken out first, so a repeated or late reply for the same id finds nothing.
        // A reply is ignored if the entry has expired or was sent to someone else.
        Pending pe = PENDING.remove(m.id());
        if (pe == null || !pe.victim.equals(p.method_5667())) return;

        if (m.outcome() < 0) {
            // A negative outcome means the figure never appeared. The cooldown is backdated so
            // that only 120 s remain: with a 600 s cooldown, LAST becomes tick minus 9600, elapsed
            // time reads 480 s, and a retry is possible about two minutes later.
            LAST.put(p.method_5667(), tick - (long) (20.0
                    * (DoppelRules.cooldownS(PenumbraWorldData.profile()) - 120)));
            log(p, String.format(java.util.Locale.ROOT,
                    "sósia #%d não apareceu: %s (nova tentativa em ~2 min)", m.id(), m.why()));
            return;
        }

        DoppelRules.End[] ends = DoppelRules.End.values();
        // An outcome past the last End constant is treated as ABORTED.
        DoppelRules.End end = m.outcome() < ends.length
                ? ends[m.outcome()] : DoppelRules.End.ABORTED;
        log(p, String.format(java.util.Locale.ROOT,
                "sósia #%d (%s, %s) sumiu: %s%s; %s",
                m.id(), pe.variant.id(), pe.friend, end.name().toLowerCase(java.util.Locale.ROOT),
                m.seen() ? ", foi visto" : ", não foi visto", m.why()));

        if (m.seen()) {
            // viu o amigo errado dentro do corpo dele: um golpe de verdade
            SanityServer.lose(p, PenumbraWorldData.profile().scareShock * 0.35);
            HorrorFxServer.sendTension(p, 0.6F);
        }
    }

    /** Força uma sósia pelo comando; {@code arg} escolhe a variante. */
    public static void command(class_3222 p, String arg) {
        // With no argument a random variant is used; an argument that does not parse shows the
        // usage line and sends nothing.
        DoppelRules.Variant v = arg == null ? null : DoppelRules.Variant.parseOrNull(arg);
        if (arg != null && v == null) {
            p.method_43496(class_2561.method_43470(
                    "sósia: walk | stare | head").method_27692(class_124.field_1080));
            return;
        }
        if (v == null) v = DoppelRules.pick(RND);

        // o amigo mais distante; outra dimensão conta como o mais longe de todos
        class_3222 friend = null;
        double best = -1;
        for (class_3222 o : p.method_5682().method_3760().method_14571()) {
            if (o == p) continue;
            // Squared distance within the same world; another dimension scores 1e12, farther than
            // any same-world square up to a million blocks, so it wins the farthest-friend choice.
            double d = o.method_51469() == p.method_51469() ? o.method_5858(p) : 1e12;
            if (d > best) { best = d; friend = o; }
        }
        // Alone on the server, the player's own face is used so the cue can still be tried.
        if (friend == null) friend = p; // ensaio a sós: eu mesmo

        // Forced sends skip the gate, eligibility, chance and dread budget, but still start the
        // cooldown and open a pending attempt.
        boolean ok = send(p, friend, v, true, "comando");
        p.method_43496(class_2561.method_43470("sósia " + v.id()
                + (ok ? " (" + friend.method_5477().getString() + ")"
                      : ": cliente sem o Penumbra"))
                .method_27692(class_124.field_1080));
    }

    static void log(class_3222 p, String line) {
        PenumbraMain.LOG.info("Penumbra[sosia] {} {}", p.method_5477().getString(), line);
    }
}
