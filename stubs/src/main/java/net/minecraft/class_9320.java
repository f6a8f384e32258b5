// Stand-in for Minecraft 1.21.1 (net/minecraft/loot/function/SetComponentsLootFunction); not Minecraft itself.
package net.minecraft;

public class class_9320 extends class_120 {
    private final java.util.function.Consumer<class_1799> change;

    private class_9320(java.util.function.Consumer<class_1799> change) {
        this.change = change;
    }
    public static <T> class_120.class_121 method_57650(class_9331<T> componentType, T value) { // builder
        return new class_120.class_121() {
            @Override
            public class_120 build() {
                // Builds with no loot conditions, unlike Minecraft, whose builder keeps added
                // conditions.
                return new class_9320(stack -> stack.method_57379(componentType, value));
            }
        };
    }
    @Override
    public class_1799 apply(class_1799 stack, java.util.Random random) {
        change.accept(stack);
        return stack;
    }
}
