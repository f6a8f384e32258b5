// Stand-in for Fabric API (net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry); not Fabric API itself.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_5601;
import net.minecraft.class_5607;

/** The model data provider of each entity model layer; kept for the host and tests. */
public final class EntityModelLayerRegistry {
    private static final Map<class_5601, TexturedModelDataProvider> PROVIDERS = new LinkedHashMap<>();

    private EntityModelLayerRegistry() {}

    public static synchronized void registerModelLayer(class_5601 layer, TexturedModelDataProvider provider) {
        PROVIDERS.put(layer, provider);
    }

    /** Host: the providers registered so far, by layer. */
    public static synchronized Map<class_5601, TexturedModelDataProvider> registered() {
        return Map.copyOf(PROVIDERS);
    }

    @FunctionalInterface
    public interface TexturedModelDataProvider {
        class_5607 createModelData();
    }
}
