// Stand-in for Minecraft 1.21.1 (net/minecraft/util/collection/Pool); not Minecraft itself.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.function.ToIntFunction;

/** A weighted pool of entries; picks one by weight. */
public class class_6012<E> {
    private final List<E> entries;
    private final ToIntFunction<E> weight;
    private final int total;

    private class_6012(List<E> entries, ToIntFunction<E> weight) {
        this.entries = List.copyOf(entries);
        this.weight = weight;
        int t = 0;
        // Weights are summed as an int with no range check, unlike Minecraft, whose pool rejects a
        // weight sum above Integer.MAX_VALUE.
        for (E e : this.entries) t += Math.max(0, weight.applyAsInt(e));
        this.total = t;
    }

    public static <E> class_6012<E> of(List<E> entries, ToIntFunction<E> weight) { return new class_6012<>(entries, weight); }
    public static <E> class_6012<E> method_34989() { return new class_6012<>(List.of(), e -> 1); } // empty

    public Optional<E> method_34992(class_5819 random) { // getOrEmpty
        if (total <= 0) return Optional.empty();
        int r = random.method_43048(total);
        for (E e : entries) {
            r -= Math.max(0, weight.applyAsInt(e));
            if (r < 0) return Optional.of(e);
        }
        return Optional.empty();
    }
}
