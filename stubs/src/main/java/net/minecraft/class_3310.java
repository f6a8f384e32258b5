// Stand-in for Minecraft 1.21.1 (net/minecraft/world/gen/feature/EndSpikeFeature); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3310 {
    private static final Map<Long, List<class_3310.class_3181>> CACHE = new ConcurrentHashMap<>();

    /** The ten obsidian pillars around the End's centre (radius 42), heights shuffled by the world seed; the same list per seed. */
    public static java.util.List<class_3310.class_3181> method_14506(class_5281 world) { // getSpikes
        return CACHE.computeIfAbsent(world.method_8412(), seed -> {
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < 10; i++) order.add(i);
            // The shuffle uses java.util.Random, so the heights for a seed need not match the
            // game's.
            Collections.shuffle(order, new java.util.Random(seed));
            List<class_3310.class_3181> out = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                double a = 2.0 * (-Math.PI + Math.PI / 10.0 * i);
                int n = order.get(i);
                out.add(new class_3310.class_3181((int) Math.floor(42.0 * Math.cos(a)), (int) Math.floor(42.0 * Math.sin(a)), 2 + n / 3, 76 + n * 3, n == 1 || n == 2));
            }
            return Collections.unmodifiableList(out);
        });
    }

    public static class class_3181 { // net/minecraft/world/gen/feature/EndSpikeFeature$Spike
        private final int centerX;
        private final int centerZ;
        private final int height;
        private final boolean guarded;

        /**
         * The radius is ignored, unlike the game's spike, which keeps it.
         */
        public class_3181(int centerX, int centerZ, int radius, int height, boolean guarded) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.height = height;
            this.guarded = guarded;
        }
        public int method_13964() { return height; } // getHeight
        public boolean method_13965() { return guarded; } // isGuarded
        public int method_13966() { return centerX; } // getCenterX
        public int method_13967() { return centerZ; } // getCenterZ
    }
}
