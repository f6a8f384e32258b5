// Stand-in for Minecraft 1.21.1 (net/minecraft/item/ItemConvertible); not Minecraft itself.
package net.minecraft;

public interface class_1935 {
    /** The item this stands for: an item itself, or a block's BlockItem (air when the block has none). */
    default class_1792 method_8389() { // asItem
        return class_1747.itemOf(this);
    }
}
