/*
 * Runs a server-side creature that is planted on a ceiling ahead of a player, drops onto a player
 * who passes below in the dark, clings to their back, and then lets go and flees or vanishes. Each
 * server tick, onTick advances every tracked instance through step, which hands off on the entity
 * state to perch, drop, cling or flee. When the story gate and lore are both on, onTick also calls
 * tryPerch for each online player at spaced intervals. ACTIVE holds live instances, VICTIMS holds
 * per-player timers and called mobs, and the tick counter drives now(). register must run first,
 * since it sets TYPE and hooks the tick, disconnect and stop events.
 */
package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.DreadKind;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.core.KevClingRules;
import com.obnonex.core.lore.StoryGate;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.director.DreadDirector;
import com.obnonex.director.HorrorFxServer;
import com.obnonex.director.JumpscareServer;
import com.obnonex.director.PerfServer;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1799;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * <b>Kev do teto</b> — lado servidor: pendura no teto, cai nas costas de
 * quem passa embaixo no escuro, segura, derruba a luz, drena sanidade,
 * chama hostis e foge.
 *
 * <p>As regras de decisão ficam em {@code core/KevClingRules}.</p>
 */
public final class KevClingServer {

    /**
     * Null until register runs; tryPerch and the cair command create entities through it.
     */
    public static class_1299<KevClingEntity> TYPE;

    private KevClingServer() {
    }

    // ---------------------------------------------------------------- estado

    private static final Random RND = new Random();

    /** Uma instância viva do Kev no mundo. */
    static final class Active {
        /**
         * Fixed for the life of the instance; a removed entity here marks the whole instance for
         * removal on the next onTick pass.
         */
        final KevClingEntity kev;
        /** Jogador para quem ele foi plantado. */
        java.util.UUID owner;
        /** Preso/caindo em: o jogador agarrado. */
        class_3222 victim;
        /** De onde pendura/caiu de. */
        class_243 perch;
        /**
         * Ticks in the current phase. startDrop, latch, letGo and ceilingFlee reset it, so the
         * perch timeout, drop interpolation, cling seconds and flee duration each count from the
         * start of their own phase.
         */
        int ticks;
        /** Tempo sendo olhado no teto (segundos). */
        double seen;
        /** Quanto tempo segura nas costas (s). */
        double hold;
        /**
         * Seconds clinging, recomputed each cling tick as ticks/20; the logs and the status
         * command read it.
         */
        double clingS;
        /**
         * Tracks the victim's yaw for sharp turns; latch resets it and cling feeds it only after
         * the grace period.
         */
        final KevClingRules.Spins spins = new KevClingRules.Spins();
        /**
         * Set once mobs have been called, so callMobs runs at most once per instance.
         */
        boolean called;
        /**
         * Chooses the flee branch: a straight slide along the ceiling when true, ground
         * pathfinding when false.
         */
        boolean ceilingFlee;
        /**
         * Unit horizontal direction set by letGo or ceilingFlee before they switch to FLEE; the
         * ground branch of flee checks it for null.
         */
        class_243 fleeDir;
        /**
         * Countdown in ticks to the next ambient sound while clinging.
         */
        int nextSound;

        /**
         * victim starts null and ticks at zero, so the perch timeout counts from spawn.
         */
        Active(KevClingEntity kev, java.util.UUID owner, class_243 perch) {
            this.kev = kev;
            this.owner = owner;
            this.perch = perch;
        }
    }

    /** Memória por jogador (espera, mobs chamados, último evento). */
    static final class Victim {
        /**
         * Game-time seconds until which the player is on cooldown; situation passes it to the
         * rules. letGo and ceilingFlee set it, and the reset command zeroes it.
         */
        double readyAt;
        /**
         * Next second at which onTick may attempt a natural perch for this player.
         */
        double nextTry;
        /**
         * Mobs called against this player; refreshCalled re-targets them each second until
         * calledUntil.
         */
        final List<class_1308> called = new ArrayList<>();
        double calledUntil;
        /**
         * Short status label shown by the status command.
         */
        String last = "-";
    }

    /**
     * onTick removes entries only through its iterator. letGo and vanish only discard the entity,
     * and the removed-check drops the entry on a later pass.
     */
    private static final List<Active> ACTIVE = new ArrayList<>();
    /**
     * Entries are created lazily by victim() and cleared only when the server stops.
     */
    private static final java.util.Map<java.util.UUID, Victim> VICTIMS = new java.util.HashMap<>();
    /**
     * Counts end-of-tick callbacks. The stop handler does not reset it, so now() keeps rising
     * across servers in one process.
     */
    private static long tick;

    // ---------------------------------------------------------------- registro

