// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/attribute/DefaultAttributeContainer); not Minecraft itself.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes an entity type starts with and their base values. */
public class class_5132 {
    private final Map<class_6880<class_1320>, Double> base;

    private class_5132(Map<class_6880<class_1320>, Double> base) {
        this.base = Map.copyOf(base);
    }

    /** The attributes and base values, for an entity's own copy. */
    public Map<class_6880<class_1320>, Double> values() {
        return base;
    }

    public static class class_5133 { // net/minecraft/entity/attribute/DefaultAttributeContainer$Builder
        private final Map<class_6880<class_1320>, Double> base = new LinkedHashMap<>();

        public class_5132.class_5133 method_26867(class_6880<class_1320> attribute) { // add
            return method_26868(attribute, attribute.comp_349().method_6169());
        }

        public class_5132.class_5133 method_26868(class_6880<class_1320> attribute, double baseValue) { // add
            // Clamps the base here; Minecraft stores it as given, clamping later.
            base.put(attribute, attribute.comp_349().method_6165(baseValue));
            return this;
        }

        public class_5132 method_26866() { // build
            return new class_5132(base);
        }
    }

    public static class_5132.class_5133 method_26861() { // builder
        return new class_5133();
    }
}
