package com.obnonex.core;

/**
 * Modelo de sanidade — <b>magnitudes</b> em sanidade por segundo (0–100;
 * negativo esvai, positivo recupera), curvas, ativos e a integração
 * {@link #step}. Pura Java; o {@link SanityState} conserva o estado.
 *
 * <p><b>Calibração por dificuldade:</b> {@link #step} recebe um
 * {@link Tuning} cujos multiplicadores <b>só escalam a escada de
 * dificuldade</b> (drain/rise) — as magnitudes ficam fixas.
 *
 * <p><b>Anti-grind de fome:</b> o ganho por comida tem orçamento
 * absoluto por janela. Cozida ({@link #COOKED_RATIO}: saturação
 * >= nutrição × 1,1) vale o triplo da crua.
 *
 * <p><b>Sono:</b> o ganho cheio vale uma vez por dia do mundo; fora disso
 * o despertar conta como soneca.
 *
 * <p><b>Amortecimento:</b> abaixo de {@link #LOW_KNEE} o drain é
 * amortecido até {@link #LOW_FLOOR} em zero. A subida de cada fonte vai até
 * o teto dela, com rendimento decrescente pela fadiga. Pós-susto a
 * sanidade cai {@link #SHAKEN_MULT}× mais rápido.
 */
public final class SanityModel {

    private SanityModel() {}

    /** Sobe/desce da escada de dificuldade. Os multiplicadores derivam do
     *  {@link HorrorProfile}. */
    public enum Difficulty {
        LEVE, NORMAL, PESADELO;

        public final double drain, rise, cave, night;

        Difficulty() {
            // Each constant looks up the HorrorProfile constant of the same name, so both enums
            // must keep identical names or class initialisation fails.
            HorrorProfile h = HorrorProfile.valueOf(name());
            this.drain = h.sanityDrain;
            this.rise = h.sanityRise;
            this.cave = h.caveDrain;
            this.night = h.nightDrain;
        }

        /**
         * Matching ignores case and surrounding spaces; null, blank or unknown text all fall back
         * to NORMAL.
         */
        public static Difficulty parse(String s) {
            if (s != null) {
                for (Difficulty d : values()) {
                    if (d.name().equalsIgnoreCase(s.trim())) return d;
                }
            }
            return NORMAL;
        }
    }

    /** Fontes de recuperação: taxa (sanidade/s) e teto. Comida e sono são
     *  tratados à parte em {@link #step}. */
    public enum Source {
        LIGHT(0.05, 70.0),
        FIRE(0.08, 85.0),
        DAY(0.04, 80.0),
        HOME(0.07, 95.0),
        COMPANY(0.02, 75.0),
        MUSIC(0.06, 90.0),
        FOOD(0.0, 100.0),
        SLEEP(0.0, 100.0),
        PET(0.06, 85.0),
        FRIENDS(0.06, 85.0);

        public final double rate;
        public final double ceiling;

        Source(double rate, double ceiling) {
            this.rate = rate;
            this.ceiling = ceiling;
        }
    }

    /** Dificuldade e velocidades de queda/subida escolhidas. */
    public record Tuning(Difficulty difficulty, double drainSpeed, double riseSpeed) {
        public static final Tuning NORMAL = new Tuning(Difficulty.NORMAL, 1.0, 1.0);

        public double drainMult() {
            // Negative speeds clamp to zero, so a negative setting stops the drain instead of
            // reversing it.
            return difficulty.drain * Math.max(0.0, drainSpeed);
        }

        public double riseMult() {
            return difficulty.rise * Math.max(0.0, riseSpeed);
        }
    }

    // ---- magnitudes (sanidade/s) ----------------------------------------
    /** Cheio no nível de luz 0, proporcional à falta de luz abaixo de 7. */
    public static final double DARK = 0.030;
    public static final double COVERED = 0.012;
    public static final double HARSH_PLACE = 0.014;
    public static final double FOREST_NIGHT = 0.018;
    public static final double NIGHT_OUT = 0.012;
    public static final double ALONE_MULT = 1.3;
    public static final double STARE = 0.040; // olho nele
    public static final double STARE_AFTER = 3.0;
    public static final double MONSTER = 0.030; // por monstro (cap 3)
    public static final double MONSTER_FIRST = 1.5; // susto repentino
    public static final double MONSTER_COOLDOWN = 60.0;
    public static final double OWN_SOUND = 0.40;
    public static final double SOUND_WINDOW = 300.0;
    public static final int SOUNDS_PER_WINDOW = 6;
    public static final double DAMAGE_PER_HEART = 0.5;
    public static final double DAMAGE_MAX = 6.0;
    public static final double HUNGRY = 0.020; // fome ≤ 6
    public static final double STARVING = 0.040; // fome ≤ 2
    public static final double INSOMNIA_3 = 0.015;
    public static final double INSOMNIA_5 = 0.030;

