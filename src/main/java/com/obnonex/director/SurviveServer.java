package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.HorrorProfile;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.core.SurviveNights;
import com.obnonex.core.TomActs;
import com.obnonex.crawler.CrawlerServer;
import com.obnonex.glimpse.GlimpseServer;
import com.obnonex.lore.KevClingServer;
import com.obnonex.lore.LoreServer;
import com.obnonex.lore.SurviveKev;
import com.obnonex.net.NightPayloads;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

/**
 * Servidor das noites do modo Só Terror: conta as noites sobrevividas, dispara os extras de cada
 * noite e os visitantes da noite final, guarda as estatísticas de cada jogador e atende o comando
 * /penumbra noites.
 */
public final class SurviveServer {
    private SurviveServer() {
    }

    private static final Random RND = new Random();

    private static SurviveNights.State state;
    private static MinecraftServer server;
    private static long tick;
    private static boolean dirty;
    /** segundo da noite em que cai o próximo extra, por jogador */
    private static final Map<UUID, Double> NEXT_EXTRA = new HashMap<>();
    /** quem está agarrado pelo Kev agora — para contar a captura uma vez só, e não a cada tick */
    private static final Set<UUID> KEV_ON = new HashSet<>();
    /** até que tick o jogador fica protegido de dano enquanto vê o final */
    private static final Map<UUID, Long> WATCHING = new HashMap<>();

