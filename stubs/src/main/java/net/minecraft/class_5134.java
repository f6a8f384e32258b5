// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/attribute/EntityAttributes); not Minecraft itself.
package net.minecraft;

public final class class_5134 {
    private class_5134() {
    }

    public static final class_6880<class_1320> field_23716 = register("generic.max_health", 20.0, 1.0, 1024.0); // minecraft:generic.max_health
    public static final class_6880<class_1320> field_23717 = register("generic.follow_range", 32.0, 0.0, 2048.0); // minecraft:generic.follow_range
    public static final class_6880<class_1320> field_23718 = register("generic.knockback_resistance", 0.0, 0.0, 1.0); // minecraft:generic.knockback_resistance
    public static final class_6880<class_1320> field_23719 = register("generic.movement_speed", 0.7, 0.0, 1024.0); // minecraft:generic.movement_speed
    public static final class_6880<class_1320> field_23724 = register("generic.armor", 0.0, 0.0, 30.0); // minecraft:generic.armor
    public static final class_6880<class_1320> field_47761 = register("generic.step_height", 0.6, 0.0, 10.0); // minecraft:generic.step_height

    private static class_6880<class_1320> register(String path, double fallback, double min, double max) {
        return class_7923.field_41190.register(class_2960.method_60656(path), new class_1320("attribute.name." + path, fallback, min, max));
    }
}
