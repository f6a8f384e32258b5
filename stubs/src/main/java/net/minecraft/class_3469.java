// Stand-in for Minecraft 1.21.1 (net/minecraft/stat/StatHandler); not Minecraft itself.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One player's stat counters. */
public class class_3469 {
    private final Map<class_3445<?>, Integer> values = new ConcurrentHashMap<>();

    public int method_15025(class_3445<?> stat) { return values.getOrDefault(stat, 0); } // getStat
    public void method_15023(class_1657 player, class_3445<?> stat, int value) { values.put(stat, value); } // setStat
    public void method_15022(class_1657 player, class_3445<?> stat, int amount) { method_15023(player, stat, (int) Math.min((long) method_15025(stat) + amount, Integer.MAX_VALUE)); } // increaseStat
}
