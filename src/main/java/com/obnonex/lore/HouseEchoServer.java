package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.HouseEchoes;
import com.obnonex.core.lore.LoreSounds;
import com.obnonex.core.lore.LoreState;
import com.obnonex.director.PerfServer;
import com.obnonex.lore.structure.HousePiece;
import com.obnonex.net.PenumbraPayloads.LoreEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/** Os ecos da casa, rodados no servidor. Um gatilho (pisar no ponto do eco ou olhar para ele com a
 * vista livre) dispara a cena; a partir daí ela corre sozinha, beat a beat, até o fim. Cada fala nasce
 * no ponto de onde ela vem, e o som é mandado só ao ouvinte. */
public final class HouseEchoServer {
    private HouseEchoServer() {}

    /** Uma voz em curso: o eco, a casa, o ponto de origem e o tick da cena. */
    private static final class Playing {
        final HouseEchoes.Echo echo;
        final HousePiece house;
        final class_243 spot;
        int t;

        Playing(HouseEchoes.Echo echo, HousePiece house, class_243 spot) {
            this.echo = echo;
            this.house = house;
            this.spot = spot;
        }
    }

    private static final Map<UUID, Playing> PLAYING = new HashMap<>();
    /** Último fim de eco de cada ouvinte, em segundos do servidor — o anti-flood. */
    private static final Map<UUID, Double> LAST_END = new HashMap<>();
    /** Contador de ticks do servidor. */
    private static long tick;

    static void register() {
        ServerTickEvents.END_SERVER_TICK.register(
                PerfServer.wrap("HouseEchoServer", HouseEchoServer::onTick));
    }

    /** O ouvinte saiu: a cena se perde com ele. */
    static void forget(UUID id) {
        PLAYING.remove(id);
        LAST_END.remove(id);
    }

    /** Esquece todas as cenas e todos os fins marcados. */
    static void clearAll() {
        PLAYING.clear();
        LAST_END.clear();
    }

    private static void onTick(MinecraftServer server) {
        tick++;
        boolean on = PenumbraMain.config().loreEnabled;
        // The server runs at 20 ticks per second, so tick 100 is 5.0 seconds.
        double now = tick / 20.0;
        for (class_3222 player : server.method_3760().method_14571()) {
            Playing playing = PLAYING.get(player.method_5667());
            if (playing != null) {
                step(player, playing, now);
                continue;
            }
            // Cada jogador é checado a cada 4 ticks, espalhados pelo id.
            if (!on || (tick + (player.method_5628() & 3)) % 4 != 0) {
                continue;
            }
            if (player.method_7325() || HouseMemoryServer.playing(player)) {
                continue;
            }
            class_3218 world = player.method_51469();
            if (world.method_27983() != class_1937.field_25179 || LoreServer.busy(player)) {
                continue;
            }
            HousePiece piece = StructureServer.pieceAt(world, player.method_24515());
            if (piece == null || !LoreServer.story()) {
                continue;
            }
            check(player, world, piece, now);
        }
    }

    static boolean playing(class_3222 p) { return PLAYING.containsKey(p.method_5667()); }

    /** Quando terminou a última cena do ouvinte (segundos do servidor). */
    static double lastEnd(class_3222 p) { return LAST_END.getOrDefault(p.method_5667(), Double.NEGATIVE_INFINITY); }

    /** Marca que uma cena do ouvinte acabou no instante dado. */
    static void markEnd(class_3222 p, double now) { LAST_END.put(p.method_5667(), now); }

