package com.obnonex.core;

import java.util.Random;

/**
 * Telas de VHS: fonte OSD, timecode, "TRACKING", barra de carregamento, ciclo das
 * linhas de loading e glitches nos nomes de mundo do menu.
 */
public final class VhsScreens {

    private VhsScreens() {
    }

    // ── loading ──────────────────────────────────────────────────────────

    /** Quantas variações de texto-de-loading existem (o render escolhe uma). */
    public static final int LOADING_LINES = 16;

    /** Quantas palavras de glitch existem ({@link WorldNameGlitch#word()} escolhe uma). */
    public static final int WORLD_GLITCHES = 6;

    /** Fonte OSD da cassete. A ORDEM destes carateres é a do atlas. */
    public static final String OSD_CHARS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:.%-/>#|";
    public static final int OSD_COLS = 16;
    public static final int OSD_CELL_W = 6;
    public static final int OSD_CELL_H = 8;

    /** Índice do carater na fonte OSD (desconhecidos → espaço). Acentos caem na
     *  letra-base; "■"/"▮" → "#", "▶" → ">". */
    public static int osdIndex(char c) {
        char u = switch (c) {
            case 'À', 'Á', 'Â', 'Ã', 'à', 'á', 'â', 'ã' -> 'A';
            case 'É', 'Ê', 'é', 'ê' -> 'E';
            case 'Í', 'í' -> 'I';
            case 'Ó', 'Ô', 'Õ', 'ó', 'ô', 'õ' -> 'O';
            case 'Ú', 'ú' -> 'U';
            case 'Ç', 'ç' -> 'C';
            case '■', '▮' -> '#';
            case '▶' -> '>';
            default -> Character.toUpperCase(c);
        };
        // indexOf gives -1 for characters outside the font, which becomes 0, the space.
        int idx = OSD_CHARS.indexOf(u);
        return Math.max(0, idx);
    }

