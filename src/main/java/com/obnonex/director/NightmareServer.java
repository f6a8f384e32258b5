package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.DreadKind;
import com.obnonex.core.HorrorProfile;
import com.obnonex.core.Nightmares;
import com.obnonex.net.NightPayloads;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

/**
 * Pesadelos: ao deitar numa cama, o jogador pode cair num pesadelo, que é
 * enviado ao cliente como pacote; quando o tempo do sonho acaba, ele acorda.
 *
 * Quem decide: modo do mundo, dia, último pesadelo, sanidade, perfil de
 * terror e o diretor de medo. Os comandos /penumbra pesadelo podem forçar
 * o próximo sono, começar um pesadelo agora ou zerar a memória.
 */
public final class NightmareServer {

    private NightmareServer() {}

    private static final Random RND = new Random();
    private static final Map<UUID, Dream> DREAMS = new HashMap<>();
    /** /penumbra pesadelo proximo: o próximo sono desta pessoa é um pesadelo deste tipo. */
    private static final Map<UUID, Nightmares.Variant> FORCED = new HashMap<>();
    /** Último tipo sorteado, passado ao sorteio seguinte. */
    private static final Map<UUID, Nightmares.Variant> LAST = new HashMap<>();
    /** Pesadelo começado numa cama de verdade; lido uma vez por sleptBadly. */
    private static final Map<UUID, Boolean> BAD_SLEEP = new HashMap<>();

    /** Relógio do servidor em ticks, só para medir os sonhos. */
    private static long tick;

    /** Fase do hook de dormir, antes da fase padrão. */
    static final class_2960 FIRST = class_2960.method_60655("penumbra", "nightmare_first");

    public static void register() {
        // The phase runs ahead of the default phase, so onSleep sees the sleep before listeners
        // registered without a phase.
        EntitySleepEvents.START_SLEEPING.addPhaseOrdering(FIRST, Event.DEFAULT_PHASE);
        EntitySleepEvents.START_SLEEPING.register(FIRST, (entity, bed) -> {
            if (entity instanceof class_3222 player) {
                onSleep(player);
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(NightmareServer::onTick);

        // Quem está sonhando não toma dano, exceto pelos dois tipos abaixo.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !(entity instanceof class_3222 player
                        && dreaming(player)
                        && !source.method_49708(class_8111.field_42347)
                        && !source.method_49708(class_8111.field_44869)));

        // Only the running dream is dropped on disconnect. Forced marks, LAST and BAD_SLEEP
        // survive a reconnect.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                DREAMS.remove(handler.field_14140.method_5667()));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            DREAMS.clear();
            FORCED.clear();
            FORCED_ANY.clear();
            BAD_SLEEP.clear();
        });

