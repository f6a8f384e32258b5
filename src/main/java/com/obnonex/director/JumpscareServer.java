package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.HorrorProfile;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.world.PenumbraWorldData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3222;

public final class JumpscareServer {

    private JumpscareServer() {}

    public static void register() {
        // LAST is cleared only when the server stops. A player who reconnects keeps their
        // cooldown.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> LAST.clear());
    }

    public static boolean enabled() {
        return HorrorProfile.jumpscares(PenumbraWorldData.mode(), PenumbraWorldData.current());
    }

    /** Cooldown parametrizado pelo perfil do mundo. */
    static long cooldownMs() { return (long)(PenumbraWorldData.profile().jumpscareCooldownS * 1000); }

    public static boolean ready(class_3222 p) {
        return p != null && enabled() && !p.method_7337() && !p.method_7325()
                && System.currentTimeMillis() - lastAt(p) >= cooldownMs();
    }

    // Cooldown global entre sustos, qualquer que seja o rosto.
    private static final java.util.Map<java.util.UUID, Long> LAST = new java.util.HashMap<>();
    // Sem susto registrado: um instante bem no passado, sem estourar a subtração.
    private static long lastAt(class_3222 p) {
        // The sentinel is -2^62. Any current time minus it stays below Long.MAX_VALUE, so ready()
        // sees the cooldown as long passed without overflow.
        return LAST.getOrDefault(p.method_5667(), -4611686018427387904L);
    }

    /** Segundos desde o último susto do jogador, no máximo 1e9. */
    public static double sinceS(class_3222 p) {
        // The cap keeps the sentinel from showing up as trillions of seconds. A null player also
        // reads as 1e9.
        return p == null ? 1e9 : Math.min(1e9, (System.currentTimeMillis() - lastAt(p)) / 1000.0);
    }

    /** Marca o susto agora, iniciando o cooldown. */
    public static void spend(class_3222 p) {
        LAST.put(p.method_5667(), System.currentTimeMillis());
    }

    /** Devolve a janela: o próximo susto não fica travado pelo cooldown. */
    public static void refund(class_3222 p) {
        LAST.remove(p.method_5667());
    }

    /**
     * Dispara um rosto na tela do jogador.
     * O servidor exige cooldown; a sequência roda no cliente ao receber.
     * {@code why} vai para o nosso log.
     *
     * {@code force} IGNORA o cooldown e o DreadDirector.
     */
    public static boolean fire(class_3222 p, JumpscareSequence.Face who, String why,
                               boolean force) {
        return fire(p, who, why, force, null);
    }

    /** {@code moment} segue para o DreadDirector junto do pedido; pode ser {@code null}. */
    public static boolean fire(class_3222 p, JumpscareSequence.Face who, String why,
                               boolean force, String moment) {
        if (p == null || who == null) return false;
        if (!force && !ready(p)) return false;
        // The cooldown is checked before DreadDirector, so an asked-for scare on cooldown never
        // reaches the director.
        if (!force && !DreadDirector.jumpscare(p, "jumpscare_" + who.id, moment)) return false;
        // Com prelúdio (e sem forçar), o rosto sai com meia intensidade.
        if (!HorrorFxServer.send(p, who.fxType(), !force && DreadDirector.prelude(p) ? 0.5f : 1.0f)) return false;
        // The cooldown starts only after the send succeeds. A forced scare skips both checks but
        // still starts the cooldown.
        spend(p);
        PenumbraMain.LOG.info("Penumbra[jumpscare] {} {}: {}",
                p.method_5477().getString(), who.id, why);
        return true;
    }

    public static boolean fire(class_3222 p, JumpscareSequence.Face who, String why) {
        return fire(p, who, why, false);
    }
}
