package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.client.screen.ModeChoiceScreen;
import com.obnonex.core.GameMode;
import com.obnonex.core.HorrorProfile;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.net.PenumbraPayloads;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_434;
import net.minecraft.class_435;

/**
 * The game mode and difficulty as the server reported them. When the server asks,
 * the {@link ModeChoiceScreen} is opened so the player can choose.
 * <p>
 * {@link #known()} is false until the server has sent the mode.
 */
public final class ModeClient {
    private ModeClient() {}

    private static volatile GameMode mode = GameMode.HISTORIA;
    private static volatile PenumbraDifficulty difficulty = PenumbraDifficulty.NORMAL;
    private static volatile boolean known;
    /** The server asked for a choice: open the menu once a world is loaded. */
    private static boolean askPending;

    public static GameMode mode() {
        return mode;
    }

    public static boolean story() {
        return mode.story();
    }

    public static PenumbraDifficulty difficulty() {
        return difficulty;
    }

    public static HorrorProfile profile() {
        return HorrorProfile.forMode(mode, difficulty);
    }

    public static boolean known() {
        return known;
    }

    static void register() {
        ClientPlayNetworking.registerGlobalReceiver(PenumbraPayloads.ModeSync.ID,
                (payload, context) -> onSync(payload));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> {
            // Difficulty is not reset here; the last value stays until the next sync.
            mode = GameMode.HISTORIA;
            known = false;
            askPending = false;
        });
        ClientTickEvents.END_CLIENT_TICK.register(ModeClient::tick);
    }

    static void onSync(PenumbraPayloads.ModeSync p) {
        mode = GameMode.of(p.mode());
        PenumbraDifficulty[] values = PenumbraDifficulty.values();
        // An out-of-range difficulty index keeps the previous difficulty.
        if (p.difficulty() >= 0 && p.difficulty() < values.length) {
            difficulty = values[p.difficulty()];
        }
        known = true;
        // A sync without ask does not cancel a pending request.
        if (p.ask()) {
            askPending = true;
        }
        PenumbraMain.LOG.info("Penumbra: modo {} / {}{}", mode.id(), difficulty.id(),
                p.ask() ? " (escolher agora)" : "");
    }

    private static void tick(class_310 mc) {
        if (!askPending) {
            return;
        }
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return; // wait until there is a world behind the menu
        }
        if (mc.field_1755 instanceof class_434 || mc.field_1755 instanceof class_435) {
            return; // the question waits while one of these screens is open
        }
        // While the choice screen is already open, the request stays pending.
        if (mc.field_1755 instanceof ModeChoiceScreen) {
            return;
        }
        // Cleared before opening, so each request opens the menu once.
        askPending = false;
        mc.method_1507(new ModeChoiceScreen(difficulty));
    }

    /** Sends the chosen mode and difficulty to the server, if it accepts that payload. */
    public static void choose(GameMode m, PenumbraDifficulty d) {
        if (!ClientPlayNetworking.canSend(PenumbraPayloads.ModeChoose.ID)) {
            return;
        }
        // Sent as ordinals, and onSync reads difficulty by index, so reordering either enum
        // changes the values exchanged.
        ClientPlayNetworking.send(new PenumbraPayloads.ModeChoose(m.ordinal(), d.ordinal()));
    }
}
