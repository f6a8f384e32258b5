// Stand-in for Minecraft 1.21.1 (net/minecraft/stat/Stat); not Minecraft itself.
package net.minecraft;

/** One counter kind: a stat type and its key (one instance per pair, made by the type). */
public class class_3445<T> {
    private final class_3448<T> type;
    private final T value;

    class_3445(class_3448<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Stat{" + class_7923.field_41193.method_10221(type) + ":" + value + "}";
    }
}
