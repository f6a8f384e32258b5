package com.obnonex.core;

import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Scheduler puro das alucinações: limite, cooldown e anti-spam.
 * <p>
 * Camadas (relógio injetado em segundos — tudo determinístico):
 * <ol>
 *   <li><b>Global</b>: proteção de entrada (local 300 s, servidor
 *       60 s), intervalo mínimo por dificuldade (leve 240/normal 120/pesadelo
 *       60 s; servidor fixo 20 s) e chance por tick = 0 abaixo do LIMIAR,
 *       crescendo até o teto conforme a pressão.</li>
 *   <li><b>Tipo</b>: cooldown próprio por alucinação + jitter de até +50%
 *       e não repetir a última.</li>
 * </ol>
 */
public final class HallucinationTuning {

    /** Cadência do tick de pressão (segundos). */
    public static final double CHECK_SECONDS = 1.0;
    /** Proteção de entrada num mundo local (segundos). */
    public static final double GRACE_LOCAL = 300.0;
    /** Proteção de entrada num servidor (segundos). */
    public static final double GRACE_SERVER = 60.0;
    /** Intervalo mínimo fixo entre QUALQUER alucinação de servidor. */
    public static final double SERVER_GAP = 20.0;
    /** Jitter: o cooldown efetivo é {@code cooldown × (1 + rng×JITTER)}. */
    public static final double JITTER = 0.5;
    /** Máximo de quadros repetidos do stutter. */
    public static final int MAX_FREEZE_FRAMES = 2;

    /** Tipos de alucinação: id do catálogo, cooldown base (s) e peso no sorteio. */
    public enum Hallucination {
        /**
         * Ordinal indexes readyAt, and declaration order sets the draw's cumulative ranges, so
         * reordering changes which type a given roll picks.
         */
        SHADOW_EDGE("shadow_edge", 300, 3),
        TORCH_DIM("torch_dim", 240, 3),
        HUD_LIE("hud_lie", 420, 1),
        ECHO_STEPS("echo_steps", 300, 3),
        /** Stutter curto (1–2 quadros) da renderização. */
        FREEZE_FRAMES("freeze_frames", 600, 1),
        DOOR_CREAK("door_creak", 360, 2),
        CROSSHAIR_DRIFT("crosshair_drift", 300, 2),
        SIDE_WHISPER("side_whisper", 240, 3),
        // mobs falsos
        FAKE_CREEPER("fake_creeper", 600, 2),
        FAKE_SPIDER("fake_spider", 600, 2),
        FAKE_ZOMBIE("fake_zombie", 480, 2),
        FAKE_ARROW("fake_arrow", 480, 2),
        FAKE_ENDERMAN("fake_enderman", 720, 1);

        /** Id do catálogo. */
        public final String id;
        /** Cooldown base em segundos (×1,5 de jitter no máximo). */
        public final double cooldown;
        /** Peso no sorteio. */
        public final int weight;

        Hallucination(String id, double cooldown, int weight) {
            this.id = id;
            this.cooldown = cooldown;
            this.weight = weight;
        }

        /** Mob falso (id começa com {@code fake_}). */
        public boolean fakeMob() {
            return id.startsWith("fake_");
        }

        /** Id do catálogo → tipo; null para inválido. Aceita '-' no lugar de '_'. */
        public static Hallucination parse(String s) {
            if (s == null) return null;
            // Example: " Fake-Creeper " becomes fake_creeper.
            String k = s.trim().toLowerCase(Locale.ROOT).replace('-', '_');
            for (Hallucination h : values()) {
                if (h.id.equals(k)) return h;
            }
            return null;
        }
    }

    /** De onde veio o pedido de alucinação. */
    public enum Source {
        /** Cliente sorteando pela pressão local. */
        LOCAL,
        /** Pedido do servidor. */
        SERVER,
        /** Forçado: ignora proteção e cooldowns. */
        FORCED
    }

    /** Intervalo mínimo entre alucinações locais (s). */
    public static double globalGap(PenumbraDifficulty d) {
        return switch (d == null ? PenumbraDifficulty.NORMAL : d) {
            case LEVE -> 240.0;
            case NORMAL -> 120.0;
            case PESADELO -> 60.0;
        };
    }

    /** Pressão mínima para QUALQUER chance de alucinação. */
    public static double threshold(PenumbraDifficulty d) {
        return switch (d == null ? PenumbraDifficulty.NORMAL : d) {
            case LEVE -> 0.7;
            case NORMAL -> 0.5;
            case PESADELO -> 0.3;
        };
    }

    /** Chance TETO por tick com pressão ≥ 1. */
    static double maxChance(PenumbraDifficulty d) {
        return switch (d == null ? PenumbraDifficulty.NORMAL : d) {
            case LEVE -> 0.006;
            case NORMAL -> 0.012;
            case PESADELO -> 0.02;
        };
    }

    /**
     * Chance por tick: 0 abaixo do limiar, crescendo (convexo) até o teto em
     * pressão 1. {@code rate} multiplica a chance (limitado a 2);
     * {@code rate} 0 = chance 0.
     */
    public static double chance(double pressure, PenumbraDifficulty d, double rate) {
        // The negated tests also reject NaN pressure or rate. Pressure above 1 is clamped just
        // below.
        if (!(pressure > 0.0) || !(rate > 0.0)) return 0.0;
        double thr = threshold(d);
        double p = Math.min(1.0, pressure);
        if (p <= thr) return 0.0;
        // NORMAL at pressure 0.75: x = 0.5, 0.5^1.5 ≈ 0.354, × 0.012 ≈ 0.0042 per tick, doubled at
        // rate 2.
        double x = (p - thr) / (1.0 - thr);
        return maxChance(d) * Math.pow(x, 1.5) * Math.min(2.0, rate);
    }

