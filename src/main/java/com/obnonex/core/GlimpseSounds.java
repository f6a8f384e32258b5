package com.obnonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Sons de um glimpse: passos, um sussurro opcional e um respiro ou arrasto
 * opcional. As posições são relativas ao player e trazidas para uma distância
 * "audível" comprimida (ver {@link #audibleDistance}), mantendo a direção.
 */
public final class GlimpseSounds {

    /** Até esta distância real o som fica na posição fiel. */
    public static final double KEEP = 5.0;

    /** Distância audível máxima, alcançada em {@link #PLAN_FAR}. */
    public static final double AUDIBLE_FAR = 9.5;

    /** Distância real a partir da qual a distância audível para de crescer. */
    public static final double PLAN_FAR = 26.0;

    public static final String STONE = "block.stone.step";

    private GlimpseSounds() { }

    /**
     * Distância "audível" correspondente à real: até {@link #KEEP} igual; daí até
     * {@link #PLAN_FAR} comprimida linearmente para o intervalo entre
     * {@link #KEEP} e {@link #AUDIBLE_FAR}; além disso fica em {@link #AUDIBLE_FAR}.
     */
    public static double audibleDistance(double realDistance) {
        if (realDistance <= KEEP) return realDistance;
        // The factor 4.5 / 21.0 is (AUDIBLE_FAR - KEEP) / (PLAN_FAR - KEEP), so a real distance of
        // 15.5 maps to 5 + 10.5 * 4.5 / 21 = 7.25, and anything from 26 onward maps to 9.5.
        return KEEP + (Math.min(realDistance, PLAN_FAR) - KEEP) * 4.5 / 21.0;
    }

    /**
     * Escolhe o som dos passos: primeiro o do bloco de cobertura, depois o do
     * chão; se nenhum servir, chuta pelo caminho do bloco ({@link #byName}).
     */
    public static String stepSound(String below, String inMass, String pathHint) {
        // The first usable ID wins, so below takes precedence over inMass.
        if (usable(below)) return strip(below);
        if (usable(inMass)) return strip(inMass);
        return byName(pathHint);
    }

    /**
     * Só vale um ID não nulo, não vazio, diferente de "intentionally_empty" e que
     * termine em ".step".
     */
    static boolean usable(String id) {
        return id != null && !id.isBlank()
                && !id.contains("intentionally_empty")
                && id.endsWith(".step");
    }

    static String strip(String id) {
        return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
    }

    /**
     * Adivinha o som de passo pelo caminho do bloco; sem pista, pedra.
     */
    static String byName(String path) {
        // The first matching substring wins, so a path containing both snow and grass gets the
        // snow sound.
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (p.contains("plank") || p.contains("log") || p.contains("wood")
                || p.contains("stem") || p.contains("fence")) {
            return "block.wood.step";
        }
        if (p.contains("leaves")) {
            return "block.grass.step";
        }
        if (p.contains("gravel")) {
            return "block.gravel.step";
        }
        if (p.contains("snow") || p.contains("powder")) {
            return "block.snow.step";
        }
        if (p.contains("sand")) {
            return "block.sand.step";
        }
        if (p.contains("grass") || p.contains("dirt") || p.contains("podzol")
                || p.contains("mycelium")) {
            return "block.grass.step";
        }
        if (p.contains("deepslate")) {
            return "block.deepslate.step";
        }
        return STONE;
    }

    /**
     * Monta a programação de sons do glimpse.
     *
     * @param fx posição relativa ao player (com {@code fy} e {@code fz})
     * @param stepSound o som dos passos, já decidido por {@link #stepSound}
     * @param side lado da passada: +1/-1 fixa; 0 sorteia. A passada sai inclinada
     *               entre 10° e 35° para esse lado em relação à direção horizontal.
     * @param whisper inclui um sussurro
     * @param breathOrDrag inclui um respiro ou um arrasto (sorteado)
     * @param steps quantos passos tocar, limitado entre 1 e 3
     */
    public static List<ContextSoundScheduler.Cue> plan(Random rnd,
            double fx, double fy, double fz,
            String stepSound,
            int side, boolean whisper, boolean breathOrDrag, int steps) {
        List<ContextSoundScheduler.Cue> out = new ArrayList<>();

        double fh = Math.sqrt(fx * fx + fz * fz);
        // When the figure is straight above or below the player the horizontal direction is
        // undefined, so +x is used instead of dividing by zero.
        double ax = fh < 1.0e-6 ? 1.0 : fx / fh;
        double az = fh < 1.0e-6 ? 0.0 : fz / fh;

        int s = side != 0 ? side : (rnd.nextBoolean() ? 1 : -1);
        double ang = Math.toRadians(s * (10.0 + rnd.nextDouble() * 25.0));
        double c = Math.cos(ang);
        double sn = Math.sin(ang);
        // Rotating a unit vector keeps it unit length, so each step advances exactly d blocks away
        // from the player at the drawn angle.
        double wx = ax * c - az * sn;
        double wz = ax * sn + az * c;

        double x = fx;
        double z = fz;
        double py = fy + 0.1; // um pouco acima do chão
        int delay = 1 + rnd.nextInt(3);
        float vol = (float) (0.5 + rnd.nextDouble() * 0.1);
        // Zero or negative counts still play one step, and anything above three plays three.
        int n = Math.max(1, Math.min(3, steps));
        for (int i = 0; i < n; i++) {
            double d = 0.9 + rnd.nextDouble() * 0.4;
            x += wx * d;
            z += wz * d;

            // Steps accumulate in real space and are compressed one by one, so the last step may
            // land farther than KEEP even if the first did not.
            double[] p = audible(x, py, z);
            float pitch = (float) (0.8 + rnd.nextDouble() * 0.15);
            // Only the first step is MAIN; later steps are TAIL.
            out.add(cue("glimpse_step", stepSound, vol, pitch, p, p, delay, 1, -1, 0, 1.0f,
                    i == 0 ? ContextSoundScheduler.Kind.MAIN : ContextSoundScheduler.Kind.TAIL));

            // Steps are spaced 7 to 11 ticks apart and fade by 15% each, for example 0.5, 0.425,
            // 0.361.
            delay += 7 + rnd.nextInt(5);
            vol *= 0.85f;
        }

        if (whisper) {
            double[] a = audible(fx, fy + 2.3, fz);
            double[] b = audible(fx + wx * 1.5, fy + 2.1, fz + wz * 1.5);
            float pitch = (float) (0.88 + rnd.nextDouble() * 0.12);
            // Unknown lengths fall back to 90 ticks, and the fade-out is at least 8 ticks or a
            // third of the length.
            int len = SoundLengths.ticksOr("penumbra:whisper", pitch, 90);
            out.add(cue("glimpse_whisper", "penumbra:whisper",
                    (float) (0.32 + rnd.nextDouble() * 0.10), pitch, a, b,
                    2 + rnd.nextInt(5), 6, len, Math.max(8, len / 3),
                    0.6f, ContextSoundScheduler.Kind.MAIN));
        }

        if (breathOrDrag) {
            // respiro sai da altura da cabeça; arrasto, dos pés
            boolean breath = rnd.nextBoolean();
            String sound = breath ? "penumbra:breath" : "penumbra:drag";
            double ay = breath ? fy + 2.2 : fy + 0.2;

            double[] a = audible(fx, ay, fz);
            // The sound moves one block along the walk direction, from a to b.
            double[] b = audible(fx + wx, ay, fz + wz);
            float pitch = (float) (0.85 + rnd.nextDouble() * 0.12);
            int len = SoundLengths.ticksOr(sound, pitch, 40);
            out.add(cue("glimpse_" + (breath ? "breath" : "drag"), sound,
                    (float) (0.32 + rnd.nextDouble() * 0.1), pitch, a, b,
                    rnd.nextInt(4), 3, len, Math.max(6, len / 3),
                    0.7f, ContextSoundScheduler.Kind.LAYER));
        }
        return out;
    }

    /**
     * Reescala o vetor relativo ao player para que seu comprimento seja a
     * distância audível, mantendo a direção.
     */
    static double[] audible(double x, double y, double z) {
        double r = Math.sqrt(x * x + y * y + z * z);
        // At or next to the player the length is effectively zero, so the vector is returned as is
        // to avoid dividing by it.
        if (r < 1.0e-6) return new double[] {x, y, z};
        double k = audibleDistance(r) / r;
        return new double[] {x * k, y * k, z * k};
    }

    private static ContextSoundScheduler.Cue cue(String category, String sound,
            float volume, float pitch,
            double[] launch, double[] land,
            int delay, int fadeIn, int length, int fadeOut,
            float landGain, ContextSoundScheduler.Kind kind) {
        return new ContextSoundScheduler.Cue(
                category, sound, true, volume, pitch,
                launch[0], launch[1], launch[2], delay,
                false, kind, fadeIn, length, fadeOut, landGain,
                land[0], land[1], land[2], SoundSequencer.PRIO_HIGH);
    }
}
