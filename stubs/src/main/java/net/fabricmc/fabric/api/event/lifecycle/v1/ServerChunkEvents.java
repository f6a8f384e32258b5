// Stand-in for Fabric API (net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents); not Fabric API itself.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

/** Chunks of a server world. */
public final class ServerChunkEvents {
    private ServerChunkEvents() {}

    /** A chunk was loaded into a server world. */
    public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class, listeners -> (world, chunk) -> {
        for (Load l : listeners) l.onChunkLoad(world, chunk);
    });

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(class_3218 world, class_2818 chunk);
    }
}
