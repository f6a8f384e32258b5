// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/damage/DamageTypes); not Minecraft itself.
package net.minecraft;

/** The damage type keys; the types are registered in the game's damage_type registry with their tags. */
public class class_8111 {
    static final class_6862<class_8110> BYPASSES_ARMOR = tag("bypasses_armor");
    static final class_6862<class_8110> IS_FIRE = tag("is_fire");

    public static final class_5321<class_8110> field_42347 = register("out_of_world", "outOfWorld", class_8103.field_42242, BYPASSES_ARMOR); // OUT_OF_WORLD
    public static final class_5321<class_8110> field_44869 = register("generic_kill", "genericKill", class_8103.field_42242, BYPASSES_ARMOR); // GENERIC_KILL
    public static final class_5321<class_8110> field_42336 = register("mob_attack", "mob"); // MOB_ATTACK
    public static final class_5321<class_8110> field_42338 = register("player_attack", "player"); // PLAYER_ATTACK
    public static final class_5321<class_8110> field_42340 = register("fall", "fall", class_8103.field_42250, BYPASSES_ARMOR); // FALL
    public static final class_5321<class_8110> field_42337 = register("on_fire", "onFire", IS_FIRE, BYPASSES_ARMOR); // ON_FIRE

    private static class_6862<class_8110> tag(String path) {
        return class_6862.method_40092(class_7924.field_42534, class_2960.method_60656(path));
    }

    /**
     * Each type is registered in the one shared registry manager, and added to its tags, as this
     * class loads; Minecraft's DamageTypes declares only keys and a bootstrap, and tag membership
     * comes from data pack tag files.
     */
    @SafeVarargs
    private static class_5321<class_8110> register(String path, String msgId, class_6862<class_8110>... tags) {
        class_2960 id = class_2960.method_60656(path);
        class_8110 type = new class_8110(msgId);
        class_5455.INSTANCE.<class_8110>method_30530(class_7924.field_42534).register(id, type);
        for (class_6862<class_8110> t : tags) t.add(type);
        return class_5321.method_29179(class_7924.field_42534, id);
    }

    static class_6880<class_8110> entry(class_5321<class_8110> key) {
        return class_5455.INSTANCE.<class_8110>method_30530(class_7924.field_42534).method_40264(key).orElseThrow();
    }
}
