/*
 * Runs an automated tour of the game on the client. start builds a list of stations from
 * ShowcasePlan, and replaces the sounds section with one station per sound file read from
 * sounds.json. onTick runs once per tick: it reads the keys, then switches between a RUN phase,
 * where step fires the station's timed steps and decides when the station ends, and a DRAIN phase,
 * which waits for scenes to clear before next moves on. All state is static and shared by start,
 * stop, onTick, onStatus and renderHud, so start must come before the others do anything. Server
 * work is asked for through ShowcaseOp and the other payloads.
 */
package com.obnonex.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnonex.PenumbraMain;
import com.obnonex.core.SoundLengths;
import com.obnonex.core.lore.LoreSounds;
import com.obnonex.core.showcase.ShowcasePlan;
import com.obnonex.net.PenumbraPayloads;

import java.io.Reader;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1074;
import net.minecraft.class_1102;
import net.minecraft.class_1111;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1146;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_5819;

/**
 * A vitrine: percorre no cliente as estações do ShowcasePlan e manda ao servidor as operações
 * como ShowcaseOp.
 */
public final class ShowcaseClient {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private ShowcaseClient() {}

    // RUN executa os passos da estação; DRAIN espera a cena sumir antes da próxima.
    private enum Phase { RUN, DRAIN }

    /**
     * start replaces this list whole. index reaches stations.size() when the run is finished, so
     * onTick and renderHud check the bound before calling get.
     */
    private static List<ShowcasePlan.Station> stations = List.of();
    private static List<String> sections = List.of();
    /**
     * running gates onTick, renderHud and the elapsed time in log. fast shortens the DRAIN limit.
     * skip is set by a new space press and consumed by step.
     */
    private static boolean running, fast, skip;
    private static Phase phase = Phase.RUN;
    /**
     * t counts ticks since the current station began, and t == 0 triggers the per-station setup in
     * step. nextStep indexes the first step not yet fired. idleFor counts consecutive idle ticks,
     * drain counts ticks spent in DRAIN, and escHeld counts consecutive ticks with ESC down.
     */
    private static int index, t, nextStep, idleFor, drain, escHeld;
    /**
     * Key states from the previous tick. A press counts once, on the tick it starts, not on every
     * tick the key is held.
     */
    private static boolean prevSpace, prevP;
    /**
     * choiceSent makes the final choice go out at most once per station. serverBusy changes only
     * through onStatus.
     */
    private static boolean choiceSent, serverBusy;
    private static String choiceA = "", choiceB = "";
    /**
     * Armed by a "naescolha" step. choiceA and choiceB keep that step's two arguments until the
     * choice screen opens.
     */
    private static boolean choiceWanted;
    /**
     * Wall-clock milliseconds for the whole run and for the current station; used only in log
     * lines.
     */
    private static long startMs, stationMs;
    private static String mode = "tudo";
    /**
     * Keeps the sound started by play so that stopSound stops that sound and no other.
     */
    private static class_1113 playing;
    /**
     * skipped counts stations that ended by skip or timeout. errors counts exceptions caught in a
     * tick or a step. Both appear in the summary from stop.
     */
    private static int skipped, errors;

    /**
     * Produces times such as 14:03:07.250.
     */
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    public static boolean running() { return running; }

    public static int station() { return index; }

    /** Linha de log com a hora e o tempo desde o início da vitrine. */
    static void log(String msg, Object... args) {
        // Elapsed time is shown only while running, and is 0.0 otherwise. For example, a startMs
        // 12 500 ms earlier prints +12.5s. The args fill the logger's {} placeholders.
        String head = String.format(Locale.ROOT, "Penumbra[vitrine] [%s +%.1fs] ",
                LocalTime.now().format(CLOCK), running ? (System.currentTimeMillis() - startMs) / 1000.0 : 0.0);
        PenumbraMain.LOG.info(head + msg, args);
    }

