package com.obnonex.core;

import java.util.Locale;

/**
 * A tensão como som: volumes de drone, coração e respiração, o ganho do mundo, a taxa do coração e a
 * afinação do drone, cada um aproximando seu alvo a passos fixos por {@link #step}.
 */
public final class TensionMix {

    /** Teto de volume de cada canal; drone e coração têm seus próprios máximos abaixo dele. */
    public static final float CAP = 0.40F;
    public static final float DRONE_MAX = 0.32F;
    public static final float HEART_MAX = 0.36F;
    public static final float BREATH_MAX = 0.22F;

    /** Piso do ganho do mundo. */
    public static final float WORLD_MIN = 0.30F;

    private float drone, heart, breath;  // em volumes de fonte, CAP no topo

    /** Passos por chamada de {@link #step}: subida/descida do drone e do ganho do mundo. */
    static final float UP = 0.025F, DOWN = 0.0125F, HUSH_DOWN = 0.083333336F, HUSH_UP = 0.016666668F;

    public static final class Inputs {
        public boolean allowed;
        /** Tensão geral, 0..1. */
        public float tension;
        /** Quanto o jogador está sendo caçado, 0..1. */
        public float hunted;
        /** Pressão da sanidade, 0..1. */
        public float sanityPressure;
        /** Presença próxima da ameaça, 0..1. */
        public float presence;
        /** Escuridão do ambiente, 0..1. */
        public float darkness;
        /** Coreografia em curso: afunda o mundo. */
        public boolean choreo;
        /** Em caverna: a respiração pode soar. */
        public boolean cave;
    }

    private float world = 1.0F;
    /** Multiplicadores da taxa do coração e da afinação do drone. */
    private float heartRate = 1.0F, dronePitch = 1.0F;

    /** Aproxima cada canal do seu alvo; a subida e a descida têm passos próprios. */
    public void step(Inputs in) {
        Targets t = targets(in);
        drone = approach(drone, t.drone(), UP, DOWN);
        // The heart rises faster than the drone (0.0375 against 0.025) but falls just as slowly.
        heart = approach(heart, t.heart(), 0.0375F, DOWN);
        breath = approach(breath, t.breath(), DOWN, DOWN);
        world = approach(world, t.world(), HUSH_UP, HUSH_DOWN);
        heartRate = approach(heartRate, t.heartRate(), 0.01F, 0.006F);
        dronePitch = approach(dronePitch, t.dronePitch(), 0.004F, 0.003F);
    }

    public record Targets(float drone, float heart, float breath, float world, float heartRate, float dronePitch) {}

    /** Os alvos puros do mix: níveis, ganho do mundo, taxa do coração e afinação do drone. */
    public static Targets targets(Inputs in) {
        // A null or disallowed input targets silence and unity gains, so step fades everything
        // back to neutral.
        if (in == null || !in.allowed) return new Targets(0, 0, 0, 1.0F, 1.0F, 1.0F);
        float tension = clamp(in.tension), hunted = clamp(in.hunted),
            sanity = clamp(in.sanityPressure), presence = clamp(in.presence), darkness = clamp(in.darkness);
        // Drone: soma ponderada; abaixo de 0,08 fica mudo.
        float drone = 0.12f * sanity + 0.75f * tension + 0.45f * presence + 0.35f * hunted;
        // The mute threshold is tested on the raw sum. Tension 0.1 alone gives 0.075, which is
        // muted. Tension 0.2 gives 0.15, which becomes 0.048.
        drone = drone < 0.08f ? 0.0f : DRONE_MAX * clamp(drone);
        // Tension counts only above 0.5, and sanity only above 0.75 with a weight of 0.6. Tension
        // 0.75 gives 0.5, so 0.18.
        float heart = HEART_MAX * clamp(Math.max(hunted, Math.max((tension - 0.5f) / 0.5f, (sanity - 0.75f) / 0.25f * 0.6f)));
        // Breath plays only in caves. Full tension cuts it to 40%.
        float breath = in.cave ? BREATH_MAX * darkness * (0.5f + 0.5f * sanity) * (1 - 0.6f * tension) : 0f;
        // Profundidade com que o mundo afunda: coreografia, presença forte ou caça intensa.
        float depth = in.choreo ? 0.7f : 0f;
        if (presence > 0.5f) {
            depth = Math.max(depth, 0.45f * (presence - 0.5f) / 0.5f);
        }
        if (hunted > 0.85f) {
            depth = Math.max(depth, 0.35f);
        }
        // Choreography (depth 0.7) lands exactly on the 0.3 floor.
        float worldGain = Math.max(WORLD_MIN, 1 - depth);
        // The rate spans 0.85 to 1.35 and the pitch spans 0.92 to 1.04.
        float rate = 0.85f + 0.50f * Math.max(hunted, tension);
        float pitch = 0.92f + 0.12f * Math.max(tension, presence);
        return new Targets(Math.min(CAP, drone), Math.min(CAP, heart), Math.min(CAP, breath),
            worldGain, rate, pitch);
    }

    static float approach(float v, float target, float up, float down) {
        return v < target ? Math.min(target, v + up) : Math.max(target, v - down);
    }

    static float clamp(float v) { return Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v)); }

    /** Volumes de fonte atuais e o ganho do mundo. */
    public float drone() { return drone; }
    public float heart() { return heart; }
    public float breath() { return breath; }
    public float world() { return world; }
    /** Multiplicador da taxa do coração. */
    public float heartRate() { return heartRate; }
    /** Multiplicador da afinação do drone. */
    public float dronePitch() { return dronePitch; }

    /** Tudo no chão: nenhum canal soando e o mundo em ganho cheio. */
    public boolean silent() { return drone <= 0f && heart <= 0f && breath <= 0f && world >= 1f; }

    /** Volta tudo ao estado neutro. */
    public void reset() { drone = 0f; heart = 0f; breath = 0f; world = 1f; heartRate = 1f; dronePitch = 1f; }

    public String describe() {
        // Locale.ROOT keeps a decimal point in the text whatever the default locale is.
        return String.format(Locale.ROOT,
            "som da tensão: drone %.2f (x%.2f) coração %.2f (x%.2f) respiração %.2f mundo x%.2f",
            drone, dronePitch, heart, heartRate, breath, world);
    }
}
