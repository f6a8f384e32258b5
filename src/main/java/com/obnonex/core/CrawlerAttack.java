package com.obnonex.core;

/**
 * What a crawler's hit does to the player: damage, blindness, darkness, slowness, removal of
 * night vision, and a loss of sanity. Only a lethal {@link CrawlerDifficulty#PESADELO} hit may
 * kill; otherwise the damage is capped to leave the player alive.
 */
public final class CrawlerAttack {
    private CrawlerAttack() {}

    /** What lands on the player. */
    public record Plan(float damage, int blindTicks, int darknessTicks, int slownessTicks,
                       boolean removeNightVision, double sanityLoss) {}

    /**
     * @param health player health before the hit
     * @param worldScale divisor applied to the remaining health when capping non-lethal damage
     */
    public static Plan plan(CrawlerDifficulty d, float health, boolean lethal, float worldScale) {
        float dmg = d.damage;
        boolean mayKill = lethal && d == CrawlerDifficulty.PESADELO;
        if (!mayKill) {
            // At least 1 health is always left; at 1 or less health the damage is 0.
            float limit = Math.max(0f, health - 1f);
            // A scale below 1 is treated as 1, so the cap is never raised. Health 10 with scale 2
            // caps damage at 4.5.
            float inv = Math.max(1f, worldScale);
            dmg = Math.max(0f, Math.min(dmg, limit / inv));
        }
        return new Plan(dmg, d.blindTicks, d.darknessTicks, d.slownessTicks,
                true, d.attackLoss);
    }
}
