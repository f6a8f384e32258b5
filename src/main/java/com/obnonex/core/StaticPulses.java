package com.obnonex.core;

import java.util.Random;

/**
 * Corpo sonoro repetido.
 *
 * <p>
 * Uma aparição é um breve envelope de ataque/sustentação/cauda, não um
 * único chime. O intervalo entre aparições é irregular: nem automático
 * demais, nem previsível como um metrônomo. Dentro de uma caverna, as
 * aparições ficam mais frequentes.
 *
 * <p>
 * Isento de plataforma.
 */
public final class StaticPulses {
    static final double ATTACK = 0.05;
    static final double RELEASE = 0.35;

    /** Probabilidade de uma resposta curta após o corpo principal. */
    static final double ECHO_CHANCE = 0.25;

    private final Random rnd;
    private final IrregularIntervals waits =
            new IrregularIntervals(50, 110, 260);
    private double nextStart = -1;
    private double start = -1;
    private double hold;
    private double peak;
    private double echoAt = -1;

    public StaticPulses(Random rnd) {
        this.rnd = rnd;
    }

    /** Avança uma amostra e retorna a intensidade do corpo. */
    public double sample(double now, boolean inCave) {
        if (nextStart < 0) {
            // The first appearance is scheduled after only half a drawn wait.
            nextStart = now + waits.next(rnd) * 0.5;
        }
        // A due echo takes precedence and restarts the envelope with a weaker peak of 0.35..0.6.
        if (echoAt >= 0 && now >= echoAt) {
            begin(now, 0.35 + rnd.nextDouble() * 0.25);
            echoAt = -1;
        } else if (now >= nextStart && !active(now)) {
            begin(now, 0.75 + rnd.nextDouble() * 0.25);
            // In a cave, waits shrink to 60%.
            nextStart = now + waits.next(rnd) * (inCave ? 0.6 : 1.0);
            if (rnd.nextDouble() < ECHO_CHANCE) {
                // The echo lands 0.4..1.2 after the main body's hold ends, in the same units as
                // now.
                echoAt = now + 0.4 + rnd.nextDouble() * 0.8 + hold;
            }
        }
        return envelope(now);
    }

    /** Inicia um corpo imediatamente, sem afetar o agendamento. */
    public void trigger(double now) {
        // nextStart and echoAt are untouched.
        begin(now, 1.0);
    }

    private void begin(double now, double peakValue) {
        start = now;
        hold = 0.15 + rnd.nextDouble() * 0.45;
        peak = peakValue;
    }

    boolean active(double now) {
        return start >= 0 && now < start + ATTACK + hold + RELEASE;
    }

    double envelope(double now) {
        if (start < 0 || now < start) {
            return 0;
        }
        double t = now - start;
        double e;
        if (t < ATTACK) {
            e = t / ATTACK;
        } else if (t < ATTACK + hold) {
            e = 1;
        } else if (t < ATTACK + hold + RELEASE) {
            e = 1.0 - (t - ATTACK - hold) / RELEASE;
        } else {
            return 0;
        }
        // Draws from rnd on every sample, which shifts all later random draws.
        double flicker = 0.6 + 0.4 * rnd.nextDouble();
        return Math.max(0, Math.min(1, e * peak * flicker));
    }

    /** Diagnóstico; negativo enquanto o agendamento ainda não foi iniciado. */
    public double secondsUntilNext(double now) {
        return nextStart < 0 ? -1 : nextStart - now;
    }
}
