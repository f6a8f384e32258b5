// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/mob/EndermanEntity); not Minecraft itself.
package net.minecraft;

public class class_1560 extends class_1588 implements class_5354 {
    public class_1560(class_1299<? extends class_1560> type, class_1937 world) {
        super(type, world);
    }
    public static class_5132.class_5133 method_26925() { // createEndermanAttributes
        // Minecraft also gives endermen attack damage 7; this stub leaves it out.
        return class_1588.method_26918().method_26868(class_5134.field_23716, 40.0).method_26868(class_5134.field_23719, 0.3)
                .method_26868(class_5134.field_23717, 64.0).method_26868(class_5134.field_47761, 1.0);
    }
}
