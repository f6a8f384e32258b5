// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/entity/EntityRenderDispatcher); not Minecraft itself.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

/** Renderers by entity type, built from the registered factories on first use; types without one are not drawn. */
public class class_898 {
    private final class_5599 modelLoader;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();

    public class_898(class_5599 modelLoader) {
        this.modelLoader = modelLoader;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T p0) { // getRenderer
        class_1299<?> type = p0.method_5864();
        class_897<?> r = renderers.get(type);
        if (r == null && !renderers.containsKey(type)) {
            class_5617<?> factory = EntityRendererRegistry.registered().get(type);
            r = factory == null ? null : factory.create(new class_5617.class_5618(modelLoader));
            renderers.put(type, r);
        }
        return (class_897<? super T>) r;
    }
    /** Draws the entity with its renderer, offset by (x, y, z) from the camera. */
    public <E extends class_1297> void method_3954(E p0, double p1, double p2, double p3, float p4, float p5, class_4587 p6, class_4597 p7, int p8) { // render
        class_897<? super E> renderer = method_3953(p0);
        if (renderer == null) return;
        p6.method_22903();
        p6.method_22904(p1, p2, p3);
        renderer.method_3936(p0, p4, p5, p6, p7, p8);
        p6.method_22909();
    }
}
