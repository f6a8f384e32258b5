package com.obnonex.core;

import java.util.Random;

/**
 * Intervalos de tempo IRREGULARES: nunca previsíveis como um timer, mas
 * também nunca aleatórios a ponto de injustos. Combina clustering
 * curto e saltos grandes (silêncio estendido), e evita repetir um
 * intervalo próximo (até 12%) do anterior.
 *
 * <p>Faixas: clusters em {@code [min*0.25, min*0.6]}, silêncios em
 * {@code [typical*1.6, max]}, faixa típica via leve variância log-normal
 * entre {@code min} e {@code max}. RNG injetável ({@link Random}) para
 * determinismo em testes.
 */
public final class IrregularIntervals {
    private final double min;
    private final double typical;
    private final double max;
    private final double clusterChance;
    private final double silenceChance;
    /**
     * -1 means no previous interval, so the first value is always accepted.
     */
    private double last = -1;

    public IrregularIntervals(double min, double typical, double max) {
        this(min, typical, max, 0.15, 0.15);
    }

    public IrregularIntervals(double min, double typical, double max,
                               double clusterChance, double silenceChance) {
        // The negated form also rejects NaN.
        if (!(min > 0 && min <= typical && typical <= max)) {
            throw new IllegalArgumentException("need 0 < min <= typical <= max");
        }
        this.min = min;
        this.typical = typical;
        this.max = max;
        this.clusterChance = clusterChance;
        this.silenceChance = silenceChance;
    }

    /** Próximo intervalo: uma rolagem de cluster/silêncio/típico; se o
     *  valor ficar próximo demais do anterior, rola de novo (até 4
     *  tentativas). */
    public double next(Random rnd) {
        double v = 0;
        for (int attempt = 0; attempt < 4; attempt++) {
            double roll = rnd.nextDouble();
            if (roll < clusterChance) {
                // Cluster values can fall below min, down to min × 0.25.
                v = lerp(min * 0.25, min * 0.6, rnd.nextDouble());
            } else if (roll < clusterChance + silenceChance) {
                v = lerp(typical * 1.6, max, rnd.nextDouble());
            } else {
                // Log-normal with median typical: one sigma spans about ×0.64 to ×1.57 before
                // clamping.
                v = typical * Math.exp(rnd.nextGaussian() * 0.45);
                v = Math.max(min, Math.min(max, v));
            }
            // For example, after 100, a value of 110 is retried (difference at most 12) and 113 is
            // kept. After 4 attempts the last roll is kept anyway.
            if (last < 0 || Math.abs(v - last) > 0.12 * last) {
                break;
            }
            // Repetiu: segue para nova tentativa (novas rolagens do RNG).
        }
        last = v;
        return v;
    }

    /**
     * This is the lowest value next can return, not the constructor's min.
     */
    public double min() { return min * 0.25; }
    public double max() { return max; }

    static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
