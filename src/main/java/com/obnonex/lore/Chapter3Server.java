package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.core.lore.Chapter3Sounds;
import com.obnonex.core.lore.Chapters;
import com.obnonex.core.lore.DragonLock;
import com.obnonex.core.lore.EndAmbience;
import com.obnonex.core.lore.Finale;
import com.obnonex.core.lore.GroupRules;
import com.obnonex.core.lore.Journal;
import com.obnonex.core.lore.KailanHunt;
import com.obnonex.core.lore.KailanMemories;
import com.obnonex.core.lore.KailanProps;
import com.obnonex.core.lore.KailanRules;
import com.obnonex.core.lore.KailanWatch;
import com.obnonex.core.lore.LoreStage;
import com.obnonex.core.lore.LoreState;
import com.obnonex.core.lore.MemoryProps;
import com.obnonex.core.lore.StageCheck;
import com.obnonex.core.lore.StoryGate;
import com.obnonex.core.structure.FortressSites;
import com.obnonex.core.structure.ObservatoryPlan;
import com.obnonex.core.structure.ObservatorySite;
import com.obnonex.director.JumpscareServer;
import com.obnonex.lore.structure.ObservatoryData;
import com.obnonex.lore.structure.ObservatoryItems;
import com.obnonex.net.PenumbraPayloads.LoreEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1510;
import net.minecraft.class_1511;
import net.minecraft.class_1527;
import net.minecraft.class_1560;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3310;
import net.minecraft.class_3730;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Capítulo 3 do lado do servidor: a vigia do Kailan no End, as três
 * lembranças do observatório, a caçada, a trava do dragão e a cena final
 * (sozinho ou em grupo). As decisões vêm do núcleo ({@code KailanWatch},
 * {@code KailanHunt}, {@code KailanMemories}, {@code Finale}); aqui só se
 * executa no mundo.
 */
public final class Chapter3Server {
    private Chapter3Server() {}

    /** Aleatório próprio da encenação do capítulo. */
    private static final Random RND = new Random();

    /** Uma lembrança tocando para um jogador. */
    static final class Memory {
        final KailanMemories.Memory m;
        final MemoryProps.Frame frame;
        final ObservatorySite site;
        final class_243 marker;
        final class_5321<class_1937> world;
        final boolean replay;
        int tick;
        KailanEntity sinister;
        String room;
        SceneAudience audience;

        Memory(KailanMemories.Memory m, MemoryProps.Frame frame, ObservatorySite site, class_243 marker,
                class_5321<class_1937> world, boolean replay) {
            this.m = m;
            this.frame = frame;
            this.site = site;
            this.marker = marker;
            this.world = world;
            this.replay = replay;
        }
    }

    /** A cena final de um jogador. */
    static final class FinaleRun {
        final class_243 anchor;
        final class_243 seat;
        final float yaw;
        final boolean test;
        int tick;
        /** 0 ainda perguntando, 1 deu o ovo, 2 não deu. */
        int choice;
        /** -1 antes da escolha; depois, os ticks do fim. */
        int endTick = -1;
        boolean froze;
        /** A decisão é de outro jogador do grupo: este aqui só espera. */
        boolean waiter;

        FinaleRun(class_243 anchor, class_243 seat, float yaw, boolean test) {
            this.anchor = anchor;
            this.seat = seat;
            this.yaw = yaw;
            this.test = test;
        }
    }

    /** O estado do capítulo 3 por jogador. */
    static final class C3 {
        KailanWatch watch;
        KailanHunt hunt;
        Memory memory;
        FinaleRun finale;
        UUID kailan;
        KailanWatch.Kind showing;
        /** Ticks agachado junto a uma lembrança já vista, para revê-la. */
        int crouch;
        /** Ticks olhando para ele sem luneta nem abóbora. */
        int gaze;
        /** Trégua em segundos depois de uma lembrança. */
        double truce;
        double callWait;
        double scopeWait;
        double pumpkinWait;
        boolean inEnd;
        /** Caçada ligada à força por comando — sem exigir a fase. */
        boolean forcedHunt;
        /** Morreu no End: ele fala quando o jogador voltar. */
        boolean deadInEnd;
        boolean besideDone;
        /** Ticks no End sem ter achado o observatório. */
        int lostTicks;
        /** Zona de ambiência do End (ordinal de {@link EndAmbience.Zone}); -1 antes do 1º toque. */
        int ambience = -1;
        /** Tick do epílogo depois do final B. */
        long epilogueAt;
        /** Tick do próximo brilho no céu. */
        long glintAt;
        /** Tick a partir do qual o aviso de espera pode se repetir. */
        long waitTold;
        /** Blocos postos durante a caçada: x, y, z e tick. */
        final ArrayDeque<long[]> placed = new ArrayDeque<>();
        /**
         * Arrow entity ids already handled, at most 32.
         */
        final List<Integer> arrows = new ArrayList<>();
        /** Último gesto — só para o diagnóstico. */
        String last = "-";
    }

    /**
     * Per-player chapter state, created on demand by c3.
     */
    private static final Map<UUID, C3> C = new HashMap<>();
    /** Índice do pico → tick em que o cristal sumiu. */
    private static final Map<Integer, Long> CRYSTAL_GONE = new HashMap<>();
    /** O mundo foi congelado pela cena final. */
    private static boolean frozeWorld;
    /** Relógio do servidor. */
    private static long tick;

    static C3 c3(class_3222 player) {
        // Creates the entry on first use; tick() calls this for every online player.
        return C.computeIfAbsent(player.method_5667(), k -> new C3());
    }

    static boolean open() {
        return LoreServer.enabled() && (!LoreServer.story() || Chapters.open(3, LoreServer.chapterLimit()));
    }

    /** Está numa lembrança ou na cena final. */
    static boolean busy(class_3222 player) {
        C3 c = C.get(player.method_5667());
        return c != null && (c.memory != null || c.finale != null);
    }

    static boolean finaleActive(class_3222 player) {
        C3 c = C.get(player.method_5667());
        return c != null && c.finale != null;
    }

    /** Limpa todo o estado deste jogador no capítulo. */
    static void forget(class_3222 player) {
        // The room is released even when no entry exists.
        ROOMS.forget(player.method_5845());
        C3 c = C.remove(player.method_5667());
        if (c == null) {
            return;
        }
        KailanEntity k = kailanOf(player, c);
        if (k != null) {
            k.method_31472();
        }
        if (c.memory != null) {
            // Props always return to the memory's initial state here.
            restoreProps(player.method_5682(), c.memory, KailanMemories.initial(c.memory.m));
        }
        if (c.finale != null) {
            // The entry is already out of C, so unfreezeIfIdle no longer counts this run.
            c.finale = null;
            unfreezeIfIdle(player.method_5682());
        }
    }

    /** Zera o estado de todos e descongela o mundo, se fomos nós que o congelamos. */
    static void clearAll(net.minecraft.server.MinecraftServer server) {
        C.clear();
        CRYSTAL_GONE.clear();
        ROOMS.clear();
        // The world is unfrozen only if this class froze it.
        if (frozeWorld && server != null) {
            server.method_54833().method_54675(false);
        }
        frozeWorld = false;
    }

    static void play(class_3222 player, String event, class_243 at, float vol) {
        Chapter2Server.play(player, event, at, vol, 1f);
    }

    /** Toca uma fala do Kailan na cabeça dele, ou nos olhos do jogador se ele não está. */
    static void say(class_3222 player, String line, KailanEntity k) {
        if (line == null) {
            return;
        }
        // 2.6 above his feet; if he is gone or removed, the player's eyes.
        class_243 at = k != null && !k.method_31481() ? k.method_19538().method_1031(0, 2.6, 0) : player.method_33571();
        play(player, line, at, 1f);
        PenumbraMain.LOG.info("Penumbra[cap3] Kailan para {}: {}", player.method_5477().getString(), line);
    }

    /** O relógio do capítulo, uma vez por tick do servidor. */
    static void tick(MinecraftServer server, long serverTick) {
        tick = serverTick;
        if (!open()) {
            return;
        }
        for (class_3222 p : server.method_3760().method_14571()) {
            C3 c = c3(p);
            // Adding the entity id spreads players over the 20 phases, so each player's zone check
            // runs once a second, but not everyone on the same tick.
            if ((tick + p.method_5628()) % 20L == 0L) {
                ambience(p, c);
            }
            LoreState s = LoreServer.state(p);
            // A finale pauses everything else for this player, including the epilogue and the
            // watch.
            if (c.finale != null) {
                stepFinale(p, c);
                continue;
            }
            if (s.stage == LoreStage.DONE && c.epilogueAt > 0 && tick >= c.epilogueAt) {
                epilogue(p, c);
            }
            boolean kailan = StoryGate.kailanActive(LoreServer.mode(), s.stage, LoreServer.chapterLimit());
            if (!kailan && !c.forcedHunt && c.memory == null) {
                continue;
            }
            class_3218 w = p.method_51469();
            boolean end = w.method_27983() == class_1937.field_25181;
            if (end && !c.inEnd) {
                enterEnd(p, c, s);
            }
            c.inEnd = end;
            // During a memory the truce does not tick down.
            if (c.memory != null) {
                stepMemory(p, c);
                continue;
            }
            c.truce = Math.max(0, c.truce - 0.05);
            // Only the low two bits of the id are added, so players fall on 4 of the 5 phases.
            // Each player still gets exactly one slow() call per 5 ticks.
            if ((tick + (p.method_5628() & 3)) % 5L == 0) {
                slow(p, c, s, w);
            }
            boolean dragon = end && !w.method_18776().isEmpty();
            boolean all = StoryGate.kailanHuntReady(LoreServer.mode(), DragonLock.kailanMemories(s.memories));
            // Sem caçada: a vigia, e o brilho que aponta o observatório.
            if (!c.forcedHunt && (!end || !dragon || !all || !onMainIsland(p) && c.hunt == null)) {
                if (end && kailan) {
                    watch(p, c, s, w);
                    if (LoreServer.story()) {
                        glint(p, c, s, w);
                    }
                }
                continue;
            }
            hunt(p, c, s, w);
        }
        // The dragon lock is checked every other tick.
        if (tick % 2 == 0) {
            lock(server);
        }
    }

    /** Avisa o cliente quando o jogador muda de zona de ambiência do End. */
    private static void ambience(class_3222 p, C3 c) {
        class_3218 w = p.method_51469();
        boolean end = w.method_27983() == class_1937.field_25181;
        boolean obs = false;
        boolean bridge = false;
        if (end && ObservatoryData.data(w).placed) {
            ObservatorySite site = ObservatoryData.get(w);
            int x = p.method_31477();
            int y = p.method_31478();
            int z = p.method_31479();
            if (site != null) {
                obs = site.contains(x, y, z);
                // The bridge counts only outside the observatory, within a margin of 4.
                bridge = !obs && site.onBridge(x, y, z, 4);
            }
        }
        EndAmbience.Zone zone = EndAmbience.zone(end, LoreServer.enabled(), obs, bridge);
        // zone starts at −1, so the first check always sends the event.
        if (zone.ordinal() == c.ambience) {
            return;
        }
        c.ambience = zone.ordinal();
        LoreServer.event(p, LoreEvent.C3_AMBIENCE, p.method_19538(), zone.ordinal());
        PenumbraMain.LOG.info("Penumbra[cap3] ambiente do End para {}: {}", p.method_5477().getString(), zone);
    }

    /** Na ilha central do End. */
    private static boolean onMainIsland(class_3222 p) {
        // Within 110 blocks of the End's origin horizontally and above y 40.
        return Math.hypot(p.method_23317(), p.method_23321()) < 110 && p.method_23318() > 40;
    }

    /** Chegada ao End: o cartão do capítulo na primeira vez, a fala de volta depois de morrer. */
    private static void enterEnd(class_3222 p, C3 c, LoreState s) {
        if (!LoreServer.story()) {
            if (c.watch == null) {
                c.watch = new KailanWatch(RND, false);
            }
            return;
        }
        if (s.stage != LoreStage.END) {
            return;
        }
        // 0x100 is the same bit set by see(p, 256), so the card shows once.
        if ((s.seen & 0x100) == 0) {
            LoreServer.card(p, 4);
            LoreServer.see(p, 256);
            PenumbraMain.LOG.info("Penumbra[cap3] {} chegou ao End (capítulo 3)", p.method_5477().getString());
            c.watch = new KailanWatch(RND, false);
        } else if (c.deadInEnd) {
            c.deadInEnd = false;
            say(p, KailanHunt.Group.BACK.events().get(0), null);
        }
    }

