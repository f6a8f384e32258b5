package com.obnonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Perfis de terror. Cada perfil AJUSTA o motor existente: perda e
 * recuperação de sanidade, intervalos entre ameaças, cooldowns,
 * velocidade/dano do Guilberte, espreita, falsa calma, escalada
 * noturna (com teto), pressão de dia e interrupção da cama.
 */
public enum HorrorProfile {
    /**
     * Arguments are positional and must follow the constructor order. LEVE has zero escalation per
     * minute and a cap of 1.0, so its night escalation stays at 1.0.
     */
    LEVE(0.6, 1.4, 1.0, 1.0, 1.0, 420, 840, 900, 900, 0.9, 0.75, 1, 0.0, 0, 0.0, 0.0, 1.0, 0.15, 15, 0.0),
    NORMAL(1.0, 1.0, 1.2, 1.15, 2.0, 200, 460, 480, 600, 1.0, 1.0, 2, 0.15, 15, 0.2, 0.02, 1.6, 0.3, 30, 0.08),
    PESADELO(1.1, 0.6, 1.35, 1.25, 4.0, 70, 190, 210, 240, 1.2, 1.35, 3, 0.6, 35, 0.55, 0.06, 3.0, 0.5, 55, 0.35),
    ALEM(1.9, 0.5, 1.45, 1.35, 5.0, 50, 140, 170, 180, 1.28, 1.5, 3, 0.7, 40, 0.65, 0.08, 3.5, 0.6, 65, 0.45);

    public final double sanityDrain;
    public final double sanityRise;
    public final double caveDrain;
    public final double nightDrain;
    public final double scareShock;
    public final double gapMinS;
    public final double gapMaxS;
    public final double strongCooldownS;
    public final double jumpscareCooldownS;
    public final double chaseSpeed;
    public final double crawlerDamage;
    public final int threatsAtOnce;
    public final double stalkChance;
    public final double stalkSeconds;
    public final double falseSafety;
    public final double escalationPerMin;
    public final double escalationCap;
    public final double dayScale;
    public final double worstAt;
    public final double bedInterrupt;

    HorrorProfile(double sanityDrain, double sanityRise, double caveDrain, double nightDrain,
                  double scareShock, double gapMinS, double gapMaxS, double strongCooldownS,
                  double jumpscareCooldownS, double chaseSpeed, double crawlerDamage,
                  int threatsAtOnce, double stalkChance, double stalkSeconds,
                  double falseSafety, double escalationPerMin, double escalationCap,
                  double dayScale, double worstAt, double bedInterrupt) {
        this.sanityDrain = sanityDrain;
        this.sanityRise = sanityRise;
        this.caveDrain = caveDrain;
        this.nightDrain = nightDrain;
        this.scareShock = scareShock;
        this.gapMinS = gapMinS;
        this.gapMaxS = gapMaxS;
        this.strongCooldownS = strongCooldownS;
        this.jumpscareCooldownS = jumpscareCooldownS;
        this.chaseSpeed = chaseSpeed;
        this.crawlerDamage = crawlerDamage;
        this.threatsAtOnce = threatsAtOnce;
        this.stalkChance = stalkChance;
        this.stalkSeconds = stalkSeconds;
        this.falseSafety = falseSafety;
        this.escalationPerMin = escalationPerMin;
        this.escalationCap = escalationCap;
        this.dayScale = dayScale;
        this.worstAt = worstAt;
        this.bedInterrupt = bedInterrupt;
    }

    /**
     * Escala do cooldown dos blocos de clima que DISPARAM sustos:
     * maior no {@link #LEVE}, mais baixa em Pesadelo/Além.
     */
    public double scareCooldownScale() {
        return switch (this) {
            case LEVE -> 1.25;
            case NORMAL -> 0.85;
            case PESADELO -> 0.5;
            case ALEM -> 0.4;
        };
    }

    /** Verdadeiro do Pesadelo para cima. */
    public boolean nightmare() {
        // This depends on declaration order: PESADELO and every constant declared after it count
        // as nightmare. Reordering the constants changes this and forMode.
        return ordinal() >= PESADELO.ordinal();
    }

    /** Escala de pressão em cooperativa: mais jogadores online = leve
     * aumento (até x1.6), NUNCA em modo história. */
    public static double coopScale(GameMode mode, int playersOnline) {
        // A null mode is treated like story mode. For example, 3 players give 1.4, and 4 or more
        // hit the 1.6 cap.
        if (mode == null || mode.story() || playersOnline <= 1) return 1.0;
        return Math.min(1.6, 1.0 + 0.2 * (playersOnline - 1));
    }

