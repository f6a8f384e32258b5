// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/Registries); not Minecraft itself.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only these fourteen registries, far fewer than the game's Registries class.
 */
public final class class_7923 {
    private class_7923() {
    }

    private static final Map<class_2960, class_2378<?>> ROOT = new LinkedHashMap<>();

    private static <T> class_2378.Simple<T> create(class_5321<class_2378<T>> key, String defaultId) {
        class_2378.Simple<T> r = new class_2378.Simple<>(key, defaultId == null ? null : class_2960.method_60656(defaultId), true);
        ROOT.put(key.method_29177(), r);
        return r;
    }

    public static final class_7922<class_2248> field_41175 = create(class_7924.field_41254, "air"); // BLOCK
    public static final class_7922<class_1792> field_41178 = create(class_7924.field_41197, "air"); // ITEM
    public static final class_7922<class_3611> field_41173 = create(class_7924.field_41270, "empty"); // FLUID
    public static final class_7922<class_1299<?>> field_41177 = create(class_7924.field_41266, "pig"); // ENTITY_TYPE
    public static final class_2378<class_3414> field_41172 = create(class_7924.SOUND_EVENT, null); // SOUND_EVENT
    public static final class_2378<class_2396<?>> field_41180 = create(class_7924.PARTICLE_TYPE, null); // PARTICLE_TYPE
    public static final class_2378<class_1291> field_41174 = create(class_7924.STATUS_EFFECT, null); // STATUS_EFFECT
    public static final class_2378<class_1842> field_41179 = create(class_7924.POTION, null); // POTION
    public static final class_2378<class_1320> field_41190 = create(class_7924.ATTRIBUTE, null); // ATTRIBUTE
    public static final class_2378<class_3448<?>> field_41193 = create(class_7924.STAT_TYPE, null); // STAT_TYPE
    public static final class_2378<class_2960> field_41183 = create(class_7924.CUSTOM_STAT, null); // CUSTOM_STAT
    public static final class_2378<class_3773> field_41146 = create(class_7924.STRUCTURE_PIECE, null); // STRUCTURE_PIECE
    public static final class_2378<class_7151<?>> field_41147 = create(class_7924.STRUCTURE_TYPE, null); // STRUCTURE_TYPE
    public static final class_2378<class_9331<?>> field_49658 = create(class_7924.DATA_COMPONENT_TYPE, null); // DATA_COMPONENT_TYPE

    /** The static registry with this registry id, or null. */
    public static class_2378<?> byRegistryId(class_2960 registryId) {
        return ROOT.get(registryId);
    }

    private static boolean bootstrapped;

    /** Loads the vanilla constant classes so their entries are registered (the game's bootstrap); idempotent. */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String c : new String[]{"class_3612", "class_2246", "class_1802", "class_3417", "class_2398", "class_1294", "class_1847",
                "class_5134", "class_1299", "class_9334", "class_3468", "class_7151"}) {
            try {
                Class.forName("net.minecraft." + c, true, class_7923.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // that kind of constant is not part of the stand-in
            }
        }
    }
}
