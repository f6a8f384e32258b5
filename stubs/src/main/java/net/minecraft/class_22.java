// Stand-in for Minecraft 1.21.1 (net/minecraft/item/map/MapState); not Minecraft itself.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.serialization.Codec;

/** A map's centre, scale and dimension (kept by map id); its markers live on the map stack's map_decorations component. */
public class class_22 {
    private static final Map<Integer, class_22> STATES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** A marker: its kind, where it points and its turn. */
    public record Decoration(class_6880<class_20> type, double x, double z, float rotation) {
    }

    private static final Codec<Map<String, Decoration>> DECORATIONS_CODEC = Codec.of(map -> {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, d) -> out.put(k, Map.of("type", d.type().method_55840(), "x", d.x(), "z", d.z(), "rotation", d.rotation())));
        return out;
    }, tree -> {
        Map<String, Decoration> out = new LinkedHashMap<>();
        ((Map<?, ?>) tree).forEach((k, v) -> {
            Map<?, ?> m = (Map<?, ?>) v;
            class_21.REGISTRY.method_55841(class_2960.method_60654(String.valueOf(m.get("type")))).ifPresent(t ->
                    out.put(String.valueOf(k), new Decoration(t, ((Number) m.get("x")).doubleValue(), ((Number) m.get("z")).doubleValue(), ((Number) m.get("rotation")).floatValue())));
        });
        return out;
    });
    /** minecraft:map_decorations: the markers on a map stack by name. */
    public static final class_9331<Map<String, Decoration>> DECORATIONS = class_2378.method_10230(class_7923.field_49658, class_2960.method_60656("map_decorations"),
            class_9331.<Map<String, Decoration>>method_57873().method_57881(DECORATIONS_CODEC).method_57880());
    /** minecraft:map_id: which map state a filled map shows. */
    public static final class_9331<Integer> MAP_ID = class_2378.method_10230(class_7923.field_49658, class_2960.method_60656("map_id"),
            class_9331.<Integer>method_57873().method_57881(Codec.INT).method_57880());

    public class_22(int centerX, int centerZ, byte scale, class_5321<class_1937> dimension) {
    }

    /** Keeps {@code state} under a new map id and returns the id. */
    static int allocate(class_22 state) {
        int id = NEXT_ID.getAndIncrement();
        STATES.put(id, state);
        return id;
    }

    public static void method_110(class_1799 stack, class_2338 pos, String id, class_6880<class_20> decorationType) { // addDecorationsNbt
        Map<String, Decoration> map = new LinkedHashMap<>();
        Map<String, Decoration> had = stack.method_57824(DECORATIONS);
        if (had != null) map.putAll(had);
        map.put(id, new Decoration(decorationType, pos.method_10263(), pos.method_10260(), 180.0F));
        stack.method_57379(DECORATIONS, java.util.Collections.unmodifiableMap(map));
    }
}
