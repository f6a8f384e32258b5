/*
 * Holds the per-player sanity state that SanityModel.step reads and changes on each step: the
 * value and its band, recovery fatigue per source, the food budget window, and the last world day
 * with a full sleep. CODEC saves only the persisted fields and rebuilds them through of, which
 * always ends in sanitize, so loaded data is clamped and the band agrees with the value. The
 * transient cooldowns are never saved and start at zero.
 */
package com.obnonex.core;

/**
 * Estado de sanidade persistido por jogador. Carrega a fadiga por fonte
 * (rendimento decrescente) e os contadores curtos do anti-farm.
 */
public final class SanityState {

    /**
     * Upper bound of value; step and sanitize clamp value to 0..MAX.
     */
    public static final double MAX = 100.0;

    public double value = MAX;
    public SanityBand band = SanityBand.CALM;
    /** Sanidade recuperada por fonte (rendimento decrescente). */
    public final double[] fatigue = new double[SanityModel.Source.values().length];
    public double foodGiven;
    public double foodWindow;
    /**
     * -1 means no full sleep yet; since step compares this with the world day, a full sleep on day
     * 0 still counts.
     */
    public long lastSleepDay = -1;
    /** Cooldown do susto do avistamento (segundos). */
    public transient double sightCooldown;
    /** Contagem por janela dos sons próprios. */
    public transient double soundsWindow;
    public transient int soundsCounted;
    /** Pós-susto pendente: segundos de drain amplificado. */
    public transient double shaken;

    public SanityState() {}

    /**
     * Only persisted fields are copied, so the copy starts with zero sight cooldown, sound window
     * and shaken time.
     */
    public SanityState copy() {
        SanityState s = new SanityState();
        s.value = value;
        s.band = band;
        System.arraycopy(fatigue, 0, s.fatigue, 0, fatigue.length);
        s.foodGiven = foodGiven;
        s.foodWindow = foodWindow;
        s.lastSleepDay = lastSleepDay;
        return s;
    }

    /** Valida campos vindos do codec, mantendo invariantes (banda acompanha). */
    public SanityState sanitize() {
        // A non-finite value (NaN, infinity) resets to full sanity, not zero; then 130 becomes 100
        // and -5 becomes 0.
        if (!Double.isFinite(value)) value = MAX;
        value = Math.max(0.0, Math.min(MAX, value));
        // A null band, such as one from an out-of-range saved ordinal, is derived from value; next
        // then moves it to match value.
        if (band == null) band = SanityBand.of(value);
        band = SanityBand.next(band, value);
        for (int i = 0; i < fatigue.length; i++) {
            // Each fatigue entry is kept within 0..1000, and NaN becomes 0.
            fatigue[i] = Double.isFinite(fatigue[i]) ? Math.max(0.0, Math.min(1_000.0, fatigue[i])) : 0.0;
        }
        foodGiven = Double.isFinite(foodGiven) ? Math.max(0.0, foodGiven) : 0.0;
        foodWindow = Double.isFinite(foodWindow) ? Math.max(0.0, foodWindow) : 0.0;
        return this;
    }

    private static java.util.List<Double> fatigueList(SanityState s) {
        java.util.List<Double> l = new java.util.ArrayList<>(s.fatigue.length);
        for (double d : s.fatigue) l.add(d);
        return l;
    }

    private static SanityState of(double value, int band, java.util.List<Double> fat,
                                  double foodGiven, double foodWindow, long lastSleep) {
        SanityState s = new SanityState();
        s.value = value;
        SanityBand[] bands = SanityBand.values();
        // An unknown ordinal leaves band null for sanitize to repair; a short fatigue list leaves
        // the remaining entries at zero.
        s.band = band >= 0 && band < bands.length ? bands[band] : null;
        for (int i = 0; i < Math.min(fat.size(), s.fatigue.length); i++) s.fatigue[i] = fat.get(i);
        s.foodGiven = foodGiven;
        s.foodWindow = foodWindow;
        s.lastSleepDay = lastSleep;
        return s.sanitize();
    }

    /**
     * The band is stored by ordinal, so reordering SanityBand constants changes how saved bands
     * load.
     */
    public static final com.mojang.serialization.Codec<SanityState> CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                    com.mojang.serialization.Codec.DOUBLE
                            .optionalFieldOf("value", MAX).forGetter(s -> s.value),
                    com.mojang.serialization.Codec.INT
                            .optionalFieldOf("band", 0).forGetter(s -> s.band.ordinal()),
                    com.mojang.serialization.Codec.DOUBLE.listOf()
                            .optionalFieldOf("fatigue", java.util.List.of()).forGetter(SanityState::fatigueList),
                    com.mojang.serialization.Codec.DOUBLE
                            .optionalFieldOf("foodGiven", 0.0).forGetter(s -> s.foodGiven),
                    com.mojang.serialization.Codec.DOUBLE
                            .optionalFieldOf("foodWindow", 0.0).forGetter(s -> s.foodWindow),
                    com.mojang.serialization.Codec.LONG
                            .optionalFieldOf("lastSleepDay", -1L).forGetter(s -> s.lastSleepDay)
            ).apply(i, SanityState::of));
}
