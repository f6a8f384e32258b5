// Stand-in for Fabric API (net.fabricmc.fabric.api.event.Event); not Fabric API itself.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_2960;

/**
 * Listeners of one kind, in phases, and one invoker that calls them. Each change folds the listeners
 * (phase by phase, in the order set by {@link #addPhaseOrdering}, else in the order phases were first
 * named; within a phase in registration order) into a new invoker with the event's own fold function.
 */
public final class Event<T> {
    /** The phase of listeners registered without one. */
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    private final Class<? super T> type;
    private final Function<T[], T> fold;
    private final Map<class_2960, List<T>> phases = new LinkedHashMap<>();
    /** phase -> the phases that must run before it */
    private final Map<class_2960, Set<class_2960>> before = new HashMap<>();
    private volatile T invoker;

    Event(Class<? super T> type, Function<T[], T> fold) {
        this.type = type;
        this.fold = fold;
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        rebuild();
    }

    /** Calls every listener registered so far. */
    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public synchronized void register(class_2960 phase, T listener) {
        Objects.requireNonNull(listener, "listener");
        phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
        rebuild();
    }

    /** Listeners of phase {@code first} run before those of {@code second}. */
    public synchronized void addPhaseOrdering(class_2960 first, class_2960 second) {
        if (first.equals(second)) throw new IllegalArgumentException("a phase cannot run before itself: " + first);
        phases.computeIfAbsent(first, p -> new ArrayList<>());
        phases.computeIfAbsent(second, p -> new ArrayList<>());
        before.computeIfAbsent(second, p -> new LinkedHashSet<>()).add(first);
        rebuild();
    }

    private void rebuild() {
        List<T> ordered = new ArrayList<>();
        Set<class_2960> done = new HashSet<>();
        for (class_2960 phase : phases.keySet()) visit(phase, done, new HashSet<>(), ordered);
        @SuppressWarnings("unchecked")
        T[] listeners = (T[]) Array.newInstance(type, ordered.size());
        invoker = fold.apply(ordered.toArray(listeners));
    }

    // depth first: the phases that must come earlier go out first; a cycle is cut where it closes
    private void visit(class_2960 phase, Set<class_2960> done, Set<class_2960> path, List<T> out) {
        if (done.contains(phase) || !path.add(phase)) return;
        for (class_2960 earlier : before.getOrDefault(phase, Set.of())) visit(earlier, done, path, out);
        done.add(phase);
        out.addAll(phases.get(phase));
    }
}
