package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.core.Blink;
import com.obnonex.core.Jumpscare;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.core.ScareChoreo;
import com.obnonex.crawler.CrawlerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Interpreta as coreografias de [ScareChoreo.Run] e as converte em efeitos
 * reais: flicker/blackout nas luzes ([LightFx]), o blink via [Blink] e o
 * JUMPSCARE via [JumpscareClient].
 *
 * Também decide, POR ENTIDADE, se o Guilberte está *visível*.
 */
public final class ScareChoreoClient {
    private ScareChoreoClient() {}

    private static final Random RND = new Random();

    /**
     * A running choreography; its cue times are measured from `start`, taken at construction.
     */
    static final class Playing {
        final ScareChoreo.Run run;
        final Consumer<ScareChoreo.Cue> onCue;
        final double start;
        final String what;

        Playing(List<ScareChoreo.Beat> beats, Consumer<ScareChoreo.Cue> onCue, String what) {
            this.run = new ScareChoreo.Run(beats);
            this.onCue = onCue;
            this.start = now();
            this.what = what;
        }
    }

    private static final List<Playing> PLAYING = new ArrayList<>();
    private static boolean wantBlink;
    private static boolean registered;

    /** Atraso entre um olhar ao redor e o Guilberte "aparecer" (só o visual). */
    private static final Map<Integer, ScareChoreo.VisualLag> LAGS = new HashMap<>();

    /** Quando true, o próximo jump scare vem com a sequência completa. */
    public static boolean preludeNext;

    /** Tempo de parede (s), via `System.nanoTime`. */
    static double now() {
        // Based on nanoTime, so cue timing ignores wall-clock changes and keeps running even when
        // client ticks stop.
        return System.nanoTime() / 1_000_000_000.0;
    }

    /** O blink está ligado na config? */
    static boolean blinkOn() {
        return PenumbraClient.config().blink;
    }

    /** Há luz DE BLOCO na altura do olho? (luz do céu não conta) */
    static boolean lit() {
        class_310 mc = class_310.method_1551();
        // With lightFlicker off this always reports unlit, so choreographies are built as if there
        // were no light to flicker.
        if (mc.field_1687 == null || mc.field_1724 == null || !PenumbraClient.config().lightFlicker) return false;
        // Block light of 7 or more at eye level counts as lit; sky light is ignored.
        return mc.field_1687.method_8314(class_1944.field_9282,
                class_2338.method_49638(mc.field_1724.method_33571())) >= 7;
    }

    /** Está escuro o bastante pra esconder um susto? */
    public static boolean dark() {
        return ScareChoreo.dark(Blink.game().closure(), LightFx.globalMul(), lit());
    }

    // ---- entrada pública ----------------------------------------------------

    private static void register() {
        // Hooked once, lazily, on the first play; a closing blink then advances everything as
        // dark.
        if (registered) return;
        registered = true;
        Blink.onClosed(r -> advance(true));
    }

    /** Toca uma coreografia. */
    public static void play(List<ScareChoreo.Beat> beats, Consumer<ScareChoreo.Cue> onCue, String what) {
        register();
        PLAYING.add(new Playing(beats, onCue, what));
        if (SelfTest.active()) PenumbraMain.LOG.info("Penumbra[coreo] {}: {}", what, beats);
        advance(false);  // pode já estar escuro
    }

    /**
     * Executa [act] no escuro: se está na tela e ainda não escureceu, toca uma
     * coreografia que escurece e executa no ACT; senão executa direto.
     */
    public static void inDark(boolean onScreen, Runnable act, String what) {
        // Off screen or already dark, the act runs at once with no choreography.
        if (!onScreen || dark()) { act.run(); return; }
        play(ScareChoreo.darkMove(lit(), blinkOn()), c -> {
            if (c == ScareChoreo.Cue.ACT) act.run();
        }, what);
    }

    public static boolean jumpscare(JumpscareSequence.Face who, Runnable act, String what) {
        return jumpscare(who, act, what, false);
    }