    /** Timidez das ameaças (fuga sob pressão): fora do modo história
     * nada foge; na campanha só o Pesadelo retira a timidez. */
    public static boolean shy(GameMode mode, PenumbraDifficulty d) {
        // A null mode falls through to the campaign rule, as in story mode.
        if (mode != null && !mode.story()) return false;
        return d != PenumbraDifficulty.PESADELO;
    }

    /** Jumpscares: na campanha só em Pesadelo; fora do modo história
     * SEMPRE. */
    public static boolean jumpscares(GameMode mode, PenumbraDifficulty d) {
        // A null mode falls through to the campaign rule, so jumpscares need PESADELO.
        if (mode != null && !mode.story()) return true;
        return d == PenumbraDifficulty.PESADELO;
    }

    /** Perfil base por dificuldade; fora do modo história sobe um
     * degrau, com o teto do Além. */
    public static HorrorProfile forMode(GameMode mode, PenumbraDifficulty d) {
        HorrorProfile base = of(d);
        if (mode == null || mode.story()) return base;
        // One step up by declaration order, so NORMAL becomes PESADELO and ALEM stays ALEM.
        return values()[Math.min(ALEM.ordinal(), base.ordinal() + 1)];
    }

    public static HorrorProfile of(PenumbraDifficulty d) {
        // valueOf throws IllegalArgumentException unless every PenumbraDifficulty constant has a
        // HorrorProfile constant of the same name.
        return d == null ? NORMAL : valueOf(d.name());
    }

    /** Tolerante ao nome salvo. */
    public static HorrorProfile of(String name) {
        return of(PenumbraDifficulty.parse(name));
    }

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Multiplicador de escalada por tempo de noite, com teto.
     */
    public double escalation(double nightSeconds) {
        // Negative time counts as zero. For NORMAL, 10 minutes gives 1 + 0.02 × 10 = 1.2, and the
        // 1.6 cap is reached at 30 minutes.
        return Math.min(escalationCap,
                1.0 + escalationPerMin * Math.max(0.0, nightSeconds) / 60.0);
    }

    /**
     * Escala pela sanidade: 0 → 0.45; 100 → 1.0. Função PURA.
     */
    public static double sanityGap(double sanity) {
        // Input is clamped to 0..100, so 50 gives 0.45 + 0.55 × 0.5 = 0.725.
        double s = Math.max(0.0, Math.min(100.0, sanity)) / 100.0;
        return 0.45 + 0.55 * s;
    }

    public List<String> describe() {
        List<String> out = new ArrayList<>();
        // Locale.ROOT keeps a decimal point in the numbers whatever the default locale is.
        out.add(String.format(Locale.ROOT, "Perfil de terror: %s", id()));
        out.add(String.format(Locale.ROOT,
                "sanidade: perde x%.2f (caverna x%.2f, noite x%.2f), recupera x%.2f, susto forte -%.1f",
                sanityDrain, caveDrain, nightDrain, sanityRise, scareShock));
        out.add(String.format(Locale.ROOT,
                "sustos: a cada %.0f-%.0fs (noite acelera +%.0f%%/min até x%.1f; de dia x%.2f)",
                gapMinS, gapMaxS, escalationPerMin * 100, escalationCap, dayScale));
        out.add(String.format(Locale.ROOT,
                "respiro: forte a cada %.0fs, jumpscare a cada %.0fs, ameaças juntas %d",
                strongCooldownS, jumpscareCooldownS, threatsAtOnce));
        out.add(String.format(Locale.ROOT,
                "Guilberte: velocidade x%.2f, dano x%.2f, espreita %.0f%% (%.0fs)",
                chaseSpeed, crawlerDamage, stalkChance * 100, stalkSeconds));
        out.add(String.format(Locale.ROOT,
                "falsa calma %.0f%%, piores sustos com sanidade <= %.0f, cama interrompida %.0f%%",
                falseSafety * 100, worstAt, bedInterrupt * 100));
        return out;
    }

    // ─── Janela do susto de porta ──────────────────────────────────────

    /** Mínimo da janela do susto de porta (20 min). */
    public static final double DOOR_SCARE_MIN_S = 1200;
    /** Máximo da janela do susto de porta (40 min). */
    public static final double DOOR_SCARE_MAX_S = 2400;
}
