// Stand-in for Fabric API (net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback); not Fabric API itself.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2168;

/**
 * Lets mods add server commands; the host invokes it once on its server command dispatcher.
 * In the game the last two parameters are CommandRegistryAccess (class_7157) and
 * CommandManager.RegistrationEnvironment (class_2170.class_5364); the mod never reads them, and the
 * Minecraft stand-in has neither, so they are plain objects here.
 */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class,
            listeners -> (dispatcher, registryAccess, environment) -> {
                for (CommandRegistrationCallback l : listeners) l.register(dispatcher, registryAccess, environment);
            });

    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
