// Stand-in for Fabric API (net.fabricmc.fabric.api.loot.v3.LootTableSource); not Fabric API itself.
package net.fabricmc.fabric.api.loot.v3;

/** Where a loot table was loaded from. */
public enum LootTableSource {
    VANILLA,
    MOD;
}
