package com.obnonex.core;

/**
 * A câmera de tensão: quatro intensidades alisadas (não visto / avistado / encarando / perseguido) que sobem
 * com a ameaça e soltam em {@link #RELEASE_SEC} (ou {@link #BLOCKED_RELEASE_SEC} quando bloqueada), e o quadro
 * de lentes derivado delas: FOV, pitch/yaw/roll, mouse, ganho do mundo e dos passos, vinheta, dessaturação,
 * aberração cromática e warp.
 */
public final class TensionCamera {

    /** Tempos em segundos, alcances e limites da lente. */
    public static final double RELEASE_SEC = 4.0;
    public static final double BLOCKED_RELEASE_SEC = 0.5;
    public static final double ATTACK_UNSEEN = 2.0;
    public static final double ATTACK_SEEN = 3.0;
    public static final double ATTACK_STARE = 1.5;
    public static final double ATTACK_CHASE = 0.6;
    public static final double TOM_RANGE = 28.0;
    public static final double GUI_RANGE = 36.0;
    public static final double STARE_RANGE = 16.0;
    public static final double MAX_DOLLY = 0.08;
    public static final double MAX_ROLL_DEG = 3.0;
    public static final double MAX_SHAKE_DEG = 0.8;
    public static final double MAX_BOB_DEG = 0.7;
    public static final double MIN_MOUSE = 0.7;
    public static final double MIN_WORLD_GAIN = 0.12;

    public static final class Threat {
        public boolean present;
        public double distance = Double.MAX_VALUE;
        public boolean seen;
        /** Só conta com {@code present}. */
        public boolean looking;
        public boolean chasing;
        public Threat clear() { present = false; seen = false; looking = false; chasing = false;
            distance = Double.MAX_VALUE; return this; }
    }

    public double unseen, seen, stare, chase;
    private double lastT = Double.NaN;

    public void update(Threat tom, Threat gui, float strength, boolean blocked, double tSec) {
        // The first update has no previous time, so it assumes 0.05 s. Clamping dt to 0..0.5 s
        // keeps a clock that runs backwards or a long pause from reversing the intensities or
        // making them jump.
        double dt = Double.isNaN(lastT) ? 0.05 : Math.max(0, Math.min(0.5, tSec - lastT));
        lastT = tSec;
        // NaN strength counts as zero. The cap is 1.5, so lens terms scaled by st can go past
        // their nominal size. Mouse and gain terms use the copy capped at 1.
        this.strength = Float.isNaN(strength) ? 0f : Math.max(0f, Math.min(1.5f, strength));
        // A blocked camera or zero strength sends all four goals to zero, since a new double[4] is
        // filled with zeros.
        double[] goals = blocked || this.strength <= 0f ? new double[4] : targets(tom, gui);
        // Release is a step per update. With dt 0.05 and 4 s it is 0.0125, so an intensity of 1
        // falls to 0 in about 4 s, or 0.5 s when blocked.
        double rel = dt / (blocked ? BLOCKED_RELEASE_SEC : RELEASE_SEC);
        // Attack works the same way: 0.05 / 2.0 = 0.025 per update, a full rise in 2 s. Chase
        // climbs fastest, in 0.6 s.
        unseen = approach(unseen, goals[0], dt / ATTACK_UNSEEN, rel);
        seen = approach(seen, goals[1], dt / ATTACK_SEEN, rel);
        stare = approach(stare, goals[2], dt / ATTACK_STARE, rel);
        chase = approach(chase, goals[3], dt / ATTACK_CHASE, rel);
    }

    /** Há algo para a lente pintar. */
    public boolean active() {
        return unseen > 0.001 || seen > 0.001 || stare > 0.001 || chase > 0.001;
    }

    public static final class Frame {
        public double fovMul = 1, pitch, yaw, roll, mouse = 1, worldGain = 1, stepGain = 1, vignette,
            desaturation, chromaPx, warp, tension;
        public Frame neutral() {
            fovMul = 1; pitch = 0; yaw = 0; roll = 0; mouse = 1; worldGain = 1; stepGain = 1; vignette = 0;
            desaturation = 0; chromaPx = 0; warp = 0; tension = 0; return this;
        }
    }

