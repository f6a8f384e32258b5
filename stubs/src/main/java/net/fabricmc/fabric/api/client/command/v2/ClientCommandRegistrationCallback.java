// Stand-in for Fabric API (net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback); not Fabric API itself.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Lets mods add client commands; invoked once on the dispatcher {@link ClientCommandManager#createDispatcher}
 * makes. In the game the second parameter is CommandRegistryAccess (class_7157); the mod never reads it and
 * the Minecraft stand-in has none, so it is a plain object here.
 */
@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(ClientCommandRegistrationCallback.class,
            listeners -> (dispatcher, registryAccess) -> {
                for (ClientCommandRegistrationCallback l : listeners) l.register(dispatcher, registryAccess);
            });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
