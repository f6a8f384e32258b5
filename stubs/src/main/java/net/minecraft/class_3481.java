// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/tag/BlockTags); not Minecraft itself.
package net.minecraft;

/**
 * Declares only a handful of block tag keys, unlike Minecraft's BlockTags, which has many more.
 */
public final class class_3481 {
    private class_3481() {
    }

    public static final class_6862<class_2248> field_15503 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("leaves")); // minecraft:leaves
    public static final class_6862<class_2248> field_15475 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("logs")); // minecraft:logs
    public static final class_6862<class_2248> field_15494 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("wooden_doors")); // minecraft:wooden_doors
    public static final class_6862<class_2248> field_15491 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("wooden_trapdoors")); // minecraft:wooden_trapdoors
    public static final class_6862<class_2248> field_25147 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("fence_gates")); // minecraft:fence_gates
    public static final class_6862<class_2248> field_21952 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("fire")); // minecraft:fire
    public static final class_6862<class_2248> field_23799 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("campfires")); // minecraft:campfires
    public static final class_6862<class_2248> field_25806 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("base_stone_overworld")); // minecraft:base_stone_overworld
    public static final class_6862<class_2248> field_25807 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("base_stone_nether")); // minecraft:base_stone_nether
    public static final class_6862<class_2248> field_29822 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("dirt")); // minecraft:dirt
    public static final class_6862<class_2248> field_15466 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("sand")); // minecraft:sand
    public static final class_6862<class_2248> field_29823 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("snow")); // minecraft:snow
    public static final class_6862<class_2248> field_15467 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("ice")); // minecraft:ice
    public static final class_6862<class_2248> field_21953 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("nylium")); // minecraft:nylium
    public static final class_6862<class_2248> field_44471 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("replaceable")); // minecraft:replaceable
    public static final class_6862<class_2248> field_20339 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("flowers")); // minecraft:flowers
    public static final class_6862<class_2248> field_15462 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("saplings")); // minecraft:saplings
    public static final class_6862<class_2248> field_36265 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("terracotta")); // minecraft:terracotta
}
