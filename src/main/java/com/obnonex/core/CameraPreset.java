package com.obnonex.core;

import java.util.Locale;

/**
 * Camera motion preset. Stored as a lowercase English id.
 */
public enum CameraPreset {
    OFF("off"),
    SMOOTH("smooth"),
    /** Stronger roll, no walking sway. */
    CAMCORDER("camcorder");

    private final String id;

    CameraPreset(String id) { this.id = id; }

    public String id() { return id; }

    /** Also accepts the Portuguese names; unknown values fall back to SMOOTH. */
    public static CameraPreset parse(String s) {
        if (s != null) {
            // Trimmed and lowercased with Locale.ROOT, so the default locale cannot change
            // matching; null and empty input give SMOOTH.
            String l = s.trim().toLowerCase(Locale.ROOT);
            for (CameraPreset p : values()) {
                if (p.id.equals(l) || p.name().equalsIgnoreCase(l)) return p;
            }
            if (l.equals("filmadora")) return CAMCORDER;
            if (l.equals("suave")) return SMOOTH;
            if (l.equals("desligada")) return OFF;
        }
        return SMOOTH;
    }

    /** Spring-target shaping for this preset. */
    public CameraMotion.Tuning tuning() {
        // OFF gets SMOOTH tuning; this method does not disable motion.
        return this == CAMCORDER ? CameraMotion.Tuning.CAMCORDER : CameraMotion.Tuning.SMOOTH;
    }
}
