package com.obnonex.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ===== Aprendizado dos sustos: {@code ScareLearning} =====
 *
 * Pesa qual tipo de susto aparece com base em como o jogador reagiu a ele antes.
 *
 * Cada tipo guarda um {@code EMA} da reação (de 0 a 1). A média volta ao baseline neutro com
 * meia-vida {@code RECOVER_HALF_S}, e tipos pouco usados ganham um bônus de novidade que diminui a
 * cada uso. A escolha é uma roleta ponderada; o {@code FLOOR} garante que nenhum tipo some do
 * repertório por completo.
 *
 * Toda a matemática é determinística (sem RNG próprio): quem amostra é o chamador.
 */
public final class ScareLearning {

    /** Média neutra: sem histórico, todos os tipos valem o mesmo. */
    public static final double PRIOR = 0.5;
    /** Peso da reação nova na média ({@code ema = old·(1-ALPHA) + nova·ALPHA}). */
    public static final double ALPHA = 0.4;
    /** Novidade no primeiro uso: {@code peso = (0,15+ema)·(1+NOVELTY/(1+usos))}. */
    public static final double NOVELTY = 0.8;
    /** Piso do peso para o tipo nunca sumir do repertório. */
    public static final double FLOOR = 0.12;
    /** Meia-vida, em segundos de jogo, do retorno da média ao baseline (≈ 2h de jogo). */
    public static final double RECOVER_HALF_S = 2 * 3_600;
    /** Reação abaixo disto conta como habituação (contador {@code calmStreak}). */
    public static final double CALM_SCORE = 0.25;

    /** Estado de UM tipo de susto. */
    public static final class Entry {
        public double ema = PRIOR;
        public int uses;
        public int calmStreak;
        public double lastAt = Double.NaN;
        public double lastScore = Double.NaN;
    }

    private final Map<String, Entry> types = new HashMap<>();

    public Entry entry(String type) {
        return types.get(key(type));
    }

    public Map<String, Entry> all() {
        return types;
    }

    /**
     * Null maps to "?" so every null type shares one entry; trim and ROOT lowercasing make "
     * Drips" and "drips" the same key in every locale.
     */
    static String key(String type) {
        return type == null ? "?" : type.trim().toLowerCase(Locale.ROOT);
    }

    /** Média com o esquecimento aplicado no instante de jogo {@code now} (tipo nunca visto = PRIOR). */
    public static double decayed(Entry e, double now) {
        if (e == null) {
            return PRIOR;
        }
        // A never-timestamped entry (lastAt NaN) or a clock that has not moved past lastAt gets
        // the raw ema with no decay.
        if (!Double.isFinite(e.lastAt) || now <= e.lastAt) {
            return e.ema;
        }
        // Worked example: 2h after the last sighting k = 0.5, so an ema of 0.9 reads as 0.5 +
        // 0.4·0.5 = 0.7.
        double k = Math.pow(0.5, (now - e.lastAt) / RECOVER_HALF_S);
        return PRIOR + (e.ema - PRIOR) * k;
    }

    /** Peso atual do tipo no instante {@code now}: reações altas puxam, novidade empurra, o piso segura. */
    public double weight(String type, double now) {
        Entry e = types.get(key(type));
        double avg = decayed(e, now);
        int uses = e == null ? 0 : e.uses;
        // Worked example: an unseen type has avg 0.5 and 0 uses, giving (0.65)·(1.8) = 1.17; with
        // avg 1.0 after one use, (1.15)·(1.4) = 1.61.
        double w = (0.15 + avg) * (1.0 + NOVELTY / (1 + uses));
        return Math.max(FLOOR, w);
    }

    /** Registra a reação (0..1) de um {@code type} visto no instante {@code now} (segundos de jogo). */
    public void learn(String type, double score, double now) {
        // A NaN or infinite score counts as 0, a fully calm reaction; anything else is clamped to
        // 0..1.
        double s = Math.max(0.0, Math.min(1.0, Double.isFinite(score) ? score : 0.0));
        Entry e = types.computeIfAbsent(key(type), x -> new Entry());
        // Decay is applied before blending, so the old reaction has already drifted toward PRIOR
        // by the time the new one is mixed in.
        double avg = decayed(e, now);
        e.ema = avg * (1 - ALPHA) + s * ALPHA;
        e.uses++;
        // Any reaction at or above CALM_SCORE resets the habituation streak to zero.
        e.calmStreak = s < CALM_SCORE ? e.calmStreak + 1 : 0;
        e.lastAt = now;
        e.lastScore = s;
    }

