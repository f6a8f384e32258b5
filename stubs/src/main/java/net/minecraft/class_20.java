// Stand-in for Minecraft 1.21.1 (net/minecraft/item/map/MapDecorationType); not Minecraft itself.
package net.minecraft;

/** A map marker kind: its texture id and whether it shows on item frames. */
public class class_20 {
    private final class_2960 assetId;
    private final boolean showOnItemFrame;

    public class_20(class_2960 assetId, boolean showOnItemFrame) {
        this.assetId = assetId;
        this.showOnItemFrame = showOnItemFrame;
    }
    public class_2960 comp_2512() { return assetId; } // assetId
    public boolean comp_2513() { return showOnItemFrame; } // showOnItemFrame
}
