// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/tag/ItemTags); not Minecraft itself.
package net.minecraft;

public final class class_3489 {
    private class_3489() {
    }

    public static final class_6862<class_1792> field_15527 = class_6862.method_40092(class_7924.field_41197, class_2960.method_60656("fishes")); // minecraft:fishes
}
