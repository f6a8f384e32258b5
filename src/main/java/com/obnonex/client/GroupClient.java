package com.obnonex.client;

import com.obnonex.core.PlayerPrefs;
import com.obnonex.net.PenumbraPayloads;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Reporte de preferencias al servidor para que cada jugador las tenga en cuenta en los sustos
 * compartidos (sustos, letalidad del Crawler y ritmo de la sanidad). Se comprueba cada pocos
 * segundos y solo se envía cuando las preferencias cambiaron.
 */
public final class GroupClient {

    private GroupClient() {
    }

    /**
     * Last preferences actually sent, or null when none have been sent yet. Comparing against null
     * always fails, so null forces the next check to send.
     */
    private static PlayerPrefs sent;
    private static int ticks;

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((h, sender, mc) -> {
            // Clearing first makes each new server receive the current preferences on join, even
            // when they have not changed since the last connection.
            sent = null;
            send();
        });
        ClientPlayConnectionEvents.DISCONNECT.register((h, mc) -> sent = null);

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (mc.field_1724 == null) {
                return;
            }
            if (++ticks % 100 != 0) { // comprueba cada ~5 s
                return;
            }
            send();
        });
    }

    private static void send() {
        PlayerPrefs now = PlayerPrefs.of(PenumbraClient.config());
        if (now.equals(sent)) {
            return;
        }
        // Leaving sent untouched when the channel cannot send yet means the next 100-tick check
        // tries again.
        if (!ClientPlayNetworking.canSend(PenumbraPayloads.PlayerPrefsReport.ID)) {
            return;
        }
        ClientPlayNetworking.send(new PenumbraPayloads.PlayerPrefsReport(
                now.jumpscare(), now.crawlerLethal(), now.sanityDrainSpeed(), now.sanityRiseSpeed()));
        // Recorded only after a real send, so a skipped send is retried later.
        sent = now;
    }
}
