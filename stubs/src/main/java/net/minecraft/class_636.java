// Stand-in for Minecraft 1.21.1 (net/minecraft/client/network/ClientPlayerInteractionManager); not Minecraft itself.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;

/** What the client's player does with items and blocks on its side (before the server does it for real). */
public class class_636 {
    private final class_310 client;

    public class_636(class_310 client) {
        this.client = client;
    }

    /** Health, hunger and armour bars show in survival and adventure. */
    public boolean method_2908() { // hasStatusBars
        class_746 p = client.field_1724;
        return p != null && !p.method_7337() && !p.method_7325();
    }

    /** The client side of using the stack in {@code hand}: Item.use in the client world; its result takes the hand. */
    public class_1269 interactItem(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (player.method_7325() || stack.method_7960()) return class_1269.field_5811;
        class_1271<class_1799> result = stack.method_7909().method_7836(player.method_37908(), player, hand);
        if (result.method_5466() != stack) player.method_6122(hand, result.method_5466());
        return result.method_5467();
    }

    /** The client side of using a block: Fabric's UseBlockCallback, the block's onUse, the stack's useOnBlock. */
    public class_1269 interactBlock(class_746 player, class_1268 hand, class_3965 hit) {
        class_638 world = client.field_1687;
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
        if (result != class_1269.field_5811 || player.method_7325()) return result;
        class_2680 state = world.method_8320(hit.method_17777());
        class_1799 stack = player.method_5998(hand);
        boolean handsEmpty = player.method_6047().method_7960() && player.method_6079().method_7960();
        if (!player.method_5715() || handsEmpty) {
            result = state.onUse(world, player, hit);
            if (result.method_23665()) return result;
        }
        if (stack.method_7960()) return class_1269.field_5811;
        return stack.method_7909().method_7884(new class_1838(player, hand, hit));
    }
}
