// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ai/pathing/SpiderNavigation); not Minecraft itself.
package net.minecraft;

public class class_1410 extends class_1408 {
    public class_1410(class_1308 entity, class_1937 world) {
        super(entity, world);
    }
}
