// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/ingame/InventoryScreen); not Minecraft itself.
package net.minecraft;

/** The player's inventory, opened with the inventory key (E). */
public class class_490 extends class_465<class_1723> {
    public class_490(class_1657 player) {
        // Builds a fresh handler; Minecraft uses the player's own.
        super(new class_1723(), player.method_31548(), class_2561.method_43471("container.crafting"));
    }
}