    // ---- ganhos ------------------------------------------------------
    public static final double FOOD_COOKED = 3.0;
    public static final double FOOD_RAW = 1.0;
    public static final double FOOD_BUDGET = 9.0;
    public static final double FOOD_WINDOW = 600.0;
    public static final double COOKED_RATIO = 1.1;
    public static final double SLEEP_FULL = 35.0; // ganho da noite cheia
    public static final double SLEEP_FLOOR = 70.0; // piso após a noite cheia
    public static final double NAP = 4.0;
    public static final double FATIGUE_SCALE = 10.0;
    /** Meia-vida (s) da fadiga por fonte (rendimento decrescente). */
    public static final double FATIGUE_HALF_LIFE = 150.0;
    // subida com drain ativo
    public static final double RISE_UNDER_THREAT = 0.5; // tem ameaça
    public static final double RISE_UNDER_AMBIENT = 0.8; // sem ameaça
    /** Subida grátis em lugar seguro (por segundo, escalada pela velocidade
     *  de subida). */
    public static final double SAFE_RISE = 0.11;
    /** patamar da recuperação grátis: acima só com ajuda */
    public static final double SAFE_CEILING = 60.0;
    public static final double LOW_KNEE = 100.0; // amortecimento abaixo de 100
    public static final double LOW_FLOOR = 0.05;
    /** pós-susto: drain multiplicado enquanto abalado */
    public static final double SHAKEN_MULT = 1.5;
    public static final double SHAKEN_SECONDS = 60.0;

    /** Contexto instantâneo do jogador. */
    public static final class Inputs {
        public int light = 15; // nível de luz do terreno
        public int blockLight = 0; // luz de bloco
        public boolean covered, harshPlace;
        public boolean forestNight, nightOutside, dayOutside;
        public boolean alone;
        public boolean home; // casa segura
        public boolean fireNear, companyNear, musicNear, petNear, friendsNear;
        public double stareSeconds; // olhando mob hostil
        public int monstersSeen; // monstros à vista — drain
        public int monstersNew; // avistados *agora* — susto
        public int ownSoundsHeard;
        public double damage; // dano tomado neste passo
        public int food = 20; // fome 0-20
        public long ticksAwake;
        // refeição deste passo
        public int mealNutrition;
        public double mealSaturation;
        public boolean wokeFull, wokeNap;
        public boolean nightmare; // pesadelo ao acordar
        public long day; // dia do mundo — idempotência do despertar
        // multiplicador de drain com o grupo longe
        public double groupFarMult = 1.0;

        /**
         * Resets every field to its initial default, so one instance can be reused each step.
         */
        public Inputs reset() {
            this.light = 15;
            this.blockLight = 0;
            this.covered = this.harshPlace = false;
            this.forestNight = this.nightOutside = this.dayOutside = false;
            this.alone = false;
            this.home = false;
            this.fireNear = this.companyNear = this.musicNear = this.petNear = friendsNear = false;
            this.stareSeconds = 0;
            this.monstersSeen = 0;
            this.monstersNew = 0;
            this.ownSoundsHeard = 0;
            this.damage = 0;
            this.food = 20;
            this.ticksAwake = 0;
            this.mealNutrition = 0;
            this.mealSaturation = 0;
            this.wokeFull = this.wokeNap = false;
            this.nightmare = false;
            this.day = 0;
            this.friendsNear = false;
            this.groupFarMult = 1.0;
            return this;
        }
    }

    /** Amortecimento do drain: integral em 100, {@link #LOW_FLOOR} em 0. */
    public static double lowDamp(double value) {
        // Scales drain by the current value: 100 or more gives 1.0, 50 gives 0.05 + 0.95 × 0.5 =
        // 0.525, and 0 or below gives 0.05.
        return LOW_FLOOR + (1.0 - LOW_FLOOR) * Math.min(1.0, Math.max(0.0, value) / 100.0);
    }

