// Stand-in for Minecraft 1.21.1 (net/minecraft/item/map/MapDecorationTypes); not Minecraft itself.
package net.minecraft;

public final class class_21 {
    private class_21() {
    }

    /** The marker kinds by id (minecraft:map_decoration_type). */
    public static final class_2378<class_20> REGISTRY = class_5455.INSTANCE.method_30530(class_5321.<class_20>method_29180(class_2960.method_60656("map_decoration_type")));

    public static final class_6880<class_20> field_84 = register("target_x", true); // minecraft:target_x (lore map target)

    private static class_6880<class_20> register(String path, boolean showOnItemFrame) {
        class_2960 id = class_2960.method_60656(path);
        return REGISTRY.register(id, new class_20(id, showOnItemFrame));
    }
}
