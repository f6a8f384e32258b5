// Stand-in for Fabric API (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking); not Fabric API itself.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

/**
 * Client side of the mod's payloads: receivers by payload id, and sending to the server. What actually
 * carries payloads to the server is the {@link Transport} the host installs; without one nothing can be sent.
 */
public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static volatile Transport transport;

    private ClientPlayNetworking() {}

    /** Sets the receiver for payloads with {@code id} from the server; false if one is already set. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id,
                                                                                    PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Whether the server listens for payloads with {@code id}. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        Transport t = transport;
        return t != null && t.canSend(id);
    }

    /** Sends {@code payload} to the server. */
    public static void send(class_8710 payload) {
        Transport t = transport;
        if (t != null) t.send(payload);
    }

    /** A sender to the server. */
    public static PacketSender getSender() {
        return ClientPlayNetworking::send;
    }

    /** Host: installs what carries payloads to the server. */
    public static void setTransport(Transport t) {
        transport = t;
    }

    /**
     * Host: hands a payload that came from the server to its receiver (on the client thread).
     * Returns false when no receiver is registered for its id.
     */
    public static boolean receive(class_310 client, class_8710 payload) {
        PlayPayloadHandler<?> handler;
        synchronized (ClientPlayNetworking.class) {
            handler = RECEIVERS.get(payload.method_56479());
        }
        if (handler == null) return false;
        @SuppressWarnings("unchecked")
        PlayPayloadHandler<class_8710> h = (PlayPayloadHandler<class_8710>) handler;
        h.receive(payload, new Ctx(client, client.field_1724, getSender()));
        return true;
    }

    /** Carries client-to-server payloads (set by the host). */
    public interface Transport {
        boolean canSend(class_8710.class_9154<?> id);

        void send(class_8710 payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** Where a received payload arrived. */
    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }

    private record Ctx(class_310 client, class_746 player, PacketSender responseSender) implements Context {}
}
