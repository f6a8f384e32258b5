/*
 * Tracks, per player UUID, the world tick of the last accepted Blinked packet, plus the reported
 * reason and the wall-clock time it arrived. Incoming packets pass a minimum-gap check, and
 * disconnects drop both entries. blinkUsable first requires a tick-window match through
 * blinkedWithin, then passes the decoded reason, a value from the player's connection and the
 * elapsed milliseconds to BlinkLatency.
 */
package com.obnonex.director;

import com.obnonex.core.Blink;
import com.obnonex.core.BlinkLatency;
import com.obnonex.net.PenumbraPayloads;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class BlinkServer {

    public static final int MIN_GAP = 4;

    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    /**
     * Each value is {reason, System.currentTimeMillis() at receipt}, written together with the
     * LAST entry.
     */
    private static final Map<UUID, long[]> HEARD = new ConcurrentHashMap<>();

    private BlinkServer() {
    }

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.Blinked.ID,
                (PenumbraPayloads.Blinked m, ServerPlayNetworking.Context ctx) -> {
                    class_3222 p = ctx.player();
                    long now = p.method_51469().method_8510();
                    Long last = LAST.get(p.method_5667());
                    // Blinks reported fewer than MIN_GAP ticks after the previous one are ignored.
                    if (last != null && now - last >= 0 && now - last < MIN_GAP) return;
                    LAST.put(p.method_5667(), now);
                    HEARD.put(p.method_5667(), new long[]{m.reason(), System.currentTimeMillis()});
                });
        ServerPlayConnectionEvents.DISCONNECT.register((h, server) -> {
            LAST.remove(h.field_14140.method_5667());
            HEARD.remove(h.field_14140.method_5667());
        });
    }

    public static boolean blinkedWithin(class_3222 p, int ticks) {
        Long last = p == null ? null : LAST.get(p.method_5667());
        if (last == null) return false;
        long d = p.method_51469().method_8510() - last;
        // With ticks=0, this is true only within the same world tick as the last accepted blink.
        return d >= 0 && d <= ticks;
    }

    public static boolean blinkUsable(class_3222 p, int ticks) {
        if (!blinkedWithin(p, ticks)) return false;
        long[] h = HEARD.get(p.method_5667());
        if (h == null) return false;
        Blink.Reason[] rs = Blink.Reason.values();
        // A reason outside the ordinal range of Blink.Reason, including a negative one, falls back
        // to NATURAL.
        Blink.Reason r = h[0] >= 0 && h[0] < rs.length ? rs[(int) h[0]]
                : Blink.Reason.NATURAL;

        return BlinkLatency.usable(r, p.field_13987.method_52405(), System.currentTimeMillis() - h[1]);
    }
}