    /** Taxa das ameaças presentes (lugar hostil, olhar, monstros, fome,
     *  insônia); com ameaça, a subida é mais lenta. */
    static double threatRate(Inputs in) {
        // Only whether this is above zero is used, to choose between RISE_UNDER_THREAT and
        // RISE_UNDER_AMBIENT. Darkness, cover and night never count as threats here.
        double r = 0;
        if (in.harshPlace) r += HARSH_PLACE;
        if (in.stareSeconds > STARE_AFTER) r += STARE;
        r += MONSTER * Math.min(3, Math.max(0, in.monstersSeen));
        if (in.food <= 6) r += HUNGRY;
        if (in.ticksAwake > 72000L) r += INSOMNIA_3;
        return r;
    }

    /** Em casa ou de dia ao ar livre. */
    public static boolean safe(Inputs in) {
        return in.home || in.dayOutside;
    }

    /** Drain total (negativo). */
    public static double drainRate(Inputs in) {
        double r = 0;
        // Light 0 gives the full 0.030 and light 3 gives 0.030 × 4/7 ≈ 0.017; negative light
        // counts as 0.
        if (in.light < 7) r += DARK * (7 - Math.max(0, in.light)) / 7.0;
        if (in.covered) r += COVERED;
        if (in.harshPlace) r += HARSH_PLACE;
        if (in.forestNight) r += FOREST_NIGHT;
        if (in.nightOutside) r += NIGHT_OUT;
        if (in.stareSeconds > STARE_AFTER) r += STARE;
        r += MONSTER * Math.min(3, Math.max(0, in.monstersSeen));
        // The higher tier is checked first so the two hunger tiers never stack; the same holds for
        // insomnia below.
        if (in.food <= 2) r += STARVING;
        else if (in.food <= 6) r += HUNGRY;
        if (in.ticksAwake > 120000L) r += INSOMNIA_5;
        else if (in.ticksAwake > 72000L) r += INSOMNIA_3;
        // Loneliness scales the whole sum, so it also multiplies monsters and staring.
        if (in.alone) r *= ALONE_MULT;
        return -r;
    }

    static boolean active(Source s, Inputs in) {
        return switch (s) {
            case LIGHT -> in.blockLight >= 12;
            case FIRE -> in.fireNear;
            case DAY -> in.dayOutside;
            case HOME -> in.home;
            case COMPANY -> in.companyNear;
            case MUSIC -> in.musicNear;
            case FOOD, SLEEP -> false;
            case PET -> in.petNear;
            case FRIENDS -> in.friendsNear;
        };
    }

    /** Cozida = saturação/nutrição ≥ 1,1. */
    public static boolean cooked(int nutrition, double saturation) {
        // Zero or negative nutrition is never cooked, which also avoids dividing by zero. For
        // example, nutrition 6 with saturation 7.2 gives a ratio of 1.2, which counts as cooked.
        return nutrition > 0 && saturation / nutrition >= COOKED_RATIO;
    }

    static double fatigueFactor(double recovered) {
        // Zero recovered gives 1.0 and 10 recovered gives 0.5; negative fatigue counts as 0.
        return 1.0 / (1.0 + Math.max(0.0, recovered) / FATIGUE_SCALE);
    }