    public static void register() {
        // Registers the type under penumbra:kev_teto with a 0.6 by 0.7 hitbox.
        TYPE = class_2378.method_10230(class_7923.field_41177,
                class_2960.method_60655("penumbra", "kev_teto"),
                class_1299.class_1300
                        .method_5903(KevClingEntity::new, class_1311.field_17715)
                        .method_17687(0.6f, 0.7f)
                        .method_5904()
                        .method_5901()
                        .method_19947()
                        .method_27299(8)
                        .method_5905("kev_teto"));
        // Default attributes are attached to the type so created instances have their attribute
        // set.
        FabricDefaultAttributeRegistry.register(TYPE, KevClingEntity.createAttributes());

        // onTick runs at the end of every server tick, wrapped by PerfServer under the label
        // KevClingServer.
        ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("KevClingServer", KevClingServer::onTick));
        // Only clears victim references to the leaving player. The instance stays in ACTIVE, and
        // the next drop or cling tick sees a null victim.
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> {
            for (Active a : ACTIVE) {
                if (a.victim == h.field_14140) a.victim = null;
            }
        });
        // Clears both collections so the next server in the same process starts with no instances
        // and no cooldowns.
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> {
            ACTIVE.clear();
            VICTIMS.clear();
        });
    }

    /**
     * Converts ticks to seconds at 20 ticks per second; for example, tick 600 gives 30.0.
     */
    static double now() {
        return tick / 20.0;
    }

    /**
     * Re-read on every call, so a profile change takes effect at the next decision.
     */
    static KevClingRules.Tuning tuning() {
        return KevClingRules.of(PenumbraWorldData.profile());
    }

    /**
     * Creates the memory on first access, keyed by the player's UUID.
     */
    static Victim victim(class_3222 p) {
        return VICTIMS.computeIfAbsent(p.method_5667(), k -> new Victim());
    }

    // ---------------------------------------------------------------- loop

    private static void onTick(net.minecraft.server.MinecraftServer server) {
        // Incremented first, so now() reflects the current tick for everything below.
        tick++;
        // New perches need both the story gate and lore enabled.
        boolean on = StoryGate.kevClings(PenumbraWorldData.mode()) && LoreServer.enabled();

        // Instâncias vivas avançam mesmo com o gate desligado; nesse caso
        // são soltas (quem ainda não foge).
        Iterator<Active> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Active a = it.next();
            // Skips and drops instances whose entity is already removed, before any work is done
            // on them.
            if (a.kev.method_31481()) {
                it.remove();
                continue;
            }
            // With the gate off, instances not yet in that state are released with GONE; letGo may
            // vanish the entity, hence the second check.
            if (!on && a.kev.state() != 3) {
                letGo(a, KevClingRules.Release.GONE);
            }
            // Prevents stepping an entity that letGo just discarded.
            if (a.kev.method_31481()) {
                it.remove();
                continue;
            }
            step(a);
        }

        // With the gate off, existing instances still finish but no new ones are planted.
        if (!on) {
            return;
        }
        KevClingRules.Tuning t = tuning();
        for (class_3222 p : server.method_3760().method_14571()) {
            Victim v = victim(p);
            // Once per second (every 20 ticks) the called mobs are re-targeted, independent of the
            // perch timer.
            if (tick % 20L == 0L) {
                refreshCalled(p, v);
            }
            // Throttles attempts. nextTry is advanced before tryPerch, so a failed attempt also
            // waits; with tryEveryS 10 at 30 s, the next try is at 40 s.
            if (now() < v.nextTry) {
                continue;
            }
            v.nextTry = now() + t.tryEveryS();
            tryPerch(p, v, t, false);
        }
    }

    // ---------------------------------------------------------------- nascer

    /** Já existe um Kev vivo associado a esse jogador (qualquer estado). */
    static boolean hasKev(class_3222 p) {
        // Matches either the owner or the current victim, so a player clung to by another player's
        // Kev also counts; removed entities are ignored.
        for (Active a : ACTIVE) {
            if (a.kev.method_31481()) continue;
            if (a.victim == p || p.method_5667().equals(a.owner)) return true;
        }
        return false;
    }

    /**
     * Builds a snapshot for KevClingRules.mayPerch, and for the status command, from the player's
     * state and the block at eye height.
     */
    static KevClingRules.Situation situation(class_3222 p, Victim v) {
        KevClingRules.Situation s = new KevClingRules.Situation();
        class_3218 w = p.method_51469();
        // Holds the negation of the gate, so true means the story currently forbids the event.
        s.story = !StoryGate.kevClings(PenumbraWorldData.mode());
        s.enabled = LoreServer.enabled();
        // Quiet also covers sleeping, riding a vehicle and elytra flight.
        s.quiet = LoreServer.quietFor(p) || p.method_6113() || p.method_5765() || p.method_6128();
        // Survival here means not creative, not spectator and alive.
        s.survival = !p.method_7337() && !p.method_7325() && p.method_5805();
        s.alreadyHasKev = hasKev(p);
        class_2338 head = class_2338.method_49638(p.method_33571());
        // Covered means the sky is not visible from the eye block; light is block light only, not
        // sky light.
        s.covered = !w.method_8311(head);
        s.light = w.method_8314(class_1944.field_9282, head);
        s.now = now();
        s.readyAt = v.readyAt;
        return s;
    }

    /**
     * Tenta plantar um Kev no teto à frente de {@code p}.
     *
     * @param force ignora as regras, a chance e o diretor de medo —
     *              ainda exige um teto de verdade.
     * @return {@code true} se o Kev apareceu.
     */
    static boolean tryPerch(class_3222 p, Victim v, KevClingRules.Tuning t, boolean force) {
        // The natural path checks the rules, then a random roll (chance 0.25 passes on rolls below
        // 0.25), then the fear director.
        if (!force) {
            KevClingRules.Situation s = situation(p, v);
            if (!KevClingRules.mayPerch(s)) return false;
            if (RND.nextDouble() >= t.chance()) return false;
            // Refuses only when the director disallows the jumpscare and the budget check is
            // anything but NOT_VULNERABLE; a NOT_VULNERABLE verdict lets the perch proceed despite
            // the director.
            if (!DreadDirector.may(p, DreadKind.JUMPSCARE, DreadKind.JUMPSCARE.cost)
                    && DreadDirector.budget(p).check(DreadKind.JUMPSCARE, DreadKind.JUMPSCARE.cost)
                    != com.obnonex.core.FearBudget.Decision.NOT_VULNERABLE) {
                return false;
            }
        } else if (hasKev(p)) {
            // The forced path skips chance and director but still allows only one Kev per player.
            return false;
        }

        // Both paths still need a real ceiling; no fallback spot is used here.
        class_243 spot = findCeiling(p, force);
        if (spot == null) return false;

        class_3218 w = p.method_51469();
        KevClingEntity k = TYPE.method_5883(w);
        // Entity creation may yield null, in which case nothing is tracked.
        if (k == null) return false;
        k.method_5808(spot.field_1352, spot.field_1351, spot.field_1350,
                RND.nextFloat() * 360f, 0f);
        k.setOwner(null);
        // No-clip stays on until letGo turns it off for the ground flee.
        k.field_5960 = true; // atravessa blocos enquanto está pendurado
        w.method_8649(k);
        // The perch spot is stored so perch() can pin the entity there every tick.
        Active a = new Active(k, p.method_5667(), spot);
        ACTIVE.add(a);
        v.last = "no teto";
        // Logged height is the spot Y minus the player's feet Y.
        PenumbraMain.LOG.info("Penumbra[kev-teto] Kev no teto para {} em {} (altura {})",
                p.method_5477().getString(), class_2338.method_49638(spot).method_23854(),
                String.format(Locale.ROOT, "%.1f", spot.field_1351 - p.method_23318()));
        return true;
    }

    /**
     * Procura um teto à frente do jogador (na direção em que anda ou olha).
     * Devolve o centro XZ do bloco de teto, um pouco abaixo dele.
     */
    static class_243 findCeiling(class_3222 p, boolean force) {
        // Uses horizontal velocity when its squared length is at least 0.003, otherwise the
        // horizontal look direction, otherwise +Z; side is that direction rotated 90 degrees.
        class_3218 w = p.method_51469();
        class_243 vel = p.method_18798();
        class_243 dir = new class_243(vel.field_1352, 0, vel.field_1350);
        if (dir.method_1027() < 0.003) {
            class_243 look = p.method_5720();
            dir = new class_243(look.field_1352, 0, look.field_1350);
        }
        if (dir.method_1027() < 1e-6) dir = new class_243(0, 0, 1);
        dir = dir.method_1029();
        class_243 side = new class_243(-dir.field_1350, 0, dir.field_1352);

        // Forced mode samples 40 points straight ahead at 5, 5.25 … 14.75 blocks. Natural mode
        // samples 24 random points 6 to 15 blocks ahead, within 1.5 blocks to either side.
        int tries = force ? 40 : 24;
        for (int i = 0; i < tries; i++) {
            double d = force ? 5 + i * 0.25 : 6 + RND.nextDouble() * 9;
            double lat = force ? 0 : (RND.nextDouble() - 0.5) * 3;
            class_243 at = p.method_19538().method_1019(dir.method_1021(d)).method_1019(side.method_1021(lat));
            // Each column starts at the player's feet Y, so ceilingAt searches for a floor from 3
            // above to 4 below that level.
            class_243 spot = ceilingAt(w, class_2338.method_49637(at.field_1352, p.method_23318(), at.field_1350), force);
            if (spot != null) return spot;
        }
        // Only forced mode falls back to the player's own column.
        if (force) {
            // último recurso: acima do próprio jogador
            return ceilingAt(w, p.method_24515(), true);
        }
        return null;
    }

    /**
     * Procura um teto numa coluna XZ: primeiro um chão com dois blocos
     * livres, depois sobe até achar um bloco sólido por baixo, a no máximo
     * 9 blocos. O lugar ainda precisa passar em {@code KevClingRules.spotOk};
     * a via forçada aceita luz e só recusa céu aberto.
     */
    static class_243 ceilingAt(class_3218 w, class_2338 col, boolean force) {
        // Takes the highest block from dy 3 down to -4 whose block below has a solid full top face
        // and which has two passable blocks.
        class_2338 floor = null;
        for (int dy = 3; dy >= -4; dy--) {
            class_2338 f = col.method_10086(dy);
            if (w.method_8320(f.method_10074()).method_26206(w, f.method_10074(), net.minecraft.class_2350.field_11036)
                    && passable(w, f) && passable(w, f.method_10084())) {
                floor = f;
                break;
            }
        }
        if (floor == null) return null;
        // Climbs from 2 to 9 above the floor. The first non-passable block is the ceiling and must
        // have a solid bottom face. A rejected ceiling ends the search rather than trying higher.
        for (int h = 2; h <= 9; h++) {
            class_2338 c = floor.method_10086(h);
            net.minecraft.class_2680 st = w.method_8320(c);
            if (passable(w, c)) continue; // cabe
            if (!st.method_26206(w, c, net.minecraft.class_2350.field_11033)) return null; // não pendura de coisa que não dá
            class_2338 hang = c.method_10074();
            // A luz conta pela rota natural; a via forçada a ignora,
            // mas continua recusando céu aberto.
            int light = w.method_8314(class_1944.field_9282, hang);
            boolean sky = w.method_8311(hang);
            double height = h;
            // Forced mode feeds light 0 and no sky to spotOk. Since height is at least 2 here, a
            // forced spot is accepted whenever the sky is not visible, even if spotOk rejects it.
            if (!KevClingRules.spotOk(force ? 0 : light, sky && !force, height)
                    && !(force && height >= 2.0 && !sky)) {
                return null;
            }
            // sem líquido onde ele pendura
            if (!w.method_8316(hang).method_15769()) return null;
            // Centers on the ceiling block and sits 0.7 below its base; a ceiling at y 70 gives a
            // spot at y 69.3.
            return new class_243(c.method_10263() + 0.5, c.method_10264() - 0.7, c.method_10260() + 0.5);
        }
        return null;
    }

    /**
     * Passable means an empty collision shape and no fluid.
     */
    private static boolean passable(class_3218 w, class_2338 b) {
        net.minecraft.class_2680 s = w.method_8320(b);
        return s.method_26220(w, b).method_1110() && w.method_8316(b).method_15769();
    }

    // ---------------------------------------------------------------- tick de cada um

    private static void step(Active a) {
        KevClingEntity k = a.kev;
        // Incremented before handing off, so every handler sees ticks of at least 1 in its phase.
        a.ticks++;
        switch (k.state()) {
            case KevClingEntity.PERCH -> perch(a);
            case KevClingEntity.DROP -> drop(a);
            case KevClingEntity.CLING -> cling(a);
            default -> flee(a);
        }
    }

    private static void perch(Active a) {
        KevClingEntity k = a.kev;
        class_3218 w = (class_3218) k.method_37908();
        // Zeroing velocity and re-placing at the perch each tick keeps the no-clip entity fixed.
        k.method_18799(class_243.field_1353);
        k.method_5808(a.perch.field_1352, a.perch.field_1351, a.perch.field_1350, k.method_36454(), 0f);

        // The owner counts as near only in the same world and within 48 blocks, compared by
        // squared distance.
        class_3222 owner = w.method_8503().method_3760().method_14602(a.owner);
        boolean ownerNear = owner != null && owner.method_37908() == w && owner.method_5858(k) < 48 * 48;
        // Gives up after 2000 ticks (100 s) or when the owner is away, vanishing without effects.
        if (!ownerNear || a.ticks > 20 * 100) {
            PenumbraMain.LOG.info("Penumbra[kev-teto] o Kev desistiu do teto ({})",
                    ownerNear ? "ninguém passou" : "jogador longe");
            vanish(a, false);
            return;
        }

        // Quem passa embaixo. A decisão de cair leva em conta a luz do
        // jogador e há quanto tempo o Kev está no teto (KevClingRules.drops).
        class_3222 nearest = null;
        double best = 1e9;
        boolean lookedAt = false;
        boolean shy = PenumbraWorldData.shy();
        // Any eligible player within 30 blocks can trigger a drop, not only the owner.
        for (class_3222 p : w.method_18456()) {
            if (p.method_7325() || p.method_7337() || !p.method_5805() || p.method_5858(k) > 30 * 30) continue;
            double dx = p.method_23317() - k.method_23317();
            double dz = p.method_23321() - k.method_23321();
            // Vertical gap from the player's eyes up to the Kev, for the under test.
            double below = k.method_23318() - p.method_23320();
            // Block light one block above the player's feet.
            int light = w.method_8314(class_1944.field_9282, p.method_24515().method_10084());
            // só cai em quem ainda não tem um Kev nas costas e não está em silêncio
            boolean under = KevClingRules.under(dx, dz, below);
            if (under && !hasKevOn(p) && !LoreServer.quietFor(p)
                    && KevClingRules.drops(true, light, shy, a.ticks / 20.0)) {
                // o diretor sempre tem a última palavra: se ele não quer
                // jumpscare agora, o Kev some em vez de cair.
                if (!DreadDirector.jumpscare(p, "kev_queda", "embaixo do Kev no escuro")) {
                    PenumbraMain.LOG.info("Penumbra[kev-teto] {} passou embaixo, mas o diretor de medo disse não agora: ele some", p.method_5477().getString());
                    vanish(a, false);
                    return;
                }
                startDrop(a, p);
                return;
            }
            // Only players that did not trigger a drop are considered for the nearest player and
            // the looking test.
            double d = Math.sqrt(p.method_5858(k));
            if (d < best) {
                best = d;
                nearest = p;
            }
            // ângulo entre o olhar do jogador e o Kev
            class_243 to = k.method_19538().method_1031(0, 0.35, 0).method_1020(p.method_33571());
            double ang = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, to.method_1029().method_1026(p.method_5828(1))))));
            if (KevClingRules.looking(ang, d, p.method_6057(k))) {
                lookedAt = true;
            }
        }

        // tempo sendo olhado; olhado demais ou com luz, ele foge
        a.seen = lookedAt ? a.seen + 0.05 : Math.max(0, a.seen - 0.025);
        int lightHere = w.method_8314(class_1944.field_9282, k.method_24515());
        if (KevClingRules.flees(a.seen, lightHere)) {
            // The light/look label in the log uses light above 7 only for wording;
            // KevClingRules.flees makes the decision.
            PenumbraMain.LOG.info("Penumbra[kev-teto] visto no teto ({}): ele foge pelo teto",
                    lightHere > 7 ? "luz" : "olhar");
            if (nearest != null) DreadDirector.onSeen(nearest, "kev no teto");
            ceilingFlee(a, nearest);
            return;
        }

        // vira a cabeça pra quem se aproxima
        if (nearest != null) {
            double dx = nearest.method_23317() - k.method_23317();
            double dz = nearest.method_23321() - k.method_23321();
            // Subtracting 90 converts atan2 to Minecraft yaw, where 0 faces +Z: dx 0, dz 1 gives
            // 90 - 90 = 0.
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);
            k.method_36456(yaw);
            k.method_5636(yaw);
            k.method_5847(yaw);
        }
        // raspando o teto de vez em quando (só o som)
        if (a.ticks % 70 == 35 && best < 14 && RND.nextFloat() < 0.5f) {
            sound(w, k.method_19538(), RND.nextBoolean() ? "mem_scratch_wall" : "creak", 0.35f, 0.9f + RND.nextFloat() * 0.3f);
        }
    }

    /**
     * Matches only the victim, unlike hasKev, which also counts owners.
     */
    private static boolean hasKevOn(class_3222 p) {
        for (Active a : ACTIVE) {
            if (a.victim == p && !a.kev.method_31481()) return true;
        }
        return false;
    }

    /**
     * ticks is reset so the drop interpolation starts from the perch; the state carries the
     * victim's entity id.
     */
    private static void startDrop(Active a, class_3222 p) {
        a.victim = p;
        a.ticks = 0;
        a.kev.setState(KevClingEntity.DROP, p.method_5628());
        class_3218 w = p.method_51469();
        // blackout na vítima e em quem estava perto
        for (class_3222 o : w.method_18456()) {
            // The victim gets a 0.55 blackout and other players within 16 blocks get 0.35.
            if (o == p || o.method_5858(p) < 16 * 16) {
                HorrorFxServer.sendBlackout(o, o == p ? 0.55f : 0.35f);
            }
        }
        sound(w, a.kev.method_19538(), "crawler_crack", 0.8f, 1.2f);
        victim(p).last = "caiu";
        PenumbraMain.LOG.info("Penumbra[kev-teto] o Kev caiu em {}", p.method_5477().getString());
    }

    /** Queda bem curta (≈6t): interpola do perch até as costas do jogador. */
    private static void drop(Active a) {
        class_3222 p = a.victim;
        // A dead, missing or world-changed victim ends the drop with a puff.
        if (p == null || !p.method_5805() || p.method_37908() != a.kev.method_37908()) {
            vanish(a, true);
            return;
        }
        class_243 back = KevEntity.spot(p, 1, p.method_36454(),
                p.method_19538(), p.method_18276());
        // Eased as (ticks/DROP_TICKS) squared, so halfway through the time it has covered a
        // quarter of the path; it latches once ticks reaches DROP_TICKS.
        double k = Math.min(1.0, a.ticks / (double) KevClingRules.DROP_TICKS);
        k *= k;
        class_243 at = a.perch.method_35590(back, k);
        a.kev.method_5808(at.field_1352, at.field_1351, at.field_1350, p.method_36454(), 0f);
        if (a.ticks >= KevClingRules.DROP_TICKS) latch(a, p);
    }

    /** Grampeia nas costas: susto, derruba a luz, sanidade, lentidão, contagem. */
    private static void latch(Active a, class_3222 p) {
        // Resets the phase counters; the hold time comes from a random roll through the tuning.
        KevClingRules.Tuning t = tuning();
        a.ticks = 0;
        a.clingS = 0;
        a.hold = KevClingRules.holdSeconds(t, RND.nextDouble());
        a.spins.reset();
        a.kev.setState(KevClingEntity.CLING, p.method_5628());

        class_3218 w = p.method_51469();
        JumpscareServer.fire(p, JumpscareSequence.Face.KEV, "caiu do teto", true);
        sound(w, p.method_19538().method_1031(0, 1.2, 0), "kev_latch", 1f, 0.9f);
        dropLight(p);
        SanityServer.lose(p, t.sanityShock());
        // Slowness with amplifier 1 for 30 ticks; cling re-applies it every 20 ticks, so it never
        // lapses while clinging.
        p.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false, false));
        // First ambient sound after 30 to 49 ticks.
        a.nextSound = 30 + RND.nextInt(20);
        PenumbraMain.LOG.info("Penumbra[kev-teto] agarrado nas costas de {} (segura {} s, {} giros soltam)",
                p.method_5477().getString(), String.format(Locale.ROOT, "%.1f", a.hold), t.spins());
    }

    /**
     * Derruba a luz segurada (joga no chão perto dele).
     *
     * @return quantas pilhas caíram.
     */
    static int dropLight(class_3222 p) {
        int n = 0;
        class_3218 w = p.method_51469();
        // Checks both hands; each light stack is removed and a copy is thrown 0.8 blocks out at a
        // random angle, 1.1 up.
        for (class_1268 h : class_1268.values()) {
            class_1799 st = p.method_5998(h);
            if (light(st)) {
                p.method_6122(h, class_1799.field_8037);
                double a = RND.nextDouble() * Math.PI * 2;
                class_243 out = new class_243(Math.cos(a), 0, Math.sin(a));
                class_243 at = p.method_19538().method_1019(out.method_1021(0.8)).method_1031(0, 1.1, 0);
                class_1542 it = new class_1542(w, at.field_1352, at.field_1351, at.field_1350, st.method_7972());
                it.method_18800(out.field_1352 * 0.3, 0.2, out.field_1350 * 0.3);
                // Pickup delay of 100 ticks (5 s) before anyone can grab it back.
                it.method_6982(100);
                w.method_8649(it);
                n++;
                PenumbraMain.LOG.info("Penumbra[kev-teto] derrubou {} x{} da mão de {}",
                        net.minecraft.class_7923.field_41178.method_10221(st.method_7909()),
                        st.method_7947(), p.method_5477().getString());
            }
        }
        // 0, 1 or 2, one per hand that held a light.
        return n;
    }

    /** Item de bloco que emite luz. */
    static boolean light(class_1799 st) {
        // Only block items whose default state has luminance above zero count; any other item
        // never does.
        if (st.method_7960()) return false;
        return st.method_7909() instanceof net.minecraft.class_1747 bi
                && bi.method_7711().method_9564().method_26213() > 0;
    }

    /** Tick nas costas: acompanha o jogador, conta giros, drena sanidade, chama hostis. */
    private static void cling(Active a) {
        class_3222 p = a.victim;
        KevClingEntity k = a.kev;
        // ok fails for a missing, dead, removed, world-changed, spectator, creative or busy
        // victim; only then does the Kev stop following.
        boolean ok = p != null && p.method_5805() && !p.method_31481()
                && p.method_37908() == k.method_37908()
                && !p.method_7325() && !p.method_7337() && !LoreServer.busy(p);

        if (ok) {
            class_243 back = KevEntity.spot(p, 1, p.method_36454(),
                    p.method_19538(), p.method_18276());
            k.method_5808(back.field_1352, back.field_1351, back.field_1350,
                    p.method_36454(), 0f);
            k.method_5636(p.method_36454());
            k.method_5847(p.method_36454());
            k.method_18799(class_243.field_1353);
        }

        KevClingRules.Tuning t = tuning();
        // Derived from ticks, so clingS measures time since latch.
        a.clingS = a.ticks / 20.0;

        // giros bruscos do jogador só contam depois de 1 s agarrado
        if (ok && a.clingS >= KevClingRules.SPIN_GRACE_S && a.spins.feed(p.method_36454())) {
            PenumbraMain.LOG.info("Penumbra[kev-teto] giro brusco {}/{}", a.spins.count(), t.spins());
            sound((class_3218) k.method_37908(), k.method_19538(), "crawler_crack", 0.6f, 1.4f);
        }

        // Water counts only when ok; the rules pick HOLD or a release reason from time, hold,
        // spins, water and ok.
        KevClingRules.Release r = KevClingRules.release(t, a.clingS, a.hold, a.spins.count(),
                ok && p.method_5799(), ok);
        // Everything below uses p, so it relies on release not returning HOLD when ok is false.
        if (r != KevClingRules.Release.HOLD) {
            letGo(a, r);
            return;
        }

        class_3218 w = p.method_51469();
        // dreno de sanidade a cada segundo + lentidão leve
        if (a.ticks % 20 == 0) {
            SanityServer.lose(p, KevClingRules.drain(t, 1.0));
            p.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false, false));
        }
        // chama hostis uma vez
        if (!a.called && a.clingS >= KevClingRules.CALL_AT_S) {
            a.called = true;
            callMobs(p, a, t.hostiles());
        }
        // Next sound after 28 to 61 ticks; breath plays louder at 0.9.
        if (--a.nextSound <= 0) {
            a.nextSound = 28 + RND.nextInt(34);
            String s = switch (RND.nextInt(3)) {
                case 0 -> "breath";
                case 1 -> "mem_scratch_wall";
                default -> "crawler_crack";
            };
            sound(w, p.method_33571(), s, s.equals("breath") ? 0.9f : 0.55f, 0.85f + RND.nextFloat() * 0.3f);
        }
    }

    /**
     * Soltura: cooldown do dono (e da vítima, se for outro jogador) e a
     * fuga pela direção mais escura; sem vítima por perto, ele some.
     */
    static void letGo(Active a, KevClingRules.Release why) {
        class_3222 p = a.victim;
        KevClingEntity k = a.kev;
        KevClingRules.Tuning t = tuning();
        // cooldown no dono e, se for outro, na vítima
        if (a.owner != null && k.method_5682() != null) {
            class_3222 o = k.method_5682().method_3760().method_14602(a.owner);
            if (o != null) {
                victim(o).readyAt = now() + KevClingRules.cooldownAfter(t, why);
            }
        }
        // A different victim gets the same cooldown, so neither player is targeted again right
        // away.
        if (p != null && !p.method_5667().equals(a.owner)) {
            victim(p).readyAt = now() + KevClingRules.cooldownAfter(t, why);
        }
        if (p != null) {
            p.method_6016(class_1294.field_5909);
            victim(p).last = "soltou (" + why.name().toLowerCase(Locale.ROOT) + ")";
        }
        PenumbraMain.LOG.info("Penumbra[kev-teto] soltou {} ({} após {} s)",
                p == null ? "-" : p.method_5477().getString(), why.name().toLowerCase(Locale.ROOT),
                String.format(Locale.ROOT, "%.1f", a.clingS));

        // With no victim, still perched or in another world, it vanishes instead of fleeing on the
        // ground.
        if (p == null || k.state() == KevClingEntity.PERCH || p.method_37908() != k.method_37908()) {
            vanish(a, k.state() != 0);
            return;
        }
        // cai no chão atrás dele e corre para o lado mais escuro
        class_3218 w = p.method_51469();
        // fwd is the player's horizontal facing from yaw; the Kev lands 1.1 blocks behind and
        // searches for darkness around the backward direction.
        double r = Math.toRadians(p.method_36454());
        class_243 fwd = new class_243(-Math.sin(r), 0, Math.cos(r));
        class_243 floor = p.method_19538().method_1020(fwd.method_1021(1.1));
        a.fleeDir = darkest(w, floor, fwd.method_1021(-1));
        // Collision and gravity come back so the ground flee moves physically.
        k.field_5960 = false;
        k.method_5875(false);
        k.method_5808(floor.field_1352, p.method_23318() + 0.2, floor.field_1350, p.method_36454() + 180f, 0f);
        // A small hop along the flee direction; flee starts pathfinding a few ticks later.
        k.method_18800(a.fleeDir.field_1352 * 0.35, 0.25, a.fleeDir.field_1350 * 0.35);
        k.setState(KevClingEntity.FLEE, p.method_5628());
        a.ticks = 0;
        // Clearing victim makes hasKevOn and clinging false from here on.
        a.victim = null;
        HorrorFxServer.send(p, "lights_flicker", 0.6f);
        sound(w, k.method_19538(), why == KevClingRules.Release.SPUN ? "crawler_crack" : "crawler_crawl", 0.9f, 1.15f);
        if (why == KevClingRules.Release.WATER) {
            sound(w, k.method_19538(), "crawler_shriek", 0.4f, 1.6f);
        }
    }

    /** Direção mais escura, a 6 blocos de {@code from}, em torno de {@code pref}. */
    static class_243 darkest(class_3218 w, class_243 from, class_243 pref) {
        class_243 best = pref;
        int bestLight = 99;
        for (int i = 0; i < 8; i++) {
            // Eight directions at 0.45 rad steps, offsets -3.5 to 3.5, spanning about ±1.58 rad
            // around pref. Light plus 6 for opaque can be at most 21, below the starting 99, so
            // one of the eight always wins; ties keep the earlier one.
            double a = Math.atan2(pref.field_1350, pref.field_1352) + (i - 3.5) * 0.45;
            class_243 d = new class_243(Math.cos(a), 0, Math.sin(a));
            class_2338 b = class_2338.method_49638(
                    from.method_1019(d.method_1021(6)).method_1031(0, 0.5, 0));
            // bloco opaco no destino pesa como luz extra
            int l = w.method_8314(class_1944.field_9282, b)
                    + (w.method_8320(b).method_26225() ? 6 : 0);
            if (l < bestLight) {
                bestLight = l;
                best = d;
            }
        }
        return best;
    }

    private static void flee(Active a) {
        KevClingEntity k = a.kev;
        class_3218 w = (class_3218) k.method_37908();
        // The ceiling slide moves 0.16 blocks per tick (3.2 per second) with no-clip still on from
        // the perch.
        if (a.ceilingFlee) {
            // corre pelo teto reto até sumir
            class_243 at = k.method_19538().method_1019(a.fleeDir.method_1021(0.16));
            k.method_5808(at.field_1352, at.field_1351, at.field_1350,
                    (float) Math.toDegrees(Math.atan2(a.fleeDir.field_1350, a.fleeDir.field_1352)) - 90f, 0f);
        } else {
            // At tick 4, after the hop, it paths to a point 10 blocks along fleeDir at speed 1.9.
            if (a.ticks == 4 && a.fleeDir != null) {
                class_243 to = k.method_19538().method_1019(a.fleeDir.method_1021(10));
                k.method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 1.9);
            }
        }
        // Every flee ends by vanishing with a puff after FLEE_TICKS.
        if (a.ticks >= KevClingRules.FLEE_TICKS) vanish(a, true);
    }

    /** Olhado no teto: foge andando pelo teto, para longe de quem o viu. */
    private static void ceilingFlee(Active a, class_3222 from) {
        KevClingEntity k = a.kev;
        // Flat direction away from the viewer; falls back to +X with no viewer or when positions
        // coincide.
        class_243 away = from == null ? new class_243(1, 0, 0)
                : k.method_19538().method_1020(from.method_19538()).method_18805(1, 0, 1);
        a.fleeDir = away.method_1027() < 1e-4 ? new class_243(1, 0, 0) : away.method_1029();
        a.ceilingFlee = true;
        a.ticks = 0;
        // Passes -1 instead of a player's entity id.
        k.setState(KevClingEntity.FLEE, -1);
        class_3218 w = (class_3218) k.method_37908();
        sound(w, k.method_19538(), "crawler_crawl", 0.7f, 1.3f);
        // cooldown curto no dono
        if (a.owner != null) {
            class_3222 o = w.method_8503().method_3760().method_14602(a.owner);
            if (o != null) {
                Victim v = victim(o);
                v.readyAt = now() + tuning().fledCooldownS();
                v.last = "visto e fugiu";
            }
        }
    }

    /** Some: partículas + som e remoção. {@code puff=false} = some sem efeito. */
    static void vanish(Active a, boolean puff) {
        KevClingEntity k = a.kev;
        // Effects only play in a server world and when puff is set; the slowness on any victim is
        // always removed.
        if (k.method_37908() instanceof class_3218 w && puff) {
            w.method_14199(class_2398.field_11251, k.method_23317(), k.method_23318() + 0.35, k.method_23321(),
                    12, 0.25, 0.25, 0.25, 0.01);
            sound(w, k.method_19538(), "kev_teleport", 0.35f, 0.8f);
        }
        if (a.victim != null) {
            a.victim.method_6016(class_1294.field_5909);
        }
        // Only discards the entity; onTick drops the instance from ACTIVE on its next pass.
        k.method_31472();
    }

    // --------------------------------------------------------------- chamada

    /**
     * O Kev chama até {@code hostiles} monstros próximos contra o jogador;
     * se faltarem, faz nascer até dois novos longe dele (fora do pacífico).
     */
    static void callMobs(class_3222 p, Active a, int hostiles) {
        class_3218 w = p.method_51469();
        Victim v = victim(p);
        sound(w, a.kev.method_19538(), "kev_call_mobs", 1f, 0.8f);

        // 1) hostis que já estão por perto (nem espíritos nem crawlers)
        class_238 box = p.method_5829().method_1009(32, 16, 32);
        List<class_1308> all = w.method_8390(class_1308.class, box,
                m -> m.method_5805() && m instanceof class_1569
                        && !(m instanceof LoreSpirit)
                        && !(m instanceof CrawlerEntity)
                        && m.method_5858(p) >= 4 * 4);
        // Shuffled so a random subset is called when more are available than needed.
        Collections.shuffle(all, RND);
        int h = 0;
        for (class_1308 m : all) {
            if (h >= hostiles) break;
            m.method_5980(p);
            m.method_5942().method_6335(p, 1.2);
            v.called.add(m);
            h++;
        }
        // 2) completa com monstros novos, exceto no pacífico
        int spawned = 0;
        // Tops up with at most 2 new mobs, never on peaceful; with 5 wanted and 1 found, up to 2
        // spawn for 3 in total. spawned counts only successes, because a null result breaks first.
        if (h < hostiles && w.method_8407() != net.minecraft.class_1267.field_5801) {
            for (int i = h; i < hostiles && spawned < 2; i++, spawned++) {
                class_1308 m = Chapter2Server.spawnFar(p, w, net.minecraft.class_1311.field_6302);
                if (m == null) break;
                m.method_5980(p);
                v.called.add(m);
            }
        }
        // Starts the window during which refreshCalled keeps the mobs on the player.
        v.calledUntil = now() + KevClingRules.CALLED_FOR_S;
        PenumbraMain.LOG.info("Penumbra[kev-teto] Kev chamou {} hostis para {} ({} novos)",
                h + spawned, p.method_5477().getString(), spawned);
    }

    /** Renova o alvo dos chamados por até 30 s; depois (ou em silêncio) os larga. */
    private static void refreshCalled(class_3222 p, Victim v) {
        // Outside the window or in quiet, the list is dropped; the mobs' current targets are not
        // changed here.
        if (v.called.isEmpty()) return;
        boolean active = now() <= v.calledUntil && !LoreServer.quietFor(p);
        if (!active) {
            v.called.clear();
            return;
        }
        // Dead mobs and mobs in another world are pruned before re-targeting.
        v.called.removeIf(m -> !m.method_5805() || m.method_37908() != p.method_37908());
        for (class_1308 m : v.called) {
            if (m.method_5968() != p) m.method_5980(p);
            // Re-paths only when farther than 3 blocks, leaving close mobs to attack.
            if (m.method_5858(p) > 3 * 3) m.method_5942().method_6335(p, 1.2);
        }
    }

    // ----------------------------------------------------------- helpers

    static void sound(class_3218 w, class_243 at, String id, float vol, float pitch) {
        // A null player means every nearby player hears it; the random seed varies playback.
        w.method_8465(null, at.field_1352, at.field_1351, at.field_1350,
                class_6880.method_40223(LoreServer.own(id)),
                class_3419.field_15251, vol, pitch, RND.nextLong());
    }

    // ----------------------------------------------------------- comando

    /**
     * Subcomandos {@code aqui|cair|soltar|reset}; qualquer outro mostra o
     * estado. {@code aqui} e {@code cair} ignoram as regras de chance.
     */
    static void command(class_3222 p, String arg) {
        Victim v = victim(p);
        KevClingRules.Tuning t = tuning();
        switch (arg) {
            case "aqui", "here" -> {
                // Removes this player's perched Kevs first so the forced tryPerch is not blocked
                // by hasKev; iterating a copy allows removal from ACTIVE.
                for (Active a : new ArrayList<>(ACTIVE)) { // um Kev seu por vez
                    if (p.method_5667().equals(a.owner) && a.kev.state() == KevClingEntity.PERCH) {
                        a.kev.method_31472();
                        ACTIVE.remove(a);
                    }
                }
                // Forced perch skips chance and director but still needs a covered ceiling.
                boolean ok = tryPerch(p, v, t, true);
                p.method_7353(class_2561.method_43470(ok
                        ? "Kev no teto à sua frente." : "Nenhum teto bom aqui (ou já há um Kev seu)."), false);
            }
            case "cair", "drop" -> {
                for (Active a : new ArrayList<>(ACTIVE)) {
                    if (p.method_5667().equals(a.owner) && a.kev.state() == KevClingEntity.PERCH) {
                        a.kev.method_31472();
                        ACTIVE.remove(a);
                    }
                }
                // Skips rules and director and starts the drop at once. Falls back to 2.6 above
                // the feet when no ceiling is found, and does nothing, with no message, if a Kev
                // still clings or flees.
                if (!hasKev(p)) {
                    class_243 c = ceilingAt(p.method_51469(), p.method_24515(), true);
                    class_243 spot = c != null ? c : p.method_19538().method_1031(0, 2.6, 0);
                    KevClingEntity k = TYPE.method_5883(p.method_51469());
                    if (k == null) return;
                    k.method_5808(spot.field_1352, spot.field_1351, spot.field_1350, p.method_36454(), 0f);
                    k.field_5960 = true;
                    p.method_51469().method_8649(k);
                    Active a = new Active(k, p.method_5667(), spot);
                    ACTIVE.add(a);
                    startDrop(a, p);
                }
            }
            case "soltar", "release" -> {
                for (Active a : new ArrayList<>(ACTIVE)) {
                    if (a.victim == p || p.method_5667().equals(a.owner)) {
                        // Releases every instance tied to the player with reason TIME, which also
                        // applies cooldowns.
                        letGo(a, KevClingRules.Release.TIME);
                    }
                }
            }
            case "reset" -> {
                // Zeroes both timers, so the next tick may try a natural perch.
                v.readyAt = 0;
                v.nextTry = 0;
                p.method_7353(class_2561.method_43470("Kev do teto: espera zerada."), false);
            }
            default -> {
                double left = Math.max(0, v.readyAt - now());
                String st = "nenhum";
                // With several matching instances, the last one in ACTIVE is shown.
                for (Active a : ACTIVE) {
                    if (a.victim == p || p.method_5667().equals(a.owner)) {
                        st = switch (a.kev.state()) {
                            case KevClingEntity.PERCH -> String.format(Locale.ROOT, "no teto (visto %.1f s)", a.seen);
                            case KevClingEntity.DROP -> "caindo";
                            case KevClingEntity.CLING -> String.format(Locale.ROOT,
                                    "nas costas %.1f/%.1f s, giros %d/%d",
                                    a.clingS, a.hold, a.spins.count(), t.spins());
                            default -> "fugindo";
                        };
                    }
                }
                KevClingRules.Situation s = situation(p, v);
                p.method_7353(class_2561.method_43470(String.format(Locale.ROOT,
                        "Kev do teto: %s | espera %.0f s | último: %s | coberto=%s luz=%d | perfil %s (espera %.0f/%.0f s, %d giros, %d hostis)",
                        st, left, v.last, s.covered, s.light, PenumbraWorldData.profile().id(),
                        t.cooldownS(), t.fledCooldownS(), t.spins(), t.hostiles())),
                        false);
            }
        }
    }

    /** Se o jogador está com o Kev agarrado nas costas. */
    public static boolean clinging(class_3222 p) {
        // Also true during the drop, since startDrop already sets the victim.
        return hasKevOn(p);
    }
}
