// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/projectile/FishingBobberEntity); not Minecraft itself.
package net.minecraft;

/** The fishing hook (FirstFishMixin target); nothing bites here, so reeling in catches nothing. */
public class class_1536 extends class_1297 {
    public class_1536(class_1299<? extends class_1536> type, class_1937 world) {
        super(type, world);
    }

    /** Reels the hook in: it is removed; returns the rod damage (none without a catch). */
    public int method_6957(class_1799 usedItem) { // use
        method_31472();
        return 0;
    }
}