    /**
     * O jump scare em si, atrás do escuro.
     *
     * @param who o rosto do jump scare
     * @param act executado no ACT da coreografia (pode ser null)
     * @param quick com prelúdio, usa só o golpe em vez da sequência completa
     * @return false quando o jump scare não é permitido — nesse caso o [act]
     *     ainda roda, no escuro
     */
    public static boolean jumpscare(JumpscareSequence.Face who, Runnable act, String what,
                                    boolean quick) {
        class_310 mc = class_310.method_1551();
        boolean creative = mc.field_1724 != null
                && (mc.field_1724.method_7337() || mc.field_1724.method_7325());
        // Jump scare não permitido: só executa o act no escuro.
        if (!Jumpscare.allowed(PenumbraClient.config().jumpscare, creative,
                CutsceneClient.active())) {
            if (act != null) inDark(true, act, what);
            return false;
        }
        // O prelúdio vale só para o próximo susto.
        boolean prelude = preludeNext;
        // Consumed before building the beats, for quick strikes too.
        preludeNext = false;
        List<ScareChoreo.Beat> beats = prelude
                ? (quick ? withAct(ScareChoreo.strike(lit(), blinkOn()))
                         : ScareChoreo.jumpscare(RND, lit(), blinkOn()))
                : ScareChoreo.cut();
        play(beats, c -> {
            if (c == ScareChoreo.Cue.ACT && act != null) act.run();
            if (c == ScareChoreo.Cue.JUMPSCARE) JumpscareClient.trigger(who, false);
        }, what);
        return true;
    }

    static List<ScareChoreo.Beat> withAct(List<ScareChoreo.Beat> strike) {
        List<ScareChoreo.Beat> out = new ArrayList<>();
        for (var b : strike) {
            if (b.cue() == ScareChoreo.Cue.JUMPSCARE) {  // the act opens AT the jump scare
                // The ACT beat takes the JUMPSCARE beat's time and is placed ahead of it in the
                // list.
                out.add(new ScareChoreo.Beat(b.at(), ScareChoreo.Cue.ACT, 1f, 0, b.needsDark(), b.maxWait()));
            }
            out.add(b);
        }
        return out;
    }

    /** Um alarme falso. Não toca jump scare. */
    public static void falseAlarm(String kind) {
        play(ScareChoreo.falseAlarm(RND, lit(), blinkOn(), kind), c -> {}, "alarme falso " + kind);
    }

    /** Golpe seco: corte direto para o jump scare de [who]. */
    public static void strike(JumpscareSequence.Face who) {
        play(ScareChoreo.cut(), c -> {
            if (c == ScareChoreo.Cue.JUMPSCARE) JumpscareClient.trigger(who, false);
        }, "golpe " + who.id);
    }

    /** Pede um blink agora; sem blink, um blackout curto se houver luz. */
    public static void blinkNow() {
        if (blinkOn()) {
            if (!Blink.game().request(Blink.Reason.DARK)) wantBlink = true;
        } else if (lit()) {
            LightFx.blackout(0.25f);
        }
    }

    // ---- reprodução ---------------------------------------------------------

    private static void advance(boolean shutNow) {
        if (PLAYING.isEmpty()) return;
        // shutNow comes from a blink closing, which counts as dark whatever dark() says.
        boolean dark = shutNow || dark();
        double n = now();
        Iterator<Playing> it = PLAYING.iterator();
        // Callbacks wait until iteration ends, because a callback may call play() and add to
        // PLAYING while the iterator is open.
        List<Runnable> later = new ArrayList<>();
        while (it.hasNext()) {
            Playing p = it.next();
            for (ScareChoreo.Cue c : p.run.advance(n - p.start, dark)) {
                ScareChoreo.Beat b = p.run.beat(c);
                switch (c) {
                    case FLICKER -> LightFx.flicker(b.intensity(), b.len());
                    case BLACKOUT -> LightFx.blackout(b.intensity());
                    case BLINK -> {
                        if (blinkOn() && !Blink.game().request(Blink.Reason.DARK))
                            wantBlink = true; // tenta de novo no tick
                    }
                    default -> { /* ACT/JUMPSCARE: efeitos via callback */ }
                }
                later.add(() -> p.onCue.accept(c));
                if (SelfTest.active()) PenumbraMain.LOG.info("Penumbra[coreo] {}: {} ({}s{})",
                        p.what, c.name().toLowerCase(Locale.ROOT),
                        String.format(Locale.ROOT, "%.2f", n - p.start),
                        dark ? ", escuro" : "");
            }
            if (p.run.done()) it.remove();
        }
        for (Runnable r : later) r.run();
    }

