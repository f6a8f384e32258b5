package com.obnonex.client;

import com.obnonex.client.screen.VhsOsd;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.lore.ChapterCards;
import com.obnonex.core.lore.IntroFlow;
import com.obnonex.core.lore.LoreHints;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * A história no cliente.
 *
 * <ul>
 *   <li>a <b>abertura</b>: o livro que se abre sozinho, e só então os cards;</li>
 *   <li>os <b>cards</b> entre capítulos: quadros VHS com chiado de fita
 *       debaixo do preto;</li>
 *   <li>o <b>diário</b>: avisa por uma plaqueta discreta e um som; o jogador
 *       abre pela tecla;</li>
 *   <li>as <b>dicas situacionais</b>: uma linha que aparece acima da hotbar
 *       e vai embora sozinha.</li>
 * </ul>
 */
public final class StoryClient {

    /** Espera antes do primeiro card. */
    static final double CARD_DELAY = 1.2;
    /** A plaqueta do diário: entra, segura, sai sozinha. */
    static final double NOTE_IN = 0.5, NOTE_HOLD = 3.5, NOTE_OUT = 1.2;
    /** A dica vive mais que a plaqueta do diário. */
    static final double HINT_IN = 0.9, HINT_HOLD = 5.0, HINT_OUT = 1.6;

    /** Tecla do diário (J por padrão). */
    private static class_304 journalKey;

    private final Random rnd = new Random();

    // --- a abertura -----------------------------------------------------
    private final IntroFlow intro = new IntroFlow();
    private class_437 introBook;

    // --- os cards entre capítulos ---------------------------------------
    private final ArrayDeque<Integer> pendingCards = new ArrayDeque<>();
    private double cardsAfter;
    private List<ChapterCards.Card> cards = List.of();
    private double cardStart = -100.0;
    private double lastCardT = -1.0;

    // --- o diário ------------------------------------------------------
    /** Aviso do diário ainda não mostrado; espera a tela ficar livre. */
    private boolean journalPending;
    /** Nova anotação ainda não lida, mesmo se o jogador abrir o diário cedo. */
    private boolean journalUnread;
    /** Início da plaqueta do diário no HUD. */
    private double noteStart = -100.0;
    private double hintStart = -100.0;
    private class_2561 hintText = class_2561.method_43473();

    public static void registerKey() {
        journalKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.penumbra.journal", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_J, "key.categories.penumbra"));
    }

    /** Nome da tecla do diário, para os textos. */
    static class_2561 keyName() {
        return journalKey == null ? class_2561.method_43470("J") : journalKey.method_16007();
    }

    /** Se o evento de tecla é a tecla do diário. */
    static boolean matchesJournalKey(int keyCode, int scanCode) {
        return journalKey != null && journalKey.method_1417(keyCode, scanCode);
    }

    /** Relógio em segundos. */
    static double now() {
        return class_156.method_648() / 1_000_000_000.0;
    }

    // === recebimento ====================================================

    void onIntro() {
        intro.start(now(), PenumbraClient.config().loreAutoOpenBook);
    }

    /**
     * With title cards off, the request is dropped and never queued.
     */
    void onCard(int seq) {
        if (!PenumbraClient.config().loreTitleCards) {
            return;
        }
        pendingCards.add(seq);
        // Only pushes the start later: a new card always waits at least CARD_DELAY from its own
        // arrival.
        cardsAfter = Math.max(cardsAfter, now() + CARD_DELAY);
    }

    void onJournal() {
        journalPending = true;
        journalUnread = true;
    }

