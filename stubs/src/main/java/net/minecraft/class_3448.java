// Stand-in for Minecraft 1.21.1 (net/minecraft/stat/StatType); not Minecraft itself.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3448<T> {
    private final Map<T, class_3445<T>> stats = new ConcurrentHashMap<>();

    /**
     * The registry argument is ignored, unlike Minecraft, which keeps it.
     */
    public class_3448(class_2378<T> registry) {
    }

    public class_3445<T> method_14956(T key) { return stats.computeIfAbsent(key, k -> new class_3445<>(this, k)); } // getOrCreateStat
}
