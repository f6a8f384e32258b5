// Stand-in for Minecraft 1.21.1 (net/minecraft/particle/ParticleTypes); not Minecraft itself.
package net.minecraft;

public final class class_2398 {
    private class_2398() {
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_2396<?>> T register(String path, T type) {
        // registerIfAbsent returns the type already under a taken id and drops the new one, where
        // Minecraft's Registry.register throws.
        return (T) ((class_2378.Simple<class_2396<?>>) class_7923.field_41180).registerIfAbsent(class_2960.method_60656(path), type);
    }

    private static class_2400 simple(String path) {
        return register(path, new class_2400(false));
    }

    private static <T extends class_2394> class_2396<T> typed(String path, boolean alwaysSpawn) {
        return register(path, new class_2396<T>(alwaysSpawn) { });
    }

    /**
     * Only these types exist here; Minecraft's ParticleTypes registers many more.
     */
    public static final class_2396<class_2390> field_11212 = typed("dust", false); // minecraft:dust
    public static final class_2396<class_2388> field_11217 = typed("block", false); // minecraft:block
    public static final class_2396<class_2388> field_35434 = typed("block_marker", false); // minecraft:block_marker
    public static final class_2400 field_11214 = simple("portal"); // minecraft:portal
    public static final class_2400 field_17909 = simple("flash"); // minecraft:flash
    public static final class_2400 field_11207 = simple("end_rod"); // minecraft:end_rod
    public static final class_2400 field_11237 = simple("large_smoke"); // minecraft:large_smoke
    public static final class_2400 field_11203 = simple("poof"); // minecraft:poof
    public static final class_2400 field_11201 = simple("heart"); // minecraft:heart
    public static final class_2400 field_11215 = simple("enchant"); // minecraft:enchant
    public static final class_2400 field_11248 = simple("firework"); // minecraft:firework
    public static final class_2400 field_11251 = simple("smoke"); // minecraft:smoke
    public static final class_2400 field_27783 = simple("small_flame"); // minecraft:small_flame
    public static final class_2400 field_22246 = simple("soul_fire_flame"); // minecraft:soul_fire_flame
    public static final class_2400 field_11240 = simple("flame"); // minecraft:flame
    public static final class_2400 field_22247 = simple("ash"); // minecraft:ash
    public static final class_2400 field_23114 = simple("soul"); // minecraft:soul
    public static final class_2400 field_23190 = simple("reverse_portal"); // minecraft:reverse_portal
    public static final class_2400 field_23956 = simple("white_ash"); // minecraft:white_ash
    public static final class_2400 field_28479 = simple("glow"); // minecraft:glow
    public static final class_2400 field_29643 = simple("wax_off"); // minecraft:wax_off
    public static final class_2400 field_29644 = simple("electric_spark"); // minecraft:electric_spark
    public static final class_2400 field_11205 = simple("crit"); // minecraft:crit (client)
    public static final class_2400 field_11239 = simple("lava"); // minecraft:lava (client)
}
