// Stand-in for Minecraft 1.21.1 (net/minecraft/item/FilledMapItem); not Minecraft itself.
package net.minecraft;

public class class_1806 extends class_1792 {
    public class_1806(class_1792.class_1793 settings) {
        super(settings);
    }

    /** Paints the explored area into the map's pixels; pixels are drawing data the stand-in does not keep. */
    public static void method_8002(class_3218 world, class_1799 map) { // fillExplorationMap
    }

    /** A filled map centred on the scaled grid cell containing x, z in {@code world}. */
    public static class_1799 method_8005(class_1937 world, int x, int z, byte scale, boolean showIcons, boolean unlimitedTracking) { // createMap
        int size = 128 << scale;
        int cx = Math.floorDiv(x + 64, size) * size + size / 2 - 64;
        int cz = Math.floorDiv(z + 64, size) * size + size / 2 - 64;
        class_1799 stack = new class_1799(class_1802.field_8204);
        stack.method_57379(class_22.MAP_ID, class_22.allocate(new class_22(cx, cz, scale, world.method_27983())));
        return stack;
    }
}
