// Stand-in for Minecraft 1.21.1 (net/minecraft/world/biome/SpawnSettings); not Minecraft itself.
package net.minecraft;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** The mobs a biome spawns, per spawn group (entries built when first asked, from the registered entity types). */
public class class_5483 {
    private final Map<class_1311, Supplier<List<class_5483.class_1964>>> entries = new EnumMap<>(class_1311.class);
    private final Map<class_1311, class_6012<class_5483.class_1964>> pools = new EnumMap<>(class_1311.class);

    /** {@code spec}: "entity_id weight min max" per entry; ids not registered are left out. */
    class_5483 with(class_1311 group, String... spec) {
        entries.put(group, () -> {
            List<class_5483.class_1964> out = new java.util.ArrayList<>();
            for (String s : spec) {
                String[] p = s.split(" ");
                class_7923.field_41177.method_55841(class_2960.method_60654(p[0])).ifPresent(t ->
                        out.add(new class_5483.class_1964(t.comp_349(), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]))));
            }
            return out;
        });
        return this;
    }

    public synchronized class_6012<class_5483.class_1964> method_31004(class_1311 spawnGroup) { // getSpawnEntries
        return pools.computeIfAbsent(spawnGroup, g -> {
            Supplier<List<class_5483.class_1964>> s = entries.get(g);
            return s == null ? class_6012.method_34989() : class_6012.of(s.get(), e -> e.weight);
        });
    }

    public static class class_1964 { // net/minecraft/world/biome/SpawnSettings$SpawnEntry
        public final class_1299<?> field_9389; // type
        public final int weight;

        public class_1964(class_1299<?> type, int weight, int minGroupSize, int maxGroupSize) {
            this.field_9389 = type;
            this.weight = weight;
        }
    }
}
