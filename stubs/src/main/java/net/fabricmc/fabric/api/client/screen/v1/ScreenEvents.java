// Stand-in for Fabric API (net.fabricmc.fabric.api.client.screen.v1.ScreenEvents); not Fabric API itself.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Screen events: {@link #AFTER_INIT} for every screen, and per-screen render events that live until the
 * screen is initialized again (listeners usually add them from AFTER_INIT).
 */
public final class ScreenEvents {
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    private ScreenEvents() {}

    /** A screen has just run its init at the given size. */
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, listeners -> (client, screen, w, h) -> {
        for (AfterInit l : listeners) l.afterInit(client, screen, w, h);
    });

    /** Drawing after {@code screen} has drawn itself (the host draws no frames). */
    public static synchronized Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> newAfterRender());
    }

    /** Host: {@code screen} has run its init; drops its render listeners from an earlier init, then fires AFTER_INIT. */
    public static void initialized(class_310 client, class_437 screen, int scaledWidth, int scaledHeight) {
        synchronized (ScreenEvents.class) {
            AFTER_RENDER.put(screen, newAfterRender());
        }
        AFTER_INIT.invoker().afterInit(client, screen, scaledWidth, scaledHeight);
    }

    private static Event<AfterRender> newAfterRender() {
        return EventFactory.createArrayBacked(AfterRender.class, listeners -> (screen, ctx, mouseX, mouseY, tickDelta) -> {
            for (AfterRender l : listeners) l.afterRender(screen, ctx, mouseX, mouseY, tickDelta);
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
