// Stand-in for Minecraft 1.21.1 (net/minecraft/loot/function/ConditionalLootFunction); not Minecraft itself.
package net.minecraft;

/**
 * apply takes a Random here; Minecraft's loot functions take a LootContext.
 */
public abstract class class_120 {
    /** Changes (or replaces) a generated stack. */
    public abstract class_1799 apply(class_1799 stack, java.util.Random random);

    public abstract static class class_121 { // net/minecraft/loot/function/ConditionalLootFunction$Builder
        public abstract class_120 build();
    }
}
