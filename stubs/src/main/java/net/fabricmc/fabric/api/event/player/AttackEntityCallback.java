// Stand-in for Fabric API (net.fabricmc.fabric.api.event.player.AttackEntityCallback); not Fabric API itself.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

/**
 * Called when a player attacks an entity, on both sides.
 * {@code hitResult} is the EntityHitResult (class_3966) in the game, absent from the Minecraft stand-in;
 * the mod never reads it.
 * The first listener that returns anything but PASS decides (the host then stops the vanilla handling);
 * PASS from all lets it go on.
 */
@FunctionalInterface
public interface AttackEntityCallback {
    Event<AttackEntityCallback> EVENT = EventFactory.createArrayBacked(AttackEntityCallback.class, listeners -> (player, world, hand, entity, hitResult) -> {
        for (AttackEntityCallback l : listeners) {
            class_1269 result = l.interact(player, world, hand, entity, hitResult);
            if (result != class_1269.field_5811) return result;
        }
        return class_1269.field_5811;
    });

    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, Object hitResult);
}
