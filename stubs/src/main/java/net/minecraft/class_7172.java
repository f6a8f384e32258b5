// Stand-in for Minecraft 1.21.1 (net/minecraft/client/option/SimpleOption); not Minecraft itself.
package net.minecraft;

public final class class_7172<T> {
    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() { return value; } // getValue

    @FunctionalInterface
    public interface class_7277<T> { // net/minecraft/client/option/SimpleOption$TooltipFactory
        class_7919 apply(T value);
    }
}
