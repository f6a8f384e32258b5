// Stand-in for Fabric API (net.fabricmc.fabric.api.client.command.v2.ClientCommandManager); not Fabric API itself.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.Out;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Client commands: builders typed for {@link FabricClientCommandSource}, and the dispatcher they live in.
 * A typed line goes to the client commands when its first word names one of them, else to the server.
 */
public final class ClientCommandManager {
    private static volatile CommandDispatcher<FabricClientCommandSource> active;

    private ClientCommandManager() {}

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Host: a fresh dispatcher filled by every {@link ClientCommandRegistrationCallback}; it becomes the active one. */
    public static CommandDispatcher<FabricClientCommandSource> createDispatcher(Object registryAccess) {
        CommandDispatcher<FabricClientCommandSource> d = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(d, registryAccess);
        active = d;
        return d;
    }

    /**
     * Host: runs {@code line} (without the slash) as {@code client}'s player when its first word is a client
     * command; a syntax error goes to the player as an error. False when it is no client command.
     */
    public static boolean execute(class_310 client, String line) {
        CommandDispatcher<FabricClientCommandSource> d = active;
        if (d == null) return false;
        int space = line.indexOf(' ');
        String first = space < 0 ? line : line.substring(0, space);
        if (d.getRoot().getChildren().stream().noneMatch(n -> n.getName().equals(first))) return false;
        FabricClientCommandSource source = new Source(client);
        try {
            d.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendError(class_2561.method_43470(e.getMessage()));
        }
        return true;
    }

    /** The local player as a command source; feedback and errors print as chat lines. */
    private record Source(class_310 client) implements FabricClientCommandSource {
        @Override
        public void sendFeedback(class_2561 message) {
            Out.line("chat " + client.field_1724.method_5477().getString() + ": " + message.getString());
        }

        @Override
        public void sendError(class_2561 message) {
            sendFeedback(message);
        }

        @Override
        public class_310 getClient() {
            return client;
        }

        @Override
        public class_746 getPlayer() {
            return client.field_1724;
        }

        @Override
        public class_638 getWorld() {
            return client.field_1687;
        }
    }
}