    public static String timecode(double seconds) {
        // Negative values clamp to 0 and large ones to 99:59:59, so hours stay two digits. For
        // example, 3725.9 becomes 01:02:05.
        long s = Math.max(0, (long) Math.floor(seconds));
        s = Math.min(s, 99 * 3600 + 59 * 60 + 59);
        return String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /** "TRACKING" com pontinhos a andar, um passo a cada 0,35 s. */
    public static String tracking(double seconds) {
        // The dot count cycles 0–3. For example, 1.0 s gives floor(2.86) = 2, which is
        // "TRACKING..".
        int dots = (int) Math.floor(Math.max(0, seconds) / 0.35) % 4;
        return "TRACKING" + ".".repeat(dots);
    }

    /** Carregamento segmentado: quantas células se acendem. */
    public static int litCells(float progress, int cells) {
        if (cells <= 0 || progress <= 0f) {
            return 0;
        }
        // Floor means a cell lights only once fully reached: 0.49 of 10 cells gives 4. Progress
        // above 1 is clamped.
        return Math.min(cells, (int) Math.floor(Math.min(1f, progress) * cells));
    }

    /**
     * Deteta o progresso parado: TRACKING quando há perda, ou quando o progresso não
     * subiu mais de 0.002 há pelo menos {@link #STALL_S} s (e ainda não terminou).
     */
    public static final class TapeTracker {
        public static final double STALL_S = 1.4;
        private float last = -1f;
        private double lastMove = Double.NaN;

        /** Chamar por tick com o progresso atual. */
        public void update(double now, float progress) {
            // The first call always records a reading. Gains of 0.002 or less, and any backward
            // movement, do not count as motion, so a slow creep reads as stalled.
            if (Double.isNaN(lastMove) || progress > last + 0.002f) {
                last = progress;
                lastMove = now;
            }
        }

        /** TRACKING = loss OU o progresso parou há ≥1.4s. */
        public boolean tracking(double now, boolean loss, float progress) {
            if (loss) {
                return true;
            }
            // Near completion, or before any update, TRACKING is never shown unless there is loss.
            if (progress >= 0.999f || Double.isNaN(lastMove)) {
                return false;
            }
            return (now - lastMove) >= STALL_S;
        }
    }

    /**
     * Cor do monitor conforme o progresso do estado: de verde-escuro a verde vivo,
     * com curva ^1.35. Devolve ARGB opaco; fora de intervalo, a cor de repouso.
     */
    public static int monitorColor(int statusIndex, int statusCount) {
        if (statusIndex < 0 || statusCount <= 0) {
            return 0xFF030805;
        }
        // Uses index+1, so the last index reaches full brightness (96, 214, 124). Index 0 of 4
        // gives t = 0.25, k ≈ 0.154, which is RGB 20, 50, 28.
        float t = (statusIndex + 1) / (float) statusCount;
        t = Math.min(1f, Math.max(0f, t));
        double k = Math.pow(t, 1.35);
        int r = (int) Math.round(6 + k * 90);
        int g = (int) Math.round(20 + k * 194);
        int b = (int) Math.round(10 + k * 114);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Ciclo das linhas de loading sem repetição imediata: cada linha dura 4-6 segundos,
     * com fade in/out.
     */
    public static final class LineCycle {
        public static final double MIN_S = 4.0;
        public static final double MAX_S = 6.0;
        public static final double FADE_S = 0.35;
        private final Random rnd;
        private int line = -1;
        private double since;
        private double until;

        public LineCycle(Random rnd) {
            this.rnd = rnd;
        }

        public void open(double now) {
            line = rnd.nextInt(LOADING_LINES);
            since = now;
            // Each line lasts between 4 s (inclusive) and 6 s (exclusive).
            until = now + MIN_S + rnd.nextDouble() * (MAX_S - MIN_S);
        }

        public void update(double now) {
            if (line < 0) {
                open(now);
            }
            // Moves forward only one line per call. The new deadline counts from now, so a late
            // call does not chain skips.
            if (now >= until) {
                line = next(rnd, LOADING_LINES, line);
                since = now;
                until = now + MIN_S + rnd.nextDouble() * (MAX_S - MIN_S);
            }
        }

        public int line() {
            return line;
        }

        public float alpha(double now) {
            if (line < 0) {
                return 0f;
            }
            // Fades in over 0.35 s after since and out over the last 0.35 s before until. The
            // smaller ramp wins.
            double in = (now - since) / FADE_S;
            double out = (until - now) / FADE_S;
            return (float) Math.max(0, Math.min(1, Math.min(in, out)));
        }
    }

    /** Índice aleatório em [0, count), nunca igual a {@code previous} quando há alternativa. */
    public static int next(Random rnd, int count, int previous) {
        // With one entry or fewer there is no choice, so 0 is returned.
        if (count <= 1) {
            return 0;
        }
        if (previous < 0 || previous >= count) {
            return rnd.nextInt(count);
        }
        // Draws from count−1 and skips over previous, which spreads evenly over the other indices.
        // For example, count 4 with previous 2 gives 0, 1 or 3.
        int i = rnd.nextInt(count - 1);
        return i >= previous ? i + 1 : i;
    }

    /**
     * Glitch nos nomes de mundo do menu: chega por intervalos longos e escolhe uma
     * entrada já visível.
     */
    public static final class WorldNameGlitch {
        public static final double SETTLE_S = 8.0;
        private final Random rnd;
        private MenuLook.Mode mode = MenuLook.Mode.FULL;
        private double next = Double.NaN;
        private boolean armed;
        private int fired;

        public WorldNameGlitch(Random rnd) {
            this.rnd = rnd;
        }

        /**
         * OFF never glitches. Other modes wait 8 s plus one gap before the first glitch.
         */
        public void open(double now, MenuLook.Mode mode) {
            this.mode = mode;
            armed = false;
            next = mode == MenuLook.Mode.OFF
                    ? Double.POSITIVE_INFINITY
                    : now + SETTLE_S + gap();
        }

        public void update(double now) {
            if (mode == MenuLook.Mode.OFF || Double.isNaN(next)) {
                return;
            }
            // Stays armed until take(), and missed periods do not stack into extra glitches.
            if (now >= next) {
                armed = true;
                next = now + gap();
            }
        }

        /**
         * With no visible entries the glitch stays armed for a later call.
         */
        public int take(int visibleEntries) {
            if (!armed || visibleEntries <= 0) {
                return -1;
            }
            armed = false;
            fired++;
            return rnd.nextInt(visibleEntries);
        }

        public int word() {
            return rnd.nextInt(WORLD_GLITCHES);
        }

        public int fired() {
            return fired;
        }

        /**
         * FULL waits 70–180 s. Any other mode waits 240–480 s.
         */
        private double gap() {
            return mode == MenuLook.Mode.FULL
                    ? 70.0 + rnd.nextDouble() * 110.0
                    : 240.0 + rnd.nextDouble() * 240.0;
        }
    }

}
