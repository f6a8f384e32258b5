// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/VertexConsumerProvider); not Minecraft itself.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Buffers by layer, filled until {@code draw}; drawing only empties them (no GPU here). */
    class class_4598 implements class_4597 { // net/minecraft/client/render/VertexConsumerProvider$Immediate
        private final Map<class_1921, Sink> pending = new LinkedHashMap<>();

        public class_4598() {
        }

        @Override public class_4588 getBuffer(class_1921 layer) { return pending.computeIfAbsent(layer, l -> new Sink()); }
        public void method_22993() { pending.clear(); } // draw

        private static final class Sink implements class_4588 {
            int vertices;

            /**
             * Each call only counts a vertex; every other method here returns without storing its
             * values, whereas the game writes them into a buffer.
             */
            @Override public class_4588 method_22912(float x, float y, float z) { vertices++; return this; }
            @Override public class_4588 method_22913(float u, float v) { return this; }
            @Override public class_4588 method_1336(int r, int g, int b, int a) { return this; }
            @Override public class_4588 method_60796(int u, int v) { return this; }
            @Override public class_4588 method_22921(int u, int v) { return this; }
            @Override public class_4588 method_22914(float x, float y, float z) { return this; }
        }
    }
}