    /**
     * Um passo da integração de {@code dt} segundos: drain, eventos,
     * recuperação por fonte, comida e despertar. Devolve a variação da
     * sanidade.
     */
    public static double step(SanityState st, Inputs in, Tuning t, double dt) {
        double before = st.value;
        double v = st.value;
        // decaimento da fadiga por fonte e das janelas
        double decay = Math.pow(0.5, dt / FATIGUE_HALF_LIFE);
        for (int i = 0; i < st.fatigue.length; i++) st.fatigue[i] *= decay;
        st.foodWindow = Math.max(0, st.foodWindow - dt);
        // When the window runs out, the food budget refills.
        if (st.foodWindow <= 0) st.foodGiven = 0;
        st.sightCooldown = Math.max(0, st.sightCooldown - dt);
        st.soundsWindow = Math.max(0, st.soundsWindow - dt);
        if (st.soundsWindow <= 0) st.soundsCounted = 0;
        // drain
        double drain = drainRate(in) * dt;
        if (in.covered) drain *= t.difficulty().cave;
        if (in.nightOutside) drain *= t.difficulty().night;
        // Shaken is tested before it is decremented, so the step in which it runs out is still
        // amplified.
        if (st.shaken > 0) drain *= SHAKEN_MULT;
        // Values below 1 are ignored, so a nearby group never weakens the drain.
        drain *= Math.max(1.0, in.groupFarMult);
        st.shaken = Math.max(0, st.shaken - dt);
        // aperto por evento
        double events = 0;
        // A new sighting during the cooldown is dropped, not deferred.
        if (in.monstersNew > 0 && st.sightCooldown <= 0) {
            events -= MONSTER_FIRST;
            st.sightCooldown = MONSTER_COOLDOWN;
        }
        if (in.ownSoundsHeard > 0) {
            // The window opens on the first counted sound after a reset; sounds beyond
            // SOUNDS_PER_WINDOW in that window cost nothing.
            if (st.soundsCounted == 0) st.soundsWindow = SOUND_WINDOW;
            int n = Math.min(in.ownSoundsHeard, Math.max(0, SOUNDS_PER_WINDOW - st.soundsCounted));
            st.soundsCounted += n;
            events -= OWN_SOUND * n;
        }
        // Damage 8 costs 8 / 2 × 0.5 = 2; the DAMAGE_MAX cap of 6 is reached at damage 24.
        if (in.damage > 0) events -= Math.min(DAMAGE_MAX, in.damage / 2.0 * DAMAGE_PER_HEART);
        // Damping uses the value from before this step's change. Drain already includes ALONE_MULT
        // from drainRate, so only events get it here.
        v += (drain + events * (in.alone ? ALONE_MULT : 1.0)) * t.drainMult() * lowDamp(v);
        // recuperação até o teto de cada fonte; com drain ativo ela
        // desacelera, mais ainda com ameaça presente
        double riseMult = t.riseMult()
                * (drain >= 0 ? 1.0 : (threatRate(in) > 0 ? RISE_UNDER_THREAT : RISE_UNDER_AMBIENT));
        double risen = 0; // subida vinda das fontes neste passo
        for (Source s : Source.values()) {
            // FOOD and SLEEP have rate 0 and are skipped. Sources apply in enum order, each
            // clamped to its own ceiling, so once one lifts v past a lower ceiling, that later
            // source adds nothing.
            if (s.rate <= 0 || !active(s, in) || v >= s.ceiling) continue;
            double gain = s.rate * dt * riseMult * fatigueFactor(st.fatigue[s.ordinal()]);
            gain = Math.min(gain, s.ceiling - v);
            v += gain;
            risen += gain;
            // Fatigue grows by the gain actually applied, after the ceiling clamp.
            st.fatigue[s.ordinal()] += gain;
        }
        // em lugar seguro, sobe sozinho até SAFE_CEILING (descontando as fontes)
        if (safe(in) && v < SAFE_CEILING) {
            // Only riseSpeed scales this, not the difficulty rise. Source gains count against it:
            // with dt 1, 0.11 allowed and 0.08 already risen, only 0.03 more is added.
            double floorUp = SAFE_RISE * dt * Math.max(0, t.riseSpeed()) - risen;
            if (floorUp > 0) v = Math.min(SAFE_CEILING, v + floorUp);
        }
        // ganho por comida — orçamento por janela
        if (in.mealNutrition > 0) {
            double meal = cooked(in.mealNutrition, in.mealSaturation) ? FOOD_COOKED : FOOD_RAW;
            // The window opens with the first meal once the budget has been reset.
            if (st.foodGiven <= 0) st.foodWindow = FOOD_WINDOW;
            // For a cooked meal at rise multiplier 1 with 7 already given, the gain is min(3, 9 −
            // 7) = 2.
            meal = Math.min(meal * t.riseMult(), Math.max(0, FOOD_BUDGET - st.foodGiven));
            meal = Math.min(meal, Source.FOOD.ceiling - v);
            if (meal > 0) {
                v += meal;
                st.foodGiven += meal;
            }
        }
        // o despertar: noite cheia uma vez por dia do mundo, senão soneca
        if (in.wokeFull && st.lastSleepDay != in.day) {
            st.lastSleepDay = in.day;
            double[] g = Nightmares.sleepGain(SLEEP_FULL, SLEEP_FLOOR, in.nightmare);
            // g[0] is added after scaling, and g[1] acts as a minimum the value is lifted to.
            v = Math.max(v + g[0] * t.riseMult(), g[1]);
        } else if (in.wokeNap || in.wokeFull) {
            v += NAP * t.riseMult();
        }
        // The band is derived from the previous band as well as the new value, not from the value
        // alone.
        st.value = Math.max(0, Math.min(SanityState.MAX, v));
        st.band = SanityBand.next(st.band, st.value);
        // The returned change is measured after clamping, so it can be smaller than the raw sum.
        return st.value - before;
    }
}
