package com.obnonex.core;

/**
 * Escurecimento aplicado pelo shader: segue a dificuldade, a força configurada e a escuridão da
 * cena, e muda aos poucos em vez de saltar.
 */
public final class ShaderDark {

    /** Fração máxima do brilho que o escurecimento tira. */
    public static final float MAX_DIM = 0.36F;
    /** Expoente máximo da curva aplicada ao brilho. */
    public static final float MAX_CURVE = 0.06F;
    /** Intensidade máxima da borda escura. */
    public static final float MAX_EDGE = 0.12F;
    /** Segundos para o nível ir de 0 a 1. */
    static final double SETTLE_S = 1.5;
    /** Instância compartilhada. */
    public static final ShaderDark NOW = new ShaderDark();

    /** Peso da dificuldade sobre o escurecimento ({@code null} conta como Normal). */
    public static double weight(PenumbraDifficulty d) {
        // Worked example: at PESADELO with strength 1.5 and full darkness, the target is 1.5. The
        // level can climb there, but update caps its effect at 1.25.
        return switch (d == null ? PenumbraDifficulty.NORMAL : d) {
            case LEVE -> 0.30;
            case NORMAL -> 0.60;
            case PESADELO -> 1.00;
        };
    }

    /**
     * Escuridão da cena, de 0 (claro) a 1 (noite ou pouca luz nos olhos): o maior entre a noite
     * e a falta de luz em {@code skyAtEyes}.
     */
    public static double scene(double skyBrightness, int skyAtEyes) {
        // Transição suave entre dia e noite em vez de corte seco.
        double night = Double.isNaN(skyBrightness) ? 1.0
                : 1.0 - AtmosphereTuning.smooth(0.25, 0.75, skyBrightness);
        // Light 10 or above gives 0 or less, so only night counts then. Example: light 5 gives
        // 0.5. A NaN sky brightness counts as full night above.
        double under = 1.0 - (Math.max(0, Math.min(15, skyAtEyes)) / 10.0);
        return Math.max(night, Math.max(0.0, under));
    }

    /** Multiplicador do brilho (1 = sem escurecer). */
    public volatile float dim = 1.0F;
    /** Expoente extra da curva de brilho (0 = nenhum). */
    public volatile float curve;
    /** Intensidade da borda escura. */
    public volatile float edge;

    private double level;

    /**
     * Aproxima o nível do alvo em no máximo {@code deltaSeconds/SETTLE_S}. {@code strength} é a
     * força configurada (0..1,5); {@code darkness} é a escuridão da cena (0..1). Sem shaders o alvo é 0.
     */
    public void update(boolean shaders, PenumbraDifficulty d, float strength, double darkness, double deltaSeconds) {
        double s = Float.isNaN(strength) ? 0.0 : Math.max(0.0, Math.min(1.5, strength));
        double target = shaders
                ? weight(d) * s * Math.max(0.0, Math.min(1.0, darkness)) : 0.0;
        // Delta is clamped to 1 s, so one long frame moves the level by at most 1/1.5 ≈ 0.67.
        double step = Math.max(0.0, Math.min(1.0, deltaSeconds)) / SETTLE_S;
        // The level steps toward the target and stops on it without overshooting in either
        // direction.
        level = target > level ? Math.min(target, level + step) : Math.max(target, level - step);
        // Acima de 1 (até 1,25) só a curva continua crescendo; dim e edge param no máximo.
        double k = Math.min(1.25, level);
        // Worked example: at level 0.5, dim = 0.82, curve = 0.03 and edge = 0.06. At level 1.25,
        // dim and edge stay at their maximum while curve reaches 0.075.
        dim = (float) (1.0 - MAX_DIM * Math.min(1.0, k));
        curve = (float) (MAX_CURVE * k);
        edge = (float) (MAX_EDGE * Math.min(1.0, k));
    }

    public double level() {
        return level;
    }

    /** Brilho final de um pixel: {@code y·dim·y^curve}, com {@code y} limitado a 0..1. */
    public static double apply(double y, float dim, float curve) {
        y = Math.max(0.0, Math.min(1.0, y));
        // Worked example: with y = 0.5, dim 0.82 and curve 0.03, the result ≈ 0.5·0.82·0.979 ≈
        // 0.40.
        return y * dim * Math.pow(Math.max(0.0001, y), curve);
    }
}
