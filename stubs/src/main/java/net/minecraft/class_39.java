// Stand-in for Minecraft 1.21.1 (net/minecraft/loot/LootTables); not Minecraft itself.
package net.minecraft;

public class class_39 {
    public static final class_5321<class_52> field_850 = class_5321.method_29179(class_7924.field_50079, class_2960.method_60656("chests/spawn_bonus_chest")); // SPAWN_BONUS_CHEST
}
