// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/EntityType); not Minecraft itself.
package net.minecraft;

public class class_1299<T extends class_1297> implements class_5575<class_1297, T> {
    /**
     * The ghast is built as a plain hostile mob and is not fire immune here, unlike Minecraft,
     * whose ghast is a flying mob built with makeFireImmune.
     */
    public static final class_1299<class_1588> field_6107 = register("ghast", class_1300.<class_1588>method_5903(Hostile::new, class_1311.field_6302).method_17687(4.0F, 4.0F), class_1588.method_26918().method_26868(class_5134.field_23719, 0.25)); // minecraft:ghast (a type spawnFar skips)
    public static final class_1299<class_1628> field_6079 = register("spider", class_1300.method_5903(class_1628::new, class_1311.field_6302).method_17687(1.4F, 0.9F), class_1628.method_26923()); // SPIDER (minecraft:spider)
    public static final class_1299<class_1560> field_6091 = register("enderman", class_1300.method_5903(class_1560::new, class_1311.field_6302).method_17687(0.6F, 2.9F), class_1560.method_26925()); // ENDERMAN (minecraft:enderman)
    public static final class_1299<class_1510> field_6116 = register("ender_dragon", class_1300.method_5903(class_1510::new, class_1311.field_6302).method_19947().method_17687(16.0F, 8.0F), class_1510.method_26903()); // ENDER_DRAGON (minecraft:ender_dragon)
    /**
     * Zombie and skeleton are plain hostile mobs here rather than Minecraft's own classes. The
     * zombie's attributes set only speed and follow range, while Minecraft's also add attack
     * damage, armor and a reinforcement chance.
     */
    public static final class_1299<class_1588> field_6051 = register("zombie", class_1300.<class_1588>method_5903(Hostile::new, class_1311.field_6302).method_17687(0.6F, 1.95F), class_1588.method_26918().method_26868(class_5134.field_23719, 0.23).method_26868(class_5134.field_23717, 35.0)); // ZOMBIE
    public static final class_1299<class_1588> field_6137 = register("skeleton", class_1300.<class_1588>method_5903(Hostile::new, class_1311.field_6302).method_17687(0.6F, 1.99F), class_1588.method_26918().method_26868(class_5134.field_23719, 0.25)); // SKELETON
    public static final class_1299<class_1429> field_6093 = register("pig", class_1300.<class_1429>method_5903(Animal::new, class_1311.field_6294).method_17687(0.9F, 0.9F), class_1308.method_26828().method_26868(class_5134.field_23716, 10.0).method_26868(class_5134.field_23719, 0.25)); // PIG
    public static final class_1299<class_1542> field_6052 = register("item", class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F), null); // ITEM
    public static final class_1299<class_1511> field_6110 = register("end_crystal", class_1300.<class_1511>method_5903(class_1511::new, class_1311.field_17715).method_19947().method_17687(2.0F, 2.0F), null); // END_CRYSTAL
    public static final class_1299<class_1534> field_6120 = register("painting", class_1300.<class_1534>method_5903(class_1534::new, class_1311.field_17715).method_17687(0.5F, 0.5F), null); // PAINTING
    public static final class_1299<class_1657> field_6097 = register("player", class_1300.<class_1657>method_5903(null, class_1311.field_17715).method_5904().method_5901().method_17687(0.6F, 1.8F), class_1657.method_7318()); // PLAYER

    private final class_1299.class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;
    private final boolean saveable;
    private final boolean summonable;
    private final boolean fireImmune;
    private final int maxTrackingRange;
    private final String name;
    class_5132.class_5133 vanillaAttributes;

    private class_1299(class_1299.class_1300<T> b, String name) {
        this.factory = b.factory;
        this.spawnGroup = b.spawnGroup;
        this.dimensions = b.dimensions;
        this.saveable = b.saveable;
        this.summonable = b.summonable;
        this.fireImmune = b.fireImmune;
        this.maxTrackingRange = b.maxTrackingRange;
        this.name = name;
    }

    private static <T extends class_1297> class_1299<T> register(String id, class_1299.class_1300<T> builder, class_5132.class_5133 attributes) {
        class_1299<T> type = builder.method_5905(id);
        // Default attributes are kept on the type itself, and the living-entity constructor falls
        // back to them when the Fabric registry has none. Minecraft keeps vanilla defaults in a
        // separate map keyed by type.
        type.vanillaAttributes = attributes;
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id), type);
    }

    /** The registry id of {@code type} (entity type ids are what the world prints on spawn and removal). */
    public static class_2960 method_5890(class_1299<?> type) { // getId
        return class_7923.field_41177.method_10221(type);
    }

    public class_4048 method_18386() { return dimensions; } // getDimensions
    public boolean saveable() { return saveable; }
    public boolean fireImmune() { return fireImmune; }

    public String method_5882() { // getTranslationKey
        class_2960 id = method_5890(this);
        return id == null ? "entity.minecraft." + name : "entity." + id.method_12836() + "." + id.method_12832();
    }

    public String method_35050() { // getUntranslatedName
        String key = method_5882();
        return key.substring(key.lastIndexOf('.') + 1);
    }

    /** A new entity of this type in {@code world} (not yet spawned), or null when the type cannot be made this way. */
    public T method_5883(class_1937 world) { // create
        // No enabled-feature check is made here, unlike Minecraft's create, which returns null for
        // a type whose feature flag is off in that world.
        return factory == null ? null : factory.create(this, world);
    }

    @Override
    public String toString() {
        class_2960 id = method_5890(this);
        return id == null ? name : id.toString();
    }

    /** The plain hostile mobs of vanilla types the mod only spawns or counts (zombie, skeleton, ghast). */
    static final class Hostile extends class_1588 {
        Hostile(class_1299<? extends class_1588> type, class_1937 world) {
            super(type, world);
        }
    }

    /** The plain farm animals of vanilla types (cow, pig, sheep). */
    static final class Animal extends class_1429 {
        Animal(class_1299<? extends class_1429> type, class_1937 world) {
            super(type, world);
        }
    }

    public static class class_1300<T extends class_1297> { // net/minecraft/entity/EntityType$Builder
        private final class_1299.class_4049<T> factory;
        private final class_1311 spawnGroup;
        private class_4048 dimensions = class_4048.method_18385(0.6F, 1.8F);
        private boolean saveable = true;
        private boolean summonable = true;
        private boolean fireImmune;
        private int maxTrackingRange = 5;

        private class_1300(class_1299.class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        public static <T extends class_1297> class_1299.class_1300<T> method_5903(class_1299.class_4049<T> factory, class_1311 spawnGroup) { // create
            return new class_1300<>(factory, spawnGroup);
        }
        public class_1299.class_1300<T> method_17687(float width, float height) { // dimensions
            dimensions = class_4048.method_18385(width, height);
            return this;
        }
        public class_1299.class_1300<T> method_19947() { // makeFireImmune
            fireImmune = true;
            return this;
        }
        public class_1299.class_1300<T> method_27299(int maxTrackingRange) { // maxTrackingRange
            this.maxTrackingRange = maxTrackingRange;
            return this;
        }
        public class_1299.class_1300<T> method_5901() { // disableSummon
            summonable = false;
            return this;
        }
        public class_1299.class_1300<T> method_5904() { // disableSaving
            saveable = false;
            return this;
        }
        public class_1299<T> method_5905(String id) { // build
            return new class_1299<>(this, id);
        }
    }
    @FunctionalInterface
    public interface class_4049<T extends class_1297> { // net/minecraft/entity/EntityType$EntityFactory
        T create(class_1299<T> type, class_1937 world); // create (src only passes constructor references)
    }
}
