// Stand-in for Minecraft 1.21.1 (net/minecraft/world/GameRules); not Minecraft itself.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Rule values by key; a rule not set yet has its key's default. */
public class class_1928 {
    /**
     * Only three rules exist here; the game defines many more keys.
     */
    public static final class_1928.class_4313<class_1928.class_4310> field_19390 = bool("doMobSpawning", true); // DO_MOB_SPAWNING
    public static final class_1928.class_4313<class_1928.class_4310> field_19396 = bool("doDaylightCycle", true); // DO_DAYLIGHT_CYCLE
    public static final class_1928.class_4313<class_1928.class_4310> field_19406 = bool("doWeatherCycle", true); // DO_WEATHER_CYCLE

    private final Map<class_1928.class_4313<?>, class_1928.class_4315<?>> rules = new HashMap<>();

    private static class_1928.class_4313<class_1928.class_4310> bool(String name, boolean value) {
        return new class_1928.class_4313<>(name, () -> new class_1928.class_4310(value));
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1928.class_4315<T>> T method_20746(class_1928.class_4313<T> key) { // get
        return (T) rules.computeIfAbsent(key, k -> k.factory.get());
    }

    public boolean method_8355(class_1928.class_4313<class_1928.class_4310> key) { return method_20746(key).method_20753(); } // getBoolean

    public static class class_4310 extends class_1928.class_4315<class_1928.class_4310> { // net/minecraft/world/GameRules$BooleanRule
        private boolean value;

        class_4310(boolean value) {
            this.value = value;
        }
        public boolean method_20753() { return value; } // get
        /**
         * The server argument is ignored here; the game's set also calls the rule's change
         * callback with it.
         */
        public void method_20758(boolean value, net.minecraft.server.MinecraftServer server) { this.value = value; } // set
        @Override
        public String toString() { return Boolean.toString(value); }
    }

    public static final class class_4313<T extends class_1928.class_4315<T>> { // net/minecraft/world/GameRules$Key
        private final String name;
        private final java.util.function.Supplier<T> factory;

        class_4313(String name, java.util.function.Supplier<T> factory) {
            this.name = name;
            this.factory = factory;
        }
        @Override
        public String toString() { return name; }
    }

    public abstract static class class_4315<T extends class_1928.class_4315<T>> { // net/minecraft/world/GameRules$Rule
    }
}
