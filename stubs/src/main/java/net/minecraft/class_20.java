// Stand-in for Minecraft 1.21.1 (net/minecraft/item/map/MapDecorationType); not Minecraft itself.
package net.minecraft;

/** A map marker kind: its texture id and whether it shows on item frames. */
public class class_20 {
    public class_20(class_2960 assetId, boolean showOnItemFrame) {
    }
}
