// Stand-in for Minecraft 1.21.1 (net/minecraft/server/command/CommandManager); not Minecraft itself.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

/** The server's command tree; mods add theirs through Fabric's CommandRegistrationCallback when it is built. */
public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        // the game passes its registry access and environment; the mod reads neither
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
    }

    /** Runs {@code command} (a leading '/' is dropped) for {@code source}; failures go to the source as errors. */
    public void method_44252(class_2168 source, String command) { // executeWithPrefix
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.method_9213(class_2561.method_43470("Command failed: " + e));
        }
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { // argument
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) { // literal
        return LiteralArgumentBuilder.literal(literal);
    }
}
