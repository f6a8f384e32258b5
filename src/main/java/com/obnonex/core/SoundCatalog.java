/*
 * Holds a fixed table of ambient sound categories. Each Entry records a rarity tier, whether the
 * sound plays relative to the player or at a world position, its sound ids, volume and pitch
 * ranges, distance range, burst count and spacing ranges, drift, a cooldown in seconds, and the
 * track and warden flags. The table is built once at class load through the helper e. allIds
 * flattens every entry's id list into one list without repeats. The class has only static members
 * and cannot be instantiated.
 */
package com.obnonex.core;

import java.util.List;

/**
 * Catálogo das ambiências da Penumbra, feito só de sons que o Minecraft já tem.
 */
public final class SoundCatalog {

    /** O grau de raridade de uma ambiência. */
    public enum Tier {
        /**
         * Declaration order sets each constant's ordinal, so reordering or inserting tiers changes
         * ordinal() and compareTo results for any code that relies on them.
         */
        COMMON,
        UNCOMMON,
        RARE,
        VERY_RARE
    }

    /** Relativo ao jogador ou situado numa posição do mundo. */
    public enum Mode { RELATIVE, POSITIONAL }

    /** Uma categoria do catálogo. */
    public record Entry(String key, Tier tier, Mode mode, List<String> ids, boolean sequence, float volMin,
            float volMax, float pitchMin, float pitchMax, double distMin, double distMax, int burstMin, int burstMax,
            int spacingMin, int spacingMax, double drift, double cooldownSec, boolean track, boolean warden) {}

    /**
     * Positional shorthand for the Entry constructor that keeps each table row on two lines.
     * Arguments pass straight through with no checks, so min/max pairs are stored exactly as
     * written.
     */
    private static Entry e(String key, Tier tier, Mode mode, List<String> ids, boolean sequence,
                           float volMin, float volMax, float pitchMin, float pitchMax,
                           double distMin, double distMax, int burstMin, int burstMax,
                           int spacingMin, int spacingMax, double drift, double cooldownSec, boolean track, boolean warden) {
        return new Entry(key, tier, mode, ids, sequence, volMin, volMax, pitchMin, pitchMax,
                distMin, distMax, burstMin, burstMax, spacingMin, spacingMax, drift, cooldownSec, track, warden);
    }

    /**
     * Rows follow the Entry argument order. For example, drips plays 2 to 5 times with spacing 14
     * to 46, at distance 4 to 9, with a 15-second cooldown. Relative rows use distance 0..0 and a
     * single burst. List.of makes the table unmodifiable and rejects null elements.
     */
    public static final List<Entry> ENTRIES = List.of(
            e("cave_mood", Tier.COMMON, Mode.RELATIVE, List.of("ambient.cave"), false,
                    0.45f, 0.75f, 0.85f, 1.00f, 0, 0, 1, 1, 0, 0, 0, 25, false, false),
            e("drips", Tier.COMMON, Mode.POSITIONAL, List.of("block.pointed_dripstone.drip_water"), false,
                    0.50f, 0.80f, 0.80f, 1.00f, 4, 9, 2, 5, 14, 46, 0, 15, false, false),
            e("gravel", Tier.COMMON, Mode.POSITIONAL, List.of("block.gravel.break", "block.gravel.fall"), false,
                    0.35f, 0.55f, 0.70f, 0.90f, 6, 11, 1, 3, 3, 9, 0, 40, false, false),
            e("footsteps", Tier.UNCOMMON, Mode.POSITIONAL, List.of("block.stone.step", "block.deepslate.step"), false,
                    0.30f, 0.45f, 0.85f, 0.95f, 9, 13, 3, 7, 8, 12, 0.35, 110, false, false),
            e("mining", Tier.UNCOMMON, Mode.POSITIONAL, List.of("block.stone.hit"), false,
                    0.30f, 0.45f, 0.90f, 1.00f, 10, 13, 4, 9, 5, 6, 0, 180, false, false),
            e("wood_door", Tier.UNCOMMON, Mode.POSITIONAL, List.of("block.wooden_door.close"), false,
                    0.40f, 0.60f, 0.80f, 0.95f, 9, 13, 1, 1, 0, 0, 0, 200, false, false),
            e("iron_door", Tier.UNCOMMON, Mode.POSITIONAL, List.of("block.iron_door.close"), false,
                    0.40f, 0.60f, 0.85f, 1.00f, 9, 13, 1, 1, 0, 0, 0, 260, false, false),
            e("piston", Tier.UNCOMMON, Mode.POSITIONAL, List.of("block.piston.extend", "block.piston.contract"), true,
                    0.45f, 0.65f, 0.80f, 0.95f, 4, 6.5, 2, 2, 10, 30, 0, 240, false, false),
            e("nether_mood", Tier.UNCOMMON, Mode.RELATIVE, List.of("ambient.soul_sand_valley.mood", "ambient.basalt_deltas.mood"), false,
                    0.35f, 0.55f, 0.80f, 0.95f, 0, 0, 1, 1, 0, 0, 0, 150, false, false),
            e("deep_dark_music", Tier.RARE, Mode.RELATIVE, List.of("music.overworld.deep_dark"), false,
                    0.30f, 0.45f, 1.00f, 1.00f, 0, 0, 1, 1, 0, 0, 0, 900, true, false),
            e("disc_11", Tier.RARE, Mode.POSITIONAL, List.of("music_disc.11"), false,
                    0.80f, 1.00f, 1.00f, 1.00f, 8, 12, 1, 1, 0, 0, 0, 1500, true, false),
            e("disc_13", Tier.RARE, Mode.POSITIONAL, List.of("music_disc.13"), false,
                    0.80f, 1.00f, 1.00f, 1.00f, 8, 12, 1, 1, 0, 0, 0, 1200, true, false),
            e("deep_call", Tier.RARE, Mode.RELATIVE, List.of("ambient.underwater.loop.additions.ultra_rare"), false,
                    0.25f, 0.40f, 0.60f, 0.75f, 0, 0, 1, 1, 0, 0, 0, 420, false, false),
            e("warden_heartbeat", Tier.VERY_RARE, Mode.POSITIONAL, List.of("entity.warden.heartbeat"), false,
                    0.45f, 0.65f, 0.95f, 1.00f, 11, 14, 3, 6, 18, 24, 0, 1200, false, true),
            e("warden_sniff", Tier.VERY_RARE, Mode.POSITIONAL, List.of("entity.warden.sniff"), false,
                    0.45f, 0.60f, 0.90f, 1.00f, 12, 14, 1, 2, 30, 50, 0, 1200, false, true),
            e("warden_ambient", Tier.VERY_RARE, Mode.POSITIONAL, List.of("entity.warden.ambient"), false,
                    0.40f, 0.55f, 0.85f, 0.95f, 12, 14, 1, 1, 0, 0, 0, 1500, false, true),
            e("shrieker", Tier.VERY_RARE, Mode.POSITIONAL, List.of("block.sculk_shrieker.shriek"), false,
                    0.40f, 0.55f, 0.90f, 1.00f, 13, 15, 1, 1, 0, 0, 0, 1800, false, true)
    );

    /**
     * The private constructor leaves only the static table and helpers usable.
     */
    private SoundCatalog() {
    }

    /** Todos os ids de som do catálogo, sem repetição. */
    public static List<String> allIds() {
        // Each call streams ENTRIES again and returns a new unmodifiable list. distinct keeps the
        // first occurrence, so ids come out in table order. The current rows share no id, so
        // distinct only matters once a new row reuses one.
        return ENTRIES.stream().flatMap(entry -> entry.ids().stream()).distinct().toList();
    }
}