    private float strength;

    /** A intensidade por dificuldade: leve entrega pouco, normal o esperado, pesadelo tudo. */
    public static float difficultyScale(PenumbraDifficulty difficulty) {
        return switch (difficulty == null ? PenumbraDifficulty.NORMAL : difficulty) {
            case LEVE -> 0.60f;
            case NORMAL -> 0.85f;
            case PESADELO -> 1.00f;
        };
    }

    /** {@code t} em segundos, {@code heart} o pulso já modelado ({@link #heart}). Zera o {@code out} e o
     *  devolve (sem alocar quando dado). Sem força ou sem intensidade ativa, devolve o quadro neutro. */
    public Frame sample(double t, double heart, Frame out) {
        // A given frame is reset to neutral and reused, so no allocation happens. Only a null out
        // allocates.
        Frame f = out == null ? new Frame() : out.neutral();
        double st = strength, stClamped = Math.min(1f, strength);
        if (st <= 0 || !active()) return f;
        double a = ease(unseen), s = ease(seen), e = ease(stare), ch = ease(chase);
        double hb = clamp01(heart);

        // FOV: aperta ao ser avistado ou encarado; na perseguição pulsa com o coração.
        f.fovMul = 1 - MAX_DOLLY * st * s - 0.02 * st * e + 0.03 * st * ch * (hb - 0.35);
        // Pitch/yaw: balanço lento senoidal.
        double bob = MAX_BOB_DEG * st * (a + 0.4 * e);
        // Worked numbers: st 1, unseen 1 and stare 0 give a bob of 0.7 degrees on a cycle of about
        // 4.8 s.
        f.pitch = bob * Math.sin(t * 2 * Math.PI * 0.21) * (0.8 + 0.2 * Math.sin(t * 0.37));
        f.yaw = bob * 0.45 * Math.sin(t * 2 * Math.PI * 0.11 + 1.3);
        // Tremor quando avistado ou encarado, decorrelacionado por canal.
        double shake = 0.12 * st * s + 0.1 * st * e;
        // Impacto das passadas na perseguição.
        double impact = 0.8 * st * ch * Math.pow(Math.abs(Math.sin(t * Math.PI * 2.6)), 6);
        f.pitch += shake * noise(t, 0) + impact * (0.8 + 0.2 * noise(t, 3));
        f.yaw += shake * noise(t, 1) + impact * 0.35 * noise(t, 4);
        // Shake and impact are added after the bob, so pitch and yaw are clamped to ±1.5 degrees
        // only at the end.
        f.pitch = clampAbs(f.pitch, 1.5);
        f.yaw = clampAbs(f.yaw, 1.5);
        // Roll ao ser encarado, com oscilação lenta e um pouco do tremor.
        f.roll = clampAbs(st * e * (1.5 + 0.9 * Math.sin(t * 2 * Math.PI * 0.06))
            + 0.25 * shake * noise(t, 2), MAX_ROLL_DEG);
        // With full stare and strength, 1 - 0.30 is exactly the 0.7 floor.
        f.mouse = Math.max(MIN_MOUSE, 1 - 0.30 * stClamped * e);
        // Only the strongest weighted intensity counts, not their sum. Full seen at strength 1
        // gives 1 - 0.85 = 0.15.
        f.worldGain = Math.max(MIN_WORLD_GAIN, 1 - stClamped * Math.max(Math.max(0.35 * a, 0.85 * s),
            Math.max(0.3 * e, 0.3 * ch)));
        f.stepGain = Math.max(0.3, 1 - 0.65 * stClamped * e);
        f.vignette = st * (0.16 * a + 0.08 * s + 0.14 * e + ch * (0.1 + 0.14 * hb));
        f.desaturation = st * (0.08 * a + 0.35 * s + 0.22 * e + 0.1 * ch);
        f.chromaPx = st * (0.6 * e + ch * (0.6 + 2.6 * hb));
        f.warp = st * 0.016 * e;
        // This value is not scaled by strength, so it stays nonzero even when strength is below 1.
        f.tension = Math.min(1, Math.max(Math.max(0.65 * a, 0.75 * s), Math.max(0.85 * e, 0.95 * ch)));
        return f;
    }

