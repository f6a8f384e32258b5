// Stand-in for Minecraft 1.21.1 (net/minecraft/loot/LootPool); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Some rolls, each picking one entry by weight. */
public class class_55 {
    private final class_5658 rolls;
    private final List<class_79> entries;

    private class_55(class_5658 rolls, List<class_79> entries) {
        this.rolls = rolls;
        this.entries = List.copyOf(entries);
    }

    /**
     * No conditions, loot functions, bonus rolls or luck-adjusted weights are applied here, unlike
     * Minecraft's LootPool; rolls only pick entries by their plain weights.
     */
    public void roll(java.util.Random random, java.util.function.Consumer<class_1799> out) {
        int total = 0;
        for (class_79 e : entries) total += Math.max(0, e.weight());
        if (total <= 0) return;
        for (int n = rolls.nextInt(random); n > 0; n--) {
            int pick = random.nextInt(total);
            for (class_79 e : entries) {
                pick -= Math.max(0, e.weight());
                if (pick < 0) {
                    e.generate(random, out);
                    break;
                }
            }
        }
    }

    public static class_55.class_56 method_347() { return new class_55.class_56(); } // builder

    public static class class_56 { // net/minecraft/loot/LootPool$Builder
        private class_5658 rolls = class_44.method_32448(1.0F);
        private final List<class_79> entries = new ArrayList<>();

        public class_55.class_56 method_351(class_79.class_80 p0) { entries.add(p0.build()); return this; } // with
        public class_55.class_56 method_352(class_5658 p0) { rolls = p0; return this; } // rolls
        public class_55 method_355() { return new class_55(rolls, entries); } // build
    }
}
