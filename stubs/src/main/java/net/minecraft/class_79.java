// Stand-in for Minecraft 1.21.1 (net/minecraft/loot/entry/LootPoolEntry); not Minecraft itself.
package net.minecraft;

public abstract class class_79 {
    /** Chance weight among the pool's entries. */
    public abstract int weight();

    /** The stacks this entry gives when chosen. */
    public abstract void generate(java.util.Random random, java.util.function.Consumer<class_1799> out);

    public abstract static class class_80 { // net/minecraft/loot/entry/LootPoolEntry$Builder
        public abstract class_79 build();
    }
}
