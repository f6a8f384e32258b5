// Stand-in for Minecraft 1.21.1 (net/minecraft/loot/provider/number/LootNumberProvider); not Minecraft itself.
package net.minecraft;

public interface class_5658 {
    /** The number this provider gives for one roll. */
    float nextFloat(java.util.Random random);

    default int nextInt(java.util.Random random) { return Math.round(nextFloat(random)); }
}