    public static void register() {
        // NEXT_EXTRA and KEV_ON are not persisted. They start empty on each start, so extras are
        // rescheduled and any current cling is counted when first polled.
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
            state = load(PenumbraWorldData.survive(s));
            NEXT_EXTRA.clear();
            KEV_ON.clear();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            // Saving must come before server is cleared, because save() does nothing once server
            // is null.
            save();
            server = null;
            state = null;
        });
        ServerTickEvents.END_SERVER_TICK.register(SurviveServer::onTick);

        // durante a janela de proteção só um tipo de dano passa
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 p)) return true;
            Long until = WATCHING.get(p.method_5667());
            // The deadline is inclusive: damage is blocked while tick <= until. The counter is
            // never reset, so deadlines stay comparable across server restarts in the same
            // process.
            return until == null || tick > until || source.method_49708(class_8111.field_42347);
        });

        // morreu: anota a morte na contagem
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Deaths count only while the mode is on. Outside a night the log shows "- (de dia)"
            // instead of a number.
            if (entity instanceof class_3222 p && on()) {
                state.death(p.method_5667());
                dirty = true;
                log(p, "morreu na noite %s", state.nightActive() ? state.nightNumber() : "- (de dia)");
            }
        });

        // quem entra no servidor já conta como presente
        ServerPlayConnectionEvents.JOIN.register((h, sender, s) -> {
            if (on() && playing(h.field_14140)) state.seen(h.field_14140.method_5667());
        });

        // numa noite comum a cama segue normal; na noite final mostra o cartão e recusa o sono
        EntitySleepEvents.ALLOW_SLEEPING.register((player, pos) -> {
            if (!(player instanceof class_3222 p)) return null; // passa adiante
            if (!on() || !state.nightActive()) return null;
            if (!state.finalNight(PenumbraWorldData.profile())) return null;
            card(p, NightPayloads.NightCard.NO_SLEEP, state.nightNumber(), goal(), state.survived);
            return class_1657.class_1658.field_7531;
        });
    }

    static boolean on() {
        return state != null && SurviveNights.active(PenumbraWorldData.mode());
    }

    public static boolean finalNightNow() {
        return on() && state.nightActive() && state.finalNight(PenumbraWorldData.profile());
    }

    static int goal() {
        return state.goal(PenumbraWorldData.profile());
    }

    /** dia do último pesadelo do jogador; -1 se não houver registro. */
    public static long lastNightmare(UUID id) {
        if (state == null) return -1L; // estado ainda não carregado
        Long d = state.lastNightmare.get(id);
        return d == null ? -1L : d;
    }

    /** registra o dia do último pesadelo; um dia negativo apaga o registro. */
    public static void setLastNightmare(UUID id, long day) {
        if (state == null) return;
        // Day 0 is stored; only negative days delete.
        if (day < 0) state.lastNightmare.remove(id);
        else state.lastNightmare.put(id, day);
        dirty = true;
    }

    /** contadores por jogador: só andam com o modo ligado. */
    public static void onScare(class_3222 p) { if (p != null && on()) { state.stats(p.method_5667()).scares++; dirty = true; } }
    public static void onJumpscare(class_3222 p) { if (p != null && on()) { state.stats(p.method_5667()).jumpscares++; dirty = true; } }
    /** um monstro pegou o jogador. */
    public static void onCaught(class_3222 p) { if (p != null && on()) { state.stats(p.method_5667()).caught++; dirty = true; } }

    // ----- o relógio: vira a noite, corre a noite, e salva de vez em quando -----
    private static void onTick(MinecraftServer s) {
        // The counter advances on every server tick, even when the rest is skipped. The body runs
        // only every 20th tick, once per second, which is why during() adds exactly 1.0 to
        // nightSeconds.
        tick++;
        if (tick % 20 != 0) return;
        if (s != server || state == null) return;
        if (!on()) {
            // With the mode off, pending changes are still flushed once per second.
            if (dirty) save(); // um comando deixou alterações pendentes
            return;
        }
        class_3218 ow = s.method_3847(class_1937.field_25179);
        if (ow == null) return;
        long t = ow.method_8532();
        boolean night = SurviveNights.isNight(t);
        long id = SurviveNights.nightId(t);

        // amanheceu, ou já é outra noite: fecha a anterior
        if (state.nightActive() && (!night || state.nightId != id)) dawn();
        if (night && !state.nightActive()) dusk(id);

        if (state.nightActive()) during();

        // conta quem o Kev agarrou
        kevGrabs();

        // Autosaves every 200 ticks (10 s) only while dirty. Dusk, dawn and commands save at once.
        if (dirty && tick % 200 == 0) save();
    }

    /** jogadores em jogo no servidor; com aliveOnly, só os vivos. */
    private static Set<UUID> online(boolean aliveOnly) {
        // Spectators and creative players are always excluded; aliveOnly also drops the dead.
        Set<UUID> out = new HashSet<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!playing(p)) continue;
            if (aliveOnly && !p.method_5805()) continue;
            out.add(p.method_5667());
        }
        return out;
    }

    /** o jogador está jogando a noite: não é espectador nem está no criativo. */
    static boolean playing(class_3222 p) {
        return p != null && !p.method_7325() && !p.method_7337();
    }

    // ----- anoitecer e amanhecer -----
    private static void dusk(long id) {
        HorrorProfile prof = PenumbraWorldData.profile();
        // quem está no servidor ao anoitecer entra na noite
        state.dusk(id, online(false));
        dirty = true;
        // Entries left from the previous night hold seconds of that night and would fire extras at
        // the wrong times.
        NEXT_EXTRA.clear(); // cada noite recomeça os extras
        boolean fin = state.finalNight(prof);
        int n = state.nightNumber(), g = goal();
        PenumbraMain.LOG.info("Penumbra[noites] anoiteceu: noite {} de {}{} (pressão {})",
                n, g, fin ? " [FINAL]" : "", String.format(Locale.ROOT, "%.2f", SurviveNights.pressure(n, g)));
        for (class_3222 p : server.method_3760().method_14571()) {
            // Every player gets the card, spectators and creative included; the blackout and
            // rumble go only to those playing.
            card(p, fin ? NightPayloads.NightCard.FINAL_DUSK : NightPayloads.NightCard.DUSK, n, g, state.survived);
            // a noite final abre no escuro, com um estrondo abaixo do jogador
            if (fin && playing(p)) {
                HorrorFxServer.sendBlackout(p, 1.0f);
                // The rumble is placed 2 blocks below the player's position.
                sound(p, "rumble", p.method_19538().method_1031(0, -2, 0), 1.0f, 0.6f);
            }
        }
        save();
    }

    private static void dawn() {
        HorrorProfile prof = PenumbraWorldData.profile();
        // a presença viva ao amanhecer decide quem conta
        SurviveNights.Dawn d = state.dawn(online(true), prof);
        dirty = true;
        int g = goal();
        PenumbraMain.LOG.info("Penumbra[noites] amanheceu: noite {} {} (sobreviventes {}, mortos {}); {}/{}",
                d.night(), d.counted() ? "CONTOU" : "não contou", d.survivors().size(), d.died().size(),
                state.survived, g);
        for (class_3222 p : server.method_3760().method_14571()) {
            UUID u = p.method_5667();
            // Survivors get DAWN_OK and the dead get DAWN_DIED. Others get DAWN_NOBODY only when
            // the night did not count, and -1 means no card at all.
            int kind = d.survivors().contains(u) ? NightPayloads.NightCard.DAWN_OK
                    : d.died().contains(u) ? NightPayloads.NightCard.DAWN_DIED
                    : (d.counted() ? -1 : NightPayloads.NightCard.DAWN_NOBODY);
            if (kind >= 0) card(p, kind, d.night(), g, state.survived);
        }
        if (d.finished()) {
            PenumbraMain.LOG.info("Penumbra[noites] META CUMPRIDA: {} noites; final do Só Terror", state.survived);
            for (class_3222 p : server.method_3760().method_14571()) sendFinal(p);
        }
        save();
    }

    /** manda a tela final com as estatísticas do jogador. */
    static void sendFinal(class_3222 p) {
        SurviveNights.Stats st = state.stats(p.method_5667());
        // Without the channel the method returns before the protection window is set, so that
        // player gets no screen and no damage protection.
        if (!ServerPlayNetworking.canSend(p, NightPayloads.NightFinal.ID)) return;
        ServerPlayNetworking.send(p, new NightPayloads.NightFinal(
                st.nights, goal(), st.scares, st.jumpscares, st.caught, st.deaths));
        // protege de dano enquanto o final está na tela (600 ticks)
        WATCHING.put(p.method_5667(), tick + 600L);
        log(p, "final: %d noites, %d sustos, %d jumpscares, pego %d, mortes %d",
                st.nights, st.scares, st.jumpscares, st.caught, st.deaths);
    }

    // ----- a noite corre: os extras, conforme a pressão -----
    private static void during() {
        state.nightSeconds += 1.0;
        HorrorProfile prof = PenumbraWorldData.profile();

        // quem está em jogo conta como presente na noite
        for (class_3222 p : server.method_3760().method_14571())
            if (playing(p)) state.seen(p.method_5667());

        // On the final night, visitors replace the ordinary extras entirely.
        if (state.finalNight(prof)) {
            finalNight();
            return;
        }
        extras(prof);
    }

    /** livre para um susto: em jogo, vivo, acordado e fora de uma cena de lore. */
    static boolean free(class_3222 p) {
        return playing(p) && p.method_5805() && !p.method_6113() && !LoreServer.quietFor(p);
    }

    /** extras da noite comum: o intervalo sai da pressão, e cada jogador livre tem o seu próximo
     * momento; sem intervalo finito, a noite corre sem extras. */
    private static void extras(HorrorProfile prof) {
        double pr = SurviveNights.pressure(state.nightNumber(), goal());
        double gap = SurviveNights.extraGapS(pr);
        // An infinite gap means this pressure level allows no extras.
        if (Double.isInfinite(gap)) return;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!free(p)) continue;
            double next = NEXT_EXTRA.computeIfAbsent(p.method_5667(),
                    k -> state.nightSeconds + gap * (0.5 + RND.nextDouble() * 0.6));
            if (state.nightSeconds < next) continue;
            // The next extra is booked before this one fires, so an extra that fails ("não coube")
            // still waits a full 0.75 to 1.25 gaps. With a 60 s gap that is 45 to 75 s.
            NEXT_EXTRA.put(p.method_5667(), state.nightSeconds + gap * (0.75 + RND.nextDouble() * 0.5));
            SurviveNights.Extra e = SurviveNights.pickExtra(pr, RND.nextDouble());
            boolean ok = switch (e) {
                case FLICKER -> HorrorFxServer.send(p, "lights_flicker", (float) (0.4 + 0.5 * pr));
                case BLACKOUT -> HorrorFxServer.sendBlackout(p, (float) (0.5 + 0.5 * pr));
                case SANITY -> { SanityServer.lose(p, 2.0 + 4.0 * pr);
                    sound(p, "presence", behind(p, 6), 0.5f, 0.8f); yield true; }
                case TOM -> GlimpseServer.scareAct(p, null, null);
                // Here the && short-circuits. An existing crawler skips forceSpawn and the extra
                // reports false, unlike the final night, where an existing crawler counts as
                // arrived.
                case GUILBERTE -> CrawlerServer.crawlerOf(p) == null && CrawlerServer.forceSpawn(p);
            };
            log(p, "noite %d, extra %s (pressão %.2f)%s", state.nightNumber(), e.name().toLowerCase(Locale.ROOT),
                    pr, ok ? "" : " — não coube agora");
        }
    }

    // ----- a noite final: os visitantes -----
    private static void finalNight() {
        SurviveNights.Visitor due = SurviveNights.finalDue(state.nightSeconds, state.finalCame);
        boolean repeat = false;

        // todos os visitantes já vieram: volta um ao acaso, a cada 45 a 80 s
        if (due == null && state.finalCame >= SurviveNights.Visitor.values().length) {
            // A value of 0 or less means no repeat is scheduled yet. The first repeat comes
            // FINAL_REPEAT_MIN_S after the point where every visitor has come once.
            if (state.finalNextRepeat <= 0.0)
                state.finalNextRepeat = state.nightSeconds + SurviveNights.FINAL_REPEAT_MIN_S;
            if (state.nightSeconds >= state.finalNextRepeat) {
                due = SurviveNights.Visitor.values()[RND.nextInt(SurviveNights.Visitor.values().length)];
                repeat = true;
                state.finalNextRepeat = state.nightSeconds + SurviveNights.FINAL_REPEAT_MIN_S + RND.nextDouble() * 35.0;
            }
        }
        if (due == null) return;

        int done = 0;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!free(p)) continue;
            visit(p, due);
            done++;
        }
        // A first-time visitor that reached nobody is not counted in finalCame, so finalDue offers
        // it again next second. A repeat is instead pushed 5 s ahead and may then draw a different
        // visitor.
        if (done == 0) {
            if (repeat) state.finalNextRepeat = state.nightSeconds + 5.0; // ninguém livre: tenta de novo em 5 s
            return; // ninguém livre: a aparição segue pendente
        }
        if (!repeat) state.finalCame++; // a primeira vez conta; a repetição não
        PenumbraMain.LOG.info("Penumbra[noites] noite final: {} ({} s){}", due.name().toLowerCase(Locale.ROOT),
                (int) state.nightSeconds, repeat ? " de novo" : "");
    }

    /** Manda um visitante da noite final; se ele não couber agora, mostra só o rosto. */
    static void visit(class_3222 p, SurviveNights.Visitor v) {
        // The blackout is sent before the visitor, whether or not the visitor then arrives.
        HorrorFxServer.sendBlackout(p, 0.9f);
        boolean ok = switch (v) {
            case TOM -> GlimpseServer.scareAct(p, TomActs.Act.CREEP, null);
            // A crawler that already exists counts as the visitor having come.
            case GUILBERTE -> CrawlerServer.crawlerOf(p) != null || CrawlerServer.forceSpawn(p);
            case KEV -> SurviveKev.perch(p);
            case DEAN -> {
                sound(p, "dean_appear", behind(p, 5), 1.0f, 0.9f);
                sound(p, "dean_v_breath_burnt", behind(p, 3), 0.9f, 1.0f);
                yield JumpscareServer.fire(p, JumpscareSequence.Face.DEAN, "noite final: Dean", true);
            }
            case KAILAN -> {
                sound(p, "kailan_appear_behind", behind(p, 4), 1.0f, 1.0f);
                sound(p, "kailan_stare_static", p.method_33571(), 0.8f, 1.0f);
                yield JumpscareServer.fire(p, JumpscareSequence.Face.KAILAN, "noite final: Kailan", true);
            }
        };
        // The fallback face is fired without checking its own result.
        if (!ok) { // o visitante não veio: entrega só o rosto
            JumpscareSequence.Face f = switch (v) {
                case TOM -> JumpscareSequence.Face.TOM;
                case GUILBERTE -> JumpscareSequence.Face.GUI;
                case KEV -> JumpscareSequence.Face.KEV;
                case DEAN -> JumpscareSequence.Face.DEAN;
                case KAILAN -> JumpscareSequence.Face.KAILAN;
            };
            JumpscareServer.fire(p, f, "noite final: " + v.name().toLowerCase(Locale.ROOT) + " (rosto)", true);
        }
        log(p, "noite final: %s %s", v.name().toLowerCase(Locale.ROOT), ok ? "veio" : "(só o rosto)");
    }

    // ----- o Kev: contar quem ele agarrou -----
    private static void kevGrabs() {
        for (class_3222 p : server.method_3760().method_14571()) {
            boolean on = KevClingServer.clinging(p);
            // add() returns false while the player is already held, so each cling counts once.
            // Clinging is polled once per second, so a cling that starts and ends between two
            // polls is never counted.
            if (on && KEV_ON.add(p.method_5667())) onCaught(p); // pegou agora, pela primeira vez
            else if (!on) KEV_ON.remove(p.method_5667());
        }
    }

    // ----- o cartão da noite (NightCard) -----
    static void card(class_3222 p, int kind, int night, int goal, int survived) {
        if (ServerPlayNetworking.canSend(p, NightPayloads.NightCard.ID)) {
            ServerPlayNetworking.send(p, new NightPayloads.NightCard(kind, night, goal, survived));
        }
    }

    // ----- som -----
    static class_243 behind(class_3222 p, double d) {
        class_243 look = p.method_5828(1).method_18805(1, 0, 1);
        // Looking straight up or down leaves almost no horizontal direction, so a fixed one is
        // used to keep the normalize step defined.
        if (look.method_1027() < 1.0E-4) look = new class_243(0, 0, 1);
        // The point is d blocks opposite the horizontal look, raised 1.2 above the player's
        // position.
        return p.method_19538().method_1019(look.method_1029().method_1021(-d)).method_1031(0, 1.2, 0);
    }

    static void sound(class_3222 p, String id, class_243 at, float vol, float pitch) {
        // The packet goes only to this player, using a sound from the "penumbra" namespace and a
        // fresh random seed each time.
        p.field_13987.method_14364(new class_2767(
                class_6880.method_40223(class_3414.method_47908(class_2960.method_60655("penumbra", id))),
                class_3419.field_15251, at.field_1352, at.field_1351, at.field_1350, vol, pitch, RND.nextLong()));
    }

    static void log(class_3222 p, String fmt, Object... args) {
        PenumbraMain.LOG.info("Penumbra[noites] {} {}", p.method_5477().getString(), String.format(Locale.ROOT, fmt, args));
    }

    // ----- comandos (/penumbra noites) -----
    /** @param allowed se pode alterar as noites (op ou dono do mundo); o status é livre para todos. */
    static void command(class_3222 p, String arg, boolean allowed) {
        // A null or blank argument becomes "status". Words are split on any run of whitespace.
        String[] parts = (arg == null ? "" : arg.trim()).split("\\s+");
        String op = parts[0].isEmpty() ? "status" : parts[0].toLowerCase(Locale.ROOT);
        if (state == null) {
            p.method_7353(class_2561.method_43470("Noites: servidor ainda não pronto."), false);
            return;
        }
        HorrorProfile prof = PenumbraWorldData.profile();

        // status is checked before permission, so anyone may read it.
        if (!op.equals("status") && !allowed) {
            p.method_7353(class_2561.method_43470("Sem permissão (precisa ser op ou o dono do mundo).")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        class_3218 ow = server.method_3847(class_1937.field_25179);
        // Rounds the clock down to the start of the current 24000-tick day. For example, 50000
        // becomes 48000, so dusk sets 61020 and dawn sets 71020. These commands only move the
        // clock; the tick loop opens or closes the night on its next pass.
        long day = ow.method_8532() / 24000L * 24000L;
        switch (op) {
            case "status" -> {
                String m = SurviveNights.active(PenumbraWorldData.mode())
                        ? state.describe(prof)
                        : "Noites: só existe no modo Só Terror (este mundo está na História).";
                p.method_7353(class_2561.method_43470(m), false);
                SurviveNights.Stats st = state.stats(p.method_5667());
                p.method_7353(class_2561.method_43470(String.format(Locale.ROOT,
                        "você: %d noites, %d sustos, %d jumpscares, pego %d, mortes %d",
                        st.nights, st.scares, st.jumpscares, st.caught, st.deaths)), false);
            }
            case "anoitecer", "dusk" -> ow.method_29199(day + 13000L + 20L);
            case "amanhecer", "dawn" -> ow.method_29199(day + 23000L + 20L);
            case "pular", "set" -> {
                // sem número, avança uma noite
                int n = parts.length > 1 ? parse(parts[1], state.survived) : state.survived + 1;
                state.survived = Math.max(0, n);
                state.completed = false;
                p.method_7353(class_2561.method_43470("Noites sobrevividas = " + state.survived
                        + " (próxima: " + state.nightNumber() + ")"), false);
            }
            case "final" -> {
                // A goal of 0 or 1 yields 0 survived nights.
                state.survived = Math.max(0, state.goal(prof) - 1); // a próxima noite É a final
                state.completed = false;
                p.method_7353(class_2561.method_43470("A próxima noite é a FINAL (" + state.goal(prof) + ")."), false);
            }
            case "meta", "goal" -> {
                // A missing or invalid number stores 0, which means the profile's goal applies.
                // Only values above 0 force the goal.
                state.goalOverride = parts.length > 1 ? Math.max(0, parse(parts[1], 0)) : 0;
                p.method_7353(class_2561.method_43470("Meta: " + state.goal(prof)
                        + (state.goalOverride > 0 ? " (forçada)" : " (do perfil)")), false);
            }
            case "fim", "ending" -> sendFinal(p);
            case "morte", "death" -> {
                // Unlike the death event, this records a death even when the mode is off.
                state.death(p.method_5667());
                p.method_7353(class_2561.method_43470("Morte registrada"
                        + (state.nightActive() ? ": a noite " + state.nightNumber() + " não conta para você."
                                               : " (de dia).")), false);
            }
            case "visita" -> {
                SurviveNights.Visitor v = parts.length > 1 ? visitor(parts[1]) : null;
                if (v == null) {
                    p.method_7353(class_2561.method_43470("visita tom|guilberte|kev|dean|kailan"), false);
                } else visit(p, v);
            }
            case "reset" -> {
                // reset clears everything except the forced goal, which is carried over by hand.
                int keep = state.goalOverride;
                state.reset();
                state.goalOverride = keep;
                NEXT_EXTRA.clear();
                p.method_7353(class_2561.method_43470("Noites zeradas."), false);
            }
            default -> p.method_7353(class_2561.method_43470("/penumbra noites status|anoitecer|amanhecer|pular N|final|meta N|fim|morte|visita X|reset"), false);
        }
        // Every command reaches this point, including status and the usage text, so each one
        // triggers an immediate save.
        dirty = true;
        save();
    }

    private static SurviveNights.Visitor visitor(String s) {
        return switch (s.toLowerCase(Locale.ROOT)) {
            case "tom" -> SurviveNights.Visitor.TOM;
            case "gui", "guilberte" -> SurviveNights.Visitor.GUILBERTE;
            case "kev" -> SurviveNights.Visitor.KEV;
            case "dean" -> SurviveNights.Visitor.DEAN;
            case "kailan", "kai" -> SurviveNights.Visitor.KAILAN;
            default -> null;
        };
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ----- persistência -----
    static void save() {
        // Before the server has started or after it stops, this is a no-op and dirty stays set.
        if (state == null || server == null) return;
        PenumbraWorldData.setSurvive(server, toNbt(state.save()));
        dirty = false;
    }

    /** Converte o map do {@link SurviveNights.State#save()} (Integer, Long, Set e Map de int[]/Long)
     * em NBT; o {@link #load} lê de volta o mesmo formato. */
    static class_2487 toNbt(Map<String, Object> m) {
        class_2487 n = new class_2487();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer i) n.method_10569(e.getKey(), i);
            else if (v instanceof Long l) n.method_10544(e.getKey(), l);
            else if (v instanceof Set<?> set) {
                class_2499 list = new class_2499();
                // Set elements are stored as strings via toString, so load hands State.load sets
                // of String.
                for (Object o : set) list.add(class_2519.method_23256(o.toString()));
                n.method_10566(e.getKey(), list);
            } else if (v instanceof Map<?, ?> map) {
                class_2487 c = new class_2487();
                for (Map.Entry<?, ?> x : map.entrySet()) {
                    // Only int[] and Long values survive in nested maps; any other value type is
                    // dropped.
                    if (x.getValue() instanceof int[] arr) c.method_10539(x.getKey().toString(), arr);
                    else if (x.getValue() instanceof Long nl) c.method_10544(x.getKey().toString(), nl);
                }
                n.method_10566(e.getKey(), c);
            }
        }
        return n;
    }

    static SurviveNights.State load(class_2487 n) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : n.method_10541()) {
            class_2520 el = n.method_10580(k);
            // tipos NBT: 3 int, 4 long, 8 string, 9 lista, 10 compound, 11 int[]
            switch (el.method_10711()) {
                case 3 -> m.put(k, n.method_10550(k));
                case 4 -> m.put(k, n.method_10537(k));
                case 9 -> {
                    Set<String> set = new HashSet<>();
                    class_2499 list = n.method_10554(k, 8);
                    for (int i = 0; i < list.size(); i++) set.add(list.method_10608(i));
                    m.put(k, set);
                }
                case 10 -> {
                    class_2487 c = n.method_10562(k);
                    Map<String, Object> sub = new LinkedHashMap<>();
                    for (String x : c.method_10541()) {
                        byte t = c.method_10580(x).method_10711();
                        if (t == 11) sub.put(x, c.method_10561(x));
                        else if (t == 4) sub.put(x, c.method_10537(x));
                    }
                    m.put(k, sub);
                }
                // Top-level strings and other tag types are skipped.
                default -> { }
            }
        }
        SurviveNights.State s = SurviveNights.State.load(m);
        PenumbraMain.LOG.info("Penumbra[noites] estado carregado: {} noites{}", s.survived,
                s.completed ? " (meta cumprida)" : "");
        return s;
    }
}