    /** A cada 5 ticks: o observatório achado, os ecos e as lembranças por perto. */
    private static void slow(class_3222 p, C3 c, LoreState s, class_3218 w) {
        if (!LoreServer.story()) {
            return;
        }
        ObservatorySite site = site(w);
        if (site == null || LoreServer.cameraScene(p)) {
            return;
        }
        int x = p.method_31477();
        int y = p.method_31478();
        int z = p.method_31479();
        if ((s.seen & 0x200) == 0 && site.contains(x, y, z)) {
            LoreServer.see(p, 512);
            PenumbraMain.LOG.info("Penumbra[cap3] {} achou o observatório", p.method_5477().getString());
        }
        // Echoes play even during a truce; only the memory trigger below waits for it.
        echoes(p, c, s, w, site);
        if (c.truce > 0 || c.hunt != null) {
            return;
        }
        boolean crouching = false;
        for (int i = 0; i < 3; i++) {
            class_2338 m = ObservatoryData.pos(site.memories().get(i));
            double d = Math.sqrt(m.method_19770(p.method_19538()));
            int n = i + 1;
            boolean seen = (s.memories & DragonLock.bit(n)) != 0;
            // Lembrança nova: começa ao chegar perto.
            if (!seen && d <= 4 && Math.abs(m.method_10264() - p.method_23318()) <= 2.5) {
                start(p, c, n, site, false, false);
                // At most one memory starts per pass.
                return;
            }
            // Lembrança já vista: revê agachando ao lado dela.
            if (seen && d <= 3 && p.method_5715()) {
                crouching = true;
                // slow() runs every 5 ticks, so 40 is about 2 s of crouching.
                c.crouch += 5;
                if (c.crouch >= 40) {
                    // A busy room leaves the counter as is, so the next pass retries at once.
                    // start() throttles its own notice.
                    if (!start(p, c, n, site, true, false)) {
                        return;
                    }
                    c.crouch = 0;
                    return;
                }
            }
            // With one call per 5 ticks, exactly one call per second lands in ticks 0–4, so the
            // particles show once a second.
            if (seen && d < 18 && tick % 20 < 5) {
                w.method_14166(p, class_2398.field_28479, true, m.method_10263() + 0.5, m.method_10264() + 0.4,
                        m.method_10260() + 0.5, 2, 0.3, 0.2, 0.3, 0.005);
            }
        }
        if (!crouching) {
            c.crouch = 0;
        }
    }

    /** Pontos dos ecos do observatório; o nulo é o eco de quem anda perdido no End. */
    static final String[] ECHO_SPOTS = {"mapa_estrelas", "cama", "patamar", "ponte_placa_meio", null, "sacada"};
    private static UUID chooser;

    private static void echoes(class_3222 p, C3 c, LoreState s, class_3218 w, ObservatorySite site) {
        if (c.memory != null || c.hunt != null) {
            return;
        }
        for (int i = 0; i < ECHO_SPOTS.length; i++) {
            int bit = 1 << i;
            if ((s.endEchoes & bit) != 0) {
                continue;
            }
            class_243 at = null;
            if (ECHO_SPOTS[i] == null) {
                if ((s.seen & 0x200) == 0 && c.inEnd && w.method_27983() == class_1937.field_25181
                        && ++c.lostTicks > 1200) {
                    // Six blocks behind the player's eyes.
                    at = p.method_33571().method_1019(p.method_5720().method_1021(-6.0));
                }
            } else {
                FortressSites.P sp = site.spots().get(ECHO_SPOTS[i]);
                if (sp != null && new class_243(sp.x() + 0.5, sp.y(), sp.z() + 0.5)
                        .method_1025(p.method_19538()) < 12.25) {
                    at = new class_243(sp.x() + 0.5, sp.y() + 1.2, sp.z() + 0.5);
                }
            }
            if (at == null) {
                continue;
            }
            // The bit is saved on the player at once, so each echo plays only once per player.
            s.endEchoes |= bit;
            p.setAttached(LoreServer.STATE, s);
            w.method_14166(p, new class_2390(new Vector3f(0.80f, 0.68f, 1f), 1f),
                    true, at.field_1352, at.field_1351, at.field_1350, 16, 0.4, 0.5, 0.4, 0.01);
            play(p, Chapter3Sounds.echo(i + 1), at, 0.7f);
            PenumbraMain.LOG.info("Penumbra[cap3] eco do observatório {} para {}", i + 1,
                    p.method_5477().getString());
            return;
        }
    }

    static ObservatorySite site(class_3218 w) {
        ObservatoryData d = ObservatoryData.data(w);
        // In the End the site is looked up even before the observatory is marked placed.
        if (!d.placed && w.method_27983() != class_1937.field_25181) {
            return null;
        }
        return ObservatoryData.get(w);
    }

    /**
     * Marcador do plano para a lembrança.
     *
     * @param n número da lembrança (2 e 3; o resto cai na 1).
     */
    public static int[] planMarker(int n) {
        return switch (n) {
            case 2 -> ObservatoryPlan.MARK_MEMORY_2;
            case 3 -> ObservatoryPlan.MARK_MEMORY_3;
            default -> ObservatoryPlan.MARK_MEMORY_1;
        };
    }

    // =========================================================
    // Uma lembrança por vez em cada observatório; quem chega
    // depois espera na fila da sala.
    // =========================================================

    static final GroupRules.RoomQueue ROOMS = new GroupRules.RoomQueue();

    /** Chave da sala: o mundo e a entrada do observatório. */
    static String roomKey(class_3218 w, ObservatorySite site) {
        // World id plus entrance position, so two observatories in one world never share a queue.
        return w.method_27983().method_29177() + "@" + ObservatoryData.pos(site.entrance()).method_23854();
    }

    /**
     * Começa uma lembrança para um jogador e quem estiver perto.
     *
     * @param replay verdadeiro se ele já a tinha.
     * @param force  ignora a fila da sala.
     * @return falso se a sala está ocupada.
     */
    static boolean start(class_3222 p, C3 c, int n, ObservatorySite site, boolean replay, boolean force) {
        class_3218 w = p.method_51469();
        String room = roomKey(w, site);
        // enter() is still called when forced, so a forced memory also occupies the room.
        if (!ROOMS.enter(room, p.method_5845(), tick) && !force) {
            // Um aviso por ~6 s.
            if (tick >= c.waitTold) {
                // 120 ticks is 6 s.
                c.waitTold = tick + 120;
                p.method_7353(class_2561.method_43469("penumbra.c3.memory.wait",
                        String.valueOf(Math.max(1, ROOMS.place(room, p.method_5845()))))
                        .method_27695(class_124.field_1076, class_124.field_1056), true);
            }
            return false;
        }
        class_2338 mb = ObservatoryData.pos(site.memories().get(n - 1));
        MemoryProps.Frame frame = MemoryProps.Frame.of(mb.method_10263(), mb.method_10264(), mb.method_10260(),
                planMarker(n), site.axes());
        KailanMemories.Memory m = KailanMemories.get(n);
        Memory mem = new Memory(m, frame, site, class_243.method_24955(mb), w.method_27983(), replay);
        mem.room = room;
        c.memory = mem;
        KailanEntity k = kailanOf(p, c);
        if (k != null) {
            // Any visible Kailan leaves before the props are set up.
            k.vanish();
        }
        applyProps(w, mem, KailanMemories.initial(m));
        // Dados: número da lembrança, revendo (bit 4) e eixos do observatório (a partir do bit 8).
        int data = n | (replay ? 16 : 0) | (site.axes() << 8);
        LoreServer.event(p, LoreEvent.C3_MEMORY_START, mem.marker, data);
        // Listeners who drop out get a stop event of their own.
        mem.audience = SceneAudience.gather(p, mem.marker, GroupRules.MEMORY_RADIUS, false,
                "lembrança do Kailan " + n, null,
                (unused, viewer) -> LoreServer.event(viewer, LoreEvent.C3_MEMORY_STOP, mem.marker, 0));
        for (class_3222 o : mem.audience.online()) {
            LoreServer.event(o, LoreEvent.C3_MEMORY_START, mem.marker, data);
        }
        PenumbraMain.LOG.info("Penumbra[cap3] lembrança do Kailan {} para {}{}",
                n, p.method_5477().getString(), replay ? " (revendo)" : "");
        return true;
    }

    /** Um tick da lembrança; para se o jogador morre, muda de mundo ou se afasta. */
    private static void stepMemory(class_3222 p, C3 c) {
        Memory mem = c.memory;
        class_3218 w = p.method_51469();
        // The memory ends if the player dies, changes world or moves more than 12 blocks from the
        // marker.
        if (!p.method_5805() || w.method_27983() != mem.world || p.method_19538().method_1022(mem.marker) > 12) {
            stopMemory(p, c, true);
            return;
        }
        int t = mem.tick;
        if (mem.audience != null) {
            mem.audience.tick(mem.marker);
        }
        if (t % 10 == 0) {
            // Every 10 ticks, excluding the player.
            SceneKit.scareMobs(w, mem.marker, java.util.Set.of(p));
        }
        for (KailanMemories.Prop pr : mem.m.props()) {
            if (pr.tick() == t) {
                applyProps(w, mem, Map.of(pr.prop(), pr.state()));
                class_243 at = propPos(mem, pr.prop());
                if (at != null) {
                    w.method_14199(new class_2390(new Vector3f(0.78f, 0.64f, 1f), 1f),
                            at.field_1352, at.field_1351 + 0.5, at.field_1350, 10, 0.3, 0.3, 0.3, 0.01);
                }
            }
        }
        // Na terceira lembrança a luneta acompanha o dragão.
        if (mem.m.n() == 3 && KailanMemories.scopeFollows(mem.m, t)) {
            scopeToDragon(w, mem, t);
        }
        if (mem.m.n() == 3 && t == 0) {
            // At the first tick the spyglass is aimed where the dragon is 19 s in (380 ticks), so
            // it already points the right way.
            scopeToDragon(w, mem, SceneTime.s(19));
        }
        for (KailanMemories.Beat b : mem.m.beats()) {
            beat(p, c, mem, b, t);
        }
        mem.tick++;
        if (mem.tick >= mem.m.scene().length()) {
            finishMemory(p, c);
        }
    }

    /** Segundos em ticks. */
    static final class SceneTime {
        static int s(double sec) {
            // Rounded: 1.5 s → 30, 0.04 s → 1.
            return (int) Math.round(sec * 20.0);
        }
    }

    /** Vira a luneta para onde o dragão da lembrança está no tick dado. */
    private static void scopeToDragon(class_3218 w, Memory mem, int t) {
        // Before the dragon enters, its first position is used.
        double[] d = KailanMemories.dragon(mem.m, Math.max(mem.m.dragonFrom(), t));
        class_243 scope = propPos(mem, "luneta");
        if (d == null || scope == null) {
            return;
        }
        double[] at = mem.frame.world(d[0], d[1], d[2]);
        int dir = KailanProps.direction(at[0] - scope.field_1352, at[2] - scope.field_1350);
        setProp(w, class_2338.method_49638(scope), "direcao", dir, 0);
    }

    /** Gesto do Kailan na lembrança: surge, fala, some. */
    private static void beat(class_3222 p, C3 c, Memory mem, KailanMemories.Beat b, int t) {
        class_3218 w = p.method_51469();
        if (t == b.from()) {
            class_243 at = beatSpot(p, mem, b.where());
            if (at != null) {
                KailanEntity k = spawn(p, c, w, at, b.where() == KailanMemories.Where.PARAPET ? 9 : 1);
                if (k != null) {
                    mem.sinister = k;
                    k.shy = b.where() == KailanMemories.Where.BESIDE;
                    face(k, b.where() == KailanMemories.Where.BESIDE ? propPos(mem, "janela") : p.method_33571());
                }
            }
        }
        if (t == b.lineAt() && b.line() != null) {
            say(p, b.line(), mem.sinister);
        }
        KailanEntity k = mem.sinister;
        // O tímido some quando o jogador olha para ele.
        if (k != null && !k.method_31481() && k.shy && looking(p, k, 12)) {
            k.vanish();
            mem.sinister = null;
        }
        if (t == b.to() && k != null && !k.method_31481()) {
            k.vanish();
            mem.sinister = null;
        }
    }