    /**
     * Returns 1 when the tour starts. Returns 0 when there is no player, or when the server cannot
     * receive ShowcaseOp.
     */
    static int start(class_310 mc, String requested, boolean quick) {
        if (mc.field_1724 == null) return 0;
        if (!ClientPlayNetworking.canSend(PenumbraPayloads.ShowcaseOp.ID)) {
            mc.field_1724.method_7353(class_2561.method_43470(
                    "Penumbra: a vitrine precisa do mod no servidor (mundo local)."), false);
            return 0;
        }
        // A second start first stops the current run, so "fim" and the scene reset go out before
        // the new "inicio".
        if (running) stop(mc, "reiniciada");
        mode = ShowcasePlan.mode(requested);
        fast = quick;
        // A seção de sons é montada a partir do sounds.json do próprio cliente.
        List<ShowcasePlan.Station> list = new ArrayList<>();
        // Title stations and stations of other sections pass through unchanged. Each non-title
        // "sons" station is replaced by the generated sound stations. If reading fails, only those
        // stations are lost and the rest of the tour still runs.
        for (ShowcasePlan.Station s : ShowcasePlan.build(mode, fast))
            if (!s.section().equals("sons") || s.title()) list.add(s);
            else try { list.addAll(ShowcasePlan.soundStations(loadSounds(mc), fast)); } catch (Exception e) {
                PenumbraMain.LOG.error("Penumbra[vitrine] sounds.json ilegível", e);
            }
        stations = list;
        sections = ShowcasePlan.sections(mode);
        // Every counter and flag is reset, so a restarted run begins at station 0 in RUN with
        // nothing pending.
        errors = 0;
        skipped = 0;
        escHeld = 0;
        drain = 0;
        idleFor = 0;
        nextStep = 0;
        t = 0;
        index = 0;
        phase = Phase.RUN;
        serverBusy = false;
        choiceWanted = false;
        choiceSent = false;
        skip = false;
        paused = false;
        // Teclas já seguras no início não contam como toque novo.
        prevP = true;
        prevSpace = true;
        // startMs is set before running turns true, so elapsed times in log count from here.
        startMs = System.currentTimeMillis();
        running = true;
        // In quick mode the argument reads, for example, "tudo rapido".
        send("inicio", mode + (fast ? " rapido" : ""));
        log("início: modo {}{}, {} estações, {} seções", mode, fast ? " (rápido)" : "", stations.size(), sections.size());
        mc.field_1724.method_7353(class_2561.method_43470(
                "Penumbra: vitrine " + mode + " — ESPAÇO próxima, P pausa, segure ESC para parar"), false);
        return 1;
    }

