// Part of the console host that stands in for the game launcher (see README); not Minecraft.
package host;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

/**
 * Carries the mod's payloads between the server and the players' clients on this machine. Each payload is written
 * with its registered codec into a buffer and read back, as a connection would, then handed to the other side.
 */
public final class Payloads implements ServerPlayNetworking.Transport {
    /** What receives server-to-client payloads on a player's client; the host's client half sets it. */
    @FunctionalInterface
    public interface ClientInbox {
        void deliver(class_3222 player, class_8710 payload);
    }

    private final MinecraftServer server;
    private ClientInbox clientInbox;

    Payloads(MinecraftServer server) {
        this.server = server;
    }

    public void setClientInbox(ClientInbox inbox) {
        this.clientInbox = inbox;
    }

    /** The clients run the same mod, so they take every payload type the mod registered for them. */
    @Override
    public boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return PayloadTypeRegistry.playS2C().get(id) != null;
    }

    @Override
    public void send(class_3222 player, class_8710 payload) {
        class_8710 copy = carry(PayloadTypeRegistry.playS2C(), payload, "s2c", player);
        ClientInbox inbox = clientInbox;
        if (inbox != null) inbox.deliver(player, copy);
    }

    /** A payload from {@code player}'s client to the server's receiver for it. */
    public boolean sendToServer(class_3222 player, class_8710 payload) {
        return ServerPlayNetworking.receive(server, player, carry(PayloadTypeRegistry.playC2S(), payload, "c2s", player));
    }

    private static class_8710 carry(PayloadTypeRegistry<class_9129> types, class_8710 payload, String way, class_3222 player) {
        @SuppressWarnings("unchecked")
        class_8710.class_9154<class_8710> id = (class_8710.class_9154<class_8710>) payload.method_56479();
        class_9139<? super class_9129, class_8710> codec = types.get(id);
        if (codec == null) throw new IllegalArgumentException("payload " + id.comp_2242() + " is not registered (" + way + ")");
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        class_8710 copy = codec.decode(buf);
        Out.line("payload " + way + " " + id.comp_2242() + " " + player.method_5477().getString());
        return copy;
    }
}
