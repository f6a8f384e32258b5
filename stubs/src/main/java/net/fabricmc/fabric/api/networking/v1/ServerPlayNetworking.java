// Stand-in for Fabric API (net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking); not Fabric API itself.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Server side of the mod's payloads: receivers by payload id, and sending to a player. What actually
 * carries payloads to players is the {@link Transport} the host installs; without one nothing can be sent.
 */
public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static volatile Transport transport;

    private ServerPlayNetworking() {}

    /** Sets the receiver for payloads with {@code id} from any player; false if one is already set. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id,
                                                                                    PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Whether {@code player}'s client listens for payloads with {@code id}. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        Transport t = transport;
        return t != null && t.canSend(player, id);
    }

    /** Sends {@code payload} to {@code player}'s client. */
    public static void send(class_3222 player, class_8710 payload) {
        Transport t = transport;
        if (t != null) t.send(player, payload);
    }

    /** A sender bound to {@code player}. */
    public static PacketSender getSender(class_3222 player) {
        return payload -> send(player, payload);
    }

    /** Host: installs what carries payloads to the clients. */
    public static void setTransport(Transport t) {
        transport = t;
    }

    /**
     * Host: hands a payload that came from {@code player}'s client to its receiver (on the server thread).
     * Returns false when no receiver is registered for its id.
     */
    public static boolean receive(MinecraftServer server, class_3222 player, class_8710 payload) {
        PlayPayloadHandler<?> handler;
        synchronized (ServerPlayNetworking.class) {
            handler = RECEIVERS.get(payload.method_56479());
        }
        if (handler == null) return false;
        @SuppressWarnings("unchecked")
        PlayPayloadHandler<class_8710> h = (PlayPayloadHandler<class_8710>) handler;
        h.receive(payload, new Ctx(server, player, getSender(player)));
        return true;
    }

    /** Carries server-to-client payloads (set by the host). */
    public interface Transport {
        boolean canSend(class_3222 player, class_8710.class_9154<?> id);

        void send(class_3222 player, class_8710 payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** Where a received payload came from. */
    public interface Context {
        MinecraftServer server();

        class_3222 player();

        PacketSender responseSender();
    }

    private record Ctx(MinecraftServer server, class_3222 player, PacketSender responseSender) implements Context {}
}
