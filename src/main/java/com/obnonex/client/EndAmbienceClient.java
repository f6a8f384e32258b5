package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.EndAmbience;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1146;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * Ambiência do End no cliente: duas camadas em loop por zona (base e camada extra),
 * relativas ao jogador, com fade de volume.
 */
final class EndAmbienceClient {

    private EndAmbienceClient() {}

    private static EndAmbience.Zone zone = EndAmbience.Zone.NONE;
    private static Loop base;
    private static Loop layer;

    static void zone(final int ordinal) {
        zone = EndAmbience.of(ordinal);
    }

    static void onTick(final class_310 mc, final boolean memory) {
        // Without a world or player, the stored zone goes back to NONE and both slots drop their
        // loops without a fade, so the next session starts from nothing.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            zone = EndAmbience.Zone.NONE;
            base = layer = null;
            return;
        }

        // The stored zone only counts in the world compared here; anywhere else both slots are
        // driven as NONE and fade out.
        final EndAmbience.Zone z = mc.field_1687.method_27983() == class_1937.field_25181 ? zone : EndAmbience.Zone.NONE;
        // O finale e a memória regem o volume das duas camadas.
        final float scene = EndAmbience.sceneLevel(FinaleClient.active(), memory);
        // The base loop is scaled by the zone's own level times the scene level, while the extra
        // layer uses the scene level alone.
        base = keep(mc, base, EndAmbience.base(z), EndAmbience.baseLevel(z) * scene);
        layer = keep(mc, layer, EndAmbience.layer(z), scene);
    }

    /** Garante o loop certo no slot, recriando-o se o canal sumiu. */
    private static Loop keep(final class_310 mc, final Loop cur, final String event,
                             final float level) {
        Loop l = cur;
        if (l != null) {
            // missing counts the ticks in a row in which method_4877 returns false; a single true
            // tick resets it to 0.
            l.missing = mc.method_1483().method_4877(l) ? 0 : l.missing + 1;
            if (l.method_4793() || l.missing > 400) { // ~20s sem tocar: o canal morreu
                l = null;
            }
        }
        // The old loop is not stopped here: with target 0 its own tick fades it down and stops it.
        // A null event also takes this path.
        if (l != null && !l.event.equals(event)) { // zona trocou: o antigo sai com fade
            l.target = 0;
            l = null;
        }
        if (event == null) {
            return null;
        }
        if (l == null) {
            if (level <= 0) {
                return null; // nível zero: não cria loop mudo
            }
            l = new Loop(event, realFile(mc, event));
            mc.method_1483().method_4873(l);
            PenumbraMain.LOG.info("Penumbra[cap3] loop do End: {}", event);
        }
        // The target is refreshed every tick, so a scene change fades the existing loop instead of
        // restarting it.
        l.target = level;
        return l;
    }

    /** Confere se o evento resolve para um arquivo do próprio namespace do mod. */
    private static boolean realFile(final class_310 mc, final String event) {
        try {
            final class_1146 we = mc.method_1483()
                    .method_4869(class_2960.method_60655("penumbra", event));
            return we != null && "penumbra".equals(we.method_4887(class_5819.method_43047())
                    .method_4767().method_12836());
        } catch (final RuntimeException e) {
            return false;
        }
    }

    /** Loop relativo ao jogador, sem atenuação, que segue o volume alvo com fade. */
    static final class Loop extends class_1101 {
        final String event;
        float target;
        int missing;

        Loop(final String event, final boolean presence) {
            super(class_3414.method_47908(
                            class_2960.method_60655("penumbra", event)),
                    class_3419.field_15256, class_1113.method_43221());
            this.event = event;
            this.field_5446 = true;
            this.field_5451 = EndAmbience.repeatDelay(event, presence);
            this.field_5440 = class_1113.class_1114.field_5478;
            this.field_18936 = true;
            this.field_5442 = 0.001F;         // começa quase mudo pro fade-in
            this.field_5449 = this.field_5450 = this.field_5439 = 0; // posição relativa ao jogador
        }

        @Override
        public void method_16896() {
            // Volume moves 0.025 per tick toward target, so a fade-in from 0.001 to 1.0 takes 40
            // ticks.
            field_5442 = field_5442 < target ? Math.min(target, field_5442 + 0.025F) :
                    field_5442 > target ? Math.max(target, field_5442 - 0.025F) : field_5442;
            // It stops only with a zero target and volume back at the starting level; a loop that
            // is only made quieter keeps playing.
            if (target <= 0 && field_5442 <= 0.001F) {
                method_24876();
            }
        }

        @Override
        public boolean method_4785() {
            return true;
        }
    }
}
