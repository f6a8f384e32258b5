package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.GroupRules;
import com.obnonex.mixin.EntityTrackerInvoker;
import com.obnonex.mixin.EntityTrackersAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Quem mais está de testemunha de uma performance de entidade.
 *
 * A plateia é escolhida por {@code GroupRules}; quem nela está pode ser seguro no sítio onde
 * entrou, protegido enquanto assiste, e só vê o elenco desta cena. Quem sai é devolvido: deixa
 * de ver o elenco e deixa de estar invulnerável.
 */
public final class SceneAudience {
    /** Plateias abertas. */
    private static final List<SceneAudience> ALL = new ArrayList<>();
    /** Entidade do elenco → quem a pode ver, para que {@link #sees} responda depressa. */
    private static final Map<UUID, Set<UUID>> VIEWERS = new HashMap<>();

    final UUID owner;
    final class_3218 world;
    final String what;

    /** O que sabemos de quem está a ver: quem é, e AONDE o pusemos para estar. */
    static final class Watcher {
        final UUID id;
        /** Onde o pusemos — para o puxar de volta se se mexer. */
        final class_243 at;
        /** Para onde estava voltado quando entrou. */
        final float yaw, pitch;
        /**
         * held is the same for every watcher of one gather, and a held watcher is never dropped
         * for distance.
         */
        final boolean held;
        /**
         * Records whether protect actually changed the player, so release undoes only that;
         * creative players stay false.
         */
        boolean shielded;
        Watcher(UUID id, class_243 at, float yaw, float pitch, boolean held) {
            this.id = id;
            this.at = at;
            this.yaw = yaw;
            this.pitch = pitch;
            this.held = held;
        }
    }

    private final List<class_1297> cast = new ArrayList<>();
    /**
     * Insertion order is kept, so names() lists watchers in the order they were chosen.
     */
    private final Map<UUID, Watcher> watchers = new LinkedHashMap<>();
    /** Dito a cada espectador que sai da plateia, quando se pede despedida. */
    private final BiConsumer<SceneAudience, class_3222> farewell;
    private final double radius;
    private boolean closed;

    private SceneAudience(UUID owner, class_3218 world, String what, double radius,
                          BiConsumer<SceneAudience, class_3222> farewell) {
        this.owner = owner;
        this.world = world;
        this.what = what;
        this.radius = radius;
        this.farewell = farewell;
    }

