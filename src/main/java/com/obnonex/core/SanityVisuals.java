package com.obnonex.core;

/**
 * <b>A tela reage à sanidade.</b>
 *
 * <p>Este estado traduz a pressão da sanidade ({@code pressure}, 0 a 1) em
 * quatro efeitos suaves. O pior caso não passa dos tetos abaixo.
 *
 * <p>O {@code timeSec} do chamador deve ser contínuo, ou o efeito
 * {@code breath} pula.
 */
public final class SanityVisuals {

    private SanityVisuals() {}

    // Teto de cada efeito.
    /** Reforço do efeito CRT. */
    public static final float MAX_CRT_BOOST = 0.35f;
    /** Escurecimento da tela inteira (só no extremo). */
    public static final float MAX_DARKEN = 0.04f;
    /** Vinheta. */
    public static final float MAX_VIGNETTE = 0.15f;
    /** Tremor da câmera, em pixels de GUI (só no extremo). */
    public static final float MAX_TREMOR_PX = 3f;

    // Estado atual, lido pela renderização.
    private static volatile float crtBoost, darken, vignette, tremorPx;

    /**
     * Atualiza os efeitos a partir da pressão (0 → nenhum efeito, 1 → máximo)
     * e do tempo de animação (para a pulsação). Zera tudo se desativado.
     */
    public static void set(double pressure, boolean enabled, double timeSec) {
        if (!enabled || pressure <= 0) {
            crtBoost = darken = vignette = tremorPx = 0;
            return;
        }
        pressure = Math.min(1, pressure);
        // Sempre ativo (intensidade proporcional à pressão).
        crtBoost = (float) (MAX_CRT_BOOST * pressure);
        // "Peso" do fundo: só acima de 0,55 de pressão.
        double deep = Math.max(0, (pressure - 0.55) / 0.45);
        // Respiração suave (produto de duas frequências).
        double breath = 0.75 + 0.25 * Math.sin(timeSec * 0.9) * Math.sin(timeSec * 0.37 + 1.1);
        darken = (float) (MAX_DARKEN * deep * breath);
        // Vinheta a partir de 0,3 de pressão.
        vignette = (float) (MAX_VIGNETTE * Math.max(0, (pressure - 0.30) / 0.70) * breath);
        // Tremor da câmera só no extremo.
        tremorPx = (float) (MAX_TREMOR_PX * deep);
    }

    /** [0,MAX_CRT_BOOST] — reforço do CRT. */
    public static float crtBoost() {
        return crtBoost;
    }

    /** [0,MAX_DARKEN] — escurecimento da tela inteira. */
    public static float darken() {
        return darken;
    }

    /** [0,MAX_VIGNETTE] — vinheta. */
    public static float vignette() {
        return vignette;
    }

    /** [0,MAX_TREMOR_PX] — tremor da câmera em pixels de GUI. */
    public static float tremorPx() {
        return tremorPx;
    }

    /** Desativa tudo. */
    public static void clear() {
        set(0, false, 0);
    }
}
