/*
 * Decides whether and how a dream plays. mayDream and roll gate it by mode, days since the last
 * dream and a chance based on sanity. pick, length and face choose its content. plan turns a
 * variant, a length and a seed into a fixed timetable of blinks and a final hit, which Plan
 * queries by elapsed time. sleepGain scales sleep benefit by SLEEP_SHARE after a nightmare.
 */
package com.obnonex.core;

import com.obnonex.core.lore.StoryGate;

import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

public final class Nightmares {
    public static final double MIN_S = 20.0;
    public static final double MAX_S = 40.0;
    public static final int DELAY_TICKS = 30;
    public static final double SLEEP_SHARE = 0.5;
    public static final long MIN_DAYS_APART = 2;
    public static final double BLINK_S = 0.35;
    public static final double HIT_BEFORE_END = 1.2;

    private Nightmares() {
    }

    public enum Variant {
        CASA("casa"),
        PORTAS("portas"),
        QUEDA("queda");

        public final String id;

        Variant(String id) {
            this.id = id;
        }

        public static Variant parse(String s) {
            // Accepts each variant's id or an alias, ignoring case and spaces; anything else,
            // including null, gives null.
            if (s == null) return null;
            String k = s.trim().toLowerCase(Locale.ROOT);
            for (Variant v : values()) if (v.id.equals(k)) return v;
            return switch (k) {
                case "corredor", "base", "house" -> CASA;
                case "doors", "porta" -> PORTAS;
                case "fall", "cair" -> QUEDA;
                default -> null;
            };
        }

        /// Ordinal fora do intervalo recai na variante da casa.
        public static Variant of(int ordinal) {
            Variant[] v = values();
            return ordinal < 0 || ordinal >= v.length ? CASA : v[ordinal];
        }
    }

    /// Sonhos só fora do modo história.
    public static boolean allowed(GameMode mode) {
        return !StoryGate.story(mode);
    }

    /// Nenhum sonho antes do primeiro dia nem em modo silencioso, e pelo menos MIN_DAYS_APART dias desde o
    /// último sonho (lastDay negativo quando ainda não houve nenhum).
    public static boolean mayDream(GameMode mode, long day, long lastDay, boolean quiet) {
        if (!allowed(mode) || quiet || day < 1) return false;
        return lastDay < 0 || day - lastDay >= MIN_DAYS_APART;
    }

    static double base(HorrorProfile p) {
        // A null profile uses 0.20.
        if (p == null) return 0.20;
        return switch (p) {
            case LEVE -> 0.12;
            case NORMAL -> 0.22;
            case PESADELO -> 0.33;
            case ALEM -> 0.42;
        };
    }

    /// Quanto mais baixa a sanidade, maior a chance do pesadelo; no pior ponto do perfil há um empurrão extra.
    /// Limitado entre 0 e 0.85.
    public static double chance(HorrorProfile p, double sanity) {
        double s = Math.max(0, Math.min(100, sanity));
        // The chance grows linearly as sanity falls, reaching double the base at 0; for example,
        // NORMAL at sanity 50 gives 0.33, plus 0.15 when sanity is at or below worstAt.
        double c = base(p) * (1 + (100 - s) / 100.0);
        if (p != null && s <= p.worstAt) c += 0.15;
        return Math.min(0.85, Math.max(0, c));
    }

    public static boolean roll(HorrorProfile p, double sanity, Random rnd) {
        return rnd.nextDouble() < chance(p, sanity);
    }

    /// Sorteia uma variante diferente da última, quando houver.
    public static Variant pick(Variant last, Random rnd) {
        Variant[] all = Variant.values();
        Variant v = all[rnd.nextInt(all.length)];
        // On a repeat, moves forward 1 to length−1 places modulo the count, so the result differs
        // from last and each other variant stays possible.
        if (v == last) v = all[(v.ordinal() + 1 + rnd.nextInt(all.length - 1)) % all.length];
        return v;
    }

