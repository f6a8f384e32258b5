package com.obnonex.core;

import java.util.List;

/**
 * Os IDs dos cinco eventos sonoros de tensão. Nomes com {@code fake_} são sons falsos, que não indicam
 * nada real.
 */
public final class TerrorSounds {

    /**
     * The class holds only constants, and the private constructor blocks instantiation. EVENTS
     * comes from List.of, so it is unmodifiable and keeps this order.
     */
    private TerrorSounds() {}

    /** Drone de tensão. */
    public static final String DRONE = "tension_drone";
    /** Batida do coração. */
    public static final String HEART = "tension_heart";
    /** Respiração em cavernas. */
    public static final String CAVE_BREATH = "cave_breath";
    /** Silenciamento da tensão. */
    public static final String HUSH = "tension_hush";
    /** Zunido de flecha falso. */
    public static final String ARROW_WHIZ = "fake_arrow_whiz";

    /** Todos os IDs acima. */
    public static final List<String> EVENTS =
        List.of(DRONE, HEART, CAVE_BREATH, HUSH, ARROW_WHIZ);
}
