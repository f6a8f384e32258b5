package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.Perf;
import com.obnonex.sanity.SanityServer;

import java.util.Locale;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Medição de tempo dos callbacks de tick do servidor e o relatório
 * periódico no log. */
public final class PerfServer {

    private PerfServer() {}

    /** Logar no console (penumbraPerf). Off = zero I/O. */
    public static volatile boolean logging =
            Boolean.getBoolean("penumbraPerf")
                    || !System.getProperty("selftest.penumbra", "").isEmpty(); // teste = medir

    private static long tick;

    /** Embrulha um callback de tick e mede quanto ele gasta em cada tick. */
    public static ServerTickEvents.EndTick wrap(String name, ServerTickEvents.EndTick delegate) {
        // The Stat is looked up once per wrap, not on every tick.
        Perf.Stat stat = Perf.stat(name, Perf.Side.SERVER);
        return server -> {
            long t0 = Perf.begin();
            delegate.onEndTick(server);
            // If the delegate throws, this is skipped and the exception propagates.
            stat.end(t0);
        };
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PerfServer::onTick);
    }

    private static void onTick(MinecraftServer server) {
        // Fed on every tick, whether logging is on or off.
        Perf.serverTick(server.method_3788());
        // The short-circuit means the counter only advances while logging is on. 1200 ticks is one
        // minute at 20 ticks per second.
        if (!logging || ++tick % 1200 != 0) return; // a cada minuto
        for (String line : Perf.report()) {
            PenumbraMain.LOG.info("Penumbra[perf] {}", line);
        }
        // Sanidade de cada jogador online.
        for (class_3222 p : server.method_3760().method_14571()) {
            PenumbraMain.LOG.info("Penumbra[sanidade] {} {}",
                    p.method_5477().getString(),
                    String.format(java.util.Locale.ROOT, "%.1f", SanityServer.state(p).value));
        }
    }
}
