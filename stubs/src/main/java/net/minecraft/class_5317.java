// Stand-in for Minecraft 1.21.1 (net/minecraft/world/gen/WorldPresets); not Minecraft itself.
package net.minecraft;

public class class_5317 {
    public static final class_5321<class_7145> field_25054 = class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("worldgen/world_preset")), class_2960.method_60656("flat")); // FLAT
}
