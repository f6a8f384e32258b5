// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/effect/StatusEffects); not Minecraft itself.
package net.minecraft;

public final class class_1294 {
    private class_1294() {
    }


    public static final class_6880<class_1291> field_5919 = register("blindness"); // minecraft:blindness
    public static final class_6880<class_1291> field_38092 = register("darkness"); // minecraft:darkness
    public static final class_6880<class_1291> field_5909 = register("slowness"); // minecraft:slowness
    public static final class_6880<class_1291> field_5925 = register("night_vision"); // minecraft:night_vision
    public static final class_6880<class_1291> field_5927 = register("conduit_power"); // minecraft:conduit_power
    public static final class_6880<class_1291> field_5905 = register("invisibility"); // minecraft:invisibility
    public static final class_6880<class_1291> field_5907 = register("resistance"); // minecraft:resistance
    public static final class_6880<class_1291> field_5922 = register("saturation"); // minecraft:saturation
    public static final class_6880<class_1291> field_5924 = register("regeneration"); // minecraft:regeneration
    public static final class_6880<class_1291> field_5918 = register("fire_resistance"); // minecraft:fire_resistance
    public static final class_6880<class_1291> field_5906 = register("slow_falling"); // minecraft:slow_falling

    private static class_6880<class_1291> register(String path) {
        class_2960 id = class_2960.method_60656(path);
        // Each effect here is a bare instance with no category or colour. In Minecraft every
        // effect carries its kind and particle colour.
        return class_7923.field_41174.register(id, new class_1291(id));
    }
}
