package com.obnonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Perceção Não-Confiável — quando A CÂMARA mente: o jogador vê ou ouve algo que não
 * corresponde a nada.
 *
 * UMA coisa à vez e nunca o mesmo tipo duas vezes seguidas quando há alternativa.
 * Grace de 10 min no início.
 *
 * O PERFIL regula a frequência:
 * <table>
 *   <tr><th></th><th>LEVE</th><th>NORMAL</th><th>PESADELO</th><th>ALÉM</th></tr>
 *   <tr><td>média (min)</td><td>—</td><td>45</td><td>30</td><td>22</td></tr>
 * </table>
 *
 * TIPOS:
 * <ul>
 *   <li><b>SHADOW</b> — uma sombra surge por {@link #SHADOW_S} s e não há ninguém.</li>
 *   <li><b>STEP</b> — um passo que não é teu.</li>
 *   <li><b>HUD_ITEM</b> — o HUD mostra algo falso durante {@link #HUD_FRAMES} frame.</li>
 * </ul>
 * Puro / testável: este módulo decide o RELÓGIO e a ESCOLHA; o servidor executa.
 */
public final class UnreliablePerception {

    private UnreliablePerception() {}

    /** Os tipos de engano. */
    public enum Kind {
        SHADOW("sombra"),
        STEP("passo"),
        HUD_ITEM("hud");

        /** Identificador estável. */
        public final String id;

        Kind(String id) {
            this.id = id;
        }

        /**
         * Accepts the id or the enum name, case-insensitive and trimmed. Null or an unknown value
         * gives null.
         */
        public static Kind parse(String s) {
            if (s == null) {
                return null;
            }
            String k = s.trim().toLowerCase(java.util.Locale.ROOT);
            for (Kind x : values()) {
                if (x.id.equals(k) || x.name().toLowerCase(java.util.Locale.ROOT).equals(k)) {
                    return x;
                }
            }
            return null;
        }
    }

    /** Média por perfil, em minutos. LEVE = 0 (desligado). */
    public static double meanMinutes(HorrorProfile p) {
        if (p == null) {
            return 0;
        }
        return switch (p) {
            case LEVE -> 0;
            case NORMAL -> 45;
            case PESADELO -> 30;
            case ALEM -> 22;
        };
    }

    /** Grace do mundo (10 min). */
    public static final double GRACE_S = 600;

    /** Duração da sombra, em segundos. */
    public static final double SHADOW_S = 0.5;

    /** Frames de HUD falsos. */
    public static final int HUD_FRAMES = 1;

    /** Distância da sombra: o bloco livre MAIS LONGE entre 14 e 7 (limitado ao array);
     *  -1 se nenhum estiver livre. */
    public static int shadowDistance(boolean[] freeAt) {
        if (freeAt == null) {
            return -1;
        }
        for (int d = Math.min(14, freeAt.length - 1); d >= 7; d--) {
            if (freeAt[d]) {
                return d;
            }
        }
        return -1;
    }

    /** O relógio dos enganos: agenda o próximo disparo e escolhe o {@link Kind}. */
    public static final class Clock {
        final Random rnd;
        /**
         * NaN until reset(). due() is false while it stays NaN.
         */
        double next = Double.NaN;
        Kind last; // anti-repetição de tipo

        public Clock(Random rnd) {
            this.rnd = rnd;
        }

        /** Agenda o PRIMEIRO disparo após o grace (nunca em LEVE). */
        public void reset(double now, HorrorProfile p) {
            // NORMAL (45 min) draws a gap of 1620–3780 s, so the first fire lands 2220–4380 s
            // after now.
            double m = meanMinutes(p);
            next = m <= 0 ? Double.POSITIVE_INFINITY : now + GRACE_S + gap(m);
        }

        /** Espera até ao próximo disparo: média × fator 0.6–1.4, em segundos. */
        double gap(double meanMin) {
            return (0.6 + 0.8 * rnd.nextDouble()) * meanMin * 60.0;
        }

        /**
         * NaN and POSITIVE_INFINITY are never due.
         */
        public boolean due(double now) {
            return !Double.isNaN(next) && now >= next;
        }

        public double next() {
            return next;
        }

        /** Escolhe o tipo: nunca igual ao anterior quando há alternativa.
         *  {@code possible} indexa-se pela ordem de {@link Kind}. */
        public Kind pick(boolean[] possible) {
            List<Kind> ok = new ArrayList<>();
            for (Kind k : Kind.values()) {
                if (possible != null && possible[k.ordinal()] && k != last) {
                    ok.add(k);
                }
            }
            if (ok.isEmpty() && last != null && possible != null && possible[last.ordinal()]) {
                ok.add(last); // sem alternativa: deixa repetir
            }
            if (ok.isEmpty()) {
                return null;
            }
            return ok.get(rnd.nextInt(ok.size()));
        }

        /** Consolida um disparo: reagenda e memoriza o tipo. */
        public void fired(Kind k, double now, HorrorProfile p) {
            // A profile change takes effect at the next scheduling. LEVE stops further fires until
            // reset() is called.
            last = k;
            double m = meanMinutes(p);
            next = m <= 0 ? Double.POSITIVE_INFINITY : now + gap(m);
        }

        /** O engano não coube: tenta outra vez daqui a 20 s. */
        public void retry(double now) {
            // Leaves last unchanged, so the repetition rule still applies on retry.
            next = now + 20;
        }
    }
}
