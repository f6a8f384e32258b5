// Stand-in for Fabric API (net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents); not Fabric API itself.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

/** Entities entering a server world. */
public final class ServerEntityEvents {
    private ServerEntityEvents() {}

    /** An entity was added to (spawned in or loaded into) a server world. */
    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class, listeners -> (entity, world) -> {
        for (Load l : listeners) l.onLoad(entity, world);
    });

    @FunctionalInterface
    public interface Load {
        void onLoad(class_1297 entity, class_3218 world);
    }
}