    private static void check(class_3222 player, class_3218 world, HousePiece piece, double now) {
        LoreState state = LoreServer.state(player);
        double lastEnd = LAST_END.getOrDefault(player.method_5667(), Double.NEGATIVE_INFINITY);
        HouseEchoes.House house = piece.kind == HousePiece.Kind.TOM
                ? HouseEchoes.House.TOM : HouseEchoes.House.GUI;
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1f);
        double[] feet = {player.method_23317(), player.method_23318(), player.method_23321()};
        double[] eyePos = {eye.field_1352, eye.field_1351, eye.field_1350};
        double[] lookVec = {look.field_1352, look.field_1351, look.field_1350};
        for (HouseEchoes.Echo echo : HouseEchoes.of(house)) {
            if (!HouseEchoes.ready(echo, state.echoes, false, now, lastEnd)) continue;
            class_243 spot = class_243.method_24953(piece.world(echo.spot()));
            // STEP echoes skip the raycast and fire on position alone. Other echoes need a clear
            // line of sight.
            boolean sight = echo.trigger() == HouseEchoes.Trigger.STEP || clear(world, player, eye, spot);
            if (!HouseEchoes.triggered(echo, feet, eyePos, lookVec,
                    new double[]{spot.field_1352, spot.field_1351, spot.field_1350}, sight)) continue;
            // bit() must stay within 0–31, because Java masks int shift counts and a bit of 32
            // would set bit 0 again. The echo is marked as heard when it starts, not when it ends.
            // The state is then written back so the mark is kept.
            state.echoes |= 1 << echo.bit();
            player.setAttached(LoreServer.STATE, state);
            PLAYING.put(player.method_5667(), new Playing(echo, piece, spot));
            PenumbraMain.LOG.info("Penumbra[eco] {} ouviu o eco \"{}\" da casa {} em {}",
                    player.method_5477().getString(), echo.name(), piece.kind.id,
                    class_2338.method_49638(spot).method_23854());
            // Only the first echo that fires starts a scene, so a player runs at most one at a
            // time.
            return;
        }
    }

    /** Vista livre do olho até o ponto do eco (ou o raio para logo ao lado dele). */
    private static boolean clear(class_3218 world, class_3222 player, class_243 eye, class_243 spot) {
        class_3965 hit = world.method_17742(new class_3959(eye, spot, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
        // A clean miss counts as a clear view. So does a hit on the spot's own block, or a hit
        // ending within 0.9 blocks of the spot.
        return hit.method_17783() == class_239.class_240.field_1333
                || hit.method_17777().equals(class_2338.method_49638(spot))
                || hit.method_17784().method_1022(spot) < 0.9;
    }

    private static void step(class_3222 player, Playing playing, double now) {
        // t goes up by one each tick, and due() receives the window from the old t to the new one.
        int from = playing.t;
        int to = ++playing.t;
        class_3218 world = player.method_51469();
        class_243 ear = player.method_33571();
        for (HouseEchoes.Beat b : HouseEchoes.due(playing.echo, from, to)) {
            // A beat without its own position sounds from the echo's spot.
            class_243 at = b.at() == null ? playing.spot : class_243.method_24953(playing.house.world(b.at()));
            double[] a = HouseEchoes.audible(new double[]{ear.field_1352, ear.field_1351, ear.field_1350},
                    new double[]{at.field_1352, at.field_1351, at.field_1350});
            // A name containing ':' is looked up as a namespaced registry id. Any other name goes
            // through LoreServer.own. A sound that cannot be found is skipped without an error.
            class_3414 sound = b.event().contains(":")
                    ? class_7923.field_41172.method_10223(class_2960.method_60654(b.event()))
                    : LoreServer.own(b.event());
            if (sound == null) continue;
            player.field_13987.method_14364(new class_2767(class_6880.method_40223(sound),
                    b.line() ? class_3419.field_15246 : class_3419.field_15256,
                    a[0], a[1], a[2], b.volume(), 1f, world.method_8409().method_43055()));
            // Only events listed in LINES get a subtitle, sent as their index in that list.
            int line = LoreSounds.LINES.indexOf(b.event());
            if (line >= 0) LoreServer.event(player, LoreEvent.SUBTITLE, at, line);
        }
        // Every 10 ticks, which is twice a second, particles are spawned 1.2 above the spot.
        if (playing.t % 10 == 0) {
            world.method_14166(player, class_2398.field_23956, false,
                    playing.spot.field_1352, playing.spot.field_1351 + 1.2, playing.spot.field_1350,
                    6, 0.8, 0.6, 0.8, 0.0);
        }
        // The scene also ends if the player is removed. The end time stored here is the lastEnd
        // that check() passes to ready() as the anti-flood.
        if (playing.t >= playing.echo.length() || player.method_31481()) {
            PLAYING.remove(player.method_5667());
            LAST_END.put(player.method_5667(), now);
        }
    }
}
