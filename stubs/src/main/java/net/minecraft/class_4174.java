// Stand-in for Minecraft 1.21.1 (net/minecraft/component/type/FoodComponent); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_4174 {
    /**
     * Only nutrition, saturation and can_always_eat pass through this codec; the game's also
     * carries eat_seconds, using_converts_to and effects.
     */
    public static final Codec<class_4174> CODEC = Codec.of(f -> {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nutrition", f.nutrition);
        m.put("saturation", f.saturation);
        if (f.alwaysEdible) m.put("can_always_eat", true);
        return m;
    }, t -> {
        if (!(t instanceof Map<?, ?> m)) throw new IllegalArgumentException("not food: " + t);
        return new class_4174(Codec.INT.read(m.get("nutrition")), ((Number) m.get("saturation")).floatValue(), m.get("can_always_eat") != null && Codec.BOOL.read(m.get("can_always_eat")));
    });

    private final int nutrition;
    private final float saturation;
    private final boolean alwaysEdible;

    public class_4174(int nutrition, float saturation, boolean alwaysEdible) {
        this.nutrition = nutrition;
        this.saturation = saturation;
        this.alwaysEdible = alwaysEdible;
    }

    public int comp_2491() { return nutrition; } // nutrition

    public float comp_2492() { return saturation; } // saturation

    public boolean canAlwaysEat() { return alwaysEdible; }
}
