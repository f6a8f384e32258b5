// Stand-in for Fabric API (net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents); not Fabric API itself.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import net.minecraft.class_746;

/** The local player breaking a block (client side); the host invokes it after its {@code break}. */
public final class ClientPlayerBlockBreakEvents {
    private ClientPlayerBlockBreakEvents() {}

    /** After the block is gone; {@code state} is the state it had. */
    public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class, listeners -> (world, player, pos, state) -> {
        for (After l : listeners) l.afterBlockBreak(world, player, pos, state);
    });

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(class_638 world, class_746 player, class_2338 pos, class_2680 state);
    }
}
