// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/decoration/painting/PaintingVariant); not Minecraft itself.
package net.minecraft;

/** A painting's size in blocks and its texture id (data/<ns>/painting_variant/<name>.json). */
public final class class_1535 {
    private final int width;
    private final int height;

    public class_1535(int width, int height, class_2960 assetId) {
        this.width = width;
        this.height = height;
    }
    public int comp_2670() { return width; } // width
    public int comp_2671() { return height; } // height
}