    /** Tick do cliente: avança coreografias pendentes + resolve o blink + o lag. */
    public static void onTick(class_310 mc) {
        // With no world, every choreography and lag is dropped and pending cues never fire.
        if (mc.field_1687 == null) { PLAYING.clear(); LAGS.clear(); return; }
        // Blink pendente: pede assim que o anterior acabar.
        if (wantBlink && !Blink.game().blinking()) {
            wantBlink = false;
            Blink.game().request(Blink.Reason.DARK);
        }
        advance(false);  // testa o escuro a cada tick
        lags(mc);
    }

    // ---- lag visual do Guilberte --------------------------------------------

    private static void lags(class_310 mc) {
        class_638 w = mc.field_1687;
        class_746 pl = mc.field_1724;
        if (pl == null) return;
        Map<Integer, ScareChoreo.VisualLag> keep = new HashMap<>();
        boolean dark = dark();
        // half = min(75, v * 0.5 + 10); a value of 70 gives 45, and 130 or more caps at 75.
        double half = Math.min(75, mc.field_1690.method_41808().method_41753() * 0.5 + 10);
        boolean ask = false;
        for (CrawlerEntity e : w.method_8390(CrawlerEntity.class,
                new class_238(pl.method_24515()).method_1014(64), x -> true)) {
            ScareChoreo.VisualLag l = LAGS.get(e.method_5628());
            // A new lag starts shown only if the entity isn't hidden and field_6012 > 3.
            if (l == null) l = new ScareChoreo.VisualLag(!e.hidden() && e.field_6012 > 3);
            // Aims at a point 0.4 above the entity position.
            class_243 at = e.method_19538().method_1031(0, 0.4, 0);
            class_243 eye = pl.method_33571();
            class_243 to = at.method_1020(eye);
            // The dot product is clamped because rounding can push it just past ±1, where acos
            // returns NaN.
            double ang = Math.toDegrees(Math.acos(Math.max(-1,
                    Math.min(1, to.method_1029().method_1026(pl.method_5828(1f))))));
            boolean los = w.method_17742(new class_3959(eye, at, class_3959.class_3960.field_23142,
                    class_3959.class_242.field_1348, pl)).method_17783() == class_239.class_240.field_1333;
            boolean before = l.shown();
            l.update(!e.hidden(), ScareChoreo.needsDark(ang, half, los), dark);
            if (l.wantsDark()) ask = true;
            if (before != l.shown() && SelfTest.active())
                PenumbraMain.LOG.info("Penumbra[coreo] Guilberte {} no escuro",
                        l.shown() ? "aparece" : "some");
            keep.put(e.method_5628(), l);
        }
        // Rebuilt only from entities within 64 blocks this tick; anything gone loses its lag and
        // starts fresh if it returns.
        LAGS.clear();
        LAGS.putAll(keep);
        // Algum lag espera o escuro: pede um blink.
        if (ask && blinkOn() && !Blink.game().blinking())
            Blink.game().request(Blink.Reason.DARK);
    }

    /**
     * O Guilberte está escondido neste frame? Com lag visual, segue o lag;
     * sem lag, o hidden real.
     */
    public static boolean hiddenNow(CrawlerEntity e) {
        ScareChoreo.VisualLag l = LAGS.get(e.method_5628());
        // With no lag entry (out of range or not yet ticked), the entity's own hidden() decides.
        return l == null ? e.hidden() : !l.shown();
    }

    public static boolean playing() {
        return !PLAYING.isEmpty();
    }
}
