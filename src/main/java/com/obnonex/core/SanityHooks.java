/*
 * Keeps two static listener registries, one for the server and one for the client, and broadcasts
 * low-sanity events to every listener on the chosen side. Listeners are called in registration
 * order, and the same listener can be added more than once. Copy-on-write lists let listeners
 * register while a broadcast is iterating, without breaking it.
 */
package com.obnonex.core;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SanityHooks {
    private SanityHooks() {}

    public interface Listener {
        void onLowSanity(UUID player, double sanity, SanityBand band, boolean monster);
    }

    private static final List<Listener> SERVER = new CopyOnWriteArrayList<>();
    private static final List<Listener> CLIENT = new CopyOnWriteArrayList<>();

    public static void registerServer(Listener l) { SERVER.add(l); }
    public static void registerClient(Listener l) { CLIENT.add(l); }

    public static void fireServer(UUID player, double sanity, SanityBand band, boolean monster) {
        // An exception thrown by one listener stops the remaining listeners and propagates to the
        // caller.
        for (Listener l : SERVER) l.onLowSanity(player, sanity, band, monster);
    }

    public static void fireClient(UUID player, double sanity, SanityBand band, boolean monster) {
        for (Listener l : CLIENT) l.onLowSanity(player, sanity, band, monster);
    }
}
