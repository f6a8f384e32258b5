// Stand-in for Fabric API (net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents); not Fabric API itself.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;

/** Client tick events; the host invokes them once per tick. */
public final class ClientTickEvents {
    private ClientTickEvents() {}

    /** After the client has ticked. */
    public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class, listeners -> client -> {
        for (EndTick l : listeners) l.onEndTick(client);
    });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