    /**
     * The order matters: stop the sound, close screens and abort scenes, tell the server "fim",
     * reset the crawler, then log while running is still true so the elapsed time is real. The
     * flag is cleared only after that.
     */
    static void stop(class_310 mc, String why) {
        if (!running) return;
        stopSound(mc);
        tidy(mc, true);
        send("fim", why);
        if (ClientPlayNetworking.canSend(PenumbraPayloads.CrawlerCommand.ID))
            ClientPlayNetworking.send(new PenumbraPayloads.CrawlerCommand(PenumbraPayloads.CrawlerCommand.RESET));
        log("fim ({}): {}/{} estações, {} puladas/expiradas, {} erros, {} s", why,
                Math.min(index, stations.size()), stations.size(), skipped, errors,
                String.format(Locale.ROOT, "%.1f", (System.currentTimeMillis() - startMs) / 1000.0));
        running = false;
        if (mc.field_1755 instanceof class_433) mc.method_1507(null);
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(
                "Penumbra: vitrine encerrada (" + why + ")."), false);
    }

    /**
     * A null arg becomes an empty string. Nothing is sent when the channel is unavailable.
     */
    private static void send(String op, String arg) {
        if (ClientPlayNetworking.canSend(PenumbraPayloads.ShowcaseOp.ID))
            ClientPlayNetworking.send(new PenumbraPayloads.ShowcaseOp(op, arg == null ? "" : arg));
    }

    /** O servidor avisa se ainda tem uma cena em curso. */
    public static void onStatus(PenumbraPayloads.ShowcaseStatus s) { serverBusy = s.busy(); }

    /**
     * Called every client tick. Leaving the world only clears running, without stop, so no message
     * goes to the server.
     */
    public static void onTick(class_310 mc) {
        if (!running) return;
        if (mc.field_1724 == null || mc.field_1687 == null) {
            running = false;
            log("fim: saiu do mundo");
            return;
        }
        try {
            keys(mc);
            // keys may already have ended the run through ESC. While the tour is paused or a
            // class_433 screen is open, t is frozen and nothing advances.
            if (!running || paused || mc.field_1755 instanceof class_433) return;
            if (index >= stations.size()) {
                stop(mc, "completa");
                return;
            }
            // DRAIN waits until idle. On its 40th tick it asks the server once to clear, if the
            // scene is still not idle.
            if (phase == Phase.DRAIN) {
                drain++;
                // Every 20 drain ticks, a screen whose class is in the com.obnonex. package is
                // closed.
                if (drain == 40 && !idle(mc)) send("limpa", "");
                // Fecha telas nossas que ficaram abertas depois da estação.
                if (drain % 20 == 0 && mc.field_1755 != null
                        && mc.field_1755.getClass().getName().startsWith("com.obnonex."))
                    mc.method_1507(null);
                // Moves on on the first idle tick, so a scene that is already clear leaves DRAIN
                // after one tick.
                if (!idle(mc) && drain < (fast ? 100 : 600)) return; // 30 s (5 s no rápido) para a cena sumir
                if (drain >= (fast ? 100 : 600))
                    log("estação {}: a cena não terminou a tempo ({}); seguindo", index + 1, busyWhy(mc));
                next();
                return;
            }
            step(mc);
        } catch (Exception e) {
            errors++;
            PenumbraMain.LOG.error("Penumbra[vitrine] erro na estação {}; pulando", index + 1, e);
            stopSound(mc);
            next();
        }
    }

    private static void keys(class_310 mc) {
        // The keys are polled from the window handle: 256 is ESC, 32 is space and 80 is P, read
        // directly rather than through key bindings.
        long h = mc.method_22683().method_4490();
        boolean esc = class_3675.method_15987(h, 256); // ESC
        escHeld = esc ? escHeld + 1 : 0;
        // ESC must be held 20 consecutive ticks, so a short tap used to close a screen does not
        // end the tour.
        if (escHeld >= 20) {
            stop(mc, "ESC");
            return;
        }
        class_437 sc = mc.field_1755;
        // ESPAÇO e P só valem sem tela ou numa tela nossa.
        boolean ours = sc == null || sc.getClass().getName().startsWith("com.obnonex.");
        boolean space = ours && class_3675.method_15987(h, 32);
        // P is ignored while a class_408 screen (the chat) is open, so typing does not toggle the
        // pause.
        boolean pKey = ours && !(sc instanceof class_408) && class_3675.method_15987(h, 80);
        // Space while paused both resumes the tour and skips the current station.
        if (space && !prevSpace) {
            skip = true;
            if (paused) paused = false;
        }
        if (pKey && !prevP) {
            paused = !paused;
            log("{}", paused ? "pausada" : "retomada");
        }
        prevSpace = space;
        prevP = pKey;
    }

    /**
     * Toggled by P. Cleared by start and by a space press.
     */
    private static boolean paused;

    /** Nada segura mais a estação: servidor, cutscene, memória da casa e telas (fora o chat). */
    private static boolean idle(class_310 mc) {
        // A class_408 screen still counts as idle, so an open chat does not hold a station.
        return !serverBusy && !CutsceneClient.active() && !HouseMemoryClient.playing()
                && (mc.field_1755 == null || mc.field_1755 instanceof class_408);
    }

    private static String busyWhy(class_310 mc) {
        return "servidor " + serverBusy + ", cutscene " + CutsceneClient.active()
                + ", casa " + HouseMemoryClient.playing()
                + ", tela " + (mc.field_1755 == null ? "-" : mc.field_1755.getClass().getSimpleName());
    }

    /**
     * Runs one tick of the current station: setup on the first tick, firing due steps, and
     * deciding whether the station ends.
     */
    private static void step(class_310 mc) {
        var s = stations.get(index);
        // The per-station flags are reset here rather than in next. The station's sound starts on
        // its first tick.
        if (t == 0) {
            stationMs = System.currentTimeMillis();
            nextStep = 0;
            idleFor = 0;
            choiceSent = false;
            choiceWanted = false;
            skip = false;
            log("estação {}/{} [{}] '{}' início (mín {} s, máx {} s{})", index + 1, stations.size(),
                    s.section(), s.name(), s.min() / 20, s.timeout() / 20, s.waitIdle() ? ", espera a cena" : "");
            if (s.sound() != null) {
                play(mc, s.sound());
            }
        }
        var steps = s.steps();
        // Every step whose at is less than or equal to t fires in list order, and several can fire
        // on the same tick. Because the loop stops at the first step not yet due, a step listed
        // after a later-timed step waits for it. A failing step adds to errors and the rest still
        // fire.
        while (nextStep < steps.size() && steps.get(nextStep).at() <= t) {
            var entry = steps.get(nextStep++);
            try {
                fire(mc, entry);
            } catch (Exception e) {
                errors++;
                PenumbraMain.LOG.error("Penumbra[vitrine] passo {} {} {} falhou", entry.kind(), entry.a(), entry.b(), e);
            }
        }
        // A escolha do final é enviada assim que a sua tela abre.
        if (choiceWanted && !choiceSent && mc.field_1755 instanceof Chapter3Screens.Choice) {
            choiceSent = true;
            lore(choiceA, choiceB);
            log("escolha do final: {} {}", choiceA, choiceB);
        }

        // t is incremented after firing, so steps at 0 fire on the station's first tick.
        t++;
        idleFor = idle(mc) ? idleFor + 1 : 0;
        boolean stepsDone = nextStep >= steps.size();
        String why = null;
        // Space wins first, then a normal end, then timeout. Example: min 100, waitIdle set, steps
        // done at t=50, idle from t=60. At t=100 idleFor is about 40, so the station ends "ok". If
        // it never becomes idle, it ends at timeout.
        if (skip) why = "pulada (ESPAÇO)";
        else if (t >= s.min() && stepsDone && (!s.waitIdle() || idleFor >= 30)) why = "ok";
        else if (t >= s.timeout()) why = "tempo máximo";
        if (why == null) return;
        if (!why.equals("ok")) skipped++;
        log("estação {}/{} '{}' fim: {} em {} s", index + 1, stations.size(), s.name(), why,
                String.format(Locale.ROOT, "%.1f", (System.currentTimeMillis() - stationMs) / 1000.0));
        stopSound(mc);
        // Scenes are aborted only on a skip or a timeout. A normal end only closes a non-chat
        // screen, and only if one is open.
        if (!why.equals("ok") || mc.field_1755 != null && !(mc.field_1755 instanceof class_408))
            tidy(mc, !why.equals("ok"));
        // Enters DRAIN with its counter at zero, and clears any space press made during the last
        // tick.
        phase = Phase.DRAIN;
        drain = 0;
        skip = false;
    }

    /**
     * t = 0 makes step run its per-station setup on the next RUN tick.
     */
    private static void next() {
        index++;
        t = 0;
        phase = Phase.RUN;
    }

    /**
     * Closes any screen except class_408 and class_433. With scenes set, it also aborts the
     * finale, asks the server to clear, and sends a CutsceneSkip.
     */
    private static void tidy(class_310 mc, boolean scenes) {
        if (mc.field_1755 != null && !(mc.field_1755 instanceof class_408)
                && !(mc.field_1755 instanceof class_433))
            mc.method_1507(null);
        if (!scenes) return;
        // Encerra também as cenas em curso.
        FinaleClient.showcaseAbort(mc);
        send("limpa", "");
        if (ClientPlayNetworking.canSend(PenumbraPayloads.CutsceneSkip.ID))
            ClientPlayNetworking.send(new PenumbraPayloads.CutsceneSkip(0x100000));
    }

    /**
     * "ir" sends both arguments joined by a space; "cmd" and "casa_eco" send only a. A bad number
     * in glimpse, crawler or olhar throws, and step counts that as an error. Unknown kinds are
     * logged and ignored.
     */
    private static void fire(class_310 mc, ShowcasePlan.Step entry) {
        switch (entry.kind()) {
            case "ir", "cmd", "casa_eco" ->
                    send(entry.kind(), entry.kind().equals("ir")
                            ? entry.a() + " " + entry.b() : entry.a());
            case "lore" -> lore(entry.a(), entry.b());
            case "glimpse" -> {
                if (ClientPlayNetworking.canSend(PenumbraPayloads.GlimpseCommand.ID))
                    ClientPlayNetworking.send(new PenumbraPayloads.GlimpseCommand(Integer.parseInt(entry.a())));
            }
            case "glimpsefront" -> PenumbraClient.glimpse().showFront(mc);
            case "crawler" -> {
                if (ClientPlayNetworking.canSend(PenumbraPayloads.CrawlerCommand.ID))
                    ClientPlayNetworking.send(new PenumbraPayloads.CrawlerCommand(Integer.parseInt(entry.a())));
            }
            case "jumpscare" -> JumpscareClient.trigger(true);
            case "olhar" -> {
                mc.field_1724.method_36456(Float.parseFloat(entry.a()));
                mc.field_1724.method_36457(Float.parseFloat(entry.b()));
            }
            case "fecha" -> {
                if (mc.field_1755 != null && !(mc.field_1755 instanceof class_408))
                    mc.method_1507(null);
            }
            // Sends nothing; it only arms the check in step that waits for the choice screen.
            case "naescolha" -> {
                choiceWanted = true;
                choiceA = entry.a();
                choiceB = entry.b();
            }
            default -> PenumbraMain.LOG.warn("Penumbra[vitrine] passo desconhecido: {}", entry.kind());
        }
    }

    /**
     * A null second argument is sent as an empty string.
     */
    private static void lore(String first, String second) {
        if (ClientPlayNetworking.canSend(PenumbraPayloads.LoreCommand.ID))
            ClientPlayNetworking.send(new PenumbraPayloads.LoreCommand(first, second == null ? "" : second));
    }

    /** Lê penumbra:sounds.json e lista cada arquivo de som com o seu evento. Sem o arquivo, a lista sai vazia. */
    static List<ShowcasePlan.SoundFile> loadSounds(class_310 mc) throws Exception {
        // Each top-level key of sounds.json is an event. Entries that are not objects, or that
        // have no "sounds", are skipped. A string entry is the file name itself; an object entry
        // uses "name", unless its type is "event". All files of one event share the same ticks,
        // with -1 as the fallback. Example: event "x" with ["a","b"] yields two SoundFiles, both
        // for x.
        List<ShowcasePlan.SoundFile> out = new ArrayList<>();
        Optional<class_3298> res = mc.method_1478()
                .method_14486(class_2960.method_60655("penumbra", "sounds.json"));
        if (res.isEmpty()) return out;
        JsonObject root;
        // The reader is closed by try-with-resources. A root that is not an object throws to the
        // caller, and start catches it.
        try (Reader r = res.get().method_43039()) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject ev = e.getValue().getAsJsonObject();
            String sub = ev.has("subtitle") ? ev.get("subtitle").getAsString() : "";
            if (!ev.has("sounds")) continue;
            int ticks = SoundLengths.ticksOr("penumbra:" + e.getKey(), 1.0f, -1);
            for (JsonElement s : ev.getAsJsonArray("sounds")) {
                String name;
                if (s.isJsonPrimitive()) name = s.getAsString();
                else {
                    JsonObject o = s.getAsJsonObject();
                    if (o.has("type") && "event".equals(o.get("type").getAsString())) continue; // alias
                    name = o.get("name").getAsString();
                }
                out.add(new ShowcasePlan.SoundFile(e.getKey(), name, ShowcasePlan.speaker(e.getKey()), sub, ticks));
            }
        }
        return out;
    }

    /** Toca um arquivo de som específico do evento, em vez do sorteio entre os arquivos. */
    static final class FileSound extends class_1102 {
        /**
         * The file used in place of the event's random pick.
         */
        private final class_2960 file;
        private final boolean stream;

        /**
         * The event id is taken from the penumbra namespace, while the file string is parsed as a
         * full identifier.
         */
        FileSound(String event, String file, boolean stream) {
            super(class_2960.method_60655("penumbra", event), class_3419.field_15250, class_5819.method_43047());
            this.file = class_2960.method_60654(file);
            this.stream = stream;
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478;
            this.field_5449 = 0.0; this.field_5450 = 0.0; this.field_5439 = 0.0;
        }

        @Override
        public class_1146 method_4783(class_1144 manager) {
            // super resolves the event's set first. The chosen sound is then replaced by one built
            // from file, so this exact file plays. The stream flag is passed on.
            class_1146 set = super.method_4783(manager);
            this.field_5444 = new class_1111(file, r -> 1.0f, r -> 1.0f, 1,
                    class_1111.class_1112.field_5474, stream, false, 16);
            return set;
        }
    }

    private static void play(class_310 mc, ShowcasePlan.SoundFile sound) {
        stopSound(mc);
        // Streams files longer than 160 ticks. An unknown length (-1) is not streamed.
        playing = new FileSound(sound.event(), sound.file(), sound.ticks() > 160);
        mc.method_1483().method_4873(playing);
        log("som {} ({}): {}", sound.file(), sound.speaker().isEmpty() ? "efeito" : sound.speaker(), label(sound));
    }

    /**
     * Does nothing when no sound is playing. It always clears playing.
     */
    private static void stopSound(class_310 mc) {
        if (playing != null) mc.method_1483().method_4870(playing);
        playing = null;
    }

    /** Texto do som: a fala do mapa de lore, traduzida; sem ela, a legenda do catálogo. */
    static String label(ShowcasePlan.SoundFile sound) {
        // Uses the translated lore line when the map has a key and a translation exists for it.
        // Otherwise it uses the translated subtitle, or "" when there is none.
        String lineKey = LoreSounds.lineKey(sound.event());
        if (lineKey != null && class_1074.method_4663(lineKey))
            return class_1074.method_4662(lineKey);
        return sound.subtitleKey().isEmpty() ? "" : class_1074.method_4662(sound.subtitleKey());
    }

    /**
     * Draws only while a station is current.
     */
    public static void renderHud(class_332 ctx) {
        if (!running || index >= stations.size()) return;
        class_310 mc = class_310.method_1551();
        class_327 f = mc.field_1772;
        var s = stations.get(index);
        int sw = ctx.method_51421(), sh = ctx.method_51443();
        // A section not found in the list gives -1, which is clamped to 0, so the HUD shows
        // section 1.
        int sec = Math.max(0, sections.indexOf(s.section()));
        // Faixa do topo: seção, estação, relógio da estação contra o seu máximo e a barra de progresso.
        ctx.method_25294(0, 0, sw, 26, 0xB0000000);
        String l1 = String.format(Locale.ROOT, "VITRINE %d/%d %s  \u00b7  %d/%d  %s",
                sec + 1, sections.size(), s.section(), index + 1, stations.size(), s.name());
        String l2 = String.format(Locale.ROOT, "%d/%d s%s   ESPAÇO próxima \u00b7 P pausa \u00b7 segure ESC parar%s",
                t / 20, s.timeout() / 20, fast ? " (rápido)" : "", paused ? "   \u2014 PAUSADA \u2014" : "");
        ctx.method_51433(f, f.method_27523(l1, sw - 60), 40, 4, 0xFFE8E4DC, false);
        ctx.method_51433(f, f.method_27523(l2, sw - 60), 40, 14, paused ? 0xFFFFC060 : 0xFFA8A49C, false);
        // Progress counts finished stations plus the current station's fraction of its timeout,
        // capped at 1. Example: sw=400, 10 stations, index 3, t=50 of 100 gives 388*3.5/10 =
        // 135.8, rounded to 136 px.
        int all = Math.round((sw - 12) * (index + Math.min(1f, (float) t / Math.max(1, s.timeout())))
                / Math.max(1, stations.size()));
        ctx.method_25294(6, 23, sw - 6, 25, 0x60FFFFFF);
        ctx.method_25294(6, 23, 6 + all, 25, 0xFFC03030);
        // Estação de título: o nome grande no centro da tela.
        if (s.title()) {
            class_2561 big = class_2561.method_43470(s.name());
            float scale = 2.5f;
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(sw / 2f, sh / 2f - 20f, 0f);
            ctx.method_51448().method_22905(scale, scale, 1f);
            ctx.method_51439(f, big, -f.method_27525(big) / 2, 0, 0xFFE8E4DC, true);
            ctx.method_51448().method_22909();
            class_2561 small = class_2561.method_43470("seção " + (sec + 1) + " de " + sections.size());
            ctx.method_51439(f, small, (sw - f.method_27525(small)) / 2, sh / 2 + 12, 0xFFA8A49C, true);
        }
        if (s.sound() != null) {
            var sound = s.sound();
            String head = sound.file() + "   (" + (sound.speaker().isEmpty() ? "efeito" : sound.speaker())
                    + ", " + sound.event() + ")";
            String sub = label(sound);
            int y = sh - 70;
            ctx.method_25294(sw / 2 - 210, y - 6, sw / 2 + 210, y + 34, 0xB0000000);
            ctx.method_51439(f, class_2561.method_43470(head), (sw - f.method_1727(head)) / 2, y, 0xFFFFD080, false);
            // The label is wrapped at 400 px, and at most two lines are drawn.
            List<class_5481> lines = f.method_1728(class_2561.method_43470(sub), 400);
            for (int i = 0; i < Math.min(2, lines.size()); i++)
                ctx.method_51430(f, lines.get(i), (sw - f.method_30880(lines.get(i))) / 2, y + 12 + i * 10,
                        0xFFE8E4DC, false);
        }
    }
}
