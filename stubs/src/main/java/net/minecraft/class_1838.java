// Stand-in for Minecraft 1.21.1 (net/minecraft/item/ItemUsageContext); not Minecraft itself.
package net.minecraft;

/** A use of an item on a block face: who, with which hand and stack, where. */
public class class_1838 {
    private final class_1657 player;
    private final class_1268 hand;
    private final class_3965 hit;
    private final class_1937 world;
    private final class_1799 stack;

    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this(player.method_37908(), player, hand, player.method_5998(hand), hit);
    }
    public class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
        this.world = world;
        this.stack = stack;
    }
    public class_1657 method_8036() { return player; } // getPlayer
    public class_2338 method_8037() { return hit.method_17777(); } // getBlockPos
    public class_2350 method_8038() { return hit.method_17780(); } // getSide
    public class_243 method_17698() { return hit.method_17784(); } // getHitPos
    public class_1799 method_8041() { return stack; } // getStack
    public class_1937 method_8045() { return world; } // getWorld
    public class_1268 method_20287() { return hand; } // getHand
}
