// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/damage/DamageSource); not Minecraft itself.
package net.minecraft;

/**
 * Drops the direct source entity given to the constructor, which Minecraft keeps apart from the
 * attacker.
 */
public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 attacker;

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public class_1282(class_6880<class_8110> type) {
        this(type, null, null);
    }

    public boolean method_48789(class_6862<class_8110> tag) { return tag.contains(type.comp_349()); } // isIn
    public boolean method_49708(class_5321<class_8110> typeKey) { return type.method_40225(typeKey); } // isOf
    public String method_5525() { return type.comp_349().comp_1242(); } // getName
    public class_1297 method_5529() { return attacker; } // getAttacker

    @Override
    public String toString() {
        return "DamageSource (" + method_5525() + ")";
    }
}
