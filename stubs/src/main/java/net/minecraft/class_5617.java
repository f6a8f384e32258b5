// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/entity/EntityRendererFactory); not Minecraft itself.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5617.class_5618 ctx);

    /**
     * Holds only a model loader, unlike Minecraft's fuller context.
     */
    class class_5618 { // net/minecraft/client/render/entity/EntityRendererFactory$Context
        private final class_5599 modelLoader;

        public class_5618(class_5599 modelLoader) {
            this.modelLoader = modelLoader;
        }

        public class_630 method_32167(class_5601 p0) { return modelLoader.method_32072(p0); } // getPart
    }
}
