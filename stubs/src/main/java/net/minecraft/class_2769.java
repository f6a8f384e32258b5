// Stand-in for Minecraft 1.21.1 (net/minecraft/state/property/Property); not Minecraft itself.
package net.minecraft;

import java.util.Collection;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public abstract Collection<T> method_11898(); // getValues

    public String method_11899() { return name; } // getName

    public Class<T> getType() { return type; }

    /** How a value is written in a state string. */
    public String name(T value) {
        return value instanceof class_3542 s ? s.method_15434() : String.valueOf(value);
    }

    /** The value written as {@code text}, or null. */
    public T parse(String text) {
        for (T v : method_11898()) if (name(v).equals(text)) return v;
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + method_11898() + "}";
    }
}
