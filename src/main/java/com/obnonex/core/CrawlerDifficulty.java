package com.obnonex.core;

import java.util.Locale;

/**
 * Difficulty profile for the crawler.
 *
 * <ul>
 *   <li><b>leve</b> — exposure 45–90 s, follow delay 10–20 s, cooldown 8–14 min, avoid light level 7</li>
 *   <li><b>normal</b> — exposure 20–40 s, follow delay 6–14 s, cooldown 4–8 min, avoid light level 8</li>
 *   <li><b>pesadelo</b> — exposure 8–20 s, follow delay 4–8 s, cooldown 2–4 min, avoid light level 11, <i>can kill</i></li>
 * </ul>
 */
public enum CrawlerDifficulty {
    /**
     * Argument order: exposure, follow delay and cooldown as min/max pairs in seconds, avoid
     * light, max life, no-vision give-up, damage, then blind, darkness and slowness ticks, then
     * hit, per-second and seen sanity loss.
     */
    LEVE(45.0, 90.0, 10.0, 20.0, 480.0, 840.0, 7, 60.0, 8.0,
            4.0f, 40, 80, 0, 8.0, 0.4, 4.0),
    NORMAL(20.0, 40.0, 6.0, 14.0, 240.0, 480.0, 8, 90.0, 20.0,
            8.0f, 70, 140, 0, 15.0, 0.8, 6.0),
    /**
     * Only this profile applies slowness (60 ticks); the others pass 0.
     */
    PESADELO(8.0, 20.0, 4.0, 8.0, 120.0, 240.0, 11, 120.0, 20.0,
            14.0f, 100, 200, 60, 25.0, 1.3, 10.0);

    public final double exposureMin, exposureMax;
    public final double delayMin, delayMax;
    /**
     * In seconds; 480–840 is the 8–14 minutes in the type comment.
     */
    public final double cooldownMin, cooldownMax;
    public final int avoidLight;
    /** Maximum pursuit lifetime in seconds. */
    public final double maxLife;
    /** Seconds without vision of the player before the crawler gives up. */
    public final double noVisionGiveUp;
    /** Melee damage per hit. */
    public final float damage;
    public final int blindTicks;
    public final int darknessTicks;
    public final int slownessTicks;
    /** Sanity lost on a hit. */
    public final double attackLoss;
    /** Sanity drained per second. */
    public final double drainPerSecond;
    /** Sanity lost when seen. */
    public final double seenLoss;

    CrawlerDifficulty(double exposureMin, double exposureMax, double delayMin, double delayMax,
                      double cooldownMin, double cooldownMax, int avoidLight, double maxLife,
                      double noVisionGiveUp, float damage, int blindTicks, int darknessTicks,
                      int slownessTicks, double attackLoss, double drainPerSecond, double seenLoss) {
        this.exposureMin = exposureMin;
        this.exposureMax = exposureMax;
        this.delayMin = delayMin;
        this.delayMax = delayMax;
        this.cooldownMin = cooldownMin;
        this.cooldownMax = cooldownMax;
        this.avoidLight = avoidLight;
        this.maxLife = maxLife;
        this.noVisionGiveUp = noVisionGiveUp;
        this.damage = damage;
        this.blindTicks = blindTicks;
        this.darknessTicks = darknessTicks;
        this.slownessTicks = slownessTicks;
        this.attackLoss = attackLoss;
        this.drainPerSecond = drainPerSecond;
        this.seenLoss = seenLoss;
    }

    /** Parse a config value; anything unrecognized falls back to {@link #NORMAL}. */
    public static CrawlerDifficulty parse(String s) {
        if (s == null) return NORMAL;
        // Case and surrounding whitespace are ignored. Anything else, including "normal" and the
        // empty string, gives NORMAL.
        switch (s.trim().toLowerCase(Locale.ROOT)) {
            case "leve", "light", "easy" -> { return LEVE; }
            case "pesadelo", "nightmare", "hard" -> { return PESADELO; }
            default -> { return NORMAL; }
        }
    }

    /** Stable lowercase id, accepted by {@link #parse}. */
    public String id() {
        // Gives "leve", "normal" or "pesadelo", each of which parse maps back to the same
        // constant.
        return name().toLowerCase(Locale.ROOT);
    }
}
