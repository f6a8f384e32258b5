// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/EntityDimensions); not Minecraft itself.
package net.minecraft;

public final class class_4048 {
    private final float width;
    private final float height;
    private final float eyeHeight;

    /**
     * The fixed flag is dropped here, while Minecraft's record keeps it.
     */
    private class_4048(float width, float height, float eyeHeight, boolean fixed) {
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public static class_4048 method_18385(float width, float height) { // changing
        return new class_4048(width, height, height * 0.85F, false);
    }

    public float comp_2184() { return width; } // width
    public float comp_2185() { return height; } // height
    public float comp_2188() { return eyeHeight; } // eyeHeight

    public class_238 method_30757(class_243 pos) { // getBoxAt
        double w = width / 2.0F;
        return new class_238(pos.field_1352 - w, pos.field_1351, pos.field_1350 - w, pos.field_1352 + w, pos.field_1351 + height, pos.field_1350 + w);
    }
}
