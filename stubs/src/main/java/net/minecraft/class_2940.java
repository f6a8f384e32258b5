// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/data/TrackedData); not Minecraft itself.
package net.minecraft;

/**
 * Identity equality here; Minecraft's compares by value.
 */
public final class class_2940<T> {
    private final int id;
    private final class_2941<T> handler;

    public class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    public int id() {
        return id;
    }

    @Override
    public String toString() {
        return "TrackedData#" + id + "(" + handler + ")";
    }
}
