// Stand-in for Minecraft 1.21.1 (net/minecraft/client/network/ClientPlayNetworkHandler); not Minecraft itself.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The client's connection to the integrated server; its player list holds the players joined there. */
public class class_634 {
    private final class_1132 server;
    private final Map<UUID, class_640> entries = new HashMap<>();

    public class_634(class_1132 server) {
        this.server = server;
    }

    public class_640 method_2871(UUID p0) { // getPlayerListEntry
        class_3222 p = server.method_3760().method_14602(p0);
        if (p == null) {
            entries.remove(p0);
            return null;
        }
        return entries.computeIfAbsent(p0, id -> new class_640(p.method_7334()));
    }
}
