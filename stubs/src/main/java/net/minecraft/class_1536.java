// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/projectile/FishingBobberEntity); not Minecraft itself.
package net.minecraft;

/** The fishing hook (FirstFishMixin target); nothing bites here. */
public class class_1536 extends class_1297 {
    public class_1536(class_1299<? extends class_1536> type, class_1937 world) {
        super(type, world);
    }
}
