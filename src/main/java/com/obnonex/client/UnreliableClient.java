package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.core.HorrorProfile;
import com.obnonex.core.UnreliablePerception;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Percepção não confiável, client-local: uma sombra no chão à frente, um passo a
 * mais e um item falso no HUD. Host de UnreliablePerception, que decide quando e o quê.
 */
public final class UnreliableClient {
    private UnreliableClient() {}

    /**
     * Any non-empty value turns selftest on, and it is read once when the class loads.
     */
    private static final boolean SELFTEST =
            !System.getProperty("selftest.penumbra", "").isEmpty();
    private static final Random RNG = new Random();
    private static final UnreliablePerception.Clock CLOCK = new UnreliablePerception.Clock(RNG);

    private static class_638 lastWorld;
    private static HorrorProfile lastProfile;
    private static int tick;

    static double now() {
        // Dividing by 1e9 makes every time in this class a value in seconds.
        return class_156.method_648() / 1.0e9;
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(
                PerfClient.tick("UnreliableClient", UnreliableClient::onTick));
        HudRenderCallback.EVENT.register(
                (ctx, counter) -> render(ctx));
    }

    /** O modo que governa a percepção agora (LEVE enquanto não se sabe). */
    static HorrorProfile profile() {
        return ModeClient.known() ? ModeClient.profile() : HorrorProfile.LEVE;
    }

    static void onTick(class_310 mc) {
        double now = now();
        HorrorProfile p = profile();
        // troca de mundo ou de modo: o relógio e o estado recomeçam
        if (mc.field_1687 != lastWorld || p != lastProfile) {
            lastWorld = mc.field_1687;
            lastProfile = p;
            CLOCK.reset(now, p);
            shadowAt = null;
            stepArmed = false;
            hudFrames = 0;
        }
        if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1493()) return;
        tickStep(mc, now); // o passo-fantasma é checado a cada tick, não a cada 20
        // The counter advances only on unpaused ticks with a world, giving one attempt per 20 such
        // ticks.
        if (++tick % 20 != 0) return;
        if (!PenumbraClient.config().hallucinations) return;
        if (!HallucinationClient.gateOpen(mc)) return;
        // só com o momento devido e um token do orçamento global
        if (!CLOCK.due(now)) return;
        // A token is checked only once a moment is due, and spent only if start succeeds.
        if (!DreadClient.hasToken()) return;

        // Flags are indexed by ordinal, and a Kind without a flag set here is never eligible.
        boolean[] ok = new boolean[UnreliablePerception.Kind.values().length];
        ok[UnreliablePerception.Kind.SHADOW.ordinal()] = PenumbraClient.config().visualsEnabled
                && shadowSpot(mc) != null;
        ok[UnreliablePerception.Kind.STEP.ordinal()] = walking(mc.field_1724);
        // The HUD item is not offered while field_1842 is set, the same flag that hides it in
        // render.
        ok[UnreliablePerception.Kind.HUD_ITEM.ordinal()] = !mc.field_1690.field_1842
                && otherItem(mc.field_1724) != null;

