// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/tag/DamageTypeTags); not Minecraft itself.
package net.minecraft;

public final class class_8103 {
    private class_8103() {
    }

    public static final class_6862<class_8110> field_42242 = class_6862.method_40092(class_7924.field_42534, class_2960.method_60656("bypasses_invulnerability")); // minecraft:bypasses_invulnerability
    public static final class_6862<class_8110> field_42250 = class_6862.method_40092(class_7924.field_42534, class_2960.method_60656("is_fall")); // minecraft:is_fall
    public static final class_6862<class_8110> field_42251 = class_6862.method_40092(class_7924.field_42534, class_2960.method_60656("is_drowning")); // minecraft:is_drowning
}
