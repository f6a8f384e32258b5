// Stand-in for Minecraft 1.21.1 (net/minecraft/potion/Potions); not Minecraft itself.
package net.minecraft;

public final class class_1847 {
    private class_1847() {
    }

    /**
     * This is the only potion registered here, while Minecraft's Potions registers many.
     */
    public static final class_6880<class_1842> field_8974 = register("slow_falling", new class_1842("slow_falling", new class_1293(class_1294.field_5906, 1800))); // minecraft:slow_falling (observatory loot)

    private static class_6880<class_1842> register(String path, class_1842 potion) {
        return class_7923.field_41179.register(class_2960.method_60656(path), potion);
    }
}
