// Stand-in for Fabric API (net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents); not Fabric API itself.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Points in a frame of world rendering (the host draws no frames, so it never invokes them). */
public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    /** After the entities are drawn. */
    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class, listeners -> context -> {
        for (AfterEntities l : listeners) l.afterEntities(context);
    });

    /** The last drawing of the world in the frame. */
    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class, listeners -> context -> {
        for (Last l : listeners) l.onLast(context);
    });

    /** The world frame is done. */
    public static final Event<End> END = EventFactory.createArrayBacked(End.class, listeners -> context -> {
        for (End l : listeners) l.onEnd(context);
    });

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface End {
        void onEnd(WorldRenderContext context);
    }
}