    /** De onde o Kailan aparece neste gesto, no chão de verdade. */
    private static class_243 beatSpot(class_3222 p, Memory mem, KailanMemories.Where where) {
        class_3218 w = p.method_51469();
        ObservatorySite s = mem.site;
        return switch (where) {
            case BRIDGE -> {
                List<FortressSites.P> br = s.bridge();
                if (br.isEmpty()) {
                    yield null;
                }
                // The point 14 in from the far end of the bridge list. For example, 30 points →
                // index 16.
                FortressSites.P mid = br.get(Math.max(0, br.size() - Math.min(br.size() - 1, 14)));
                yield stand(w, new class_2338(mid.x(), mid.y() + 3, mid.z()));
            }
            case WINDOW -> {
                FortressSites.P o = s.spots().get("janela_fora");
                yield o == null ? null : stand(w, new class_2338(o.x(), o.y() + 1, o.z()));
            }
            case BESIDE -> {
                // Look × up points sideways; 1.6 blocks to the player's side, one up before
                // grounding.
                class_243 side = p.method_5720().method_1036(new class_243(0, 1, 0)).method_1029().method_1021(1.6);
                yield stand(w, class_2338.method_49638(p.method_19538().method_1019(side).method_1031(0, 1, 0)));
            }
            default -> {
                class_243 pump = propPos(mem, "abobora");
                if (pump == null) {
                    yield null;
                }
                // 0.6 blocks past the pumpkin on the side away from the player, horizontally, at
                // the pumpkin's block height.
                class_243 at = pump.method_1019(pump.method_1020(p.method_19538()).method_18805(1, 0, 1)
                        .method_1029().method_1021(0.6));
                yield new class_243(at.field_1352, Math.floor(pump.field_1351), at.field_1350);
            }
        };
    }

    /**
     * Desce de um bloco até o chão; nulo se nada serve.
     *
     * @param w    mundo do Kailan.
     * @param from bloco de partida.
     */
    private static class_243 stand(class_3218 w, class_2338 from) {
        class_2338 g = KailanEntity.ground(w, from, 8);
        return g == null ? null : class_243.method_24955(g);
    }

    /**
     * Encerra a lembrança até o fim: cada um do grupo que ainda não a tinha
     * ganha o seu; depois da primeira, alguns Endermen da ponte saem dela.
     */
    private static void finishMemory(class_3222 p, C3 c) {
        Memory mem = c.memory;
        // The memory is detached and the room freed before credits are given, so a queued player
        // can start next.
        c.memory = null;
        ROOMS.leave(mem.room, p.method_5845());
        class_3218 w = p.method_51469();
        applyProps(w, mem, KailanMemories.last(mem.m));
        if (mem.sinister != null && !mem.sinister.method_31481()) {
            mem.sinister.vanish();
        }
        // 10 s truce, counted down at 0.05 per tick, for the starter and every watcher.
        c.truce = 10;
        LoreState s = LoreServer.state(p);
        int n = mem.m.n();
        boolean any = false;
        if (mem.audience != null) {
            for (class_3222 o : mem.audience.online()) {
                LoreState os = LoreServer.state(o);
                c3(o).truce = 10;
                // Watchers are credited by GroupRules.credits from their own stage and whether
                // they already have this memory.
                if (!GroupRules.credits(os.stage, LoreStage.END, (os.memories & DragonLock.bit(n)) != 0)) {
                    continue;
                }
                lived(o, os, mem);
                any = true;
            }
            mem.audience.end(false);
        }
        boolean fresh = (s.memories & DragonLock.bit(n)) == 0;
        // The starter is credited only if the memory was not a replay and they did not have it.
        if (!mem.replay && fresh) {
            lived(p, s, mem);
            any = true;
        }
        // Only the first memory clears the bridge, and only if someone got it just now.
        if (any && n == 1) {
            clearBridgeEndermen(w, mem.site);
        }
    }

    /** Uma pessoa viu a lembrança até o fim: grava, recompensa, conta. */
    private static void lived(class_3222 p, LoreState s, Memory mem) {
        class_3218 w = p.method_51469();
        int n = mem.m.n();
        s.memories |= DragonLock.bit(n);
        p.setAttached(LoreServer.STATE, s);
        LoreServer.sync(p);
        // Living a memory also sets 0x200, the observatory-found bit.
        LoreServer.see(p, Journal.kailanMemory(n) | 0x200);
        int have = DragonLock.kailanMemories(s.memories);
        p.method_7353(class_2561.method_43469("penumbra.c3.memory.done", String.valueOf(have))
                .method_27695(class_124.field_1076, class_124.field_1056), true);
        // 15, 30 or 45 experience for memories 1, 2, 3.
        p.method_7255(15 * n);
        w.method_14166(p, new class_2390(new Vector3f(0.8f, 0.68f, 1f), 1.2f),
                true, p.method_23317(), p.method_23318() + 1, p.method_23321(), 30, 0.5, 0.8, 0.5, 0.02);
        // Terceira lembrança: a luneta nas mãos.
        if (n == 3 && !hasScope(p)) {
            LoreServer.giveOrDrop(p, List.of(ObservatoryItems.spyglass()));
        }
        if (n == 3 && ObservatoryServer.unlockKailanPage(w)) {
            p.method_7353(class_2561.method_43471("penumbra.c3.memory.page")
                    .method_27695(class_124.field_1080, class_124.field_1056), false);
        }
        PenumbraMain.LOG.info("Penumbra[cap3] {} viu a lembrança do Kailan {} ({} de 3)",
                p.method_5477().getString(), n, have);
    }

