// Stand-in for Minecraft 1.21.1 (net/minecraft/stat/Stats); not Minecraft itself.
package net.minecraft;

/**
 * Holds only the custom stat type and one custom stat, unlike Minecraft's Stats, which declares
 * many more.
 */
public final class class_3468 {
    private class_3468() {
    }

    @SuppressWarnings("unchecked")
    private static class_3448<class_2960> customType() {
        class_3448<?> t = ((class_2378.Simple<class_3448<?>>) class_7923.field_41193).registerIfAbsent(class_2960.method_60656("custom"), new class_3448<>(class_7923.field_41183));
        return (class_3448<class_2960>) t;
    }

    private static class_2960 custom(String path) {
        class_2960 id = ((class_2378.Simple<class_2960>) class_7923.field_41183).registerIfAbsent(class_2960.method_60656(path), class_2960.method_60656(path));
        field_15419.method_14956(id);
        return id;
    }

    public static final class_3448<class_2960> field_15419 = customType(); // minecraft:custom
    public static final class_2960 field_15429 = custom("time_since_rest"); // minecraft:time_since_rest
}
