/*
 * Runs the client side of the night-survival mode. Two network receivers store the latest night
 * card or final-ending payload in static fields, each with a start time from now(). Each frame,
 * render draws whichever is active, and the ending wins over a card. A card runs a 5.4 s fade
 * timeline and then clears itself. The ending runs a 27 s sequence of white fade, title, stats and
 * rewinding credits, using the once-flags to fire its sounds only once per ending. showLocal and
 * endingLocal feed the same paths without a server packet.
 */
package com.obnonex.client;

import com.obnonex.client.screen.VhsOsd;
import com.obnonex.core.CrtEffects;
import com.obnonex.net.NightPayloads;
import com.obnonex.net.NightPayloads.NightCard;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Client side do modo SOBREVIVER: cartões de noite e o final "SÓ TERROR",
 *  com branco, stats e créditos em rewind. */
public final class SurviveClient {
    private SurviveClient() {}

    /**
     * One shared generator drives the title jitter, static grains and tape scratches; it affects
     * only visuals.
     */
    private static final Random RND = new Random();

    private static NightPayloads.NightCard card;
    /**
     * The -100 start only matters once a payload is stored, since render returns early while both
     * payloads are null.
     */
    private static double cardStart = -100;
    private static NightPayloads.NightFinal ending;
    private static double endStart = -100;
    /**
     * Both flags are reset by ending() and set on the first drawEnding frames, so each ending
     * plays its rise and rewind sounds exactly once.
     */
    private static boolean rewindPlayed;
    private static boolean sunPlayed;

    public static void register() {
        // The receivers call show and ending directly, so a newer packet replaces the current card
        // or ending and restarts its clock.
        ClientPlayNetworking.registerGlobalReceiver(NightPayloads.NightCard.ID,
                (p, c) -> show(p));
        ClientPlayNetworking.registerGlobalReceiver(NightPayloads.NightFinal.ID,
                (p, c) -> ending(p));
    }

    /**
     * Divides the clock value by 1e9 so every timeline in this class is measured in seconds as a
     * double.
     */
    static double now() { return net.minecraft.class_156.method_648() / 1.0E9; }

    // --- timeline do cartão ---

    static final double IN = 0.9, HOLD = 3.2, OUT = 1.3;
    // --- timeline do final (S = segundos desde o início) ---
    static final double END_WHITE = 2.0, END_TITLE = 6.0, END_STATS = 15.0,
            END_CREDITS = 24.0, END_LEN = 27.0;

    /**
     * Any card still on screen is replaced outright. Final dusk plays at volume 1 and pitch 0.7,
     * other cards at 0.55 and 0.9. NO_SLEEP plays no sound but still gets the 0.25 pulse.
     */
    static void show(NightPayloads.NightCard p) {
        card = p;
        cardStart = now();
        String vhs = switch (p.kind()) {
            case NightCard.FINAL_DUSK -> "chapter_end";                        // final: fecha como capítulo
            case NightCard.DAWN_DIED, NightCard.DAWN_NOBODY -> "chapter_end";  // morte / ninguém sobreviveu
            case NightCard.NO_SLEEP -> null;                                   // NOSLEEP: só legenda
            default -> "title_sting";                                          // anoitecer / amanhecer
        };
        if (vhs != null) play(vhs, p.kind() == NightCard.FINAL_DUSK ? 1f : 0.55f,
                p.kind() == NightCard.FINAL_DUSK ? 0.7f : 0.9f);
        CrtEffects.pulse(p.kind() == NightCard.FINAL_DUSK ? 0.6f : 0.25f, 10);
        PenumbraClient.LOG.info("Penumbra: noites cartão {} (noite {} de {}, {} sobrevividas)",
                p.kind(), p.night(), p.goal(), p.survived());
    }

    /**
     * Clearing card means that once the ending expires, nothing is left to draw. Otherwise an
     * older card would reappear after the 27 s sequence.
     */
    static void ending(NightPayloads.NightFinal p) {
        ending = p;
        endStart = now();
        sunPlayed = false;
        rewindPlayed = false;
        card = null;
        PenumbraClient.LOG.info("Penumbra: final do Só Terror ({} noites)", p.nights());
    }

    /** Mostra um cartão localmente, sem pacote do servidor. */
    public static void showLocal(int kind, int night, int goal) {
        // Survivors are derived as night minus one, floored at zero: night 1 gives 0 and night 5
        // gives 4.
        show(new NightPayloads.NightCard(kind, night, goal, Math.max(0, night - 1)));
    }

    public static void endingLocal() {
        // Uses fixed sample values so the full ending sequence can be previewed without a server.
        ending(new NightPayloads.NightFinal(10, 10, 42, 7, 5, 2));
    }

