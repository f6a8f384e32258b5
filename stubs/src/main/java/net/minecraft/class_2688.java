// Stand-in for Minecraft 1.21.1 (net/minecraft/state/State); not Minecraft itself.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_2688<O, S> {
    protected final O owner;
    private final Map<class_2769<?>, Comparable<?>> entries;
    private Map<class_2769<?>, Map<Comparable<?>, S>> neighbours = Map.of();

    protected class_2688(O owner) {
        this(owner, Map.of());
    }

    /** {@code entries}: property -> value, in the state manager's (name-sorted) property order. */
    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
        this.owner = owner;
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    /** Called once by the state manager: the interned state for every single-property change. */
    void bindNeighbours(Map<Map<class_2769<?>, Comparable<?>>, S> all) {
        Map<class_2769<?>, Map<Comparable<?>, S>> table = new HashMap<>();
        for (class_2769<?> p : entries.keySet()) {
            Map<Comparable<?>, S> byValue = new HashMap<>();
            for (Object v : p.method_11898()) {
                Map<class_2769<?>, Comparable<?>> key = new LinkedHashMap<>(entries);
                key.put(p, (Comparable<?>) v);
                byValue.put((Comparable<?>) v, all.get(key));
            }
            table.put(p, byValue);
        }
        this.neighbours = table;
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) { // get
        Comparable<?> v = entries.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.getType().cast(v);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) { // with
        Map<Comparable<?>, S> byValue = neighbours.get(property);
        if (byValue == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        S s = byValue.get(value);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        return s;
    }

    public boolean method_28498(class_2769<?> property) { return entries.containsKey(property); } // contains

    public Collection<class_2769<?>> method_28501() { return entries.keySet(); } // getProperties

    public Map<class_2769<?>, Comparable<?>> getEntries() { return entries; }

    /** The owner's id as written in the state string. */
    protected String ownerName() { return String.valueOf(owner); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(ownerName());
        if (!entries.isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<class_2769<?>, Comparable<?>> e : entries.entrySet()) {
                if (!first) b.append(',');
                first = false;
                b.append(e.getKey().method_11899()).append('=').append(((class_2769) e.getKey()).name(e.getValue()));
            }
            b.append(']');
        }
        return b.toString();
    }
}
