package com.obnonex.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Diretor puro do jumpscare: curva temporal das fases, elegibilidade,
 * ducking do áudio e limite anti-spam por jogador.
 */
public final class Jumpscare {
    private Jumpscare() {}

    /** Fases em segundos desde o trigger. */
    public static final double IMAGE = 0.7;
    public static final double BLACK = 0.12;
    /**
     * Equals IMAGE + BLACK.
     */
    public static final double TOTAL = 0.82;

    public enum Phase { NONE, IMAGE, BLACK }

    /** Pré-roll em segundos antes do trigger. */
    public static final double PRE = 0.12;

    // Ducking do áudio: volume durante o susto e segundos para voltar
    // ao volume normal depois dele.
    public static final double DUCK_UNDER = 0.12;
    public static final double DUCK_BACK = 1.60;
    /** Anti-spam: intervalo padrão entre jumpscares por jogador. */
    public static final long COOLDOWN_MS = 600_000;

    /** Elegibilidade: enabled && !criativo/espectador && !cutscene. */
    public static boolean allowed(boolean enabled, boolean creativeOrSpectator,
                                  boolean inCutscene) {
        return enabled && !creativeOrSpectator && !inCutscene;
    }

    public static Phase phase(double elapsed) {
        // Negative elapsed time, and time from TOTAL on, are both NONE.
        if (elapsed < 0 || elapsed >= TOTAL) return Phase.NONE;
        return elapsed < IMAGE ? Phase.IMAGE : Phase.BLACK;
    }

    /** Zoom forte e curto (1.1 → 1.22, desacelera). */
    public static float zoom(double t) {
        double k = clamp01(t / IMAGE);
        // Quadratic ease-out, so k = 0.5 already gives 1.19 of the 1.22 peak.
        return (float) (1.1 + 0.12 * (1 - (1 - k) * (1 - k)));
    }

    /** Shake alto, gastando rápido (0.036 → ~0.006). */
    public static float shake(double t) {
        double k = clamp01(t / IMAGE);
        // At k = 1 this is about 0.006 + 0.03 × e^-5 ≈ 0.0062.
        return (float) (0.006 + 0.03 * Math.exp(-k * 5));
    }

    /** Flicker do overlay: frames pontuais de sumiço (~30fps). */
    public static boolean flickerOff(double elapsed) {
        if (phase(elapsed) != Phase.IMAGE) return false;
        // 1/30 s slots. Slots 6, 11–12 and 17 drop the image; all come before slot 21, where IMAGE
        // ends.
        int slot = (int) Math.floor(elapsed * 30);
        return slot == 6 || slot == 11 || slot == 12 || slot == 17;
    }

    /** Aberração cromática (0.02 → 0.004 conforme gasta). */
    public static float split(double t) {
        double k = clamp01(t / IMAGE);
        return (float) (0.004 + 0.016 * (1 - k));
    }

    /** Ruído do VHS (0.25 → 0.45). */
    public static float noise(double t) {
        double k = clamp01(t / IMAGE);
        return (float) (0.25 + 0.20 * k);
    }

    /** Multiplicador de volume sobre o tempo DESDE O TRIGGER: normal (1)
     *  antes do pré-roll, silêncio no pré-roll, {@link #DUCK_UNDER}
     *  durante o susto, e volta suave a 1 em {@link #DUCK_BACK} segundos. */
    public static double duck(double t) {
        if (t < -PRE) return 1.0;          // antes do pré-roll: normal
        if (t < 0) return 0.0;             // pré-roll: silêncio
        if (t < TOTAL) return DUCK_UNDER;  // durante o susto
        double k = clamp01((t - TOTAL) / DUCK_BACK);
        // Smoothstep from 0.12 to 0.12 + 0.88 = 1.0. Halfway (0.8 s after TOTAL) it is 0.56.
        return DUCK_UNDER + 0.88 * k * k * (3 - 2 * k);
    }

    /** true enquanto o ducking atua (do pré-roll até o fim da volta). */
    public static boolean ducking(double t) {
        // 2.42 is TOTAL + DUCK_BACK and must change if either constant does.
        return t >= -PRE && t < 2.42;
    }

    private static double clamp01(double v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    /** Id do som de acompanhamento. */
    public static String stinger(String who) {
        return "jumpscare_" + who;
    }

    /** Limite anti-spam por jogador. {@code nowMs} injetado (testável). */
    public static final class Cooldown {
        /**
         * Entries are only removed by clear().
         */
        private final java.util.Map<UUID, Long> last = new HashMap<>();
        private final long cooldownMs;
        public Cooldown() { this(COOLDOWN_MS); }
        public Cooldown(long cooldownMs) { this.cooldownMs = cooldownMs; }

        public boolean tryFire(UUID player, long nowMs) {
            Long prev = last.get(player);
            // A player's first attempt always fires. A refused attempt does not restart the wait.
            if (prev != null && nowMs - prev < cooldownMs) return false;
            last.put(player, nowMs);
            return true;
        }

        /**
         * The cooldown passed here applies only to this check; remaining still uses the instance
         * cooldown.
         */
        public boolean tryFire(UUID player, long nowMs, long cooldownMs) {
            Long prev = last.get(player);
            if (prev != null && nowMs - prev < cooldownMs) return false;
            last.put(player, nowMs);
            return true;
        }

        public void clear() { last.clear(); }

        public long remaining(UUID player, long nowMs) {
            Long prev = last.get(player);
            // Never negative, and 0 for a player who has not fired.
            return prev == null ? 0 : Math.max(0, cooldownMs - (nowMs - prev));
        }
    }
}
