// Stand-in for Minecraft 1.21.1 (net/minecraft/potion/Potions); not Minecraft itself.
package net.minecraft;

public final class class_1847 {
    private class_1847() {
    }

    public static final class_6880<class_1842> field_8974 = register("night_vision", new class_1842("night_vision", new class_1293(class_1294.field_5925, 3600))); // minecraft:night_vision ? (observatory loot)

    private static class_6880<class_1842> register(String path, class_1842 potion) {
        return class_7923.field_41179.register(class_2960.method_60656(path), potion);
    }
}