    /** Tem a luneta do Kailan no inventário. */
    static boolean hasScope(class_3222 p) {
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            if (ObservatoryItems.isKailanSpyglass(p.method_31548().method_5438(i))) {
                return true;
            }
        }
        return false;
    }

    /** Teleporta para longe parte dos Endermen da ponte. */
    private static void clearBridgeEndermen(class_3218 w, ObservatorySite s) {
        if (w.method_27983() != class_1937.field_25181) {
            return;
        }
        for (FortressSites.P b : s.bridge()) {
            // About one bridge point in six.
            if (RND.nextInt(6) != 0) {
                continue;
            }
            for (class_1560 e : w.method_8390(class_1560.class,
                    new class_238(new class_2338(b.x(), b.y(), b.z())).method_1014(4), e1 -> e1.method_5805())) {
                e.method_6082(RND.nextInt(40) - 20, 70, RND.nextInt(40) - 20, true);
            }
        }
    }

    /**
     * Para a lembrança sem concluir: ninguém ganha, e as props voltam ao estado
     * de acordo com o que o jogador já viu.
     *
     * @param tell avisa o cliente que a cena parou.
     */
    static void stopMemory(class_3222 p, C3 c, boolean tell) {
        Memory mem = c.memory;
        if (mem == null) {
            return;
        }
        c.memory = null;
        ROOMS.leave(mem.room, p.method_5845());
        if (mem.audience != null) {
            // end(true) aborts the audience; the normal finish passes false.
            mem.audience.end(true);
        }
        if (mem.sinister != null && !mem.sinister.method_31481()) {
            // Discarded at once, unlike the vanish used on a normal finish.
            mem.sinister.method_31472();
        }
        // Props go back to the last state if the player already has the memory, otherwise to the
        // start.
        restoreProps(p.method_5682(), mem,
                (LoreServer.state(p).memories & DragonLock.bit(mem.m.n())) != 0
                        ? KailanMemories.last(mem.m) : KailanMemories.initial(mem.m));
        if (tell) {
            LoreServer.event(p, LoreEvent.C3_MEMORY_STOP, mem.marker, 0);
        }
        PenumbraMain.LOG.info("Penumbra[cap3] lembrança do Kailan {} interrompida ({})",
                mem.m.n(), p.method_5477().getString());
    }

    /** Aplica estados às props no mundo da lembrança, se ele existe. */
    private static void restoreProps(MinecraftServer server, Memory mem, Map<String, Integer> st) {
        // Looked up by key, since the player may have left the memory's world.
        class_3218 w = server == null ? null : server.method_3847(mem.world);
        if (w != null) {
            applyProps(w, mem, st);
        }
    }

    /** Centro do bloco de uma prop do observatório, ou nulo. */
    static class_243 propPos(Memory mem, String prop) {
        FortressSites.P p = mem.site.props().get(prop);
        return p == null ? null : class_243.method_24953(new class_2338(p.x(), p.y(), p.z()));
    }

    /**
     * Põe as props no estado pedido.
     *
     * @param w      mundo da cena.
     * @param mem    lembrança em execução.
     * @param states estados alvo por id da prop.
     */
    static void applyProps(class_3218 w, Memory mem, Map<String, Integer> states) {
        for (Map.Entry<String, Integer> e : states.entrySet()) {
            FortressSites.P at = mem.site.props().get(e.getKey());
            if (at == null) {
                continue;
            }
            class_2338 b = new class_2338(at.x(), at.y(), at.z());
            // Props in unloaded chunks are skipped, so no chunk is loaded here.
            if (!w.method_8393(b.method_10263() >> 4, b.method_10260() >> 4)) {
                continue;
            }
            class_2248 kind = w.method_8320(b).method_26204();
            if (kind == class_2246.field_10124) {
                continue;
            }
            // Janela e quadro de regras ocupam vários blocos: varre os vizinhos do mesmo tipo.
            int r = e.getKey().equals("janela") || e.getKey().equals("regras") ? 3 : 0;
            for (class_2338 q : class_2338.method_10097(b.method_10069(-r, -1, -r),
                    b.method_10069(r, r == 0 ? 0 : 3, r))) {
                if (w.method_8320(q).method_27852(kind)) {
                    setProp(w, q, "estado", e.getValue(), -1);
                }
            }
        }
    }

    /**
     * Muda uma propriedade inteira de um bloco, se ele a tem e aceita o valor.
     *
     * @param w     mundo.
     * @param q     posição do bloco.
     * @param name  nome da propriedade.
     * @param value valor alvo.
     */
    static void setProp(class_3218 w, class_2338 q, String name, int value, int dir) {
        class_2680 st = w.method_8320(q);
        class_2680 to = st;
        for (class_2769<?> pr : st.method_28501()) {
            if (pr instanceof class_2758 ip && ip.method_11899().equals(name)
                    && ip.method_11898().contains(value)) {
                to = to.method_11657(ip, value);
            }
        }
        // Nothing is written if no property changed.
        if (to != st) {
            // 18 is 2 | 16: clients are updated, neighbours are not.
            w.method_8652(q, to, 18);
        }
    }

    /** O Kailan vivo deste jogador, em qualquer mundo. */
    static KailanEntity kailanOf(class_3222 p, C3 c) {
        if (c.kailan == null) {
            return null;
        }
        // Searched in every world by UUID, so it is found even after a dimension change.
        for (class_3218 w : p.method_5682().method_3738()) {
            if (w.method_14190(c.kailan) instanceof KailanEntity k && !k.method_31481()) {
                return k;
            }
        }
        return null;
    }

    /**
     * Põe o Kailan num ponto — o anterior some.
     *
     * @param act módulo de atuação que assume.
     */
    static KailanEntity spawn(class_3222 p, C3 c, class_3218 w, class_243 at, int act) {
        KailanEntity old = kailanOf(p, c);
        // Each player has at most one Kailan: the old one leaves first.
        if (old != null) {
            old.vanish();
        }
        KailanEntity k = LoreContent.KAILAN.method_5883(w);
        if (k == null) {
            return null;
        }
        k.setOwner(p.method_5667());
        at = SceneStage.figure(w, at, StageCheck.FIGURE, 4, "kailan");
        SceneStage.pose(k, at, SceneKit.yawTo(at, p.method_19538()));
        k.method_5943(w, w.method_8404(class_2338.method_49638(at)), class_3730.field_16467, null);
        k.setAct(act);
        // On a failed spawn c.kailan keeps the old id, which now points at a vanished entity.
        if (!w.method_8649(k)) {
            return null;
        }
        face(k, p.method_33571());
        c.kailan = k.method_5667();
        w.method_14199(class_2398.field_11214, at.field_1352, at.field_1351 + 1.6, at.field_1350, 40, 0.4, 1.4, 0.4,
                0.5);
        return k;
    }

    /**
     * Vira o Kailan para um ponto.
     *
     * @param to posição-alvo; nulo não faz nada.
     */
    static void face(KailanEntity k, class_243 to) {
        if (to == null) {
            return;
        }
        class_243 d = to.method_1020(k.method_33571());
        // Yaw 0 faces +z. For example, a target due +x gives atan2(−1, 0) = −90°.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        k.method_36456(yaw);
        k.method_5636(yaw);
        k.method_5847(yaw);
    }

    /** Um chão fora da vista, entre {@code min} e {@code max} blocos, a pelo menos {@code away} graus do olhar. */
    static class_243 outOfView(class_3222 p, double min, double max, double away) {
        class_3218 w = p.method_51469();
        class_243 look = p.method_5720();
        double base = Math.atan2(look.field_1350, look.field_1352);
        for (int i = 0; i < 24; i++) {
            // Offset is away..180° to either side of the horizontal look. For example, away = 110
            // picks a spot behind the player.
            double a = base + (RND.nextBoolean() ? 1 : -1) * Math.toRadians(away + RND.nextDouble() * (180 - away));
            double d = min + RND.nextDouble() * (max - min);
            class_2338 from = class_2338.method_49637(p.method_23317() + Math.cos(a) * d, p.method_23318() + 6,
                    p.method_23321() + Math.sin(a) * d);
            class_243 g = stand(w, from);
            if (g == null) {
                // Retries from 10 blocks higher for terrain above the first start. Spots more than
                // 12 blocks above or below the player are rejected.
                g = stand(w, from.method_10086(10));
            }
            if (g != null && Math.abs(g.field_1351 - p.method_23318()) < 12) {
                return g;
            }
        }
        return null;
    }

    /** O jogador olha direto nos olhos dele, até {@code max} blocos. */
    static boolean looking(class_3222 p, KailanEntity k, double max) {
        class_243 eyes = k.method_19538().method_1031(0, 3, 0);
        class_243 to = eyes.method_1020(p.method_33571());
        double d = to.method_1033();
        if (d > max || d < 0.5) {
            return false;
        }
        double dot = p.method_5828(1f).method_1026(to.method_1029());
        // At 6 blocks or closer the dot must exceed 0.97 (about 14°). Beyond that the cone narrows
        // with distance, e.g. 0.997 (about 4.4°) at 60 blocks. Line of sight is required too.
        return dot > 1 - 0.03 / Math.max(1, d / 6) && p.method_6057(k);
    }

    /** O Kailan está no campo de visão (35°) e à vista. */
    static boolean seesHim(class_3222 p, KailanEntity k) {
        class_243 to = k.method_19538().method_1031(0, 2, 0).method_1020(p.method_33571()).method_1029();
        // cos 35° ≈ 0.819 is the half-angle of the cone.
        return p.method_5828(1f).method_1026(to) > Math.cos(Math.toRadians(35)) && p.method_6057(k);
    }

    /** Abóbora na cabeça do jogador. */
    static boolean pumpkinHead(class_3222 p) {
        return p.method_6118(class_1304.field_6169).method_31574(class_1802.field_17519);
    }

    // =========================================================
    // A vigia no End
    // =========================================================

    private static void watch(class_3222 p, C3 c, LoreState s, class_3218 w) {
        if (c.watch == null) {
            c.watch = new KailanWatch(RND, true);
        }
        ObservatorySite site = site(w);
        boolean inObs = site != null && site.contains(p.method_31477(), p.method_31478(), p.method_31479());
        KailanEntity k = kailanOf(p, c);
        if (k != null && k.method_37908() == w) {
            reactions(p, c, k, s);
            if (k.method_31481()) {
                return;
            }
            // The 10-tick age keeps a Kailan that spawns in view from vanishing at once.
            if (c.showing != null && KailanWatch.leavesWhenSeen(c.showing) && seesHim(p, k) && k.field_6012 > 10) {
                k.vanish();
            }
            return;
        }
        if (c.truce > 0 || LoreServer.cameraScene(p)) {
            return;
        }
        // One call per tick: 0.05 s is one tick at 20 ticks per second.
        KailanWatch.Kind kind = c.watch.tick(0.05,
                new KailanWatch.Ctx(inObs, DragonLock.kailanMemories(s.memories), true));
        if (kind == null) {
            return;
        }
        if (kind == KailanWatch.Kind.OWNER && site != null) {
            show(p, c, ownerSpot(p, w, site), kind, 1);
        } else {
            double[] r = KailanWatch.range(kind);
            class_243 at = kind == KailanWatch.Kind.ASK
                    ? inFront(p, r[0], r[1]) : farSpot(p, w, r[0], r[1]);
            show(p, c, at, kind, kind == KailanWatch.Kind.ASK ? 2 : 1);
        }
    }

    /**
     * Mostra o Kailan por um tempo.
     *
     * @param at   ponto do palco.
     * @param kind tipo (para o log e o sumir-se-olhado).
     * @param act  módulo de atuação que assume.
     */
    private static void show(class_3222 p, C3 c, class_243 at, KailanWatch.Kind kind, int act) {
        if (at == null) {
            return;
        }
        KailanEntity k = spawn(p, c, p.method_51469(), at, act);
        if (k == null) {
            return;
        }
        c.showing = kind;
        // stay is in seconds. For example, 3 s → leaveAt 60 ticks after its current age.
        k.leaveAt = k.field_6012 + (int) (KailanWatch.stay(kind) * 20);
        play(p, kind == KailanWatch.Kind.ASK ? "kailan_appear_soft" : "kailan_teleport", at.method_1031(0, 1.5, 0),
                0.6f);
        // The owner appearance stays silent until the player has at least one memory.
        if (kind != KailanWatch.Kind.OWNER || DragonLock.kailanMemories(LoreServer.state(p).memories) >= 1) {
            say(p, c.watch.line(kind), k);
        }
        c.last = kind.name().toLowerCase(Locale.ROOT);
        PenumbraMain.LOG.info("Penumbra[cap3] Kailan ({}) para {} em {}",
                c.last, p.method_5477().getString(), class_2338.method_49638(at).method_23854());
    }

    /** Reações do Kailan à luneta, à abóbora e ao olhar fixo. */
    private static void reactions(class_3222 p, C3 c, KailanEntity k, LoreState s) {
        // Cooldowns are in seconds and drop 0.05 per call. They only run while a Kailan is
        // present, since only watch and hunt call this.
        c.callWait = Math.max(0, c.callWait - 0.05);
        c.scopeWait = Math.max(0, c.scopeWait - 0.05);
        c.pumpkinWait = Math.max(0, c.pumpkinWait - 0.05);
        double d = Math.sqrt(k.method_5858(p));
        // Olhado pela luneta: fica invisível e fala.
        if (p.method_31550() && c.scopeWait <= 0 && looking(p, k, 160)) {
            c.scopeWait = 60;
            k.method_6092(new class_1293(class_1294.field_5905, 100));
            face(k, p.method_33571());
            say(p, c.watch == null ? Chapter3Sounds.sinister(45) : c.watch.line(KailanWatch.Group.SCOPE), k);
            // A spyglass sighting ends this call, so pumpkin and gaze are not checked on the same
            // tick.
            return;
        }
        if (pumpkinHead(p) && d < 20 && c.pumpkinWait <= 0) {
            c.pumpkinWait = 90;
            k.setAct(10);
            say(p, Chapter3Sounds.sinister(46), k);
        }
        // Olhar fixo de cara limpa: na caçada é um gatilho; fora dela, ele chama os Endermen.
        boolean naked = !p.method_31550() && !pumpkinHead(p);
        if (naked && looking(p, k, 64)) {
            c.gaze++;
        } else {
            c.gaze = 0;
        }
        // 20 consecutive ticks of a direct look, so one second of staring.
        if (c.gaze >= 20) {
            c.gaze = 0;
            if (c.hunt != null) {
                runSteps(p, c, c.hunt.gazed());
            } else if (DragonLock.kailanMemories(s.memories) >= 1 && c.callWait <= 0) {
                c.callWait = 60;
                callEndermen(p, k);
                // The CALL group must hold at least two lines.
                say(p, KailanHunt.Group.CALL.events().get(RND.nextInt(2)), k);
            }
        }
    }

    // =========================================================
    // Onde ele aparece no End
    // =========================================================

    /**
     * No End, o topo de um pilar à distância certa; senão, um chão fora da vista.
     *
     * @param min distância mínima em blocos.
     * @param max distância máxima em blocos.
     */
    private static class_243 farSpot(class_3222 p, class_3218 w, double min, double max) {
        if (w.method_27983() == class_1937.field_25181) {
            List<class_3310.class_3181> spikes = class_3310.method_14506(w);
            List<class_3310.class_3181> ok = new ArrayList<>();
            for (class_3310.class_3181 sp : spikes) {
                double d = Math.hypot(sp.method_13966() - p.method_23317(), sp.method_13967() - p.method_23321());
                // The pillar window is wider than the request, from 0.7·min to 1.6·max, since only
                // ten or so pillars exist.
                if (d >= min * 0.7 && d <= max * 1.6) {
                    ok.add(sp);
                }
            }
            if (!ok.isEmpty()) {
                class_3310.class_3181 sp = ok.get(RND.nextInt(ok.size()));
                int top = w.method_8624(class_2902.class_2903.field_13197, sp.method_13966(), sp.method_13967());
                // A heightmap top within 5 of the world bottom means an empty column, so the
                // pillar is not used.
                if (top > w.method_31607() + 5) {
                    return new class_243(sp.method_13966() + 0.5, top, sp.method_13967() + 0.5);
                }
            }
        }
        return outOfView(p, min, max, 60);
    }

    /**
     * Um chão à frente do jogador, até 25° para cada lado.
     *
     * @param min menor distância em blocos.
     * @param max maior distância em blocos.
     */
    private static class_243 inFront(class_3222 p, double min, double max) {
        class_3218 w = p.method_51469();
        class_243 look = p.method_5720().method_18805(1, 0, 1).method_1029();
        for (int i = 0; i < 12; i++) {
            double d = min + RND.nextDouble() * (max - min);
            // ±25° spread around the horizontal look.
            double a = Math.toRadians((RND.nextDouble() - 0.5) * 50);
            class_243 dir = new class_243(look.field_1352 * Math.cos(a) - look.field_1350 * Math.sin(a), 0,
                    look.field_1352 * Math.sin(a) + look.field_1350 * Math.cos(a));
            class_243 g = stand(w,
                    class_2338.method_49638(p.method_19538().method_1019(dir.method_1021(d)).method_1031(0, 6, 0)));
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    /** Um ponto do observatório fora do olhar do jogador. */
    private static class_243 ownerSpot(class_3222 p, class_3218 w, ObservatorySite site) {
        String[] where = {"janela_fora", "cupula", "corredor_fim"};
        for (int i = 0; i < 6; i++) {
            FortressSites.P s = site.spots().get(where[RND.nextInt(where.length)]);
            if (s != null) {
                class_243 g = stand(w, new class_2338(s.x(), s.y() + 2, s.z()));
                if (g != null) {
                    class_243 to = g.method_1031(0, 2, 0).method_1020(p.method_33571()).method_1029();
                    // A dot below 0.5 puts the spot more than 60° off the player's gaze.
                    if (p.method_5828(1f).method_1026(to) < 0.5) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    // =========================================================
    // A caçada
    // =========================================================

    /** Todos os Endermen vivos em 32 blocos passam a mirar o jogador. */
    static void callEndermen(class_3222 p, KailanEntity k) {
        class_3218 w = p.method_51469();
        int n = 0;
        for (class_1560 e : w.method_8390(class_1560.class,
                new class_238(p.method_24515()).method_1014(KailanRules.CALL_RANGE), e1 -> e1.method_5805())) {
            e.method_5980(p);
            n++;
        }
        play(p, "enderman_gaze_all", p.method_33571(), 1);
        PenumbraMain.LOG.info("Penumbra[cap3] Kailan chamou {} Endermen para {}", n, p.method_5477().getString());
    }

    private static void hunt(class_3222 p, C3 c, LoreState s, class_3218 w) {
        if (c.hunt == null) {
            c.hunt = new KailanHunt(RND);
            // 16384 is 0x4000, set the first time a hunt starts.
            LoreServer.see(p, 16384);
            PenumbraMain.LOG.info("Penumbra[cap3] a caçada começou para {}", p.method_5477().getString());
        }
        // A hunt already begun stays alive but idle for spectators and during camera scenes.
        if (p.method_7325() || LoreServer.cameraScene(p)) {
            return;
        }
        class_1510 dragon = w.method_18776().isEmpty() ? null : w.method_18776().get(0);
        // 1 when there is no dragon, i.e. full health.
        double frac = dragon == null ? 1 : dragon.method_6032() / dragon.method_6063();
        boolean perched = dragon != null && dragon.method_6831().method_6864().method_6848();
        boolean nearHead = dragon != null && dragon.field_7017.method_19538().method_1022(p.method_19538()) <= 4;
        if (tick % 10L == 0L) {
            trackCrystals(w);
        }
        boolean gap = crystalGap(w) != null;
        trimPlaced(c);
        // Peaceful (0) counts as 1.
        int diff = Math.max(1, w.method_8407().method_5461());
        KailanHunt.Situation sit = new KailanHunt.Situation(frac, p.method_6032(), p.method_5715(),
                nearEdge(p, w), perched, nearHead, gap, !c.placed.isEmpty(), diff);
        KailanEntity k = kailanOf(p, c);
        if (k != null) {
            reactions(p, c, k, s);
        }
        arrows(p, c, w);
        runSteps(p, c, c.hunt.tick(0.05, sit));
        if (c.hunt.running() == KailanHunt.Action.GUARD && dragon != null && k != null && !k.method_31481()
                && tick % 20L == 0L) {
            face(k, p.method_33571());
        }
    }

    /** Executa os passos; uma falha fica no log e não para os seguintes. */
    static void runSteps(class_3222 p, C3 c, List<KailanHunt.Step> steps) {
        for (KailanHunt.Step st : steps) {
            try {
                step(p, c, st);
            } catch (RuntimeException e) {
                PenumbraMain.LOG.warn("Penumbra[cap3] ação {} falhou: {}", st, e.toString());
            }
        }
    }

    /**
     * Executa um passo.
     *
     * @param st passo (say/appear/warn/do/leave).
     */
    private static void step(class_3222 p, C3 c, KailanHunt.Step st) {
        class_3218 w = p.method_51469();
        KailanEntity k = kailanOf(p, c);
        switch (st.kind()) {
            case SAY -> say(p, st.line(), k);
            case APPEAR -> {
                // Aparece atrás do jogador.
                class_243 at = outOfView(p, 4, 8, 110);
                if (at == null) {
                    return;
                }
                k = spawn(p, c, w, at, 0);
                if (k == null) {
                    return;
                }
                play(p, "kailan_appear_behind", at.method_1031(0, 1.5, 0), 0.9f);
                staticSide(p, at, false);
                c.last = st.action().name().toLowerCase(Locale.ROOT);
            }
            case WARN -> {
                if (k != null) {
                    k.setAct(st.action() == KailanHunt.Action.PUSH ? 4 : 3);
                    staticSide(p, k.method_19538(), true);
                    play(p, Chapter3Sounds.breathEnder(1 + RND.nextInt(3)), k.method_19538().method_1031(0, 2.5, 0),
                            0.8f);
                }
            }
            case DO -> act(p, c, st.action(), k, w);
            case LEAVE -> {
                if (k != null && st.action() != KailanHunt.Action.GUARD) {
                    k.vanish();
                } else if (k != null) {
                    // A guarding Kailan lingers one second instead of leaving at once.
                    k.leaveAt = k.field_6012 + 20;
                }
                if (RND.nextInt(3) == 0) {
                    play(p, Chapter3Sounds.chitter(1 + RND.nextInt(3)),
                            p.method_33571().method_1019(p.method_5720().method_1021(-4.0)), 0.5f);
                }
            }
            default -> {
            }
        }
    }

    /** Executa a ação da caçada no mundo. */
    private static void act(class_3222 p, C3 c, KailanHunt.Action a, KailanEntity k, class_3218 w) {
        c.last = a.name().toLowerCase(Locale.ROOT);
        switch (a) {
            case STRIKE -> {
                if (k == null) {
                    return;
                }
                // Golpe por trás do jogador.
                class_243 behind = p.method_19538().method_1020(p.method_5720().method_18805(1.4, 0, 1.4));
                class_243 g = stand(w, class_2338.method_49638(behind.method_1031(0, 2, 0)));
                if (g != null) {
                    k.method_5808(g.field_1352, g.field_1351, g.field_1350, k.method_36454(), 0);
                }
                face(k, p.method_33571());
                float dmg = KailanHunt.damage(Math.max(1, w.method_8407().method_5461()), p.method_6032());
                p.method_5643(w.method_48963().method_48812(k), dmg);
                play(p, "kailan_hit", p.method_33571(), 1);
                JumpscareServer.fire(p, JumpscareSequence.Face.KAILAN, "golpe do Kailan");
            }
            case PUSH -> {
                if (k == null || p.method_5715()) {
                    return; // agachado não é empurrado
                }
                class_243 edge = edgeDir(p, w);
                if (edge == null) {
                    return;
                }
                // 0.95 per tick toward the edge plus 0.32 up.
                class_243 v = edge.method_1021(0.95).method_1031(0, 0.32, 0);
                p.method_5762(v.field_1352, v.field_1351, v.field_1350);
                // The velocity flag and the explicit packet push the change to the client, which
                // runs the player's own movement.
                p.field_6037 = true;
                p.field_13987.method_14364(new class_2743(p));
                play(p, "kailan_push", p.method_33571(), 1);
            }
            case CALL -> {
                if (k != null) {
                    callEndermen(p, k);
                }
            }
            case RELIGHT -> {
                // Repõe um cristal num pilar que está sem ele há tempo.
                class_3310.class_3181 sp = crystalGap(w);
                if (sp == null) {
                    return;
                }
                int top = sp.method_13964();
                // The Kailan stands one block east of the new crystal, which goes at the pillar
                // centre.
                class_243 on = new class_243(sp.method_13966() + 1.5, top + 1, sp.method_13967() + 0.5);
                KailanEntity kk = spawn(p, c, w, on, 5);
                class_1511 cr = new class_1511(w, sp.method_13966() + 0.5, top + 1, sp.method_13967() + 0.5);
                cr.method_6839(true);
                w.method_8649(cr);
                w.method_14199(new class_2390(new Vector3f(0.7f, 0.3f, 1f), 1.6f),
                        sp.method_13966() + 0.5, top + 2, sp.method_13967() + 0.5, 60, 0.4, 1.5, 0.4, 0.02);
                // The index is dropped at once so the same pillar is not offered again before the
                // next trackCrystals pass.
                CRYSTAL_GONE.remove(spikeIndex(w, sp));
                play(p, "kailan_crystal_rebuild", on, 1.2f);
                if (kk != null) {
                    kk.leaveAt = kk.field_6012 + 50;
                }
            }
            case STEAL -> {
                long[] b = pickPlaced(p, c, w);
                if (b == null) {
                    return;
                }
                class_2338 pos = new class_2338((int) b[0], (int) b[1], (int) b[2]);
                class_243 near = stand(w, pos.method_10069(1, 2, 1));
                if (near != null && k != null) {
                    k.method_5808(near.field_1352, near.field_1351, near.field_1350, k.method_36454(), 0);
                }
                if (k != null) {
                    k.setAct(6);
                    face(k, class_243.method_24953(pos));
                }
                w.method_22352(pos, false); // sem drop
                play(p, "kailan_block_steal", class_243.method_24953(pos), 1);
            }
            case GUARD -> {
                // De guarda ao lado da cabeça do dragão.
                List<? extends class_1510> dr = w.method_18776();
                if (dr.isEmpty()) {
                    return;
                }
                class_243 head = dr.get(0).field_7017.method_19538();
                class_243 toP = p.method_19538().method_1020(head).method_18805(1, 0, 1).method_1029();
                class_243 at = stand(w, class_2338.method_49638(head.method_1019(toP.method_1021(2)).method_1019(
                        toP.method_1036(new class_243(0, 1, 0)).method_1021(1.5)).method_1031(0, 4, 0)));
                if (at == null) {
                    return;
                }
                KailanEntity g = spawn(p, c, w, at, 7);
                if (g != null) {
                    play(p, "kailan_appear_soft", at, 0.8f);
                }
            }
            case SPARE -> {
                // 18–28 blocks out, at least 20° off the gaze.
                class_243 at = outOfView(p, 18, 28, 20);
                if (at == null) {
                    return;
                }
                KailanEntity s = spawn(p, c, w, at, 1);
                if (s != null) {
                    play(p, "kailan_appear_soft", at, 0.5f);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Chiado de estática do lado em que ele está.
     *
     * @param at     posição dele.
     * @param strong chiado forte.
     */
    private static void staticSide(class_3222 p, class_243 at, boolean strong) {
        class_243 look = p.method_5720();
        class_243 to = at.method_1020(p.method_19538());
        // Vertical part of look × to. With look along +z, a Kailan at −x gives 1 and one at +x
        // gives −1, which is sent as 0. Bit 1 carries the strong flag.
        double cross = look.field_1352 * to.field_1350 - look.field_1350 * to.field_1352;
        LoreServer.event(p, LoreEvent.C3_STATIC, at, (cross > 0 ? 1 : 0) | (strong ? 2 : 0));
    }

    static boolean nearEdge(class_3222 p, class_3218 w) {
        return edgeDir(p, w) != null;
    }

    /** Direção do abismo mais próximo em até 5 blocos, ou nulo. */
    static class_243 edgeDir(class_3222 p, class_3218 w) {
        class_243 best = null;
        double bd = 99;
        // 16 directions 22.5° apart, each probed 1 to 5 blocks out.
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI / 8;
            class_243 dir = new class_243(Math.cos(a), 0, Math.sin(a));
            for (int d = 1; d <= 5; d++) {
                class_2338 at = class_2338.method_49638(p.method_19538().method_1019(dir.method_1021(d)));
                boolean ground = false;
                for (int dy = 0; dy <= 8 && !ground; dy++) {
                    // A column counts as ground if any of the 9 blocks below the probe is not air.
                    ground = !w.method_8320(at.method_10087(dy + 1)).method_26215();
                }
                if (!ground) {
                    // Only the first gap in each direction counts; the nearest wins, and on a tie
                    // the earlier direction stays.
                    if (d < bd) {
                        bd = d;
                        best = dir;
                    }
                    break;
                }
            }
        }
        return best;
    }

    /** Esquece blocos postos há mais de 1200 ticks. */
    private static void trimPlaced(C3 c) {
        // Entries are appended in tick order, so the oldest is always at the head. An entry placed
        // at tick 5000 is dropped on the first call after tick 6200.
        while (!c.placed.isEmpty() && tick - c.placed.peekFirst()[3] > 1200) {
            c.placed.pollFirst();
        }
    }

    /** Registra um bloco posto pelo jogador durante a caçada. */
    static void placed(class_3222 p, class_2338 pos) {
        C3 c = C.get(p.method_5667());
        if (c == null || c.hunt == null) {
            return;
        }
        // Recorded only during a hunt; the deque keeps the 64 newest, x, y, z and tick.
        c.placed.addLast(new long[]{pos.method_10263(), pos.method_10264(), pos.method_10260(), tick});
        if (c.placed.size() > 64) {
            c.placed.pollFirst();
        }
    }

    /** O bloco posto mais recente que pode ser roubado sem derrubar o jogador de onde está. */
    private static long[] pickPlaced(class_3222 p, C3 c, class_3218 w) {
        // "high" means there is no ground within 4 blocks below the player's block. Then any
        // placed block in the 3×3 column up to 4 below is kept. Otherwise only the block right
        // under the feet in that 3×3 is kept, so the theft never drops the player.
        boolean high = KailanEntity.ground(w, p.method_24515(), 4) == null;
        Iterator<long[]> it = c.placed.descendingIterator();
        while (it.hasNext()) {
            long[] b = it.next();
            class_2338 pos = new class_2338((int) b[0], (int) b[1], (int) b[2]);
            // Entries whose block is already gone are pruned here. The returned entry is also
            // removed, so one block is stolen at most once.
            if (w.method_8320(pos).method_26215()) {
                it.remove(); // já sumiu
                continue;
            }
            boolean under = Math.abs(pos.method_10263() - p.method_31477()) <= 1
                    && Math.abs(pos.method_10260() - p.method_31479()) <= 1
                    && pos.method_10264() < p.method_23318() && pos.method_10264() >= p.method_23318() - 4;
            if ((high && under) || (under && pos.method_10264() == p.method_31478() - 1)) {
                continue;
            }
            it.remove();
            return b;
        }
        return null;
    }

    /** Anota desde quando cada pilar está sem cristal. */
    private static void trackCrystals(class_3218 w) {
        if (w.method_27983() != class_1937.field_25181) {
            return;
        }
        List<class_3310.class_3181> spikes = class_3310.method_14506(w);
        for (int i = 0; i < spikes.size(); i++) {
            class_3310.class_3181 sp = spikes.get(i);
            // The box runs from 3 below to 4–5 above the pillar top, wide enough to catch a
            // crystal sitting on it.
            boolean has = !w.method_8390(class_1511.class, new class_238(
                    sp.method_13966() - 3, sp.method_13964() - 3, sp.method_13967() - 3,
                    sp.method_13966() + 4, sp.method_13964() + 5, sp.method_13967() + 4), e -> true).isEmpty();
            if (has) {
                CRYSTAL_GONE.remove(i);
            } else {
                // putIfAbsent keeps the tick of the first check that found the pillar empty, so
                // the 400-tick gap in crystalGap is measured from then.
                CRYSTAL_GONE.putIfAbsent(i, tick);
            }
        }
    }

    private static int spikeIndex(class_3218 w, class_3310.class_3181 sp) {
        List<class_3310.class_3181> spikes = class_3310.method_14506(w);
        return spikes.indexOf(sp);
    }

    /** Um pilar sem grade que está sem cristal há pelo menos 400 ticks, ou nulo. */
    private static class_3310.class_3181 crystalGap(class_3218 w) {
        if (w.method_27983() != class_1937.field_25181 || CRYSTAL_GONE.isEmpty()) {
            return null;
        }
        List<class_3310.class_3181> spikes = class_3310.method_14506(w);
        for (Map.Entry<Integer, Long> e : CRYSTAL_GONE.entrySet()) {
            // 400 ticks is 20 s without a crystal. Caged pillars are skipped.
            if (tick - e.getValue() < 400) {
                continue;
            }
            // Keys are positions in the spike list. The guard covers a list shorter than when the
            // key was stored.
            if (e.getKey() < spikes.size()) {
                class_3310.class_3181 sp = spikes.get(e.getKey());
                if (!sp.method_13965()) {
                    return sp;
                }
            }
        }
        return null;
    }

    /** Flechas do jogador a caminho de um cristal: o Kailan pode entrar na frente. */
    private static void arrows(class_3222 p, C3 c, class_3218 w) {
        if (w.method_27983() != class_1937.field_25181) {
            return;
        }
        for (class_1665 a : w.method_8390(class_1665.class,
                new class_238(p.method_24515()).method_1014(48),
                e -> e.method_24921() == p && e.method_18798().method_1027() > 0.5)) {
            // Each arrow is examined only once; the id list keeps the 32 most recent, oldest
            // dropped first.
            if (c.arrows.contains(a.method_5628())) {
                continue;
            }
            c.arrows.add(a.method_5628());
            if (c.arrows.size() > 32) {
                c.arrows.remove(0);
            }
            // O cristal na linha da flecha, entre 3 e 90 blocos, a até 2 blocos da trajetória.
            class_243 from = a.method_19538();
            class_243 v = a.method_18798().method_1029();
            for (class_1511 cr : w.method_8390(class_1511.class,
                    new class_238(p.method_24515()).method_1014(96), e -> true)) {
                class_243 to = cr.method_19538().method_1031(0, 1, 0).method_1020(from);
                double along = to.method_1026(v);
                // along is the distance along the flight line to the point 1 above the crystal.
                // Only targets 3–90 blocks ahead and within 2 blocks of that line count.
                if (along < 3 || along > 90 || to.method_1020(v.method_1021(along)).method_1033() > 2.0) {
                    continue;
                }
                List<KailanHunt.Step> st = c.hunt.arrowAt(cr.method_5628());
                // If the hunt declines this crystal, no other crystal is tried for the same arrow.
                if (st.isEmpty()) {
                    break;
                }
                // The Kailan is placed 1.6 blocks short of the crystal, back along the arrow's
                // path, and the arrow is removed, so it reads as him catching the shot.
                class_243 spot = cr.method_19538().method_1020(v.method_1021(1.6));
                KailanEntity k = spawn(p, c, w, new class_243(spot.field_1352,
                        Math.floor(cr.method_23318()) - 0.0, spot.field_1350), 7);
                if (k != null) {
                    k.method_5875(true);
                    k.leaveAt = k.field_6012 + 30;
                }
                a.method_31472();
                play(p, "kailan_arrow_block", spot, 1);
                // Only the SAY steps from arrowAt run here; the block itself is done above.
                for (KailanHunt.Step s : st) {
                    if (s.kind() == KailanHunt.Kind.SAY) {
                        say(p, s.line(), k);
                    }
                }
                break;
            }
        }
    }

    /** Morte no End durante o capítulo: para a lembrança e ele fala. */
    static void died(class_3222 p) {
        if (!open() || p.method_51469().method_27983() != class_1937.field_25181) {
            return;
        }
        C3 c = c3(p);
        if (LoreServer.state(p).stage != LoreStage.END) {
            return;
        }
        c.deadInEnd = true;
        if (c.memory != null) {
            stopMemory(p, c, true);
        }
        // The line plays at once; deadInEnd makes enterEnd say the return line on the way back.
        say(p, KailanHunt.Group.DEATH.events().get(0), null);
    }

    // =========================================================
    // A trava do dragão
    // =========================================================

    /**
     * Limita o dano ao dragão enquanto a trava vale.
     *
     * @param dragon dragão afetado.
     * @param amount valor do dano.
     */
    public static float dragonDamage(class_1510 dragon, float amount) {
        if (dragon.method_37908() instanceof class_3218 w && open() && StoryGate.dragonLock(LoreServer.mode())) {
            return DragonLock.clamp(dragon.method_6032(), amount, locked(w));
        }
        return amount;
    }

    /** A trava vale enquanto o grupo não tem as lembranças. */
    static boolean locked(class_3218 w) {
        if (!StoryGate.dragonLock(LoreServer.mode())) {
            return false;
        }
        return GroupRules.dragonLocked(members(w.method_8503()));
    }

    /** Todos os jogadores online, com fase e lembranças. */
    static List<GroupRules.Member> members(MinecraftServer server) {
        List<GroupRules.Member> out = new ArrayList<>();
        if (server == null) {
            return out;
        }
        for (class_3222 p : server.method_3760().method_14571()) {
            LoreState s = LoreServer.state(p);
            out.add(new GroupRules.Member(p.method_5477().getString(), s.stage,
                    DragonLock.kailanMemories(s.memories), p.method_7325()));
        }
        return out;
    }

    /** Com a trava valendo, o Kailan cura o dragão quando ele chega ao limite. */
    private static void lock(MinecraftServer server) {
        class_3218 w = server.method_3847(class_1937.field_25181);
        if (w == null || w.method_18776().isEmpty()) {
            return;
        }
        class_1510 d = w.method_18776().get(0);
        if (!DragonLock.refuse(d.method_6032(), locked(w))) {
            return;
        }
        // The lock heals the dragon and sets a new phase depending on whether it was perched.
        d.method_6033(DragonLock.healed(d.method_6063()));
        d.method_6831().method_6863(d.method_6831().method_6864().method_6848()
                ? class_1527.field_7077 : class_1527.field_7069);
        class_243 on = d.method_19538().method_1031(0, 2.5, 0);
        w.method_14199(new class_2390(new Vector3f(0.7f, 0.3f, 1f), 2f),
                on.field_1352, on.field_1351, on.field_1350, 120, 2, 1.5, 2, 0.05);
        for (class_3222 p : w.method_18456()) {
            if (LoreServer.state(p).stage != LoreStage.END) {
                continue;
            }
            C3 c = c3(p);
            // Every END-stage player in the End gets their own Kailan at the same spot.
            KailanEntity k = spawn(p, c, w, on, 8);
            if (k != null) {
                k.method_5875(true);
                k.leaveAt = k.field_6012 + 70;
            }
            play(p, "kailan_dragon_refuse", on, 2);
            say(p, KailanHunt.Group.LOCK.events().get(RND.nextInt(3)), k);
            // 8192 is 0x2000.
            LoreServer.see(p, 8192);
            LoreServer.event(p, LoreEvent.C3_LOCK, on, 0);
            p.method_7353(class_2561.method_43471("penumbra.c3.lock")
                    .method_27695(class_124.field_1064, class_124.field_1056), true);
        }
        // Em grupo, diz quem ainda falta.
        List<String> missing = GroupRules.missing(members(server));
        // The waiting list goes to END-stage players in any world, and only with more than one
        // player online.
        if (server.method_3788() > 1 && !missing.isEmpty()) {
            class_2561 who = class_2561.method_43469("penumbra.c3.lock.waiting",
                    String.join(", ", missing)).method_27695(class_124.field_1076, class_124.field_1056);
            for (class_3222 p : server.method_3760().method_14571()) {
                if (LoreServer.state(p).stage == LoreStage.END) {
                    p.method_7353(who, false);
                }
            }
        }
        PenumbraMain.LOG.info("Penumbra[cap3] trava: Kailan curou o dragão para {}", d.method_6032());
    }

    // =========================================================
    // O final
    // =========================================================

    /**
     * Começa a cena final para um jogador sozinho.
     *
     * @param test modo de teste sem persistência.
     */
    static void startFinale(class_3222 p, boolean test, int jumpChoice) {
        startFinale(p, test, jumpChoice, null, false);
    }

    // =========================================================
    // O final em grupo: um palco, um escolhedor, os demais
    // sentados ao lado.
    // =========================================================

    /**
     * Começa o final para o grupo; o escolhedor vem de {@link GroupRules#chooser}.
     *
     * @param finalBlow quem deu o golpe final no dragão, ou nulo.
     */
    static void groupFinale(List<class_3222> group, UUID finalBlow) {
        if (group.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        double[] dist = new double[group.size()];
        for (int i = 0; i < group.size(); i++) {
            class_3222 p = group.get(i);
            ids.add(p.method_5845());
            dist[i] = p.method_51469().method_27983() == class_1937.field_25181
                    ? Math.hypot(p.method_23317(), p.method_23321()) : Double.POSITIVE_INFINITY;
        }
        int ci = GroupRules.chooser(ids, finalBlow == null ? null : finalBlow.toString(), dist);
        class_3222 first = group.get(ci);
        // Se o ovo já foi decidido antes, ninguém escolhe de novo.
        int decided = eggChoice(first.method_5682());
        // Null here means nobody is offered the choice: everyone who joins becomes a waiter and
        // follows the stored decision.
        chooser = decided == 0 ? first.method_5667() : null;
        // O escolhedor monta o palco; os demais sentam ao lado dele.
        List<class_3222> order = new ArrayList<>(group);
        order.remove(first);
        order.add(0, first);
        List<Object[]> places = new ArrayList<>(); // {mundo, {anchor, seat}, yaw, {sentados}}
        for (class_3222 p : order) {
            class_3218 pw = p.method_51469();
            boolean end = pw.method_27983() == class_1937.field_25181;
            // No End todos dividem o palco; fora dele, só quem está a até 48 blocos.
            class_243[] place = null;
            for (Object[] sp : places) {
                class_243[] sh = (class_243[]) sp[1];
                // A stage is shared only within the same world. In the End everyone shares it;
                // elsewhere only players within CUTSCENE_RADIUS of its seat do. Otherwise the
                // player builds a new stage of their own.
                if (sp[0] != pw || !end && p.method_19538().method_1022(sh[1]) > GroupRules.CUTSCENE_RADIUS) {
                    continue;
                }
                int[] beside = (int[]) sp[3];
                // Offsets are computed for one more seat than are already taken, and the newest
                // index is used. The counter array is shared, so each later player gets the next
                // slot.
                double[][] off = GroupRules.seatOffsets(beside[0] + 1,
                        (float) sp[2], 1.6);
                double[] o = off[beside[0]];
                beside[0]++;
                class_243 s = stand(pw, class_2338.method_49637(
                        sh[1].field_1352 + o[0], sh[1].field_1351 + 3, sh[1].field_1350 + o[1]));
                place = new class_243[]{sh[0],
                        s == null || Math.abs(s.field_1351 - sh[1].field_1351) >= 3 ? sh[1] : s, sh[1]};
                break;
            }
            FinaleRun run = LoreServer.startEnding(p, place, !p.method_5667().equals(chooser));
            if (run != null && place == null) {
                // Only players who built their own stage add an entry; seated players reuse the
                // stage they joined.
                places.add(new Object[]{pw, new class_243[]{run.anchor, run.seat}, run.yaw, new int[]{0}});
            }
        }
        PenumbraMain.LOG.info("Penumbra[grupo] final para {} jogador(es); o ovo é de {}",
                group.size(), decided != 0 ? "ninguém (já decidido: " + decided + ")"
                        : first.method_5477().getString());
    }

    /** Escolha do ovo gravada no mundo (0 = ainda não). */
    static int eggChoice(MinecraftServer server) {
        // 0 means undecided, 1 the egg was given, 2 it was kept.
        return server == null ? 0 : LoreWorldData.get(server).eggChoice;
    }

    /** O escolhedor está online e ainda decidindo. */
    private static boolean chooserActive(MinecraftServer server) {
        if (chooser == null || server == null) {
            return false;
        }
        class_3222 p = server.method_3760().method_14602(chooser);
        C3 c = p == null ? null : C.get(chooser);
        // Counts only while the chooser is online, in a finale, not waiting and still undecided.
        return c != null && c.finale != null && !c.finale.waiter && c.finale.choice == 0;
    }

    /** Se este jogador só espera a escolha de outro; senão ele passa a ser o escolhedor. */
    static boolean waits(class_3222 p) {
        MinecraftServer server = p.method_5682();
        if (eggChoice(server) != 0) {
            return true;
        }
        if (chooserActive(server) && !p.method_5667().equals(chooser)) {
            return true;
        }
        chooser = p.method_5667();
        return false;
    }

    /**
     * Começa a cena final de um jogador.
     *
     * @param test   modo de teste sem persistência.
     * @param shared palco já montado (grupo) ou nulo (sozinho).
     * @param waiter não é o escolhedor: assiste e espera a escolha.
     */
    static FinaleRun startFinale(class_3222 p, boolean test, int jumpChoice,
                                 class_243[] shared, boolean waiter) {
        C3 c = c3(p);
        if (c.memory != null) {
            stopMemory(p, c, true);
        }
        KailanEntity k = kailanOf(p, c);
        if (k != null) {
            k.method_31472();
        }
        c.hunt = null;
        c.forcedHunt = false;
        class_3218 w = p.method_51469();
        class_243[] place = shared != null ? shared : finalePlace(p, w, test);
        boolean moved = false;
        // Only a solo finale outside the End, or a test, gets its stage checked. The End's portal
        // stage and shared stages are used as given.
        if (shared == null && (w.method_27983() != class_1937.field_25181 || test)) {
            class_243[] better = finaleStage(w, place);
            // finaleStage returns the same array unless it picked a new spot, so a reference
            // comparison is enough to detect the move.
            moved = better != place;
            place = better;
        }
        // A seated player more than 4 blocks from their seat sees a fade before being moved.
        if (shared != null && p.method_19538().method_1022(place[1]) > 4) {
            moved = true;
        }
        if (moved) {
            LoreServer.event(p, LoreEvent.STAGE_FADE, p.method_19538(), 24);
        }
        class_243 anchor = place[0];
        class_243 seat = place[1];
        class_243 dir = seat.method_1020(anchor).method_18805(1, 0, 1);
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350));
        // A shared stage passes the chooser's own seat as the third element. Every seat in the
        // group then faces the anchor along the same reference direction instead of its own
        // offset.
        if (shared != null && shared.length > 2) {
            class_243 d0 = shared[2].method_1020(anchor).method_18805(1, 0, 1);
            yaw = (float) Math.toDegrees(Math.atan2(-d0.field_1352, d0.field_1350));
        }
        FinaleRun run = new FinaleRun(anchor, seat, yaw, test);
        // Tests and jump choices never wait.
        run.waiter = waiter && !test && jumpChoice == 0;
        c.finale = run;
        class_243 toK = anchor.method_1020(seat);
        // If the seat and anchor coincide, the player faces opposite the stage yaw.
        float face = toK.method_37268() > 1e-4
                ? (float) Math.toDegrees(Math.atan2(-toK.field_1352, toK.field_1350))
                : yaw + 180;
        p.method_14251(w, seat.field_1352, seat.field_1351, seat.field_1350, face, 0);
        // Only players without invulnerability of their own are made invulnerable; the flag tells
        // endInvulnerable to undo it.
        if (!p.method_31549().field_7480) {
            LoreServer.setInvulnerable(p, true);
            LoreServer.rt(p).madeInvulnerable = true;
        }
        LoreState s = LoreServer.state(p);
        // Dados: yaw | já viu (bit 9) | salto para a escolha (bit 10, escolha a partir do 11) | espera (bit 13).
        boolean seen = (s.seen & 0x8000) != 0;
        // Yaw takes bits 0–8 (0–359 needs nine bits). Then seen is bit 9, jump flag bit 10, jump
        // choice bits 11–12, waiter bit 13. For example, yaw −90 → floorMod 270; with jumpChoice 2
        // that is 270 | 1024 | 4096 = 5390.
        int data = Math.floorMod(Math.round(yaw), 360)
                | (seen ? (1 << 9) : 0)
                | (jumpChoice > 0 ? ((1 << 10) | (jumpChoice << 11)) : 0)
                | (run.waiter ? (1 << 13) : 0);
        LoreServer.event(p, LoreEvent.C3_FINALE, anchor, data);
        if (jumpChoice > 0) {
            choose(p, jumpChoice);
        }
        PenumbraMain.LOG.info("Penumbra[cap3] cena final para {}{}{} em {}",
                p.method_5477().getString(), test ? " (teste)" : "",
                run.waiter ? " (espera a escolha de quem tem o ovo)" : "",
                class_2338.method_49638(anchor).method_23854());
        return run;
    }

    /**
     * Confere o palco do final: fica, muda para outro ponto ou escava o lugar.
     *
     * @param place âncora e assento propostos.
     * @return o palco a usar.
     */
    static class_243[] finaleStage(class_3218 w, class_243[] place) {
        // The check is centred halfway between anchor and seat, with radius 24.
        class_243 mid = place[0].method_1019(place[1]).method_1021(0.5);
        StageCheck.Verdict v = SceneStage.check(w, mid, StageCheck.FINALE, 24);
        SceneStage.LAST.put("final", v.action().name().toLowerCase(Locale.ROOT)
                + " (" + v.here().why(StageCheck.FINALE) + ")");
        PenumbraMain.LOG.info("Penumbra[lugar] final: {} ({})", v.action(), v.here().why(StageCheck.FINALE));
        switch (v.action()) {
            case MOVE -> {
                class_243 to = new class_243(v.spot().x(), v.spot().feet(), v.spot().z());
                // The move is horizontal only, so anchor and seat keep their layout; each is
                // grounded from 3 above the new feet height.
                class_243 shift = new class_243(to.field_1352 - mid.field_1352, 0, to.field_1350 - mid.field_1350);
                class_243 a = stand(w, class_2338.method_49637(place[0].method_1019(shift).field_1352,
                        to.field_1351 + 3, place[0].method_1019(shift).field_1350));
                class_243 s = stand(w, class_2338.method_49637(place[1].method_1019(shift).field_1352,
                        to.field_1351 + 3, place[1].method_1019(shift).field_1350));
                return new class_243[]{a == null ? to : a, s == null ? to : s};
            }
            case CARVE -> SceneStage.carve(w, v.carve());
            default -> {
            }
        }
        return place;
    }

    /**
     * Âncora e assento da cena final. No End, junto ao portal central, do
     * lado do jogador; fora dele (ou em teste), à frente do jogador.
     *
     * @param test usa o palco de teste.
     */
    static class_243[] finalePlace(class_3222 p, class_3218 w, boolean test) {
        if (w.method_27983() == class_1937.field_25181 && !test) {
            // The origin chunk is loaded so the heightmap read next is valid.
            w.method_8497(0, 0);
            int top = w.method_8624(class_2902.class_2903.field_13197, 0, 0);
            // An empty column at the origin falls back to the in-front layout.
            if (top <= w.method_31607() + 1) {
                return finalePlace(p, w, true);
            }
            class_243 toP = p.method_19538().method_18805(1, 0, 1);
            // Within 1 block of the origin, +z is used as the player's side.
            if (toP.method_1027() < 1) {
                toP = new class_243(0, 0, 1);
            }
            toP = toP.method_1029();
            // Anchor at 5.5, 4.5, then 3.5 blocks out from the centre.
            for (double r = 5.5; r >= 3.5; r -= 1.0) {
                class_243 edge = new class_243(0.5, 0, 0.5).method_1019(toP.method_1021(r));
                class_243 a = stand(w, class_2338.method_49637(edge.field_1352, top + 2, edge.field_1350));
                if (a != null) {
                    // The seat is pulled in 1.5 blocks at a time, but not below 4, and must be
                    // within 4 blocks vertically of the anchor.
                    for (double d = Finale.PLAYER_DIST; d >= 4.0; d -= 1.5) {
                        class_243 s = stand(w,
                                class_2338.method_49638(a.method_1019(toP.method_1021(d)).method_1031(0, 4, 0)));
                        if (s != null && Math.abs(s.field_1351 - a.field_1351) < 4) {
                            return new class_243[]{a, s};
                        }
                    }
                }
            }
            class_243 a = new class_243(0.5, top, 0.5);
            return new class_243[]{a, a.method_1019(toP.method_1021(2))};
        }
        class_243 look = p.method_5720().method_18805(1, 0, 1).method_1029();
        class_243 a = stand(w,
                class_2338.method_49638(p.method_19538().method_1019(look.method_1021(Finale.PLAYER_DIST))
                        .method_1031(0, 3, 0)));
        if (a == null) {
            // Fallback anchor 4 blocks ahead, not grounded.
            a = p.method_19538().method_1019(look.method_1021(4));
        }
        return new class_243[]{a, p.method_19538()};
    }

    /** Um tick da cena final: congelar o mundo, esperar a escolha e encerrar. */
    private static void stepFinale(class_3222 p, C3 c) {
        FinaleRun f = c.finale;
        f.tick++;
        MinecraftServer server = p.method_5682();
        // f.tick is incremented first, so the FREEZE tick is counted from 1. The freeze is taken
        // only when the server is not already frozen, so frozeWorld marks only a freeze this class
        // made.
        if (f.tick == Finale.PACE.realTick(Finale.FREEZE)
                && !server.method_54833().method_54754()
                && Finale.mayFreezeWorld(PenumbraMain.config().loreFreeze,
                        server.method_3816(), server.method_3860(),
                        server.method_3788())) {
            server.method_54833().method_54675(true);
            f.froze = true;
            frozeWorld = true;
            PenumbraMain.LOG.info("Penumbra[cap3] o mundo congelou");
        }
        // Sem escolha 1200 ticks depois da hora: não segura o mundo congelado.
        if (f.choice == 0 && f.tick > Finale.PACE.realTick(Finale.CHOICE) + 1200) {
            unfreezeIfIdle(server);
        }
        // Quem espera segue a escolha gravada; se o escolhedor sumiu, o ovo passa para ele.
        if (f.waiter && f.choice == 0 && f.tick >= Finale.PACE.realTick(Finale.CHOICE)) {
            int decided = eggChoice(server);
            if (decided != 0) {
                follow(p, c, decided);
            } else if (!chooserActive(server)) {
                chooser = p.method_5667();
                f.waiter = false;
                LoreServer.event(p, LoreEvent.C3_CHOOSER, p.method_33571(), 0);
                PenumbraMain.LOG.info("Penumbra[grupo] o ovo passou para {}", p.method_5477().getString());
            }
        }
        if (f.endTick >= 0) {
            f.endTick++;
            int len = f.choice == 1 ? Finale.PACE_A.realTick(Finale.END_A)
                    : Finale.PACE_B.realTick(Finale.END_B);
            if (f.endTick >= len) {
                endFinale(p, c);
            }
        }
    }

    /**
     * Aplica a escolha do ovo.
     *
     * @param choice 1 dá o ovo; qualquer outro valor, não dá.
     * @return falso se não havia escolha a fazer.
     */
    static boolean choose(class_3222 p, int choice) {
        C3 c = C.get(p.method_5667());
        if (c == null || c.finale == null || c.finale.choice != 0) {
            return false;
        }
        FinaleRun f = c.finale;
        if (f.waiter) {
            return false;
        }
        // Fora do teste, uma escolha já gravada vale para todos.
        if (!f.test && eggChoice(p.method_5682()) != 0) {
            follow(p, c, eggChoice(p.method_5682()));
            return true;
        }
        // Any value other than 1 counts as "not giving the egg" (2).
        f.choice = choice == 1 ? 1 : 2;
        f.endTick = 0;
        LoreServer.applyChoice(p, f.choice);
        LoreServer.event(p, LoreEvent.C3_CHOSEN, p.method_33571(), f.choice);
        // 0x8000 is the bit read at 1784 as "already seen the finale". The other flag is 1 << 27
        // for giving the egg, 1 << 28 for keeping it.
        LoreServer.see(p, 0x8000 | (f.choice == 1 ? 134217728 : 268435456));
        class_3218 w = p.method_51469();
        if (f.choice == 1) {
            eggOnBalcony(p, w);
        } else {
            LoreServer.giveOrDrop(p, List.of(new class_1799(class_1802.field_8840)));
            class_3218 end = p.method_5682().method_3847(class_1937.field_25181);
            LoreServer.takePortalEgg(end != null ? end : w);
        }
        PenumbraMain.LOG.info("Penumbra[cap3] {} escolheu: {}", p.method_5477().getString(),
                f.choice == 1 ? "dar o ovo" : "não dar o ovo");
        if (!f.test) {
            LoreWorldData d = LoreWorldData.get(p.method_5682());
            d.eggChoice = f.choice;
            d.method_80();
            // The decision is now stored, so no chooser is needed. waits() returns true for
            // everyone from here on.
            chooser = null;
            // Os demais no final passam a esperar; quem já chegou à escolha segue agora.
            for (class_3222 o : p.method_5682().method_3760().method_14571()) {
                C3 oc = C.get(o.method_5667());
                if (o == p || oc == null || oc.finale == null || oc.finale.choice != 0
                        || oc.finale.test) {
                    continue;
                }
                oc.finale.waiter = true;
                // Players still before the choice tick only become waiters; stepFinale makes them
                // follow once they reach it.
                if (oc.finale.tick >= Finale.PACE.realTick(Finale.CHOICE)) {
                    follow(o, oc, f.choice);
                }
            }
        }
        return true;
    }

    /**
     * Aplica a este jogador a escolha feita pelo grupo.
     *
     * @param choice escolha do grupo (1|2).
     */
    private static void follow(class_3222 p, C3 c, int choice) {
        FinaleRun f = c.finale;
        if (f == null || f.choice != 0) {
            return;
        }
        f.choice = choice == 1 ? 1 : 2;
        f.endTick = 0;
        // After following, the player is a waiter, so a later choose() call from them returns
        // false.
        f.waiter = true;
        LoreServer.applyChoice(p, f.choice);
        LoreServer.event(p, LoreEvent.C3_CHOSEN, p.method_33571(), f.choice);
        LoreServer.see(p, 0x8000 | (f.choice == 1 ? 134217728 : 268435456));
        PenumbraMain.LOG.info("Penumbra[grupo] {} recebeu a escolha do grupo: {}", p.method_5477().getString(),
                f.choice == 1 ? "dar o ovo" : "não dar o ovo");
    }

    /** Põe o ovo do dragão na sacada do observatório e aponta a luneta para ele. */
    private static void eggOnBalcony(class_3222 p, class_3218 w) {
        class_3218 end = p.method_5682().method_3847(class_1937.field_25181);
        ObservatorySite s = end == null ? null : ObservatoryData.get(end);
        if (s == null && w.method_27983() != class_1937.field_25181) {
            s = site(w);
        }
        // The egg goes to the current world if its observatory is placed there, otherwise to the
        // End.
        class_3218 at = (s != null && ObservatoryData.data(w).placed) ? w : end;
        if (s == null || at == null) {
            return;
        }
        FortressSites.P e = s.spots().get("ovo");
        FortressSites.P scope = s.props().get("luneta");
        if (e == null) {
            return;
        }
        class_2338 egg = new class_2338(e.x(), e.y(), e.z());
        // Loads the chunk before reading and writing blocks.
        at.method_22350(egg);
        // A support block is added if the egg would float.
        if (at.method_8320(egg.method_10074()).method_26215()) {
            at.method_8501(egg.method_10074(), class_2246.field_10462.method_9564());
        }
        at.method_8501(egg, class_2246.field_10081.method_9564());
        if (scope != null) {
            class_2338 sc = new class_2338(scope.x(), scope.y(), scope.z());
            setProp(at, sc, "estado", KailanProps.SCOPE_EGG, -1);
            setProp(at, sc, "direcao", KailanProps.direction(
                    egg.method_10263() - sc.method_10263(), egg.method_10260() - sc.method_10260()), -1);
        }
        LoreServer.takePortalEgg(end != null ? end : w);
        PenumbraMain.LOG.info("Penumbra[cap3] o ovo ficou na sacada em {}", egg.method_23854());
    }

    /** O fim da cena: solta o jogador e, no End, o põe ao lado do portal. */
    private static void endFinale(class_3222 p, C3 c) {
        FinaleRun f = c.finale;
        // The run is cleared before unfreezeIfIdle so it no longer counts as waiting.
        c.finale = null;
        unfreezeIfIdle(p.method_5682());
        LoreServer.endInvulnerable(p);
        class_3218 w = p.method_51469();
        if (w.method_27983() == class_1937.field_25181 && !f.test) {
            w.method_8497(0, 0);
            // Column x = 3, z = 0, just beside the portal.
            int top = w.method_8624(class_2902.class_2903.field_13197, 3, 0);
            if (top > w.method_31607() + 1) {
                p.method_14251(w, 3.5, top, 0.5, p.method_36454(), 0);
            }
        }
        if (f.choice == 1) {
            LoreServer.card(p, 5);
        } else {
            // 2000 ticks is 100 s until the epilogue silhouette.
            c.epilogueAt = tick + 2000L;
        }
        PenumbraMain.LOG.info("Penumbra[cap3] fim da cena final para {}", p.method_5477().getString());
    }

    /** Depois do final B: a silhueta do Kailan longe, no End. */
    private static void epilogue(class_3222 p, C3 c) {
        // Reset first, so the epilogue is tried once. If the player is not in the End then, it is
        // skipped for good.
        c.epilogueAt = 0;
        class_3218 w = p.method_51469();
        if (w.method_27983() != class_1937.field_25181) {
            return;
        }
        class_243 at = farSpot(p, w, 40, 70);
        if (at == null) {
            return;
        }
        KailanEntity k = spawn(p, c, w, at, 1);
        if (k != null) {
            k.leaveAt = k.field_6012 + 120;
        }
        PenumbraMain.LOG.info("Penumbra[cap3] depois do final B: a silhueta na torre para {}",
                p.method_5477().getString());
    }

    /** Um brilho no céu na direção do observatório, enquanto o jogador não o achou. */
    private static void glint(class_3222 p, C3 c, LoreState s, class_3218 w) {
        if ((s.seen & 0x200) != 0 || tick < c.glintAt || !onMainIsland(p)) {
            return;
        }
        // Set before the site check, so there is at most one attempt per 800 ticks (40 s).
        c.glintAt = tick + 800L;
        ObservatorySite site = site(w);
        if (site == null) {
            return;
        }
        class_2338 e = ObservatoryData.pos(site.entrance());
        class_243 dir = new class_243(e.method_10263() - p.method_23317(), 0, e.method_10260() - p.method_23321());
        // No glint within 1 block of the entrance horizontally.
        if (dir.method_1027() < 1) {
            return;
        }
        class_243 at = p.method_19538().method_1019(dir.method_1029().method_1021(90))
                .method_38499(class_2350.class_2351.field_11052, e.method_10264() + 12);
        w.method_14166(p, new class_2390(new Vector3f(0.85f, 0.4f, 1f), 4f),
                true, at.field_1352, at.field_1351, at.field_1350, 8, 0.3, 0.3, 0.3, 0);
        w.method_14166(p, class_2398.field_11207, true, at.field_1352, at.field_1351, at.field_1350, 4, 0.2, 0.2,
                0.2, 0.01);
        play(p, "telescope_glint", at, 3f);
    }

    /** Descongela o mundo quando nenhuma cena final congelada ainda espera a escolha. */
    static void unfreezeIfIdle(MinecraftServer server) {
        if (!frozeWorld || server == null) {
            return;
        }
        for (C3 c : C.values()) {
            // The freeze is kept while any frozen run still awaits a choice inside its 1200-tick
            // window. All other runs are ignored.
            if (c.finale != null && c.finale.froze && c.finale.choice == 0
                    && c.finale.tick <= Finale.PACE.realTick(Finale.CHOICE) + 1200) {
                return;
            }
        }
        server.method_54833().method_54675(false);
        frozeWorld = false;
        // froze is cleared on every run so a later freeze is tracked afresh.
        for (C3 c : C.values()) {
            if (c.finale != null) {
                c.finale.froze = false;
            }
        }
        PenumbraMain.LOG.info("Penumbra[cap3] o mundo descongelou");
    }

    // =========================================================
    // Modo de teste (/penumbra lore kailan …): força o gesto ou a
    // lembrança na hora, sem esperar a fase.
    // =========================================================

    static void forceHunt(class_3222 p) {
        C3 c = c3(p);
        c.forcedHunt = true;
        c.hunt = new KailanHunt(RND);
        p.method_43496(class_2561.method_43470(
                        "Penumbra: caçada do Kailan (teste) — /penumbra lore kailan parar")
                .method_27692(class_124.field_1080));
    }

    static void stopHunt(class_3222 p) {
        C3 c = c3(p);
        c.forcedHunt = false;
        c.hunt = null;
        KailanEntity k = kailanOf(p, c);
        if (k != null) {
            k.vanish();
        }
    }

    /**
     * Mostra o Kailan na hora.
     *
     * @param kind "longe"/"far", "dono"/"owner"; o resto é o de perto.
     */
    static void forceWatch(class_3222 p, String kind) {
        C3 c = c3(p);
        if (c.watch == null) {
            c.watch = new KailanWatch(RND, true);
        }
        KailanWatch.Kind k = switch (kind) {
            case "longe", "far" -> KailanWatch.Kind.FAR;
            case "dono", "owner" -> KailanWatch.Kind.OWNER;
            default -> KailanWatch.Kind.ASK;
        };
        double[] r = KailanWatch.range(k);
        class_243 at = k == KailanWatch.Kind.ASK
                ? inFront(p, r[0], r[1]) : outOfView(p, r[0] * 0.5, r[1] * 0.5, 60);
        show(p, c, at, k, k == KailanWatch.Kind.ASK ? 2 : 1);
    }

    /**
     * Começa uma lembrança na hora, pondo o jogador num ponto de onde ele a vê.
     *
     * @param n número da lembrança a forçar (1 a 3).
     */
    static boolean forceMemory(class_3222 p, int n) {
        class_3218 w = p.method_51469();
        if (finaleActive(p)) {
            return false;
        }
        ObservatorySite site = site(w);
        if (site == null) {
            p.method_43496(class_2561.method_43470(
                    "Penumbra: nenhum observatório aqui (/penumbra estrutura observatorio)."));
            return false;
        }
        C3 c = c3(p);
        if (c.memory != null) {
            stopMemory(p, c, true);
        }
        class_2338 m = ObservatoryData.pos(site.memories().get(n - 1));
        MemoryProps.Frame fr = MemoryProps.Frame.of(m.method_10263(), m.method_10264(), m.method_10260(),
                planMarker(n), site.axes());
        // Ponto de vista e alvo do olhar, nas coordenadas da lembrança.
        double[][] view = switch (n) {
            case 2 -> new double[][]{{-2.5, 0.0, 0.6}, {1.6, 1.3, 2.0}};
            case 3 -> new double[][]{{-2.2, 0.0, 2.4}, {1.0, 1.2, -1.2}};
            default -> new double[][]{{0.5, 0.0, 3.0}, {0.0, 1.2, -5.0}};
        };
        double[] st = fr.world(view[0][0], view[0][1], view[0][2]);
        double[] lk = fr.world(view[1][0], view[1][1], view[1][2]);
        class_2338 sb = class_2338.method_49637(st[0], st[1] + 0.1, st[2]);
        // Moved only if the feet block and the block above are both air; otherwise the player
        // stays put.
        if (w.method_8320(sb).method_26215() && w.method_8320(sb.method_10084()).method_26215()) {
            class_243 at = new class_243(st[0], st[1], st[2]);
            // 1.62 is the standing eye height. Pitch is negative when looking up.
            class_243 d = new class_243(lk[0], lk[1], lk[2]).method_1020(at.method_1031(0, 1.62, 0));
            p.method_14251(w, at.field_1352, at.field_1351, at.field_1350,
                    (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)),
                    (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350))));
        }
        boolean seen = (LoreServer.state(p).memories & DragonLock.bit(n)) != 0;
        // Forced: the room queue is skipped, but the room is still entered.
        start(p, c, n, site, seen, true);
        return true;
    }

    /** Marca ou desmarca as três lembranças do Kailan. */
    static void setAllMemories(class_3222 p, boolean on) {
        LoreState s = LoreServer.state(p);
        if (on) {
            // 0b111000 is 56, bits 3–5.
            s.memories |= 0b111000;
        } else {
            s.memories &= ~0b111000;
        }
        p.setAttached(LoreServer.STATE, s);
        LoreServer.sync(p);
        if (on) {
            // 7680 is 0x1E00, bits 9–12, including 0x200, the observatory-found bit.
            LoreServer.see(p, 7680);
        }
    }

    /** Resumo do capítulo 3 para o comando de status. */
    static String status(class_3222 p) {
        C3 c = c3(p);
        LoreState s = LoreServer.state(p);
        class_3218 w = p.method_51469();
        ObservatorySite site = site(w);
        KailanEntity k = kailanOf(p, c);
        return String.format(java.util.Locale.ROOT,
                "lembranças do Kailan %d/3, observatório %s, %s, Kailan %s (%s), trava %s, final %s",
                DragonLock.kailanMemories(s.memories),
                site == null ? "-" : ObservatoryData.pos(site.entrance()).method_23854(),
                c.memory != null ? "lembrança " + c.memory.m.n() + " em "
                        + (c.memory.tick / 20) + " s"
                        : c.hunt != null ? "caçada (" + c.last + ")" : "vigia (" + c.last + ")",
                k == null ? "ausente" : String.format(java.util.Locale.ROOT, "%.0f blocos",
                        Math.sqrt(k.method_5858(p))),
                c.showing == null ? "-" : c.showing.name().toLowerCase(java.util.Locale.ROOT),
                w.method_27983() == class_1937.field_25181 ? (locked(w) ? "sim" : "não") : "-",
                c.finale == null ? "-" : (c.finale.tick / 20) + " s"
                        + (c.finale.choice > 0 ? ", escolha " + c.finale.choice : ""));
    }
}
