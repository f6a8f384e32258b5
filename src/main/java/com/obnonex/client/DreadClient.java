/*
 * Keeps client timers and reactions for server-driven dread pacing. fromServer handles server
 * signals: a quiet window, a 2 minute token that quiet voids, a false alarm, or a 40-tick
 * measurement of how sharply the player turns. onTick sends a DreadReport each time the class_465
 * screen state changes and, at the end of a measurement, sends the peak turn and whether a menu or
 * pause happened.
 */
package com.obnonex.client;

import com.obnonex.net.PenumbraPayloads;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_465;

public final class DreadClient {

    static final int MEASURE_TICKS = 40;

    private DreadClient() {}

    /**
     * Wall-clock deadlines in milliseconds from nowMs.
     */
    private static long quietUntil;
    private static long tokenUntil;
    private static long tick;
    static long nowMs() {
        return System.currentTimeMillis();
    }

    public static boolean quiet() { return nowMs() < quietUntil; }

    public static boolean hasToken() { return nowMs() < tokenUntil && !quiet(); }

    public static void spendToken() { tokenUntil = 0; }

    public static void seen() {
        if (ClientPlayNetworking.canSend(PenumbraPayloads.DreadReport.ID))
            ClientPlayNetworking.send(new PenumbraPayloads.DreadReport(
                    PenumbraPayloads.DreadReport.SEEN, 0, true));
    }

    private static int measureLeft = -1;
    private static float lastYaw, lastPitch;
    private static float peak;
    private static boolean menu;
    private static boolean screenSent;

    public static boolean fromServer(String t, float intensity) {
        switch (t) {
            case "dread_quiet" -> {
                // Intensity is clamped to 0..1 and scales a 10 minute maximum, so 0.5 gives 5
                // minutes of quiet; it also voids any token.
                quietUntil = nowMs()
                        + (long) (Math.max(0f, Math.min(1f, intensity)) * 600_000L);
                tokenUntil = 0;
            }
            case "dread_token" -> tokenUntil = nowMs() + 120_000L;

            case "dread_measure" -> {
                class_310 mc = class_310.method_1551();
                // A measure request with no player is rejected by returning false.
                if (mc.field_1724 == null) return false;
                measureLeft = MEASURE_TICKS;
                peak = 0f;
                menu = false;
                lastYaw = mc.field_1724.method_36454();
                lastPitch = mc.field_1724.method_36455();
            }
            default -> {
                if (!t.startsWith("dread_alarm_")) return false;
                // The text after the dread_alarm_ prefix is passed on as the alarm kind; other
                // unknown types return false.
                ScareChoreoClient.falseAlarm(t.substring("dread_alarm_".length()));
            }
        }
        return true;
    }

    public static void onTick(class_310 mc) {
        tick++;
        if (mc.field_1724 == null || mc.field_1687 == null) {
            measureLeft = -1;
            return;
        }
        boolean screen = mc.field_1755 instanceof class_465;
        // screenSent only changes when the report can be sent, so an unsent change is retried on
        // later ticks.
        if (screen != screenSent && ClientPlayNetworking.canSend(PenumbraPayloads.DreadReport.ID)) {
            screenSent = screen;
            ClientPlayNetworking.send(new PenumbraPayloads.DreadReport(
                    PenumbraPayloads.DreadReport.SCREEN, 0, screen));
        }
        if (measureLeft < 0) return;
        float yaw = mc.field_1724.method_36454(), pitch = mc.field_1724.method_36455();
        // Per-tick view change is the hypotenuse of the yaw difference (after
        // class_3532.method_15393) and the pitch difference.
        double d = Math.hypot(class_3532.method_15393(yaw - lastYaw), pitch - lastPitch);
        // Larger jumps are teleports or respawns, not the player turning.
        if (d < 170.0) {
            peak = (float) Math.max(peak, d);
        }
        lastYaw = yaw;
        lastPitch = pitch;
        if (mc.field_1755 != null || mc.method_1493()) menu = true;
        // If sending is impossible when the count hits zero, the next tick takes it below zero and
        // that reading is never sent.
        if (--measureLeft == 0 && ClientPlayNetworking.canSend(PenumbraPayloads.DreadReport.ID)) {
            ClientPlayNetworking.send(new PenumbraPayloads.DreadReport(
                    PenumbraPayloads.DreadReport.REACTION, peak, menu));
            measureLeft = -1;
        }
    }
}
