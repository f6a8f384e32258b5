// Stand-in for Minecraft 1.21.1 (net/minecraft/state/property/DirectionProperty); not Minecraft itself.
package net.minecraft;

import java.util.Arrays;

public final class class_2753 extends class_2754<class_2350> {
    private class_2753(String name, class_2350... values) {
        super(name, class_2350.class, Arrays.asList(values));
    }

    public static class_2753 of(String name, class_2350... values) {
        return new class_2753(name, values.length == 0 ? class_2350.values() : values);
    }
}
