// Stand-in for Minecraft 1.21.1 (net/minecraft/component/ComponentHolder); not Minecraft itself.
package net.minecraft;

import java.util.Map;

public interface class_9322 {
    /** The holder's live component map (type -> value); holders override it. */
    default Map<class_9331<?>, Object> method_57353() { throw new IllegalStateException(getClass().getName() + " keeps no components"); } // getComponents

    @SuppressWarnings("unchecked")
    default <T> T method_57824(class_9331<? extends T> type) { return (T) method_57353().get(type); } // get

    default boolean method_57826(class_9331<?> type) { return method_57353().containsKey(type); } // contains
}
