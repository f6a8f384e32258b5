package com.obnonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Coreografia pura do susto (Java puro, sem Minecraft): monta roteiros em
 * <b>ordem</b> — {@code flicker → blackout → blink → ACT → jumpscare} — e
 * decide quando está escuro o bastante para um beat com gate.
 *
 * <p>Cada {@link Cue} aparece no máximo uma vez por roteiro. O {@link Run}
 * reproduz o roteiro; {@link #dark} e {@link #needsDark} derivam o escuro
 * dos fatos vistos.
 */
public final class ScareChoreo {

    /** Duração do flicker do susto, sorteada entre mínimo e máximo. */
    public static final double JUMP_FLICKER_MIN = 0.55, JUMP_FLICKER_MAX = 0.85;
    /** Intervalo após o blackout antes do próximo beat. */
    public static final double BLINK_AFTER_BLACKOUT = 0.2;
    /** Espera máxima pelo escuro antes de um beat com gate seguir mesmo assim. */
    public static final double DARK_WAIT = 0.45;
    /** Janela total do strike: o susto espera o escuro até esse instante. */
    public static final double STRIKE_TOTAL = 0.35;

    /** O vocabulário fixo da coreografia: {@code ACT} é o ato do monstro,
     *  {@code JUMPSCARE} o susto. */
    public enum Cue { FLICKER, BLACKOUT, BLINK, ACT, JUMPSCARE }

    /**
     * Um instante do roteiro. {@code at} = segundos desde o início do
     * roteiro.
     *
     * @param len duração do efeito (zero: instantâneo).
     * @param needsDark o gate: o cue não entrega enquanto o escuro não
     *            chegar.
     * @param maxWait espera máxima pelo escuro; depois disso o cue entrega
     *            mesmo assim.
     */
    public static record Beat(double at, Cue cue, float intensity, double len, boolean needsDark, double maxWait) {
        /**
         * An ungated beat.
         */
        static Beat of(double at, Cue cue, float intensity, double len) {
            return new Beat(at, cue, intensity, len, false, 0.0);
        }

        /**
         * A gated, instantaneous beat at full intensity.
         */
        static Beat dark(double at, Cue cue, double maxWait) {
            return new Beat(at, cue, 1.0f, 0.0, true, maxWait);
        }

        /** Linha de log legível do beat. */
        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT, "%.2f %s%s", at,
                    cue.name().toLowerCase(java.util.Locale.ROOT), needsDark ? " (escuro)" : "");
        }
    }

    /**
     * O susto: {@code flicker → [blackout] → [blink] → ACT → jumpscare}.
     * Com blackout ou blink, ato e susto esperam o escuro até
     * {@link #DARK_WAIT}; sem luz, o flicker é encurtado.
     */
    public static List<Beat> jumpscare(Random rnd, boolean lit, boolean blinkOn) {
        List<Beat> b = new ArrayList<>();
        // flicker once
        double f = JUMP_FLICKER_MIN + rnd.nextDouble() * (JUMP_FLICKER_MAX - JUMP_FLICKER_MIN);
        // Unlit, the flicker lasts 0.385–0.595 s.
        if (!lit) f *= 0.7; // sem luz, flicker mais curto
        b.add(Beat.of(0.0, Cue.FLICKER, 0.85f, f));
        double t = f;
        // A blackout is only used when lit.
        if (lit) { // immersion: the blackout
            b.add(Beat.of(t, Cue.BLACKOUT, 0.7f, 0.0));
            t += BLINK_AFTER_BLACKOUT;
        }
        if (blinkOn) b.add(Beat.of(t, Cue.BLINK, 1.0f, 0.0));
        // o ato e o susto esperam o escuro do próprio roteiro; sem ele,
        // saem de imediato.
        boolean anyDark = lit || blinkOn;
        // ACT and JUMPSCARE share one instant. List order decides delivery, because Run stops at
        // the first gated beat still waiting.
        b.add(anyDark ? Beat.dark(t, Cue.ACT, DARK_WAIT) : Beat.of(t, Cue.ACT, 1.0f, 0.0));
        b.add(anyDark ? Beat.dark(t, Cue.JUMPSCARE, DARK_WAIT) : Beat.of(t, Cue.JUMPSCARE, 1.0f, 0.0));
        return b;
    }

    /**
     * Ato e susto imediatos, sem flicker, blackout nem blink.
     */
    public static List<Beat> cut() {
        List<Beat> b = new ArrayList<>();
        b.add(Beat.of(0.0, Cue.ACT, 1.0f, 0.0));
        b.add(Beat.of(0.0, Cue.JUMPSCARE, 1.0f, 0.0));
        return b;
    }

    /**
     * Falso alarme: flicker (exceto com {@code kind} "blink"), seguido de
     * blackout e/ou blink, sem ato nem susto. {@code kind} escolhe o efeito
     * ("blackout" ou "blink"); nulo ou vazio sorteia cada um.
     */
    public static List<Beat> falseAlarm(Random rnd, boolean lit, boolean blinkOn, String kind) {
        List<Beat> b = new ArrayList<>();
        double f = JUMP_FLICKER_MIN + rnd.nextDouble() * (JUMP_FLICKER_MAX - JUMP_FLICKER_MIN);
        String k = kind == null ? "" : kind;
        // A kind of "blink" skips the flicker and starts at 0. Any other non-empty kind gives only
        // the flicker.
        if (!k.equals("blink")) b.add(Beat.of(0.0, Cue.FLICKER, 0.8f, f));
        double t = k.equals("blink") ? 0.0 : f;
        // && binds tighter than ||: the blackout plays for "blackout", or for an empty kind on a
        // coin toss.
        if (lit && (k.equals("blackout") || k.isEmpty() && rnd.nextBoolean())) {
            b.add(Beat.of(t, Cue.BLACKOUT, 0.6f, 0.0));
            t += BLINK_AFTER_BLACKOUT;
        }
        if (blinkOn && (k.equals("blink") || k.isEmpty() && rnd.nextBoolean())) {
            b.add(Beat.of(t, Cue.BLINK, 1.0f, 0.0));
        }
        return b;
    }

    /**
     * O <em>strike</em>: flicker seco e breve, [blackout], [blink] e o susto,
     * que espera o escuro até {@link #STRIKE_TOTAL} (no mínimo 0,05 s).
     */
    public static List<Beat> strike(boolean lit, boolean blinkOn) {
        List<Beat> b = new ArrayList<>();
        b.add(Beat.of(0.0, Cue.FLICKER, 1.0f, 0.15)); // flicker seco e breve
        // The blackout starts at 0.08 s, while the 0.15 s flicker is still running.
        double t = 0.08;
        if (lit) {
            b.add(Beat.of(t, Cue.BLACKOUT, 0.4f, 0.0));
            t += 0.05;
        }
        if (blinkOn) b.add(Beat.of(t, Cue.BLINK, 1.0f, 0.0));
        // com escuro do próprio roteiro, o susto espera por ele até o fim
        // da janela; sem ele, sai de imediato.
        boolean anyDark = lit || blinkOn;
        // Lit, t is 0.13, so the wait is 0.22; unlit with blink, t is 0.08, so the wait is 0.27.
        double wait = Math.max(0.05, STRIKE_TOTAL - t);
        b.add(anyDark ? Beat.dark(t, Cue.JUMPSCARE, wait) : Beat.of(t, Cue.JUMPSCARE, 1.0f, 0.0));
        return b;
    }

    /**
     * Movimento no escuro: blink (ou, com luz, blackout) e o ato com gate de
     * escuro; sem nenhum dos dois, o ato é imediato.
     */
    public static List<Beat> darkMove(boolean lit, boolean blinkOn) {
        List<Beat> b = new ArrayList<>();
        if (blinkOn) {
            b.add(Beat.of(0.0, Cue.BLINK, 1.0f, 0.0));
            b.add(Beat.dark(0.0, Cue.ACT, DARK_WAIT));
        } else if (lit) {
            b.add(Beat.of(0.0, Cue.BLACKOUT, 0.25f, 0.0));
            b.add(Beat.dark(0.0, Cue.ACT, DARK_WAIT));
        } else {
            b.add(Beat.of(0.0, Cue.ACT, 1.0f, 0.0));
        }
        return b;
    }

    /**
     * O predicado de escuro: olhos quase fechados ou, com luz, a luz quase
     * apagada.
     *
     * @param eyeClosure fração fechada (0 = aberto, 1 = fechado); ≥ 0,9
     *            conta como escuro.
     * @param lightMul multiplicador atual de luz; abaixo de 0,3 conta como
     *            escuro.
     * @param lit se há luz a considerar.
     */
    public static boolean dark(double eyeClosure, float lightMul, boolean lit) {
        // Light is ignored when unlit, so only eye closure can make it dark.
        return eyeClosure >= 0.9
                || (lit && lightMul < 0.3f);
    }

    /**
     * O movimento precisa do escuro quando o corpo está em linha de visão e
     * dentro do campo de visão do jogador (com 8° de margem).
     */
    public static boolean needsDark(double angleDeg, double halfFovDeg, boolean lineOfSight) {
        // Without line of sight, no darkness is ever needed.
        return lineOfSight && angleDeg <= halfFovDeg + 8.0;
    }

    /**
     * O reprodutor do roteiro: cada beat entrega no seu instante; os que têm
     * gate esperam o escuro até {@code maxWait}.
     */
    public static final class Run {
        private final List<Beat> beats;
        private int next;

        public Run(List<Beat> beats) {
            // Takes a snapshot, so later edits to the caller's list have no effect.
            this.beats = List.copyOf(beats);
        }

        /** Avança até o instante {@code t} com o escuro {@code dark};
         *  devolve os cues que entregam nesta passada, já consumidos. */
        public List<Cue> advance(double t, boolean dark) {
            List<Cue> out = new ArrayList<>();
            // Delivers strictly in list order: a gated beat that is waiting also holds back every
            // later beat, even one already due.
            while (next < beats.size()) {
                Beat b = beats.get(next);
                if (t < b.at()) break;
                // The gate opens at at + maxWait even without darkness.
                if (b.needsDark() && !dark && t < b.at() + b.maxWait()) break;
                out.add(b.cue());
                next++;
            }
            return out;
        }

        /** O primeiro beat de {@code cue}, ou {@code null}. */
        public Beat beat(Cue cue) {
            for (Beat b : beats) if (b.cue() == cue) return b;
            return null;
        }

        public boolean done() {
            return next >= beats.size();
        }

        public List<Beat> beats() {
            return beats;
        }
    }

    /**
     * Atraso visual: uma mudança de visibilidade em tela e sob luz é segurada
     * por até {@link #MAX_LAG} tiques, pedindo escuro; depois vale a
     * simulação.
     */
    public static final class VisualLag {
        /** Teto do atraso, em tiques. */
        public static final int MAX_LAG = 6;
        private boolean shown = true;
        private boolean wants;
        private int lag;

        public VisualLag(boolean shown) {
            this.shown = shown;
        }

        /** Um tique: {@code visible} é a simulação; {@code onScreen} é o
         *  enquadramento atual; {@code dark} é o escuro atual. Devolve o
         *  quadro a pintar. */
        public boolean update(boolean visible, boolean onScreen, boolean dark) {
            wants = false;
            // When they agree, any accumulated lag is dropped.
            if (visible == shown) { // concordam: sem atraso
                lag = 0;
                return shown;
            }
            // lag only advances while on screen and lit. After MAX_LAG held ticks, the next such
            // tick applies the change; off screen or in the dark it applies at once.
            if (onScreen && !dark && ++lag <= MAX_LAG) {
                wants = true; // instrução ao consumidor: pedir o breu
                return shown; // ...e segurar a pose
            }
            shown = visible; // vale a simulação: atrasar cansou (MAX_LAG)
            lag = 0;
            return shown;
        }

        /** Se o último {@link #update} pediu escuro. */
        public boolean wantsDark() {
            return wants;
        }

        public boolean shown() {
            return shown;
        }
    }

}
