// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/effect/StatusEffect); not Minecraft itself.
package net.minecraft;

public class class_1291 {
    private final class_2960 id;

    class_1291(class_2960 id) {
        this.id = id;
    }

    public String method_5567() { // getTranslationKey
        return "effect." + id.method_12836() + "." + id.method_12832();
    }
}
