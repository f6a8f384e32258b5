// Stand-in for Fabric API (net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry); not Fabric API itself.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

/** The renderer factory of each entity type; kept for the host and tests (nothing is drawn). */
public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new LinkedHashMap<>();

    private EntityRendererRegistry() {}

    public static synchronized <E extends class_1297> void register(class_1299<? extends E> type, class_5617<E> factory) {
        FACTORIES.put(type, factory);
    }

    /** Host: the factories registered so far, by entity type. */
    public static synchronized Map<class_1299<?>, class_5617<?>> registered() {
        return Map.copyOf(FACTORIES);
    }
}
