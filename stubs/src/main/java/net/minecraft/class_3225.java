// Stand-in for Minecraft 1.21.1 (net/minecraft/server/network/ServerPlayerInteractionManager); not Minecraft itself.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

/** A player's game mode (survival at first) and what the player does with items and blocks. */
public class class_3225 {
    private final class_3222 player;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) {
        this.player = player;
    }

    public class_1934 method_14257() { // getGameMode
        return gameMode;
    }

    /** Sets the mode and the abilities that go with it; false when it is already the mode. */
    public boolean changeGameMode(class_1934 mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        class_1656 a = player.method_31549();
        boolean free = mode == class_1934.field_9220 || mode == class_1934.field_9219;
        a.field_7478 = free;
        a.field_7480 = free;
        a.field_7479 = mode == class_1934.field_9219;
        return true;
    }

    /** Uses the stack in {@code hand} (Item.use); the stack the item gives back takes its place. */
    public class_1269 interactItem(class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (gameMode == class_1934.field_9219 || stack.method_7960()) return class_1269.field_5811;
        class_1271<class_1799> result = stack.method_7909().method_7836(player.method_37908(), player, hand);
        if (result.method_5466() != stack) player.method_6122(hand, result.method_5466());
        return result.method_5467();
    }

    /** Uses the block that {@code hit} points at: Fabric's UseBlockCallback, the block's onUse, then the stack's useOnBlock. */
    public class_1269 interactBlock(class_1268 hand, class_3965 hit) {
        class_3218 world = player.method_51469();
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
        if (result != class_1269.field_5811 || gameMode == class_1934.field_9219) return result;
        class_2680 state = world.method_8320(hit.method_17777());
        class_1799 stack = player.method_5998(hand);
        boolean handsEmpty = player.method_6047().method_7960() && player.method_6079().method_7960();
        if (!player.method_5715() || handsEmpty) {
            result = state.method_26204().method_55766(state, world, hit.method_17777(), player, hit);
            if (result != class_1269.field_5811 && result != class_1269.field_5814) return result;
        }
        if (stack.method_7960()) return class_1269.field_5811;
        return stack.method_7909().method_7884(new class_1838(player, hand, hit));
    }

    /** Mines the block at {@code pos}: it becomes air, and Fabric's AFTER hears of it. False when it cannot be mined. */
    public boolean tryBreakBlock(class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        if (gameMode == class_1934.field_9219 || gameMode == class_1934.field_9216 || state.method_26215()) return false;
        class_2586 blockEntity = world.method_8321(pos);
        if (!world.method_8501(pos, class_2246.field_10124.method_9564())) return false;
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
        return true;
    }
}
