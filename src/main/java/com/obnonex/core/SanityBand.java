/*
 * Maps a sanity value onto five bands, ordered from best to worst, with hysteresis on recovery.
 * pressure turns sanity into a 0 to 1 intensity.
 */
package com.obnonex.core;

public enum SanityBand {
    CALM(70, "calmo"),
    UNEASY(50, "inquieto"),
    DISTURBED(30, "perturbado"),
    HAUNTED(10, "assombrado"),
    BROKEN(0, "quebrado");

    public static final double HYSTERESIS = 4;

    public final double floor;
    public final String label;

    SanityBand(double floor, String label) {
        this.floor = floor;
        this.label = label;
    }

    public static SanityBand of(double v) {
        // Bands are tested from the highest floor down. Values below 0, and NaN, fall through to
        // BROKEN.
        for (SanityBand b : values()) if (v >= b.floor) return b;
        return BROKEN;
    }

    /**
     * Worsening or staying in the same band applies at once. Recovery climbs one band at a time,
     * each needing its floor plus HYSTERESIS. From DISTURBED at 52, UNEASY needs 54, so the band
     * stays. At 75, both UNEASY (54) and CALM (74) pass.
     */
    public static SanityBand next(SanityBand current, double v) {
        if (current == null) return of(v);
        SanityBand raw = of(v);
        if (raw.ordinal() >= current.ordinal()) return raw;
        SanityBand b = current;
        while (b.ordinal() > 0) {
            SanityBand better = values()[b.ordinal() - 1];
            if (v >= better.floor + HYSTERESIS) b = better;
            else break;
        }
        return b;
    }

    public static double pressure(double v) {
        // x is 0 at sanity 70 and above, and 1 at 0. The result blends 30% smoothstep with 70%
        // linear, so sanity 35 gives x = 0.5 and a pressure of 0.5.
        double x = Math.max(0, Math.min(1, (70 - v) / 70));
        return x * x * (3 - 2 * x) * 0.3 + x * 0.7;
    }
}
