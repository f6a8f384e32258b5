/*
 * Holds per-player toggles for jumpscares and crawler lethality plus two sanity rate multipliers,
 * and the compact constructor clamps both rates into 0 to 3. of builds the values from a config,
 * or from all-on defaults with rates of 1 when the config is null. effective then merges server
 * and client values into the ones that apply.
 */
package com.obnonex.core;

public record PlayerPrefs(boolean jumpscare, boolean crawlerLethal,
                          float sanityDrainSpeed, float sanityRiseSpeed) {

    public PlayerPrefs {
        sanityDrainSpeed = clamp(sanityDrainSpeed);
        sanityRiseSpeed = clamp(sanityRiseSpeed);
    }

    public static PlayerPrefs of(PenumbraConfig c) {
        return c == null ? new PlayerPrefs(true, true, 1f, 1f)
                : new PlayerPrefs(c.jumpscare, c.crawlerLethal, c.sanityDrainSpeed, c.sanityRiseSpeed);
    }

    /**
     * A missing server falls back to the defaults, and a missing client yields the server values.
     * A non-dedicated host uses the client values alone. Otherwise a toggle is on only if both
     * sides enable it, and the rates multiply, then get re-clamped by the constructor: 2 × 2 gives
     * 4, stored as 3.
     */
    public static PlayerPrefs effective(boolean dedicated, PlayerPrefs server, PlayerPrefs client) {
        if (server == null) server = new PlayerPrefs(true, true, 1f, 1f);
        if (client == null) return server;
        if (!dedicated) return client;
        return new PlayerPrefs(server.jumpscare && client.jumpscare,
                server.crawlerLethal && client.crawlerLethal,
                server.sanityDrainSpeed * client.sanityDrainSpeed,
                server.sanityRiseSpeed * client.sanityRiseSpeed);
    }

    static float clamp(float v) {
        // NaN and infinities become the neutral rate 1 rather than being clamped to a bound.
        if (!Float.isFinite(v)) return 1f;
        return Math.max(0f, Math.min(3f, v));
    }
}
