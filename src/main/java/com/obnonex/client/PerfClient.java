package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.core.Perf;
import com.obnonex.director.PerfServer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

/**
 * Cronômetros do lado cliente (render, HUD, ticks).
 */
public final class PerfClient {

    // Acumuladores de frame.
    public static final Perf.Stat HUD = Perf.stat("hud (overlay, TV, alucinações)", Perf.Side.CLIENT_FRAME);
    public static final Perf.Stat CAMERA = Perf.stat("câmera (suave/piscada)", Perf.Side.CLIENT_FRAME);
    public static final Perf.Stat LIGHTMAP = Perf.stat("lightmap (escuro, tremular)", Perf.Side.CLIENT_FRAME);
    public static final Perf.Stat WORLD = Perf.stat("mundo (cenas, inesperados)", Perf.Side.CLIENT_FRAME);

    private PerfClient() {}

    /** Embrulha um tique com cronômetro próprio. */
    public static ClientTickEvents.EndTick tick(String name, ClientTickEvents.EndTick handler) {
        // The stat is created once, when the handler is wrapped, not on every tick.
        Perf.Stat stat = Perf.stat(name, Perf.Side.CLIENT_TICK);
        return mc -> {
            long t0 = Perf.begin();
            handler.onEndTick(mc);
            stat.end(t0);
        };
    }

    /** Bloco de render de mundo, somado em {@link #WORLD}. */
    public static void world(Runnable task) {
        long t0 = Perf.begin();
        task.run();
        WORLD.end(t0);
    }

    /**
     * Fim de frame e tique do cliente; com o log de perf ligado e um mundo
     * carregado, registra o relatório no log no máximo uma vez por minuto.
     */
    public static void register() {
        WorldRenderEvents.END.register(ctx -> Perf.frame());
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            Perf.clientTick();
            // Perf.frame and Perf.clientTick run regardless; only the report depends on logging
            // and on field_1687.
            if (!PerfServer.logging || mc.field_1687 == null) return;
            long n = System.nanoTime();
            // 60 s in nanoseconds. Comparing a difference stays correct across nanoTime
            // wraparound.
            if (n - lastLog < 60L * 1_000_000_000L) return;
            lastLog = n;
            PenumbraMain.LOG.info("Penumbra[perf-cliente] {}", Perf.report().get(0));
        });
    }

    private static long lastLog;

    /**
     * Conta as seções de 16 blocos cobertas por um pedido de reconstrução.
     */
    public static void sections(String what, int minX, int minY, int minZ,
                                int maxX, int maxY, int maxZ) {
        // The >> 4 shift floors to a section index, negatives included. Example: x -1..15, y
        // 0..15, z 0..31 gives 2 * 1 * 2 = 4. The long cast on the first factor keeps the product
        // from overflowing int.
        long n = (long) ((maxX >> 4) - (minX >> 4) + 1)
                * ((maxY >> 4) - (minY >> 4) + 1)
                * ((maxZ >> 4) - (minZ >> 4) + 1);
        Perf.count("seções reconstruídas: " + what, n);
        Perf.count("pedidos de reconstrução: " + what, 1L);
    }
}
