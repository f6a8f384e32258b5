// Stand-in for Fabric API (net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents); not Fabric API itself.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/** Server tick events; the host invokes them once per tick. */
public final class ServerTickEvents {
    private ServerTickEvents() {}

    /** After the server has ticked its worlds. */
    public static final Event<EndTick> END_SERVER_TICK = EventFactory.createArrayBacked(EndTick.class, listeners -> server -> {
        for (EndTick l : listeners) l.onEndTick(server);
    });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
