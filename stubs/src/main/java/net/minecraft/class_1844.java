// Stand-in for Minecraft 1.21.1 (net/minecraft/component/type/PotionContentsComponent); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.Map;

public class class_1844 {
    /**
     * Only a map with a potion id decodes; the game's codec also accepts a bare potion id.
     */
    public static final Codec<class_1844> CODEC = Codec.of(p -> Map.of("potion", p.potion.method_55840()), t -> {
        if (!(t instanceof Map<?, ?> m) || !(m.get("potion") instanceof String id)) throw new IllegalArgumentException("not potion contents: " + t);
        return new class_1844(class_7923.field_41179.method_55841(class_2960.method_60654(id)).orElseThrow(() -> new IllegalArgumentException("unknown potion " + id)));
    });

    private final class_6880<class_1842> potion;

    public class_1844(class_6880<class_1842> potion) {
        this.potion = potion;
    }

    public static class_1799 method_57400(class_1792 item, class_6880<class_1842> potion) { // createStack
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49651, new class_1844(potion));
        return stack;
    }
}
