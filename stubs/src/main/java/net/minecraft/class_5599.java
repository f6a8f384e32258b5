// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/entity/model/EntityModelLoader); not Minecraft itself.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;

/** Model definitions by layer, read once from the registered layers; every lookup bakes a fresh part tree. */
public class class_5599 {
    private final Map<class_5601, class_5607> models = new HashMap<>();

    public class_630 method_32072(class_5601 p0) { // getModelPart
        class_5607 data = models.get(p0);
        if (data == null) {
            // Read lazily here; Minecraft builds every layer's definition on resource reload.
            EntityModelLayerRegistry.TexturedModelDataProvider provider = EntityModelLayerRegistry.registered().get(p0);
            if (provider == null) throw new IllegalArgumentException("No model for layer " + p0);
            data = provider.createModelData();
            models.put(p0, data);
        }
        return data.method_32109();
    }
    /** Forgets the definitions read so far (a resource reload reads them again). */
    public void reload() { models.clear(); }
}