    /** Intensidade 0..1 → quadros repetidos do stutter (1–2). */
    public static int freezeFrames(float intensity) {
        // NaN and negative intensity fall to 1 frame.
        return intensity >= 0.5f ? MAX_FREEZE_FRAMES : 1;
    }

    private final Random rng;
    private final double[] readyAt = new double[Hallucination.values().length];
    /**
     * Before reset(now) with a real time, now − joinedAt is +∞, so a fresh instance has no entry
     * protection.
     */
    private double joinedAt = Double.NEGATIVE_INFINITY;
    private double lastAt = Double.NEGATIVE_INFINITY;
    private Hallucination last;
    private PenumbraDifficulty difficulty = PenumbraDifficulty.NORMAL;

    public HallucinationTuning(Random rng) {
        this.rng = rng;
        reset(Double.NEGATIVE_INFINITY);
    }

    /** Zera todos os cooldowns e contadores (entrada no mundo). */
    public void reset(double now) {
        Arrays.fill(readyAt, Double.NEGATIVE_INFINITY);
        this.joinedAt = now;
        this.lastAt = Double.NEGATIVE_INFINITY;
        this.last = null;
    }

    /** Troca a dificuldade; null é ignorado. */
    public void setDifficulty(PenumbraDifficulty d) {
        if (d != null) this.difficulty = d;
    }

    /** Último tipo disparado. */
    public Hallucination last() {
        return last;
    }

    /** Cliente pode disparar este tipo agora? (proteção + gaps + cooldown
     *  por tipo + não repetir a última). */
    public boolean allow(Hallucination type, double now) {
        return allow(type, Source.LOCAL, now);
    }

    /** Portão com origem: {@link Source#FORCED} ignora tudo;
     *  {@link Source#SERVER} só a proteção de 60 s e a trava de 20 s entre
     *  quaisquer duas. */
    public boolean allow(Hallucination type, Source src, double now) {
        if (type == null) return false;
        // Forced requests pass before any timing check.
        if (src == Source.FORCED) return true;
        double since = now - lastAt;
        if (src == Source.SERVER) {
            // Server requests skip the per-type cooldown and the no-repeat rule.
            return now - joinedAt >= GRACE_SERVER && since >= SERVER_GAP;
        }
        return now - joinedAt >= GRACE_LOCAL
                && since >= globalGap(difficulty)
                && now >= readyAt[type.ordinal()]
                && type != last;
    }

    /**
     * Sorteio do tick local. Devolve o tipo sorteado ou {@code null} (abaixo
     * do limiar, na proteção, no gap global, sorteio falhou ou todos em
     * cooldown).
     */
    public Hallucination pickLocal(Random r, double pressure, PenumbraDifficulty d, double now) {
        return pickLocal(r, pressure, d, now, 1.0, h -> true);
    }

    /**
     * Como {@link #pickLocal(Random, double, PenumbraDifficulty, double)}, mas
     * com o {@code rate} na chance e só os tipos aceitos por
     * {@code possible} no sorteio ponderado.
     */
    public Hallucination pickLocal(Random r, double pressure, PenumbraDifficulty d,
                                   double now, double rate,
                                   Predicate<Hallucination> possible) {
        // This runs first because allow() below reads the stored difficulty. A null d keeps the
        // previous one.
        setDifficulty(d);
        double c = chance(pressure, difficulty, rate);
        // The cheap gates run before any random draw, so the sequence from r is only consumed when
        // they pass.
        if (c <= 0.0 || now - joinedAt < GRACE_LOCAL || now - lastAt < globalGap(difficulty)) {
            return null;
        }
        if (r.nextDouble() >= c) return null;
        int total = 0;
        for (Hallucination h : Hallucination.values()) {
            // Both loops must apply the same filters in the same order for the roll to land inside
            // the total.
            if (allow(h, now) && possible.test(h)) total += h.weight;
        }
        if (total == 0) return null;
        // Allowed weights 3, 3, 1 give a total of 7. Roll 5 goes to 2 and then to −1, so the
        // second type wins.
        int roll = r.nextInt(total);
        for (Hallucination h : Hallucination.values()) {
            if (!allow(h, now) || !possible.test(h)) continue;
            roll -= h.weight;
            if (roll < 0) return h;
        }
        // This is reached only if possible answers differently between the two loops.
        return null;
    }

    /** Registra o disparo: arma gap global, última e cooldown com jitter. */
    public void record(Hallucination type, double now) {
        if (type == null) return;
        last = type;
        // lastAt is shared by every source, so a server hallucination also holds off local ones
        // for the global gap, and the other way round.
        lastAt = now;
        // Cooldown 300 with a draw of 0.4 gives 300 × 1.2 = 360 s, at most 450 s. pickLocal never
        // calls this, so without it nothing is armed.
        readyAt[type.ordinal()] = now + type.cooldown * (1.0 + rng.nextDouble() * JITTER);
    }
}