    /** true enquanto o final esta rodando. */
    public static boolean endingActive() { return ending != null && now() - endStart < END_LEN; }

    /**
     * Passes pitch before vol to method_4757, the reverse of this method's own parameter order.
     */
    static void play(String id, float vol, float pitch) {
        net.minecraft.class_310.method_1551().method_1483()
                .method_4873(net.minecraft.class_1109.method_4757(
                        net.minecraft.class_3414.method_47908(
                                net.minecraft.class_2960.method_60655("penumbra", id)),
                        pitch, vol));
    }

    /**
     * The early return skips all drawing when neither payload is set. When both are set, only the
     * ending is drawn.
     */
    public static void render(net.minecraft.class_332 ctx) {
        if (card == null && ending == null) return;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 6850);
        try {
            if (ending != null) drawEnding(ctx);
            else drawCard(ctx);
        } finally {
            // Putting the closing call in finally keeps the method_22903/method_22909 pair
            // balanced even if a draw call throws.
            ctx.method_51448().method_22909();
        }
    }

    /** Envelope in/hold/out: 0 fora, rampas lineares nas pontas. */
    static float envelope(double t, double in, double hold, double out) {
        // Returns zero outside the total length. With IN, HOLD and OUT: t = 0.45 gives 0.5, t = 2
        // gives 1, and t = 4.75 gives 1 - 0.65/1.3 = 0.5.
        if (t < 0 || t > in + hold + out) return 0;
        if (t < in) return (float) (t / in);
        if (t < in + hold) return 1;
        return (float) Math.max(0, 1 - (t - in - hold) / out);
    }

    private static void drawCard(net.minecraft.class_332 ctx) {
        NightPayloads.NightCard c = card;
        double t = now() - cardStart;
        boolean nosleep = c.kind() == NightCard.NO_SLEEP;
        // NO_SLEEP uses a shorter 0.3/2.2/0.8 envelope, 3.3 s in all.
        float a = nosleep ? envelope(t, 0.3, 2.2, 0.8) : envelope(t, IN, HOLD, OUT);
        if (a <= 0) {
            // 5.4 equals IN + HOLD + OUT. A NO_SLEEP card sits invisible from 3.3 s to 5.4 s
            // before it is cleared.
            if (t > 5.4) card = null;
            return;
        }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_327 font = mc.field_1772;
        int w = ctx.method_51421(), h = ctx.method_51443();
        // Any kind not listed falls to "dusk", and the key selects the top, title and sub
        // translation strings.
        String key = switch (c.kind()) {
            case NightCard.FINAL_DUSK -> "final"; case NightCard.DAWN_OK -> "dawn"; case NightCard.DAWN_DIED -> "died";
            case NightCard.DAWN_NOBODY -> "nobody"; case NightCard.NO_SLEEP -> "nosleep"; default -> "dusk";
        };
        if (nosleep) {
            // NOSLEEP: só uma legenda baixa.
            net.minecraft.class_2561 sub =
                    net.minecraft.class_2561.method_43471("penumbra.noites.nosleep");
            Subtitle.draw(ctx, font, sub, h - 96, Math.round(255 * a), 0xC8B8B8);
            return;
        }
        float cy = h * 0.24f;
        // Ruído VHS no início e no fim do hold.
        float pulse = (float) Math.max(0, 1 - Math.abs(t - IN) / 0.6) * 0.6f
                    + (float) Math.max(0, 1 - Math.abs(t - IN - HOLD) / 0.6) * 0.5f;
        // The noise pulse peaks at 0.6 when t = 0.9 and at 0.5 when t = 4.1, each falling linearly
        // over 0.6 s on either side. At t = 0.9 with a = 1, the band amount is 0.35 + 0.24 = 0.59.
        staticBand(ctx, w, (int) cy - 22, (int) cy + 42, a * 0.35f + pulse * 0.4f);
        net.minecraft.class_2561 top = net.minecraft.class_2561.method_43469(
                "penumbra.noites." + key + ".top", c.night(), c.goal(), c.survived());
        net.minecraft.class_2561 title = net.minecraft.class_2561.method_43469(
                "penumbra.noites." + key + ".title", c.night(), c.goal(), c.survived());
        net.minecraft.class_2561 sub = net.minecraft.class_2561.method_43469(
                "penumbra.noites." + key + ".sub", c.night(), c.goal(), c.survived());
        // About one frame in sixteen shifts the top line and title sideways by -2 to 2 pixels.
        int dx = RND.nextInt(16) == 0 ? RND.nextInt(5) - 2 : 0;
        // Título com aberração cromática: cópias vermelha e ciano deslocadas por baixo.
        int titleColor = (c.kind() == NightCard.FINAL_DUSK || c.kind() == NightCard.DAWN_DIED
                || c.kind() == NightCard.DAWN_NOBODY)
                ? 0xD84848 : 0xE8E4DC;
        drawScaled(ctx, font, top, w / 2f + dx, cy - 16, 1f, a * 0.7f, 0xA8A2AE);
        // The red and cyan copies at ±1.5 px are drawn before the full-colour title so that the
        // title lands on top.
        drawScaled(ctx, font, title, w / 2f - 1.5f + dx, cy, 2.6f, a * 0.35f, 0xD03030);
        drawScaled(ctx, font, title, w / 2f + 1.5f + dx, cy, 2.6f, a * 0.3f, 0x30D0D0);
        drawScaled(ctx, font, title, w / 2f + dx, cy, 2.6f, a, titleColor);
        drawScaled(ctx, font, sub, w / 2f, cy + 26, 1f, a * 0.85f, 0xBDB6C2);
        // OSD de VHS: PLAY e contador de noites.
        int stats = Math.max(0, c.kind() <= NightCard.FINAL_DUSK ? c.night() : c.survived());
        // Pads to three digits, so 7 becomes N007. Locale.ROOT keeps the digits independent of the
        // user's locale.
        String wm = String.format(Locale.ROOT, "N%03d", stats);
        VhsOsd.draw(ctx, "PLAY ▶", 14, 12, 2,
                StoryClient.alpha(a * 0.8f) | 0xE8E4DC);
        // Right-aligns the counter 14 px from the edge by subtracting its width at scale 2.
        VhsOsd.draw(ctx, wm, w - 14 - VhsOsd.width(wm, 2),
                12, 2, StoryClient.alpha(a * 0.8f) | 0xE8E4DC);
    }

    private static void drawEnding(net.minecraft.class_332 ctx) {
        NightPayloads.NightFinal p = ending;
        double t = now() - endStart;
        // Dropping the ending after END_LEN is what lets render fall back to no drawing.
        if (t > END_LEN) { ending = null; return; }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_327 font = mc.field_1772;
        int w = ctx.method_51421(), h = ctx.method_51443();

        // Branco que sobe no início e apaga no fim.
        double nascer = t < END_WHITE ? t / END_WHITE : 1;
        // Fades out over the last 2.5 s: t = 25.75 gives 0.5. The product with the 2 s rise means
        // t = 1 also gives 0.5.
        double morrer = t > END_LEN - 2.5 ? Math.max(0, (END_LEN - t) / 2.5) : 1;
        float bri = (float) (nascer * morrer);
        // The rise sound fires on the first drawn frame, not when the packet arrives.
        if (!sunPlayed) { sunPlayed = true; play("white_freeze_rise", 0.8f, 1f); }

        // Fundo: branco -> papel desbotado -> preto, com um flash branco na troca.
        int bg;
        if (t < END_TITLE) bg = 0xF2EEE6;
        else if (t < END_STATS) bg = 0xE6E0D6;
        else bg = 0x0C0B0A;
        // For the first 0.6 s of the black background, pure white replaces it as a flash.
        if (t >= END_STATS && t < END_STATS + 0.6) bg = 0xFFFFFF;   // flash na troca
        ctx.method_25294(0, 0, w, h, StoryClient.alpha(bri) | bg);

        // The 0.8 + 2.4 + 0.8 envelope spans exactly the 4 s title window.
        if (t >= END_WHITE && t < END_TITLE) {
            float a = envelope(t - END_WHITE, 0.8, 2.4, 0.8);
            drawScaled(ctx, font, net.minecraft.class_2561.method_43471(
                    "penumbra.noites.end.title"), w / 2f, h * 0.42f, 3f, a, 0x2A2420);
        } else if (t >= END_TITLE && t < END_STATS) {
            double u = t - END_TITLE;
            // The 0.6 + 7.6 + 0.8 envelope spans exactly the 9 s window from 6 to 15.
            float a = envelope(u, 0.6, 7.6, 0.8);
            drawScaled(ctx, font, net.minecraft.class_2561.method_43469(
                    "penumbra.noites.end.survived", p.nights(), p.goal()), w / 2f,
                    h * 0.22f, 2f, a, 0x2A2420);
            java.util.List<net.minecraft.class_2561> lines = new ArrayList<>();
            lines.add(net.minecraft.class_2561.method_43469(
                    "penumbra.noites.end.scares", p.scares()));
            lines.add(net.minecraft.class_2561.method_43469(
                    "penumbra.noites.end.jumpscares", p.jumpscares()));
            lines.add(net.minecraft.class_2561.method_43469(
                    "penumbra.noites.end.caught", p.caught()));
            lines.add(net.minecraft.class_2561.method_43469(
                    "penumbra.noites.end.deaths", p.deaths()));
            for (int i = 0; i < lines.size(); i++) {
                float la = Math.min(a, (float) Math.max(0, Math.min(1, (u - 1.2 - i * 0.9) / 0.5)));
                drawScaled(ctx, font, lines.get(i), w / 2f, h * 0.4f + i * 16, 1.2f, la, 0x4A4038);
            }
        } else if (t >= END_STATS && t < 25.5) {
            if (!rewindPlayed) {
                rewindPlayed = true;
                play("credits_rewind", 0.9f, 1f);
                // Inside the once-flag, the rewind sound and the strong pulse fire a single time
                // per ending.
                CrtEffects.pulse(0.8f, 14);
            }
            double u = t - END_STATS;
            String[] credits = {
                    "PENUMBRA", "", "SÓ TERROR", "",
                    "Rui", "Anselmo", "Bia", "Lino", "Otto", "", "—", "", "Tiago",
                    "", "obrigado por não dormir"
            };
            // Desce pela tela como fita rebobinando, em span segundos.
            double span = 9.0;
            // y0 moves from -240 (15 entries × 16) to h by u = 9. The 1.3 exponent eases the
            // start: at u = 4.5 the progress is about 0.41.
            double y0 = -credits.length * 16 + (h + credits.length * 16) * Math.pow(Math.min(1, u / span), 1.3);
            for (int i = 0; i < credits.length; i++) {
                // Reversing the index puts "PENUMBRA" lowest, so it leads the list down the
                // screen.
                double y = y0 + (credits.length - 1 - i) * 16;
                // Skips entries more than 20 px off-screen, and skips blanks, which still reserve
                // their 16 px row.
                if (y < -20 || y > h + 20 || credits[i].isEmpty()) continue;
                // Apaga depois de 9 s.
                float a = (float) Math.min(1, Math.max(0, 1 - (u - 9.0) / 1.5));
                drawScaled(ctx, font, net.minecraft.class_2561.method_43470(credits[i]),
                        w / 2f, (float) y, i == 0 ? 2f : 1.2f, a, 0xD8D2C8);
            }
            // Riscos horizontais de fita.
            for (int i = 0; i < 4; i++) {
                // Math.max guards nextInt against a zero screen height.
                int ly = RND.nextInt(Math.max(1, h));
                ctx.method_25294(0, ly, w, ly + 1 + RND.nextInt(2), 0x55D0D0D0);
            }
            // REW no lugar do PLAY: a fita está retrocedendo.
            VhsOsd.draw(ctx, "◀◀ REW", 14, 12, 2, 0xE0E8E4DC);
        } // de 25.5 até END_LEN fica só o fundo apagando.
    }

    /** Faixa de estática VHS: véu escuro com grãos de 1px. */
    private static void staticBand(net.minecraft.class_332 ctx, int w, int y0, int y1, float amount) {
        // Skips near-zero amounts so no veil or grain loop runs.
        if (amount <= 0.01f) return;
        ctx.method_25294(0, y0, w, y1, StoryClient.alpha(amount * 0.45f));
        // Gives one grain per 40 px² scaled by amount: 400 × 64 / 40 = 640, times 0.59, is 377
        // grains.
        int grains = (int) (w * (y1 - y0) / 40 * amount);
        for (int i = 0; i < grains; i++) {
            int x = RND.nextInt(w);
            int y = y0 + RND.nextInt(Math.max(1, y1 - y0));
            // Grain alpha ranges from amount × 40 up to amount × 159.
            int a = (int) (amount * (40 + RND.nextInt(120)));
            ctx.method_25294(x, y, x + 1, y + 1,
                    (a << 24) | (RND.nextBoolean() ? 0xFFFFFF : 0x000000));
        }
    }

    /** Texto escalado centrado em cx, com fade por alpha. */
    private static void drawScaled(net.minecraft.class_332 ctx, net.minecraft.class_327 font,
            net.minecraft.class_2561 text, float cx, float y, float scale, float alpha, int rgb) {
        // Skips text that would be nearly invisible.
        if (alpha <= 0.02f) return;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(cx, y, 0);
        ctx.method_51448().method_22905(scale, scale, 1);
        // Centres on cx by offsetting half the unscaled width after scaling. Alpha is floored at
        // 4, so 0.5 gives 127 in the top byte.
        ctx.method_51439(font, text, -font.method_27525(text) / 2, 0,
                (Math.max(4, (int) (alpha * 255)) << 24) | rgb, false);
        ctx.method_51448().method_22909();
    }
}
