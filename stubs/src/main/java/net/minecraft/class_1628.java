// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/mob/SpiderEntity); not Minecraft itself.
package net.minecraft;

public class class_1628 extends class_1588 {
    public class_1628(class_1299<? extends class_1628> type, class_1937 world) {
        super(type, world);
    }
    public static class_5132.class_5133 method_26923() { // createSpiderAttributes
        return class_1588.method_26918().method_26868(class_5134.field_23716, 16.0).method_26868(class_5134.field_23719, 0.3);
    }
    @Override
    protected class_1408 method_5965(class_1937 world) { // createNavigation
        return new class_1410(this, world);
    }
    @Override
    public boolean method_6101() { // isClimbing
        // Minecraft reads a synced climbing flag that each server tick sets from this collision;
        // here the collision is read directly.
        return field_5976;
    }
}
