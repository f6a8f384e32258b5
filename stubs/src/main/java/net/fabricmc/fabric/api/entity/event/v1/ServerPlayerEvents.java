// Stand-in for Fabric API (net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents); not Fabric API itself.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

/** Server player lifecycle. */
public final class ServerPlayerEvents {
    private ServerPlayerEvents() {}

    /**
     * A player was replaced by a new player entity: after death ({@code alive} false) or when leaving the
     * End ({@code alive} true).
     */
    public static final Event<AfterRespawn> AFTER_RESPAWN = EventFactory.createArrayBacked(AfterRespawn.class, listeners -> (oldPlayer, newPlayer, alive) -> {
        for (AfterRespawn l : listeners) l.afterRespawn(oldPlayer, newPlayer, alive);
    });

    @FunctionalInterface
    public interface AfterRespawn {
        void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive);
    }
}
