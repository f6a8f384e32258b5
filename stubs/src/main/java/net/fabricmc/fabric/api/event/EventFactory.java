// Stand-in for Fabric API (net.fabricmc.fabric.api.event.EventFactory); not Fabric API itself.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

/** Makes events. */
public final class EventFactory {
    private EventFactory() {}

    /**
     * An event whose invoker is {@code invokerFactory} applied to the current listeners; the factory is
     * given the array again each time a listener is added.
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
