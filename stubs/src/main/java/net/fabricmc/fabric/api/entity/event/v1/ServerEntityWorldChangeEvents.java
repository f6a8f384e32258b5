// Stand-in for Fabric API (net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents); not Fabric API itself.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Entities moving between worlds (dimensions). */
public final class ServerEntityWorldChangeEvents {
    private ServerEntityWorldChangeEvents() {}

    /** A player has been moved from {@code origin} to {@code destination}. */
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_WORLD = EventFactory.createArrayBacked(AfterPlayerChange.class, listeners -> (player, origin, destination) -> {
        for (AfterPlayerChange l : listeners) l.afterChangeWorld(player, origin, destination);
    });

    @FunctionalInterface
    public interface AfterPlayerChange {
        void afterChangeWorld(class_3222 player, class_3218 origin, class_3218 destination);
    }
}