    /**
     * Roleta ponderada: {@code roll} ∈ [0,1) escolhe uma das {@code options} com chance
     * proporcional ao {@link #weight}. Lista nula ou vazia → {@code null}.
     */
    public String pick(List<String> options, double now, double roll) {
        if (options == null || options.isEmpty()) {
            return null;
        }
        double total = 0.0;
        for (String o : options) {
            total += weight(o, now);
        }
        double r = roll * total;
        for (String o : options) {
            // The weight is recomputed with the same now, so the subtractions sum to total. If
            // roll is 1 or more, or rounding leaves r at or above 0, the loop ends without a pick.
            r -= weight(o, now);
            if (r < 0) {
                return o;
            }
        }
        // This is the fallback for that case: the last option wins.
        return options.get(options.size() - 1);
    }

    /** Ficha legível: tipos já sentidos, do que mais pesa ao que menos pesa, até {@code max} linhas. */
    public List<String> describe(double now, int max) {
        List<Map.Entry<String, Entry>> sorted = new ArrayList<>(types.entrySet());
        // The weight is negated to sort descending. Ties keep HashMap iteration order, which is
        // not fixed.
        sorted.sort(Comparator.comparingDouble(entry -> -weight(entry.getKey(), now)));
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Entry> item : sorted) {
            // A max of 0 or less returns an empty list.
            if (out.size() >= max) {
                break;
            }
            Entry e = item.getValue();
            out.add(String.format(Locale.ROOT, "%s: peso %.2f (reação média %.2f, %d uso(s)%s%s)",
                    item.getKey(), weight(item.getKey(), now), decayed(e, now), e.uses,
                    Double.isFinite(e.lastScore)
                            ? String.format(Locale.ROOT, ", última %.2f", e.lastScore) : "",
                    e.calmStreak >= 2 ? ", habituado x" + e.calmStreak : ""));
        }
        return out;
    }

    // ---- Persistência: lista de entradas ----

    /** Forma salva de uma entrada; valores não finitos viram -1. */
    record Saved(String type, double ema, int uses, int calm, double lastAt, double lastScore) {
        static final com.mojang.serialization.Codec<Saved> CODEC =
                com.mojang.serialization.codecs.RecordCodecBuilder.create(inst -> inst.group(
                                com.mojang.serialization.Codec.STRING.fieldOf("t").forGetter(Saved::type),
                                com.mojang.serialization.Codec.DOUBLE.optionalFieldOf("e", PRIOR).forGetter(Saved::ema),
                                com.mojang.serialization.Codec.INT.optionalFieldOf("n", 0).forGetter(Saved::uses),
                                com.mojang.serialization.Codec.INT.optionalFieldOf("c", 0).forGetter(Saved::calm),
                                com.mojang.serialization.Codec.DOUBLE.optionalFieldOf("at", -1.0).forGetter(Saved::lastAt),
                                com.mojang.serialization.Codec.DOUBLE.optionalFieldOf("s", -1.0).forGetter(Saved::lastScore))
                        .apply(inst, Saved::new));
    }

    List<Saved> save() {
        List<Saved> out = new ArrayList<>();
        // NaN is stored as -1, the same value the codec uses when "at" or "s" is absent, so both
        // read back as "never".
        types.forEach((type, e) -> out.add(new Saved(type, e.ema, e.uses, e.calmStreak,
                Double.isFinite(e.lastAt) ? e.lastAt : -1.0,
                Double.isFinite(e.lastScore) ? e.lastScore : -1.0)));
        return out;
    }

    static ScareLearning load(List<Saved> l) {
        ScareLearning s = new ScareLearning();
        for (Saved x : l) {
            Entry e = new Entry();
            // Loaded values are clamped. Any negative time or score becomes NaN again, while 0
            // stays a real value.
            e.ema = Math.max(0.0, Math.min(1.0, x.ema()));
            e.uses = Math.max(0, x.uses());
            e.calmStreak = Math.max(0, x.calm());
            e.lastAt = x.lastAt() >= 0 ? x.lastAt() : Double.NaN;
            e.lastScore = x.lastScore() >= 0 ? x.lastScore() : Double.NaN;
            // Keys are normalised again. If two saved types collapse to the same key, the later
            // one in the list wins.
            s.types.put(key(x.type()), e);
        }
        return s;
    }

    public static final com.mojang.serialization.Codec<ScareLearning> CODEC =
            Saved.CODEC.listOf().xmap(ScareLearning::load, ScareLearning::save);
}