    public static double length(HorrorProfile p, double sanity, Random rnd) {
        double s = Math.max(0, Math.min(100, sanity)) / 100.0;
        // hard places the profile's ordinal on 0..1; null counts as 0.3.
        double hard = p == null ? 0.3 : p.ordinal() / (double) (HorrorProfile.values().length - 1);
        // The base runs from 28 to 40 s, longer for lower sanity and harder profiles; it gets a
        // random spread of ±4 s and is then clamped to MIN_S..MAX_S.
        double base = 28 + 8 * (1 - s) + 4 * hard;
        double v = base + (rnd.nextDouble() - 0.5) * 8.0;
        return Math.max(MIN_S, Math.min(MAX_S, v));
    }

    public static double[] sleepGain(double full, double floor, boolean nightmare) {
        // Returns {full, floor}.
        double k = nightmare ? SLEEP_SHARE : 1.0;
        return new double[]{full * k, floor * k};
    }

    public static JumpscareSequence.Face face(Variant v, Random rnd) {
        return switch (v) {
            case CASA -> JumpscareSequence.Face.TOM;
            // PORTAS and QUEDA each pick one of two faces with equal odds.
            case PORTAS -> rnd.nextBoolean() ? JumpscareSequence.Face.GUI : JumpscareSequence.Face.DEAN;
            case QUEDA -> rnd.nextBoolean() ? JumpscareSequence.Face.KEV : JumpscareSequence.Face.KAILAN;
        };
    }

    public record Plan(Variant variant, double length, double[] blinks, double hitAt, JumpscareSequence.Face face) {
        public int blinksBy(double t) {
            int n = 0;
            for (double b : blinks) if (b <= t) n++;
            return n;
        }

        public double depth(double t) {
            // Starts at 1, drops an equal step per blink passed and never goes below 0.08, then
            // returns 0 from the hit on; for example, 5 blinks with 2 passed gives 1 − 2/6, about
            // 0.67.
            if (t >= hitAt) return 0.0;
            int n = blinksBy(t);
            return Math.max(0.08, 1.0 - n / (double) (blinks.length + 1));
        }

        /// Progresso de 0 a 1 ao longo do sonho, independente da sua duração.
        public double progress(double t) {
            return Math.max(0.0, Math.min(1.0, t / length));
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "%s %.1fs piscadas %s golpe %.1fs %s",
                    variant.id, length, Arrays.toString(blinks), hitAt, face.id);
        }
    }

    public static Plan plan(Variant v, double length, long seed) {
        Random rnd = new Random(seed);
        // The same variant, length and seed always give the same plan.
        double len = Math.max(MIN_S, Math.min(MAX_S, length));
        double hit = len - HIT_BEFORE_END;

        // Plans 4 to 7 blinks, from a quarter of the length to 1 s before the hit.
        int n = 4 + rnd.nextInt(4);
        double from = len * 0.25;
        double to = hit - 1.0;

        double[] b = new double[n];
        double r = 0.82;
        double sum = 0;
        // Gaps shrink by 0.82 each time, and sum normalises them so the n gaps, counting one after
        // the last blink, add up to to − from; for n 4, sum is about 3.04.
        double g = 1;
        for (int i = 0; i < n; i++) {
            sum += g;
            g *= r;
        }
        double unit = (to - from) / sum;
        double t = from;
        g = 1;
        for (int i = 0; i < n; i++) {
            // Jitter is up to ±15% of the current gap, and the blink time is capped at to.
            double jitter = (rnd.nextDouble() - 0.5) * 0.3 * unit * g;
            b[i] = Math.min(to, t + jitter);
            t += unit * g;
            g *= r;
        }
        // Each blink starts at least BLINK_S + 0.2 s after the one before, which can push it past
        // to.
        for (int i = 1; i < n; i++) b[i] = Math.max(b[i], b[i - 1] + BLINK_S + 0.2);

        // face draws from the same seeded rnd after the blinks, so it is fixed by the seed as
        // well.
        return new Plan(v, len, b, hit, face(v, rnd));
    }
}
