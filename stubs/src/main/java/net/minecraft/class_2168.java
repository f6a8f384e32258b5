// Stand-in for Minecraft 1.21.1 (net/minecraft/server/command/ServerCommandSource); not Minecraft itself.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Who runs a command, where, with which permission level; feedback goes to its output unless silent. */
public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new com.mojang.brigadier.LiteralMessage("A player is required to run this command here"));

    private final class_2165 output;
    private final class_243 pos;
    private final float yaw;
    private final float pitch;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final net.minecraft.server.MinecraftServer server;
    private final class_1297 entity;
    private final boolean silent;

    public class_2168(class_2165 output, class_243 pos, float yaw, float pitch, class_3218 world, int level, String name,
                      net.minecraft.server.MinecraftServer server, class_1297 entity) {
        this(output, pos, yaw, pitch, world, level, name, server, entity, false);
    }

    private class_2168(class_2165 output, class_243 pos, float yaw, float pitch, class_3218 world, int level, String name,
                       net.minecraft.server.MinecraftServer server, class_1297 entity, boolean silent) {
        this.output = output;
        this.pos = pos;
        this.yaw = yaw;
        this.pitch = pitch;
        this.world = world;
        this.level = level;
        this.name = name;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public class_2168 method_9206(int level) { // withLevel
        return level == this.level ? this : new class_2168(output, pos, yaw, pitch, world, level, name, server, entity, silent);
    }

    public class_2168 method_9217() { // withSilent
        return silent ? this : new class_2168(output, pos, yaw, pitch, world, level, name, server, entity, true);
    }

    /** The same source in another world and facing (the host's {@code execute in}/{@code facing}). */
    public class_2168 at(class_3218 world, float yaw, float pitch) {
        return new class_2168(output, pos, yaw, pitch, world, level, name, server, entity, silent);
    }

    @Override
    public boolean method_9259(int level) { // hasPermissionLevel
        return this.level >= level;
    }

    public String method_9214() { // getName
        return name;
    }

    /**
     * broadcastToOps is ignored here. In Minecraft, a true value also sends the feedback to
     * operators and the server log.
     */
    public void method_9226(java.util.function.Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) { // sendFeedback
        if (!silent) send(feedbackSupplier.get());
    }

    /**
     * The message goes out as given, whereas Minecraft colours command errors red before sending
     * them.
     */
    public void method_9213(class_2561 message) { // sendError
        if (!silent) send(message);
    }

    // players and the console print their own lines; other sources print under the source's name
    private void send(class_2561 text) {
        // An output that is an entity but not a player is printed to the host as a chat line here.
        // In Minecraft, such an output drops the message.
        if (output instanceof class_3222 || !(output instanceof class_1297)) output.method_43496(text);
        else host.Out.line("chat " + name + ": " + text.getString());
    }

    public class_1297 method_9228() { // getEntity
        return entity;
    }

    public class_3222 method_9207() throws CommandSyntaxException { // getPlayerOrThrow
        if (entity instanceof class_3222 p) return p;
        throw NOT_PLAYER.create();
    }

    public class_243 method_9222() { // getPosition
        return pos;
    }

    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }

    public class_3218 method_9225() { // getWorld
        return world;
    }

    public net.minecraft.server.MinecraftServer method_9211() { // getServer
        return server;
    }
}