    /** Ruído determinístico de três senoides; cada canal tem sua fase. Resultado aproximadamente em [-1, 1]. */
    static double noise(double t, int channel) {
        double p = channel * 1.7;
        // The amplitudes add to 1 + 0.6 + 0.4 = 2, so dividing by 2 keeps the result within [-1,
        // 1].
        return (Math.sin(t * 23.1 + p) + 0.6 * Math.sin(t * 37.7 + p * 2.3) + 0.4 * Math.sin(t * 51.3 + p * 0.7)) / 2;
    }

    /**
     * Pulso cardíaco 0..1 no tempo {@code tSec} a {@code bpm} batidas por minuto: um "lub" forte e um "dub"
     * mais fraco logo depois no mesmo ciclo.
     */
    public static double heart(double tSec, double bpm) {
        // Phase is measured in cycles. At 60 bpm a cycle lasts 1 s, with lub peaking at phase 0
        // and dub 0.2 s later.
        double ph = (tSec * bpm / 60.0) % 1.0;
        double lub = Math.pow(Math.max(0, Math.cos(2 * Math.PI * ph)), 10);
        double dub = 0.6 * Math.pow(Math.max(0, Math.cos(2 * Math.PI * (ph - 0.2))), 12);
        // Lub and dub overlap near their peaks, so the sum is capped at 1.
        return Math.min(1.0, lub + dub);
    }

    static double approach(double v, double target, double up, double down) {
        // Moves toward the target without overshooting. It uses up when below the target and down
        // when above.
        return v < target ? Math.min(target, v + up) : Math.max(target, v - down);
    }

    static double ease(double x) {
        double c = clamp01(x);
        return c * c * (3 - 2 * c);
    }

    static double smooth(double far, double near, double x) {
        // far maps to 0 and near to 1. For Tom, 28 to 4 means distance 16 gives t = 0.5, and
        // Double.MAX_VALUE gives 0.
        double t = clamp01((x - far) / (near - far));
        return t * t * (3 - 2 * t);
    }

    /**
     * As metas {unseen, seen, stare, chase} pelas distâncias e estados do Tom e do Gui: quanto mais perto,
     * maior a meta.
     */
    public static double[] targets(Threat tom, Threat gui) {
        double unseen = 0, seen = 0, stare = 0, chase = 0;
        if (tom != null && tom.present) {
            double c = smooth(TOM_RANGE, TOM_RANGE / 7, tom.distance);
            if (tom.seen) seen = Math.max(seen, smooth(TOM_RANGE * 2, 8, tom.distance));
            else unseen = Math.max(unseen, c);
            if (tom.looking) stare = smooth(STARE_RANGE, STARE_RANGE / 4, tom.distance);
        }
        if (gui != null && gui.present) {
            double c = smooth(GUI_RANGE, GUI_RANGE / 9, gui.distance);
            // A chase never targets below 0.55, however far away Gui is.
            if (gui.chasing) chase = Math.max(0.55, smooth(40, 3, gui.distance));
            else if (gui.seen) seen = Math.max(seen, smooth(56, 8, gui.distance));
            else unseen = Math.max(unseen, c);
        }
        // This order must match the goals indices read in update.
        return new double[]{unseen, seen, stare, chase};
    }

    static double clamp01(double v) {
        // NaN becomes 0, so a bad intensity or heart value reads as "nothing".
        return Double.isNaN(v) ? 0 : Math.max(0, Math.min(1, v));
    }

    static double clampAbs(double v, double m) {
        return Math.max(-m, Math.min(m, v));
    }
}
