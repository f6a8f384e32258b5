// Stand-in for Minecraft 1.21.1 (net/minecraft/util/Rarity); not Minecraft itself.
package net.minecraft;

public enum class_1814 implements class_3542 {
    field_8906, // COMMON
    field_8907, // UNCOMMON
    field_8903, // RARE
    field_8904; // EPIC
    private static final String[] NAMES = {"common", "uncommon", "rare", "epic"};

    public String method_15434() { return NAMES[ordinal()]; } // asString
}
