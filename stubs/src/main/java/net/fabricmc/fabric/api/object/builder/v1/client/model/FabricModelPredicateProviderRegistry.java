// Stand-in for Fabric API (net.fabricmc.fabric.api.object.builder.v1.client.model.FabricModelPredicateProviderRegistry); not Fabric API itself.
package net.fabricmc.fabric.api.object.builder.v1.client.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_638;

/**
 * Item model predicates: a number computed from a stack that picks the item's model override. In the game
 * the provider is ClampedModelPredicateProvider (class_6395), which the mod never names and the Minecraft
 * stand-in does not carry, so its shape is declared here.
 */
public final class FabricModelPredicateProviderRegistry {
    private static final Map<class_1792, Map<class_2960, Provider>> PROVIDERS = new HashMap<>();

    private FabricModelPredicateProviderRegistry() {}

    public static synchronized void register(class_1792 item, class_2960 id, Provider provider) {
        PROVIDERS.computeIfAbsent(item, i -> new HashMap<>()).put(id, provider);
    }

    /** Host: the provider registered for {@code item} under {@code id}, or null. */
    public static synchronized Provider get(class_1792 item, class_2960 id) {
        Map<class_2960, Provider> m = PROVIDERS.get(item);
        return m == null ? null : m.get(id);
    }

    /** The predicate's value for a stack held by {@code entity} (either may be null) in {@code world}. */
    @FunctionalInterface
    public interface Provider {
        float call(class_1799 stack, class_638 world, class_1309 entity, int seed);
    }
}