        // Comandos vindos do cliente pelo payload NightCommand.
        ServerPlayNetworking.registerGlobalReceiver(NightPayloads.NightCommand.ID, (payload, ctx) -> {
            class_3222 player = ctx.player();
            // Permission level 2, or the server's host per method_19466. "status" is answered
            // either way.
            boolean allowed = player.method_5687(2) || ctx.server().method_19466(player.method_7334());
            switch (payload.action()) {
                case "pesadelo" -> command(player, payload.arg(), allowed);
                case "noites" -> SurviveServer.command(player, payload.arg(), allowed);
                default -> {}
            }
        });
    }

    /** Alguém em pesadelo? */
    public static boolean dreaming(class_3222 player) {
        return player != null && DREAMS.containsKey(player.method_5667());
    }

    /** Consome a marca de sono ruim desta pessoa. */
    public static boolean sleptBadly(class_3222 player) {
        // remove makes this one-shot. A second call returns false until a new bed dream.
        Boolean bad = BAD_SLEEP.remove(player.method_5667());
        return bad != null && bad;
    }

    static long day(class_3222 player) {
        // Whole days on the overworld clock, whatever dimension the player is in. 50000 gives day
        // 2.
        return player.method_5682().method_3847(class_1937.field_25179).method_8532() / 24000L;
    }

    // ---- o sono ----

    static void onSleep(class_3222 player) {
        // Spectators, creative players and anyone already dreaming return before the forced marks
        // are read, so those marks stay pending.
        if (player.method_7325() || player.method_7337() || DREAMS.containsKey(player.method_5667())) return;

        Nightmares.Variant forced = FORCED.remove(player.method_5667());
        // The single | is deliberate: both marks must be consumed, so a typed mark and an untyped
        // mark never leave one behind for the next sleep. With || the FORCED_ANY mark would
        // survive whenever a typed one existed.
        boolean force = forced != null | FORCED_ANY.remove(player.method_5667());

        // Forced marks are already consumed at this point, so a forced sleep in a mode without
        // nightmares still uses them up.
        if (!Nightmares.allowed(PenumbraWorldData.mode())) {
            // Fora do modo com pesadelos, nem o sono forçado vira pesadelo.
            if (force) log(player, "deitou: modo História, sem pesadelo");
            return;
        }

        double sanity = SanityServer.state(player).value;
        HorrorProfile prof = PenumbraWorldData.profile();
        long day = day(player);

        if (!force) {
            boolean quiet = com.obnonex.lore.LoreServer.quietFor(player)
                    || PenumbraWorldData.choicePending();
            if (!Nightmares.mayDream(PenumbraWorldData.mode(), day,
                    SurviveServer.lastNightmare(player.method_5667()), quiet)) return;
            if (!Nightmares.roll(prof, sanity, RND)) {
                log(player, "deitou: sonho comum (chance %.0f%%)", 100 * Nightmares.chance(prof, sanity));
                return;
            }
            // O diretor de medo tem a palavra final.
            if (!DreadDirector.request(player, DreadKind.NIGHTMARE, DreadKind.NIGHTMARE.cost, "pesadelo")) {
                log(player, "deitou: sonho comum (o diretor de medo disse não agora)");
                return;
            }
        }
        // 30 ticks de espera antes de mandar o pacote.
        start(player, forced, true, Nightmares.DELAY_TICKS, force ? "forçado" : "sorteado");
    }

    /** requested: tipo pedido, ou null para sortear. delay: ticks até o
     * pacote. needsBed: o sonho cai se a pessoa sair da cama antes de
     * começar. why: só vai pro registro. */
    static void start(class_3222 player, Nightmares.Variant requested,
                              boolean needsBed, int delay, String why) {
        double sanity = SanityServer.state(player).value;
        HorrorProfile prof = PenumbraWorldData.profile();
        Nightmares.Variant variant = requested != null ? requested
                : Nightmares.pick(LAST.get(player.method_5667()), RND);
        double len = Nightmares.length(prof, sanity, RND);
        long seed = RND.nextLong();

        // put replaces any earlier dream for this player.
        DREAMS.put(player.method_5667(), new Dream(variant, len, seed, tick + delay, needsBed));
        LAST.put(player.method_5667(), variant);
        if (needsBed) BAD_SLEEP.put(player.method_5667(), true);
        // Marca o dia do pesadelo.
        SurviveServer.setLastNightmare(player.method_5667(), day(player));

        log(player, "PESADELO (%s): %s", why, Nightmares.plan(variant, len, seed));
    }

    // ---- o relógio dos sonhos ----

    private static void onTick(MinecraftServer server) {
        // The counter advances every tick, even with no dreams, so startAt and endAt are always in
        // the same units.
        ++tick;
        if (DREAMS.isEmpty()) return;
        var it = DREAMS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Dream dream = entry.getValue();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) { it.remove(); continue; }

            if (dream.endAt < 0) { // pacote ainda não enviado
                if (tick < dream.startAt) continue;
                // The bed is only checked once, when the delay ends. Getting up after the packet
                // is sent does not cancel the dream.
                if (dream.needsBed && !player.method_6113()) {
                    // Levantou antes do pesadelo começar. Não houve sonho.
                    it.remove();
                    BAD_SLEEP.remove(player.method_5667());
                    // The day is reset to -1 rather than restored, so the player may dream again
                    // at once.
                    SurviveServer.setLastNightmare(player.method_5667(), -1L);
                    log(player, "levantou antes do pesadelo começar");
                    continue;
                }
                // A client without the channel just sleeps normally. The dream is dropped, but
                // lastNightmare and the BAD_SLEEP mark stay as start() set them.
                if (!ServerPlayNetworking.canSend(player, NightPayloads.NightmareStart.ID)) { it.remove(); continue; } // sem mod: dorme e pronto
                ServerPlayNetworking.send(player,
                        new NightPayloads.NightmareStart(dream.variant.ordinal(), (float) dream.seconds, dream.seed));
                // duração do sonho mais meio segundo de margem
                dream.endAt = tick + Math.round(dream.seconds * 20) + 10;
                continue;
            }

            if (tick >= dream.endAt) {
                it.remove();
                // The player is woken only while still in bed. onJumpscare runs either way.
                if (player.method_6113()) player.method_7358(true, true);
                SurviveServer.onJumpscare(player);
                log(player, "acordou do pesadelo (%s)", dream.variant.id);
            }
        }
    }

    // ---- o comando: /penumbra pesadelo ----

    static void command(class_3222 player, String arg, boolean allowed) {
        // A null or blank argument splits to [""] and becomes "status". "proximo casa" gives op
        // "proximo" and type "casa".
        String[] parts = (arg == null ? "" : arg.trim()).split("\\s+");
        String op = parts[0].isEmpty() ? "status" : parts[0].toLowerCase(Locale.ROOT);
        // When no type is given or none is recognized, v is null and the commands below draw a
        // random type.
        Nightmares.Variant v = parts.length > 1 ? Nightmares.Variant.parse(parts[1]) : null;

        if (op.equals("status")) {
            long last = SurviveServer.lastNightmare(player.method_5667());
            double sanity = SanityServer.state(player).value;
            HorrorProfile prof = PenumbraWorldData.profile();
            // Unlike onSleep, choicePending is not counted here, so this answer can differ from
            // what a real sleep decides.
            boolean may = Nightmares.mayDream(PenumbraWorldData.mode(), day(player), last,
                    com.obnonex.lore.LoreServer.quietFor(player));
            player.method_7353(class_2561.method_43470(String.format(Locale.ROOT,
                    "Pesadelo: modo %s, dia %d, último %s, pode sonhar hoje: %s, " +
                    "chance %.0f%% (sanidade %.0f, perfil %s)%s",
                    PenumbraWorldData.mode().id(), day(player), last < 0 ? "-" : String.valueOf(last),
                    may ? "sim" : "não", 100 * Nightmares.chance(prof, sanity), sanity, prof.id(),
                    dreaming(player) ? " [SONHANDO]" : "")), false);
            return;
        }

        if (!allowed) {
            player.method_7353(class_2561.method_43470("Sem permissão (precisa ser op ou o dono do mundo).")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        switch (op) {
            case "proximo", "próximo", "next" -> {
                if (v != null) FORCED.put(player.method_5667(), v); else FORCED_ANY.add(player.method_5667());
                player.method_7353(class_2561.method_43470("O próximo sono é um pesadelo"
                        + (v != null ? " (" + v.id + ")" : "") + "."), false);
            }
            case "agora", "now" -> {
                if (!Nightmares.allowed(PenumbraWorldData.mode())) {
                    // Fora do modo com pesadelos, "agora" é recusado.
                    player.method_7353(class_2561.method_43470("Pesadelos só existem no modo Só Terror."), false);
                    log(player, "agora: modo História, sem pesadelo");
                    return;
                }
                DREAMS.remove(player.method_5667()); // não acumula um segundo sonho
                // With needsBed false there is no bed check and no BAD_SLEEP mark, and the packet
                // goes out on the next tick.
                start(player, v, false, 1, "comando agora");
            }
            case "dormir", "sleep" -> {
                // The mark is set before the sleep attempt so the START_SLEEPING fired by that
                // attempt reaches onSleep with it. A refused sleep removes it again below.
                if (v != null) FORCED.put(player.method_5667(), v); else FORCED_ANY.add(player.method_5667());
                class_2338 head = bedHere(player);
                if (head == null) {
                    player.method_7353(class_2561.method_43470("Sem lugar para uma cama aqui."), false);
                    return;
                }
                // The placed bed stays in the world even when sleeping is refused.
                player.method_7269(head).ifLeft(problem -> {
                    FORCED.remove(player.method_5667());
                    FORCED_ANY.remove(player.method_5667());
                    player.method_7353(class_2561.method_43470("Não deu para dormir: " + problem), false);
                });
            }
            case "reset" -> {
                SurviveServer.setLastNightmare(player.method_5667(), -1L);
                DREAMS.remove(player.method_5667());
                player.method_7353(class_2561.method_43470("Pesadelos: memória zerada."), false);
            }
            default -> player.method_7353(class_2561.method_43470(
                    "/penumbra pesadelo status|proximo [casa|portas|queda]|agora [..]|dormir [..]|reset"), false);
        }
    }

    /** Põe uma cama à frente da pessoa e devolve a cabeceira;
     * null se não houver espaço livre sobre chão sólido. */
    static class_2338 bedHere(class_3222 player) {
        class_3218 world = player.method_51469();
        class_2350 facing = player.method_5735();
        class_2338 foot = player.method_24515().method_10093(facing);
        class_2338 head = foot.method_10093(facing);
        // Both blocks must be replaceable and stand on a solid block, otherwise nothing is placed.
        for (class_2338 p : new class_2338[] { foot, head }) {
            if (!world.method_8320(p).method_45474()
                    || !world.method_8320(p.method_10074()).method_26212(world, p.method_10074())) return null;
        }
        // The bed faces where the player looks, so the head is the block farther from them.
        class_2680 bed = class_2246.field_10069.method_9564().method_11657(class_2244.field_11177, facing);
        world.method_8501(foot, bed.method_11657(class_2244.field_9967, class_2742.field_12557));
        world.method_8501(head, bed.method_11657(class_2244.field_9967, class_2742.field_12560));
        return head;
    }

    /**
     * Untyped marks from proximo/dormir, consumed together with FORCED in onSleep.
     */
    private static final Set<UUID> FORCED_ANY = new HashSet<>();

    static void log(class_3222 player, String fmt, Object... a) {
        PenumbraMain.LOG.info("Penumbra[pesadelo] {} {}", player.method_5477().getString(),
                String.format(Locale.ROOT, fmt, a));
    }

    /** Um pesadelo em curso: endAt fica -1 até o pacote ser enviado. */
    static final class Dream {
        final Nightmares.Variant variant;
        final double seconds;
        final long seed;
        final long startAt;
        long endAt = -1;
        final boolean needsBed;
        Dream(Nightmares.Variant v, double seconds, long seed, long startAt, boolean needsBed) {
            this.variant = v; this.seconds = seconds; this.seed = seed;
            this.startAt = startAt; this.needsBed = needsBed;
        }
    }
}
