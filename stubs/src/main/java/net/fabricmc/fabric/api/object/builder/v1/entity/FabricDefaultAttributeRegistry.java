// Stand-in for Fabric API (net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry); not Fabric API itself.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_5132;

/** Default attributes (health, speed, ...) of the mod's living entity types. */
public final class FabricDefaultAttributeRegistry {
    private static final Map<class_1299<?>, class_5132.class_5133> ATTRIBUTES = new HashMap<>();

    private FabricDefaultAttributeRegistry() {}

    /** Sets the attributes entities of {@code type} start with; a later call for the same type replaces it. */
    public static synchronized void register(class_1299<? extends class_1309> type, class_5132.class_5133 builder) {
        // Stores the builder unbuilt, while Fabric API builds it at once.
        ATTRIBUTES.put(type, builder);
    }

    /** Host: the attributes registered for {@code type}, or null. */
    public static synchronized class_5132.class_5133 get(class_1299<?> type) {
        return ATTRIBUTES.get(type);
    }
}