        UnreliablePerception.Kind k = CLOCK.pick(ok);
        if (k != null && start(mc, k, now)) {
            CLOCK.fired(k, now, p);
            DreadClient.spendToken();
        } else {
            // This runs both when no kind is eligible and when start fails.
            CLOCK.retry(now); // nada pôde acontecer agora: tenta de novo depois
        }
    }

    /** Dispara o tipo pelo id, na thread do cliente; false se o id ou o jogador não existe. */
    public static boolean force(String id) {
        UnreliablePerception.Kind k = UnreliablePerception.Kind.parse(id);
        class_310 mc = class_310.method_1551();
        if (k == null || mc.field_1724 == null) return false;
        // This bypasses the clock, config, gate and token, and it returns true even if start later
        // fails.
        mc.execute(() -> start(mc, k, now())); // start mexe em estado do cliente
        return true;
    }

    static boolean start(class_310 mc, UnreliablePerception.Kind k, double now) {
        // The kind is logged before start can return false.
        PenumbraMain.LOG.info("Penumbra[percep\u00e7\u00e3o] {}", k.id);
        switch (k) {
            case SHADOW -> {
                class_243 at = shadowSpot(mc);
                if (at == null) return false;
                shadowAt = at;
                shadowStart = now;
                shadowEnd = now + (SELFTEST ? 2.0 : 0.5); // no selftest, dura mais para ser conferida
                return true;
            }
            case STEP -> {
                stepArmed = true;
                // The step must happen within 20 seconds or it is dropped silently.
                stepArmedUntil = now + 20.0;
                wasWalking = walking(mc.field_1724);
                // playStep disarms, so a step plays at most once per arm.
                if (!wasWalking) playStep(mc); // já andando: o passo toca quando parar
                return true;
            }
            case HUD_ITEM -> {
                class_1799 o = otherItem(mc.field_1724);
                if (o == null) return false;
                hudLie = o;
                // This counts render calls, so normally the lie shows for a single frame.
                hudFrames = SELFTEST ? 40 : 1;
                return true;
            }
            default -> { return false; }
        }
    }

    /** Andando no chão, sem agachar, neste tick? */
    static boolean walking(class_746 pl) {
        double vx = pl.method_23317() - pl.field_6014, vz = pl.method_23321() - pl.field_5969;
        // 0.0025 is a squared distance per tick, so walking means moving more than 0.05 blocks
        // horizontally.
        return pl.method_24828() && !pl.method_5715() && vx * vx + vz * vz > 0.0025;
    }

    // ---- passo: checado a cada tick ----

    private static boolean stepArmed, wasWalking;
    private static double stepArmedUntil;

    static void tickStep(class_310 mc, double now) {
        if (!stepArmed) return;
        if (now > stepArmedUntil) { stepArmed = false; return; }
        boolean w = walking(mc.field_1724);
        // borda: estava andando no tick anterior e parou ⇒ o passo-fantasma
        if (wasWalking && !w && mc.field_1724.method_24828()) playStep(mc);
        wasWalking = w;
    }

    /** Um passo a mais, com o som do bloco sob os pés. */
    static void playStep(class_310 mc) {
        // Disarmed first, so with no floor the step is lost rather than retried.
        stepArmed = false;
        class_746 pl = mc.field_1724;
        class_2680 under = mc.field_1687.method_8320(pl.method_23312());
        if (under.method_26215()) return; // sem chão: sem passo
        class_2498 g = under.method_26231();
        // baixo e ~0,8 bloco à frente do jogador
        double yaw = Math.toRadians(pl.method_36454());
        double px = pl.method_23317() + Math.sin(yaw) * 0.8, pz = pl.method_23321() - Math.cos(yaw) * 0.8;
        mc.method_1483().method_4873(new class_1109(
                g.method_10594(), class_3419.field_15248,
                g.method_10597() * 0.16f, g.method_10599() * 0.95f,
                class_5819.method_43047(), px, pl.method_23318(), pz));
    }

    // ---- HUD: item falso, sem tocar o inventário ----

    private static class_1799 hudLie = class_1799.field_8037;
    private static int hudFrames;

    /** Um item da hotbar diferente do que está na mão; null se não há. */
    static class_1799 otherItem(class_746 pl) {
        class_1799 held = pl.method_6047();
        List<class_1799> l = new ArrayList<>();
        // Only hotbar slots 0..8 are searched, skipping empty stacks and those method_7984 matches
        // to the held stack.
        for (int i = 0; i < 9; i++) {
            class_1799 s = pl.method_31548().method_5438(i);
            if (!s.method_7960() && !class_1799.method_7984(s, held)) {
                l.add(s);
            }
        }
        return l.isEmpty() ? null : l.get(RNG.nextInt(l.size()));
    }

    // ---- sombra: silhueta plana no chão, à frente ----

    private static class_243 shadowAt;
    private static double shadowStart, shadowEnd;

    /** O ponto no chão, à frente do jogador, onde a sombra aparece: a primeira parede
     *  encurta a busca e UnreliablePerception escolhe a distância entre os livres. */
    static class_243 shadowSpot(class_310 mc) {
        class_746 pl = mc.field_1724;
        class_243 look = pl.method_5828(1f);
        double h = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);
        if (h < 0.5) return null; // olhando pra cima ou pra baixo: não há "à frente"
        double ux = look.field_1352 / h, uz = look.field_1350 / h;
        // Index 0 is never set, and cells past the first wall stay false.
        boolean[] free = new boolean[15];
        class_2338 feet = pl.method_24515();
        // livre = espaço de duas alturas, chão sólido embaixo e nenhuma entidade
        for (int d = 1; d <= 14; d++) {
            class_2338 q = class_2338.method_49637(
                    pl.method_23317() + ux * d, feet.method_10264(), pl.method_23321() + uz * d);
            class_638 w = mc.field_1687;
            boolean clear = !w.method_8320(q).method_51366() && !w.method_8320(q.method_10084()).method_51366();
            if (!clear) break;
            free[d] = w.method_8320(q.method_10074()).method_51366()
                    && w.method_8335(pl, new class_238(q)).isEmpty();
        }
        int d = UnreliablePerception.shadowDistance(free);
        if (d < 0) return null;
        // The shadow sits at the player's feet Y, not at the floor found for that cell.
        return new class_243(pl.method_23317() + ux * d, feet.method_10264(), pl.method_23321() + uz * d);
    }

    /** Silhueta desenhada linha a linha no HUD, projetada em perspectiva a partir da
     *  câmera; o alpha entra e sai em fade. */
    static void drawShadow(class_332 ctx, class_310 mc, double now) {
        class_4184 cam = mc.field_1773.method_19418();
        class_243 eye = cam.method_19326();
        float yaw = cam.method_19330(), pitch = cam.method_19329();
        int w = ctx.method_51421(), h = ctx.method_51443();
        double vf = Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2.0;
        // This is the focal length in pixels. For example, an FOV of 70 at height 1080 gives 540 /
        // tan 35°, about 771.
        double f = (h / 2.0) / Math.tan(vf);
        // no máximo 55% de opacidade
        double a = 0.55 * Math.min(class_3532.method_15350((now - shadowStart) / 0.08, 0.0, 1.0),
                class_3532.method_15350((shadowEnd - now) / 0.12, 0.0, 1.0));
        double cy = Math.toRadians(yaw), cp = Math.toRadians(pitch);
        class_243 fwd = new class_243(
                -Math.sin(cy) * Math.cos(cp), -Math.sin(cp), Math.cos(cy) * Math.cos(cp));
        class_243 right = new class_243(-Math.cos(cy), 0, -Math.sin(cy));
        class_243 up = right.method_1036(fwd);

        // Rows run every 0.05 from 0 to 1.85, 38 in all.
        for (double hm = 0; hm < 1.9; hm += 0.05) {
            // meia-largura por altura: corpo, ombros, pescoço e cabeça
            double half = hm < 0.85 ? 0.15
                    : hm < 1.42 ? 0.15 + (hm - 0.85) / 0.57 * 0.09
                    : hm < 1.52 ? 0.07 : 0.12 * Math.sqrt(Math.max(0, 1 - Math.pow((hm - 1.71) / 0.19, 2)));
            if (half <= 0) continue;
            class_243 rel = shadowAt.method_1031(0, hm, 0).method_1020(eye);
            double z = rel.method_1026(fwd);
            // This returns rather than continues, so the remaining rows are not drawn either.
            if (z < 0.5) return; // atrás ou perto demais da câmera
            double sx = w / 2.0 + rel.method_1026(right) / z * f;
            double sy = h / 2.0 - rel.method_1026(up) / z * f;
            double px = half / z * f;
            double rowH = Math.max(1.0, 0.05 / z * f);
            // Opacity ramps from 20% at the ground to full from 0.48 up.
            int alpha = (int) Math.round(class_3532.method_15350(a * Math.min(1, hm / 0.6 + 0.2), 0.0, 1.0) * 255);
            // Near-black colour, with the alpha in the top byte.
            ctx.method_25294((int) (sx - px), (int) (sy - rowH), (int) Math.ceil(sx + px), (int) Math.ceil(sy), alpha << 24 | 0x050505);
        }
    }

    // ---- render: sombra + HUD falso ----

    static void render(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        double now = now();

        if (shadowAt != null) {
            // Expiry is checked only here, so the shadow is cleared only while the HUD renders.
            if (now >= shadowEnd) { shadowAt = null; }
            else drawShadow(ctx, mc, now);
        }

        if (hudFrames > 0) {
            // The count drops even while the lie is hidden, so hidden frames are lost.
            hudFrames--;
            if (mc.field_1690.field_1842 || mc.field_1755 != null) return;
            // Slot x is centre - 91 + slot × 20 + 3. For example, slot 0 at width 854 gives 339.
            int x = ctx.method_51421() / 2 - 91
                    + mc.field_1724.method_31548().field_7545 * 20 + 3;
            int y = ctx.method_51443() - 19;
            ctx.method_25294(x, y, x + 16, y + 16, 0xFF8B8B8B); // cobre o item verdadeiro do slot
            ctx.method_51427(hudLie, x, y);
        }
    }
}