    /**
     * Mostra a dica de uma situação: {@code data / 8} escolhe a situação,
     * {@code data % 8} a variante.
     */
    void onHint(int data) {
        // Situation 0 and anything outside the enum are ignored. For example, data 19 gives
        // situation 2 and variant 3, while any data from -7 to 7 maps to situation 0.
        var all = LoreHints.Situation.values();
        int i = data / 8;
        if (i <= 0 || i >= all.length) {
            return;
        }
        hintText = class_2561.method_43471(all[i].key(data % 8));
        hintStart = now();
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(
                class_3414.method_47908(class_2960.method_60655("penumbra", "whisper")), 0.92F, 0.45F));
    }

    /** Abre o diário, se não houver cena nem card rodando. */
    public void openJournal() {
        class_310 mc = class_310.method_1551();
        // The unread flag is passed to the screen, then both flags are cleared so the HUD note is
        // not shown afterwards.
        if (mc.field_1724 == null || CutsceneClient.active() || cardsRunning()) {
            return;
        }
        LoreClient lore = PenumbraClient.lore();
        mc.method_1507(new JournalScreen(lore.stage(), lore.seen(), lore.chapterLimit(), journalUnread));
        journalUnread = false;
        journalPending = false;
    }

    /**
     * Leaving the world drops the queued cards, the intro and the pending note, but keeps
     * journalUnread.
     */
    void onTick(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null) {
            intro.reset();
            introBook = null;
            pendingCards.clear();
            cards = List.of();
            journalPending = false;
            return;
        }

        // This drains every queued press. Presses made while a screen is open are consumed and
        // discarded.
        while (journalKey != null && journalKey.method_1436()) {
            if (mc.field_1755 == null) {
                openJournal();
            }
        }

        double now = now();
        boolean free = mc.field_1755 == null && !CutsceneClient.active();

        // --- a abertura vem antes de qualquer card ----------------------
        switch (intro.step(now, free, introBook != null && mc.field_1755 == introBook)) {
            case OPEN_BOOK -> introBook = LoreBookScreen.open("tom_e_guilberte");
            case CARD -> {
                introBook = null;
                if (PenumbraClient.config().loreTitleCards) {
                    // addFirst puts the intro card ahead of any queued chapter cards. cardsAfter
                    // is not touched.
                    pendingCards.addFirst(1);
                }
            }
            default -> {}
        }

        // --- os cards: uma sequência por vez ----------------------------
        if (cardsRunning()) {
            double t = now - cardStart;
            ChapterCards.Frame f = ChapterCards.at(cards, t);
            // A null frame ends the sequence, and the next one may start on a later tick.
            if (f == null) {
                cards = List.of();
            } else {
                // lastCardT is reset to -1 at each sequence start, so starts compares against a
                // time before the first card.
                if (ChapterCards.starts(lastCardT, t)) {
                    // The index is clamped to the last card.
                    sting(cards.get(Math.min(f.index(), cards.size() - 1)));
                }
                lastCardT = t;
            }
        } else if (!pendingCards.isEmpty() && now >= cardsAfter && free
                // Não começa durante um flashback.
                && !PenumbraClient.lore().flashing()) {
            // Only one queued sequence starts per tick.
            cards = ChapterCards.sequence(pendingCards.poll(), PenumbraClient.lore().chapterLimit());
            cardStart = now;
            lastCardT = -1.0;
        }

        // --- o diário: avisa só quando a tela fica livre ----------------
        if (journalPending && free && !cardsRunning() && pendingCards.isEmpty() && !intro.running()) {
            journalPending = false;
            noteStart = now;
            mc.method_1483().method_4873(class_1109.method_4757(
                    class_3414.method_47908(class_2960.method_60655("penumbra", "journal_update")), 1.0F, 0.7F));
        }
    }

    boolean cardsRunning() {
        return !cards.isEmpty();
    }

    private void sting(ChapterCards.Card card) {
        class_310 mc = class_310.method_1551();
        boolean end = card == ChapterCards.Card.CH1_END || card == ChapterCards.Card.CH2_END;
        mc.method_1483().method_4873(class_1109.method_4757(
                class_3414.method_47908(class_2960.method_60655("penumbra", end ? "chapter_end" : "title_sting")),
                1.0F, 0.9F));
        CrtEffects.pulse(0.35F, 10);
    }

    // === desenho ========================================================

    /** Desenha a dica situacional e a plaqueta do diário. */
    public void renderHud(class_332 ctx) {
        class_327 tr = class_310.method_1551().field_1772;
        int w = ctx.method_51421(), h = ctx.method_51443();

        float ha = envelope(now() - hintStart, HINT_IN, HINT_HOLD, HINT_OUT);
        if (ha > 0.02F) {
            class_2561 line = hintText.method_27661().method_27692(class_124.field_1056);
            // Acima da hotbar.
            Subtitle.draw(ctx, tr, line, h - 84, Math.round(255 * Math.min(1F, ha)), 0xB9B2C4);
        }

        float na = envelope(now() - noteStart, NOTE_IN, NOTE_HOLD, NOTE_OUT);
        // During a cutscene an unfinished note keeps restarting, so after the cutscene it plays
        // from the beginning. The initial -100 never matches.
        if (CutsceneClient.active() && now() - noteStart < NOTE_IN + NOTE_HOLD + NOTE_OUT) {
            noteStart = now(); // durante a cena a plaqueta espera
            na = 0F;
        }
        if (na > 0.02F) {
            class_2561 note = class_2561.method_43469("penumbra.journal.updated", keyName());
            int x = w / 2 - tr.method_27525(note) / 2, y = h / 5;
            ctx.method_51439(tr, note, x, y, (alpha(na * 0.9F) | 0xD8D0C0), true);
        }
    }

    /** Os cards, por cima do resto. */
    public void renderCards(class_332 ctx) {
        if (!cardsRunning()) {
            return;
        }
        double t = now() - cardStart;
        ChapterCards.Frame f = ChapterCards.at(cards, t);
        if (f == null) {
            return;
        }
        ctx.method_51448().method_22903();
        // The z offset lifts the cards above other layers. Push and pop sit in try/finally so the
        // matrix stack stays balanced if drawing throws.
        ctx.method_51448().method_46416(0F, 0F, 6900F);
        try {
            drawCard(ctx, f, t);
        } finally {
            ctx.method_51448().method_22909();
        }
    }

    private void drawCard(class_332 ctx, ChapterCards.Frame f, double t) {
        int w = ctx.method_51421(), h = ctx.method_51443();
        ctx.method_25294(0, 0, w, h, alpha(f.black()));

        // O chiado da fita, sobre o preto.
        tapeNoise(ctx, w, h, f.noise() * Math.max(0.3F, f.black()));

        // No card or faint text means only black and noise are drawn.
        if (f.index() < 0 || f.text() <= 0.01F) {
            return;
        }
        ChapterCards.Card card = cards.get(f.index());
        class_327 tr = class_310.method_1551().field_1772;
        float a = f.text();

        // OSD de VHS: PLAY no alto e o contador embaixo.
        VhsOsd.draw(ctx, "PLAY \u25B6", 14, 12, 2, alpha(a * 0.85F) | 0xE8E4DC);
        int sec = (int) t;
        // The minute is 1 + the card index and the seconds wrap at 60. For example, index 0 at t =
        // 75.4 gives "00:01:15".
        String tc = String.format(Locale.ROOT, "00:0%d:%02d", 1 + f.index(), sec % 60);
        VhsOsd.draw(ctx, tc, w - 14 - VhsOsd.width(tc, 2), h - 28, 2, alpha(a * 0.7F) | 0xE8E4DC);

        class_2561 dek = class_2561.method_43471("penumbra.card." + card.id() + ".top");
        class_2561 title = class_2561.method_43471("penumbra.card." + card.id() + ".title");

        // Tremida rara do tracking.
        int jitter = rnd.nextInt(14) == 0 ? rnd.nextInt(5) - 2 : 0;

        // A linha de cima, menor e fria.
        drawScaled(ctx, tr, dek, w / 2F + jitter, h / 2F - 30F, 1.5F, a * 0.75F, 0xA8A2AE);

        // O título com aberração cromática.
        drawScaled(ctx, tr, title, w / 2F - 1.5F + jitter, h / 2F - 8F, 3F, a * 0.35F, 0xD03030);
        drawScaled(ctx, tr, title, w / 2F + 1.5F + jitter, h / 2F - 8F, 3F, a * 0.30F, 0x30D0D0);
        drawScaled(ctx, tr, title, w / 2F + jitter, h / 2F - 8F, 3F, a, 0xE8E4DC);
    }

    private static void drawScaled(class_332 ctx, class_327 tr, class_2561 text,
            float cx, float y, float scale, float a, int rgb) {
        if (a <= 0.02F) {
            return;
        }
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(cx, y, 0F);
        ctx.method_51448().method_22905(scale, scale, 1F);
        // Text is centred on cx by shifting left half its width.
        ctx.method_51439(tr, text, -tr.method_27525(text) / 2, 0, (Math.max(4, (int) (a * 255)) << 24) | rgb, false);
        ctx.method_51448().method_22909();
    }

    /**
     * Chiado de fita: linhas de erro, uma banda escura que desce e grãos
     * claros e escuros, tudo na força dada.
     */
    private void tapeNoise(class_332 ctx, int w, int h, float strength) {
        if (strength <= 0.01F) {
            return;
        }
        int lines = 2 + rnd.nextInt(4);
        for (int i = 0; i < lines; i++) {
            int ly = rnd.nextInt(h);
            int a = (int) (strength * (70 + rnd.nextInt(110)));
            ctx.method_25294(0, ly, w, ly + 1 + rnd.nextInt(2), (a << 24) | 0xDADADA);
        }
        // A banda: uma faixa escura que desce pela tela.
        int band = (int) ((now() * 160.0) % (h + 60)) - 30;
        ctx.method_25294(0, band, w, band + 18, ((int) (strength * 60)) << 24);
        // Os grãos.
        int grains = (int) ((w * h / 50) * strength);
        for (int i = 0; i < grains; i++) {
            int gx = rnd.nextInt(w), gy = rnd.nextInt(h);
            int a = (int) (strength * (50 + rnd.nextInt(130)));
            ctx.method_25294(gx, gy, gx + 1, gy + 1,
                    (a << 24) | (rnd.nextBoolean() ? 0xFFFFFF : 0x000000));
        }
    }

    /** Envelope de entrada, espera e saída, de 0 a 1. */
    static float envelope(double t, double in, double hold, double out) {
        if (t < 0 || t > in + hold + out) {
            return 0F;
        }
        if (t < in) {
            return (float) (t / in);
        }
        if (t < in + hold) {
            return 1F;
        }
        // With the note timings, t = 0.25 gives 0.5 and t = 4.6 gives 1 - 0.6/1.2 = 0.5.
        return (float) Math.max(0, 1 - (t - in - hold) / out);
    }

    static int alpha(float a) {
        // Clamped to 0..255 and moved to the top byte, ready to OR with an RGB colour.
        return Math.max(0, Math.min(255, (int) (a * 255))) << 24;
    }
}