    /** Junta a plateia à volta de {@code center}: a escolha de quem vê é de {@code GroupRules}. */
    static SceneAudience gather(class_3222 owner, class_243 center, double radius, boolean hold, String what,
                                Predicate<class_3222> extra, BiConsumer<SceneAudience, class_3222> farewell) {
        SceneAudience a = new SceneAudience(owner.method_5667(), owner.method_51469(), what, radius, farewell);
        MinecraftServer server = owner.method_5682();
        // Without a server the audience comes back empty and is never added to ALL.
        if (server == null) return a;
        List<GroupRules.Candidate> cs = new ArrayList<>();
        Map<String, class_3222> byId = new HashMap<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            String id = p.method_5845();
            byId.put(id, p);
            // A player is free only if not the owner, not busy, not in any open audience, not in a
            // chapter-3 finale, and accepted by extra; a null extra accepts everyone. The watching
            // check keeps each player in at most one open audience.
            boolean free = !p.method_5667().equals(owner.method_5667()) && !LoreServer.busy(p) && !watching(p)
                    && !Chapter3Server.finaleActive(p) && (extra == null || extra.test(p));
            // Players in other worlds are still passed, flagged, so the choice stays with
            // GroupRules; the distance is the square root of the squared distance.
            cs.add(new GroupRules.Candidate(id, p.method_51469() == a.world,
                    Math.sqrt(p.method_5707(center)), p.method_5805(), p.method_7325(), free));
        }
        for (String id : GroupRules.audience(cs, owner.method_5845(), radius)) {
            class_3222 p = byId.get(id);
            // The position and facing taken now are what tick pulls a held watcher back to.
            Watcher w = new Watcher(p.method_5667(), p.method_19538(), p.method_36454(), p.method_36455(), hold);
            if (hold) w.shielded = SceneKit.protect(p);
            a.watchers.put(p.method_5667(), w);
        }
        // An audience with no watchers is not registered, so watching, of and sees ignore it, and
        // cast adds nothing to VIEWERS.
        if (!a.watchers.isEmpty()) {
            ALL.add(a);
            PenumbraMain.LOG.info("Penumbra[grupo] {} de {}: {} assistindo", what,
                    owner.method_5477().getString(), a.names(server));
        }
        return a;
    }

    private String names(MinecraftServer server) {
        List<String> n = new ArrayList<>();
        for (UUID id : watchers.keySet()) {
            class_3222 p = server.method_3760().method_14602(id);
            n.add(p == null ? id.toString() : p.method_5477().getString());
        }
        return String.join(", ", n);
    }

    /** O elenco que esta plateia vê. */
    void cast(class_1297... es) {
        for (class_1297 e : es) {
            // Nulls and duplicates are skipped, so each cast member is added to VIEWERS once.
            if (e == null || cast.contains(e)) continue;
            cast.add(e);
            if (!watchers.isEmpty()) {
                VIEWERS.computeIfAbsent(e.method_5667(), k -> new HashSet<>()).addAll(watchers.keySet());
                // Tracking data is resent at once, so watchers get the new cast member without
                // waiting for the next update.
                for (class_3222 p : online()) refresh(e, p);
            }
        }
    }

    /** Os espectadores que ainda estão ligados. */
    List<class_3222> online() {
        List<class_3222> out = new ArrayList<>();
        for (UUID id : watchers.keySet()) {
            class_3222 p = world.method_8503().method_3760().method_14602(id);
            if (p != null) out.add(p);
        }
        return out;
    }

    boolean isEmpty() { return watchers.isEmpty(); }
    boolean has(UUID id) { return watchers.containsKey(id); }

    /** Larga quem partiu ou se afastou demasiado, e segura no sítio quem está preso. */
    void tick(class_243 center) {
        if (watchers.isEmpty()) return;
        Iterator<Watcher> it = watchers.values().iterator();
        while (it.hasNext()) {
            Watcher w = it.next();
            class_3222 p = world.method_8503().method_3760().method_14602(w.id);
            // A watcher who is not held is also dropped past radius + 8; with radius 16 that is 24
            // blocks from the center.
            boolean gone = p == null || !p.method_5805() || p.method_51469() != world || p.method_7325()
                    || (!w.held && p.method_19538().method_1022(center) > radius + 8);
            if (gone) {
                // Removed through the iterator, before release runs, so the loop is not disturbed.
                it.remove();
                release(p, w, true);
                continue;
            }
            // Quem está preso é puxado de volta ao sítio e ao ângulo com que entrou.
            if (w.held && p.method_19538().method_1025(w.at) > 0.01) {
                p.field_13987.method_14363(w.at.field_1352, w.at.field_1351, w.at.field_1350, w.yaw, w.pitch);
            }
            // These resets happen every tick for held watchers, whether or not they were pulled
            // back.
            if (w.held) { p.method_18799(class_243.field_1353); p.field_6017 = 0; }
        }
        // The last watcher leaving closes the audience and takes it out of ALL.
        if (watchers.isEmpty()) close();
    }

    /** Tira o espectador da plateia e devolve-o, com despedida. Devolve se ele estava nela. */
    boolean leave(class_3222 p) {
        Watcher w = watchers.remove(p.method_5667());
        if (w == null) return false;
        release(p, w, true);
        PenumbraMain.LOG.info("Penumbra[grupo] {} saiu de {} de {}", p.method_5477().getString(), what, owner);
        if (watchers.isEmpty()) close();
        return true;
    }

    /** A performance acabou: devolve a todos, fala-lhes (se pedido) e fecha-se. */
    void end(boolean tell) {
        // Iterates a copy, and the map is cleared only after every watcher has been released.
        for (Watcher w : new ArrayList<>(watchers.values())) {
            class_3222 p = world.method_8503().method_3760().method_14602(w.id);
            // p is null for a watcher who is offline; release then only drops its VIEWERS entries.
            release(p, w, tell);
        }
        watchers.clear();
        close();
    }

    private void release(class_3222 p, Watcher w, boolean tell) {
        for (class_1297 e : cast) {
            Set<UUID> v = VIEWERS.get(e.method_5667());
            if (v != null) {
                v.remove(w.id);
                if (v.isEmpty()) VIEWERS.remove(e.method_5667());
            }
            // Refreshed after the id is removed, so the player's tracking no longer includes this
            // cast member.
            if (p != null) refresh(e, p);
        }
        if (p == null) return;
        if (w.shielded) SceneKit.unprotect(p, true);
        w.shielded = false;
        if (tell && farewell != null) farewell.accept(this, p);
    }

    private void close() {
        // closed makes close run once, though tick, leave, end and disconnect can each reach it.
        if (closed) return;
        closed = true;
        ALL.remove(this);
        for (class_1297 e : cast) {
            Set<UUID> v = VIEWERS.get(e.method_5667());
            if (v != null) {
                v.removeAll(watchers.keySet());
                if (v.isEmpty()) VIEWERS.remove(e.method_5667());
            }
        }
    }

    // ---- consultas ----

    /** Há alguma performance a correr em que este jogador seja TESTEMUNHA? */
    public static boolean watching(class_3222 p) {
        for (SceneAudience a : ALL) if (a.has(p.method_5667())) return true;
        return false;
    }

    /** A plateia em que ele está. */
    static SceneAudience of(class_3222 p) {
        for (SceneAudience a : ALL) if (a.has(p.method_5667())) return a;
        return null;
    }

    /** Sai da plateia em que esteja. Devolve se saiu. */
    static boolean leaveAny(class_3222 p) {
        SceneAudience a = of(p);
        return a != null && a.leave(p);
    }

    /** Pode ESTE espectador ver ESTA entidade? */
    public static boolean sees(class_1297 e, class_3222 spectator) {
        // Quick exit when no audience has registered any cast.
        if (VIEWERS.isEmpty()) return false;
        Set<UUID> v = VIEWERS.get(e.method_5667());
        return v != null && v.contains(spectator.method_5667());
    }

    /** O jogador saiu do servidor: larga-o de todas as plateias, sem despedida. */
    static void disconnect(class_3222 p) {
        for (SceneAudience a : new ArrayList<>(ALL)) {
            Watcher w = a.watchers.remove(p.method_5667());
            // Disconnects release without a farewell.
            if (w != null) { a.release(p, w, false); if (a.watchers.isEmpty()) a.close(); }
        }
    }

    static void clearAll() {
        // end takes each audience out of ALL; the clears after it drop anything left over.
        for (SceneAudience a : new ArrayList<>(ALL)) a.end(false);
        ALL.clear();
        VIEWERS.clear();
    }

    /** Re-envia os dados de seguimento de uma entidade a um jogador. */
    static void refresh(class_1297 e, class_3222 p) {
        // Resends only for a live entity in a server world that is the same world as the player.
        if (e != null && p != null && !e.method_31481() && e.method_37908() instanceof class_3218 sw
                && p.method_51469() == sw) {
            Object te = ((EntityTrackersAccessor) sw.method_14178().field_17254)
                    .penumbra$trackers().get(e.method_5628());
            // If no tracker is found, or it is not the invoker type, nothing is sent.
            if (te instanceof EntityTrackerInvoker inv) inv.penumbra$update(p);
        }
    }
}
