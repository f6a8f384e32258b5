package com.obnonex.core;

/**
 * Detects underground places with a light-and-geometry heuristic: no sky light, a thick roof,
 * depth, and low ambient light all point to "likely a cave".
 *
 * <p>Pure Java: the caller samples the world ({@link Sample}) and feeds it here.
 * <ul>
 *   <li>Entry requires {@link #ENTER_SAMPLES} consecutive qualifying samples; exit needs
 *       {@link #EXIT_SAMPLES}, so the state does not flicker at cave mouths.</li>
 *   <li>Dimensions without a sky never count as caves.</li>
 * </ul>
 * {@link #intensity()} also yields a gradient (how deep / how dark), so the effect can fade in
 * instead of snapping on.
 */
public final class CaveDetector {
    /** Light and geometry sample taken at the player's eyes. */
    public record Sample(boolean dimensionHasSky, int skyLight, int blockLight,
                         int eyeY, int seaLevel, int ceilingAbove) {}

    /** Consecutive cave samples required to enter. */
    public static final int ENTER_SAMPLES = 4;
    /** Consecutive open samples required to exit. */
    public static final int EXIT_SAMPLES = 16;

    private boolean inCave;
    private int streak;
    private double intensity;

    /** Roofed and dark, or well below sea level; lit places count only when very deep. */
    public static boolean looksLikeCave(Sample s) {
        // Checked first, so no sky rules out a cave regardless of light or depth.
        if (!s.dimensionHasSky()) return false;

        boolean thickCeiling = s.ceilingAbove() >= 6;
        boolean noSky = s.skyLight() <= 4 && thickCeiling;
        // Well below sea level a thinner roof and some sky light are tolerated.
        boolean deep = s.eyeY() < s.seaLevel() - 10 && s.skyLight() <= 7 && s.ceilingAbove() >= 3;
        if (!(noSky || deep)) return false;
        boolean dim = s.blockLight() <= 11;
        boolean veryDeep = s.eyeY() < s.seaLevel() - 24;
        // More than 24 below sea level, bright block light still counts as a cave.
        return dim || veryDeep;
    }

    /** Continuous strength of the effect, from 0.25 up to 1 when deep and pitch black. */
    public static double rawIntensity(Sample s) {
        // Depth reaches its full value 64 blocks below sea level; above sea level it is 0.
        double depth = clamp01((s.seaLevel() - s.eyeY()) / 64.0);
        // The brighter of block and sky light sets darkness; level 15 gives 0.
        double dark = 1.0 - Math.max(s.blockLight(), s.skyLight()) / 15.0;
        // At seaLevel - 32 in full darkness: 0.25 + 0.4 × 0.5 + 0.35 = 0.8. Fully lit above sea
        // level still gives 0.25.
        return clamp01(0.25 + 0.4 * depth + 0.35 * dark);
    }

    /** Sample and update the hysteresis state. Returns whether we are "in a cave" now. */
    public boolean update(Sample sample) {
        boolean raw = looksLikeCave(sample);
        // The streak counts consecutive disagreeing samples. Any agreeing sample restarts it, so 4
        // to enter or 16 to exit must come in a row.
        if (raw == inCave) {
            streak = 0;
        } else if (++streak >= (inCave ? EXIT_SAMPLES : ENTER_SAMPLES)) {
            inCave = raw;
            streak = 0;
        }
        double target = inCave ? rawIntensity(sample) : 0;
        // Low-pass so the effect fades in and out.
        intensity += (target - intensity) * 0.2;
        return inCave;
    }

    public boolean inCave() { return inCave; }

    public double intensity() { return intensity; }

    public void reset() { inCave = false; streak = 0; intensity = 0; }

    static double clamp01(double v) { return Math.max(0, Math.min(1, v)); }
}
