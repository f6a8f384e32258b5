// Stand-in for Minecraft 1.21.1 (net/minecraft/inventory/LootableInventory); not Minecraft itself.
package net.minecraft;

/** An inventory filled from a loot table the first time it is opened; implementors keep the table and seed. */
public interface class_8934 extends class_1263 {
    class_1937 method_10997(); // getWorld
    class_2338 method_11016(); // getPos
    void method_54867(class_5321<class_52> lootTable, long lootTableSeed); // setLootTable
    class_5321<class_52> method_54869(); // getLootTable
}
