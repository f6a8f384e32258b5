/*
 * Builds, once at class load, the fixed table of ambient sound rules: one rule per SoundCatalog
 * entry, converted by fromCatalog, followed by hand-written rules grouped by environment and a
 * closing group for look mode. Each rule is assembled through the SoundRule builder chain, ends in
 * build() and is appended to a local list, so catalog rules always come first and look rules last.
 * The list is then frozen into ALL and indexed by key into BY_KEY, both assigned only at the end
 * of the static block. allIds walks ALL to collect the event ids that the rules and their layers
 * name, while CUSTOM_EVENTS separately lists the mod's own event names.
 */
package com.obnonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Reglas de audio contextual: las del catálogo más las propias de cada
 * ambiente (bajo tierra, cueva grande, túnel, abismo, barranco, agua
 * subterránea, vacío profundo, mina y bosque nocturno) y las de la mirada.
 */
public final class ContextRules {
    /**
     * No instances: everything here is static and reached through the class.
     */
    private ContextRules() {}

    /**
     * Event names of the mod's own sounds, which rules below pass to ids and layer; other events
     * are written inline as literal strings such as block.stone.step.
     */
    public static final String WHISPER = "penumbra:whisper";
    public static final String BREATH = "penumbra:breath";
    public static final String DRAG = "penumbra:drag";
    public static final String SCRAPE = "penumbra:scrape";
    public static final String CRACK = "penumbra:crawler_crack";
    public static final String CRAWL = "penumbra:crawler_crawl";
    public static final String DRIP = "penumbra:drip";
    public static final String RUMBLE = "penumbra:rumble";
    public static final String CREAK = "penumbra:creak";
    public static final String PRESENCE = "penumbra:presence";
    public static final String CRY = "penumbra:cry";
    public static final String RADIO = "penumbra:radio";
    public static final String KNOCK = "penumbra:knock";
    public static final String PEBBLES = "penumbra:pebbles";
    public static final String BEAM = "penumbra:beam";
    public static final String WATER_MOVE = "penumbra:water";
    public static final String TWIG = "penumbra:twig";
    public static final String LEAVES = "penumbra:leaves";
    public static final String SCULK_PULSE = "penumbra:sculk";
    public static final String STONE = "penumbra:stone";
    public static final String SHRIEK = "penumbra:crawler_shriek";
    public static final String HUM = "penumbra:hum";
    public static final String TINNITUS = "penumbra:tinnitus";

    /** Eventos de sonido propios del mod. */
    public static final List<String> CUSTOM_EVENTS = List.of(WHISPER, BREATH,
            DRAG, SCRAPE, CRACK, CRAWL, DRIP, RUMBLE, CREAK, PRESENCE, CRY,
            RADIO, KNOCK, PEBBLES, BEAM, WATER_MOVE, TWIG, LEAVES,
            SCULK_PULSE, STONE, SHRIEK, HUM, TINNITUS);

    /**
     * Every rule in build order: catalog rules, then the environment groups, then the look rules.
     * List.copyOf makes it unmodifiable and rejects a null rule.
     */
    public static final List<SoundRule> ALL;
    /**
     * Rules indexed by key. The collector throws IllegalStateException on a repeated key, so a key
     * shared by two rules, including a catalog entry reusing a key written here such as g_drip,
     * makes class initialization fail.
     */
    public static final Map<String, SoundRule> BY_KEY;

    /**
     * Alias for the underground mask, used by the generic group, by every catalog rule through
     * fromCatalog, and by look_crawl.
     */
    private static final int UG = EnvContext.UNDERGROUND;

    /**
     * Mask for the look rules; look_crawl uses UG instead, the only look rule with a different
     * mask.
     */
    private static final int LOOKABLE = EnvContext.SCARY;

    static {
        // Working list whose order becomes the order of ALL and, through it, the order of allIds.
        List<SoundRule> r = new ArrayList<>();

        // Catalog rules go in before any hand-written rule, so they lead ALL; an empty catalog
        // leaves only the rules below.
        for (SoundCatalog.Entry e : SoundCatalog.ENTRIES) {
            r.add(fromCatalog(e));
        }

        // ───────────────────── GENÉRICAS — Bajo tierra ─────────────────────

        r.add(SoundRule.rule("g_rumble", SoundCatalog.Tier.COMMON).inMask(UG).head()
                .ids(RUMBLE).vol(0.35, 0.55).pitch(0.80, 1.00).cd(150)
                .generic().build());

        // Generic rules use the UG mask via inMask and call generic(), instead of naming one
        // context with in(). The four burst numbers sit in the positions fromCatalog fills from
        // burstMin, burstMax, spacingMin and spacingMax, so here the count bounds are 1 and 2 and
        // the spacing bounds 20 and 60.
        r.add(SoundRule.rule("g_drip", SoundCatalog.Tier.COMMON).inMask(UG)
                .at(SoundRule.Placement.AROUND, 5.0, 12.0)
                .ids(DRIP).vol(0.45, 0.70).pitch(0.85, 1.10)
                .burst(1, 2, 20, 60).cd(60).echo().generic().build());

        // at(placement, min, max) follows the order fromCatalog uses for distMin and distMax, so
        // this stone is placed FAR_OPEN between 10 and 15.
        r.add(SoundRule.rule("g_stone", SoundCatalog.Tier.UNCOMMON).inMask(UG)
                .at(SoundRule.Placement.FAR_OPEN, 10.0, 15.0)
                .ids(STONE).vol(0.40, 0.60).pitch(0.80, 1.00).cd(400)
                .echo().generic().build());

        // layer(0.40, RUMBLE) adds RUMBLE beside the main PRESENCE id; allIds reads layers too, so
        // a layered event counts as referenced even when no rule uses it as its main id.
        r.add(SoundRule.rule("g_presence", SoundCatalog.Tier.RARE).inMask(UG).head()
                .ids(PRESENCE).vol(0.30, 0.45).pitch(0.90, 1.05).cd(900)
                .layer(0.40, RUMBLE).generic()
                .scene(SoundRule.Shape.RECEDE, 1, 2).build());

        // g_radio, the only VERY_RARE rule of the group, has its longest cd, 1800, twelve times
        // the 150 of g_rumble.
        r.add(SoundRule.rule("g_radio", SoundCatalog.Tier.VERY_RARE).inMask(UG).head()
                .ids(RADIO).vol(0.20, 0.32).pitch(0.90, 1.05).cd(1800)
                .generic().build());

        // A. Cueva grande.

        r.add(SoundRule.rule("lc_whisper", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.LARGE_CAVE)
                .at(SoundRule.Placement.FAR_OPEN, 11.0, 15.0)
                .ids(WHISPER).vol(0.30, 0.45).pitch(0.85, 1.05).cd(300)
                .echo().layer(0.30, DRIP)
                .scene(SoundRule.Shape.RECEDE, 2, 3).build());

        // Large-cave rules name one context with in(EnvContext.LARGE_CAVE), and all six of them
        // call echo().
        r.add(SoundRule.rule("lc_knock", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.LARGE_CAVE)
                .at(SoundRule.Placement.FAR_OPEN, 10.0, 15.0)
                .ids(KNOCK).vol(0.40, 0.60).pitch(0.80, 1.00)
                .burst(1, 2, 30, 60).cd(360).echo()
                .scene(SoundRule.Shape.FADING, 2, 4).build());

        r.add(SoundRule.rule("lc_pebbles", SoundCatalog.Tier.COMMON)
                .in(EnvContext.LARGE_CAVE)
                .at(SoundRule.Placement.ABOVE, 6.0, 12.0)
                .ids(PEBBLES).vol(0.35, 0.55).pitch(0.85, 1.10).cd(180)
                .echo().build());

        // Step rules list two event ids and pair a burst with drift and the STEPS_AWAY shape;
        // burst(3, 6, 9, 13) sets count bounds of 3 and 6 and spacing bounds of 9 and 13, much
        // tighter than the 25 to 70 of the drip rule below.
        r.add(SoundRule.rule("lc_steps", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.LARGE_CAVE)
                .at(SoundRule.Placement.FAR_OPEN, 12.0, 15.0)
                .ids("block.stone.step", "block.deepslate.step").vol(0.30, 0.45).pitch(0.80, 0.90)
                .burst(3, 6, 9, 13).drift(0.3).cd(240).echo()
                .scene(SoundRule.Shape.STEPS_AWAY, 1, 1).build());

        // Same numbers as rv_drip apart from the context, so each must be changed on its own.
        r.add(SoundRule.rule("lc_drip", SoundCatalog.Tier.COMMON)
                .in(EnvContext.LARGE_CAVE)
                .at(SoundRule.Placement.FAR_OPEN, 8.0, 14.0)
                .ids(DRIP).vol(0.45, 0.65).pitch(0.80, 1.00)
                .burst(1, 3, 25, 70).cd(90).echo().build());

        // lc_cry is the large-cave group's only RARE rule, with cd 1200.
        r.add(SoundRule.rule("lc_cry", SoundCatalog.Tier.RARE)
                .in(EnvContext.LARGE_CAVE)
                .at(SoundRule.Placement.FAR_OPEN, 12.0, 15.0)
                .ids(CRY).vol(0.25, 0.40).pitch(0.90, 1.05).cd(1200)
                .echo().scene(SoundRule.Shape.RECEDE, 1, 3).build());

        // B. Túnel estrecho.

        r.add(SoundRule.rule("tt_scrape", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.TIGHT_TUNNEL)
                .at(SoundRule.Placement.SIDE, 3.0, 6.0)
                .ids(SCRAPE).vol(0.25, 0.40).pitch(0.90, 1.10).cd(200).build());

        // Tunnel rules place sounds at SIDE or BEHIND, and none of them calls echo(), unlike every
        // cave and ravine rule. tt_drag drifts by 0.6.
        r.add(SoundRule.rule("tt_drag", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.TIGHT_TUNNEL)
                .at(SoundRule.Placement.BEHIND, 8.0, 13.0)
                .ids(DRAG).vol(0.30, 0.45).pitch(0.85, 1.00).burst(1, 2, 50, 90)
                .drift(0.6).cd(360).scene(SoundRule.Shape.RECEDE, 1, 2).build());

        r.add(SoundRule.rule("tt_knock", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.TIGHT_TUNNEL)
                .at(SoundRule.Placement.SIDE, 4.0, 8.0)
                .ids(KNOCK).vol(0.35, 0.50).pitch(0.85, 1.00).cd(260)
                .scene(SoundRule.Shape.FADING, 2, 4).build());

        r.add(SoundRule.rule("tt_steps", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.TIGHT_TUNNEL)
                .at(SoundRule.Placement.BEHIND, 9.0, 13.0)
                .ids("block.stone.step", "block.deepslate.step").vol(0.30, 0.42).pitch(0.85, 0.95)
                .burst(2, 5, 8, 12).drift(0.4).cd(200)
                .scene(SoundRule.Shape.STEPS_AWAY, 1, 1).build());

        r.add(SoundRule.rule("tt_pebbles", SoundCatalog.Tier.COMMON)
                .in(EnvContext.TIGHT_TUNNEL)
                .at(SoundRule.Placement.SIDE, 3.0, 7.0)
                .ids(PEBBLES).vol(0.25, 0.40).pitch(0.95, 1.15).cd(120).build());

        // tt_gravel uses an inline event id and has the tunnel group's shortest cd, 60.
        r.add(SoundRule.rule("tt_gravel", SoundCatalog.Tier.COMMON)
                .in(EnvContext.TIGHT_TUNNEL)
                .at(SoundRule.Placement.SIDE, 4.0, 9.0)
                .ids("block.gravel.fall").vol(0.30, 0.45).pitch(0.70, 0.90).cd(60)
                .build());

        // tt_breath has the lowest volume bounds of the tunnel group, 0.18 to 0.28.
        r.add(SoundRule.rule("tt_breath", SoundCatalog.Tier.RARE)
                .in(EnvContext.TIGHT_TUNNEL)
                .at(SoundRule.Placement.BEHIND, 4.0, 6.0)
                .ids(BREATH).vol(0.18, 0.28).pitch(0.90, 1.05).cd(900).build());

        // tt_crack is the tunnel group's only VERY_RARE rule and has its longest cd, 2400.
        r.add(SoundRule.rule("tt_crack", SoundCatalog.Tier.VERY_RARE)
                .in(EnvContext.TIGHT_TUNNEL)
                .at(SoundRule.Placement.BEHIND, 10.0, 14.0)
                .ids(CRACK).vol(0.25, 0.35).pitch(0.90, 1.05).cd(2400).build());

        // C. Abismo.

        r.add(SoundRule.rule("ab_pebbles", SoundCatalog.Tier.COMMON)
                .in(EnvContext.ABYSS)
                .at(SoundRule.Placement.ABYSS_BOTTOM, 4.0, 15.0)
                .ids(PEBBLES).vol(0.45, 0.65).pitch(0.80, 1.00).cd(120)
                .echo().build());

        // Every abyss rule uses ABYSS_BOTTOM with the same 4 to 15 bounds, so only ids, volume,
        // pitch, bursts, cd and scene tell them apart; ab_gravel lists two inline ids.
        r.add(SoundRule.rule("ab_gravel", SoundCatalog.Tier.COMMON)
                .in(EnvContext.ABYSS)
                .at(SoundRule.Placement.ABYSS_BOTTOM, 4.0, 15.0)
                .ids("block.gravel.fall", "block.stone.break").vol(0.40, 0.60).pitch(0.60, 0.80).cd(90)
                .echo().build());

        r.add(SoundRule.rule("ab_whisper", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.ABYSS)
                .at(SoundRule.Placement.ABYSS_BOTTOM, 4.0, 15.0)
                .ids(WHISPER).vol(0.30, 0.45).pitch(0.80, 0.95).cd(360)
                .echo().scene(SoundRule.Shape.RECEDE, 2, 3).build());

        // ab_rumble is the only abyss rule without echo().
        r.add(SoundRule.rule("ab_rumble", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.ABYSS)
                .at(SoundRule.Placement.ABYSS_BOTTOM, 4.0, 15.0)
                .ids(RUMBLE).vol(0.45, 0.60).pitch(0.75, 0.90).cd(300)
                .scene(SoundRule.Shape.RECEDE, 1, 2).build());

        // Count bounds of 2 and 3 here, against 1 and 2 for lc_knock and rv_knock.
        r.add(SoundRule.rule("ab_knock", SoundCatalog.Tier.RARE)
                .in(EnvContext.ABYSS)
                .at(SoundRule.Placement.ABYSS_BOTTOM, 4.0, 15.0)
                .ids(KNOCK).vol(0.35, 0.50).pitch(0.80, 0.95)
                .burst(2, 3, 25, 45).cd(900).echo()
                .scene(SoundRule.Shape.FADING, 2, 4).build());

        r.add(SoundRule.rule("ab_crawl", SoundCatalog.Tier.VERY_RARE)
                .in(EnvContext.ABYSS)
                .at(SoundRule.Placement.ABYSS_BOTTOM, 4.0, 15.0)
                .ids(CRAWL).vol(0.30, 0.45).pitch(0.85, 1.00).cd(2400)
                .echo().scene(SoundRule.Shape.RECEDE, 1, 2).build());

        // D. Barranco.

        r.add(SoundRule.rule("rv_pebbles", SoundCatalog.Tier.COMMON)
                .in(EnvContext.RAVINE)
                .at(SoundRule.Placement.ABOVE, 8.0, 14.0)
                .ids(PEBBLES).vol(0.35, 0.50).pitch(0.85, 1.05).cd(100)
                .echo().build());

        // Ravine rules all call echo(), as the large-cave ones do.
        r.add(SoundRule.rule("rv_whisper", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.RAVINE)
                .at(SoundRule.Placement.FAR_OPEN, 12.0, 15.0)
                .ids(WHISPER).vol(0.30, 0.42).pitch(0.85, 1.00).cd(400)
                .echo().scene(SoundRule.Shape.RECEDE, 2, 3).build());

        r.add(SoundRule.rule("rv_stone", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.RAVINE)
                .at(SoundRule.Placement.FAR_OPEN, 10.0, 15.0)
                .ids(STONE).vol(0.40, 0.55).pitch(0.80, 0.95).cd(400)
                .echo().build());

        // rv_rim_steps places its steps ABOVE, while the other step rules use FAR_OPEN or BEHIND.
        r.add(SoundRule.rule("rv_rim_steps", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.RAVINE)
                .at(SoundRule.Placement.ABOVE, 10.0, 14.0)
                .ids("block.stone.step",
                        "block.gravel.step")
                .vol(0.30, 0.45).pitch(0.85, 0.95)
                .burst(3, 6, 9, 13).drift(0.3).cd(240).echo()
                .scene(SoundRule.Shape.STEPS_AWAY, 1, 1).build());

        // Same numbers as lc_drip apart from the context.
        r.add(SoundRule.rule("rv_drip", SoundCatalog.Tier.COMMON)
                .in(EnvContext.RAVINE)
                .at(SoundRule.Placement.FAR_OPEN, 8.0, 14.0)
                .ids(DRIP).vol(0.45, 0.65).pitch(0.80, 1.00)
                .burst(1, 3, 25, 70).cd(90).echo().build());

        r.add(SoundRule.rule("rv_knock", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.RAVINE)
                .at(SoundRule.Placement.FAR_OPEN, 11.0, 15.0)
                .ids(KNOCK).vol(0.35, 0.50).pitch(0.80, 0.95)
                .burst(1, 2, 30, 60).cd(400).echo()
                .scene(SoundRule.Shape.FADING, 2, 4).build());

        r.add(SoundRule.rule("rv_creak", SoundCatalog.Tier.RARE)
                .in(EnvContext.RAVINE)
                .at(SoundRule.Placement.FAR_OPEN, 12.0, 15.0)
                .ids(CREAK).vol(0.30, 0.45).pitch(0.85, 1.00).cd(900)
                .echo().build());

        // E. Agua subterránea.

        r.add(SoundRule.rule("uw_drip", SoundCatalog.Tier.COMMON)
                .in(EnvContext.UNDERGROUND_WATER)
                .at(SoundRule.Placement.AROUND, 4.0, 10.0)
                .ids(DRIP).vol(0.45, 0.70).pitch(0.85, 1.10)
                .burst(2, 4, 15, 50).cd(60).echo().build());

        // uw_water has drift(0.8), the largest drift given in this file.
        r.add(SoundRule.rule("uw_water", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.UNDERGROUND_WATER)
                .at(SoundRule.Placement.FAR_OPEN, 9.0, 14.0)
                .ids(WATER_MOVE).vol(0.35, 0.50).pitch(0.85, 1.00)
                .burst(1, 2, 40, 80).drift(0.8).cd(300).echo().build());

        // Plays at the head with pitch lowered to 0.60 to 0.75 on an inline event id; it gives no
        // placement through at().
        r.add(SoundRule.rule("uw_deep", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.UNDERGROUND_WATER).head()
                .ids("ambient.underwater.loop.additions.rare")
                .vol(0.30, 0.45).pitch(0.60, 0.75).cd(300).build());

        // The WATER_MOVE layer at 0.40 ties this whisper to the group's water event.
        r.add(SoundRule.rule("uw_whisper", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.UNDERGROUND_WATER)
                .at(SoundRule.Placement.FAR_OPEN, 11.0, 15.0)
                .ids(WHISPER).vol(0.28, 0.40).pitch(0.85, 1.00).cd(400)
                .echo().layer(0.40, WATER_MOVE)
                .scene(SoundRule.Shape.RECEDE, 2, 3).build());

        r.add(SoundRule.rule("uw_pebbles", SoundCatalog.Tier.COMMON)
                .in(EnvContext.UNDERGROUND_WATER)
                .at(SoundRule.Placement.FAR_OPEN, 9.0, 14.0)
                .ids(PEBBLES).vol(0.30, 0.45).pitch(1.00, 1.20).cd(150)
                .echo().build());

        // uw_cry has the group's longest cd, 1500, and its lowest volume bounds, 0.20 to 0.32.
        r.add(SoundRule.rule("uw_cry", SoundCatalog.Tier.RARE)
                .in(EnvContext.UNDERGROUND_WATER)
                .at(SoundRule.Placement.FAR_OPEN, 12.0, 15.0)
                .ids(CRY).vol(0.20, 0.32).pitch(0.85, 0.95).cd(1500)
                .echo().scene(SoundRule.Shape.RECEDE, 1, 3).build());

        // F. Vacío Profundo.

        r.add(SoundRule.rule("dd_sculk", SoundCatalog.Tier.COMMON)
                .in(EnvContext.DEEP_DARK)
                .at(SoundRule.Placement.AROUND, 6.0, 12.0)
                .ids(SCULK_PULSE).vol(0.35, 0.55).pitch(0.85, 1.00).cd(120).build());

        // Deep-dark rules mix mod events with an inline sculk sensor id; dd_presence and dd_rumble
        // use head() instead of a placement.
        r.add(SoundRule.rule("dd_clicks", SoundCatalog.Tier.COMMON)
                .in(EnvContext.DEEP_DARK)
                .at(SoundRule.Placement.AROUND, 7.0, 13.0)
                .ids("block.sculk_sensor.clicking").vol(0.30, 0.45).pitch(0.80, 0.95)
                .cd(90).build());

        // SCULK_PULSE is layered at 0.50 here, against 0.40 for RUMBLE under g_presence.
        r.add(SoundRule.rule("dd_presence", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.DEEP_DARK).head()
                .ids(PRESENCE).vol(0.30, 0.42).pitch(0.85, 1.00).cd(600)
                .layer(0.50, SCULK_PULSE).scene(SoundRule.Shape.RECEDE, 1, 2).build());

        r.add(SoundRule.rule("dd_rumble", SoundCatalog.Tier.COMMON)
                .in(EnvContext.DEEP_DARK).head()
                .ids(RUMBLE).vol(0.35, 0.50).pitch(0.65, 0.80).cd(150).build());

        // dd_knock has count bounds of 2 and 3 and the lowest pitch of the knock rules, 0.75 to
        // 0.90.
        r.add(SoundRule.rule("dd_knock", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.DEEP_DARK)
                .at(SoundRule.Placement.FAR_OPEN, 11.0, 15.0)
                .ids(KNOCK).vol(0.30, 0.45).pitch(0.75, 0.90).burst(2, 3, 30, 55)
                .cd(450).echo().scene(SoundRule.Shape.FADING, 2, 4).build());

        r.add(SoundRule.rule("dd_whisper", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.DEEP_DARK)
                .at(SoundRule.Placement.FAR_OPEN, 11.0, 15.0)
                .ids(WHISPER).vol(0.28, 0.40).pitch(0.75, 0.90).cd(400)
                .echo().scene(SoundRule.Shape.RECEDE, 2, 3).build());

        // G. Mina antigua.

        r.add(SoundRule.rule("ms_beam", SoundCatalog.Tier.COMMON)
                .in(EnvContext.MINESHAFT)
                .at(SoundRule.Placement.ABOVE, 3.0, 7.0)
                .ids(BEAM).vol(0.35, 0.55).pitch(0.85, 1.05).cd(150).build());

        // ms_wood_steps lists one inline id, where the cave and tunnel step rules list two.
        r.add(SoundRule.rule("ms_wood_steps", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.MINESHAFT)
                .at(SoundRule.Placement.FAR_OPEN, 9.0, 13.0)
                .ids("block.wood.step")
                .vol(0.30, 0.45).pitch(0.85, 0.95)
                .burst(3, 6, 8, 12).drift(0.35).cd(200)
                .scene(SoundRule.Shape.STEPS_AWAY, 1, 1).build());

        r.add(SoundRule.rule("ms_creak", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.MINESHAFT)
                .at(SoundRule.Placement.FAR_OPEN, 10.0, 15.0)
                .ids(CREAK).vol(0.35, 0.50).pitch(0.85, 1.00).cd(360)
                .echo().build());

        // Same burst numbers as tt_drag, with drift 0.5 and cd 420 instead of 0.6 and 360.
        r.add(SoundRule.rule("ms_drag", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.MINESHAFT)
                .at(SoundRule.Placement.BEHIND, 9.0, 13.0)
                .ids(DRAG).vol(0.30, 0.45).pitch(0.85, 1.00).burst(1, 2, 50, 90)
                .drift(0.5).cd(420).scene(SoundRule.Shape.RECEDE, 1, 2).build());

        r.add(SoundRule.rule("ms_knock", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.MINESHAFT)
                .at(SoundRule.Placement.SIDE, 6.0, 11.0)
                .ids(KNOCK).vol(0.35, 0.50).pitch(0.95, 1.10).cd(400)
                .scene(SoundRule.Shape.FADING, 2, 4).build());

        // ms_radio places the radio FAR_OPEN without echo, while g_radio plays at the head.
        r.add(SoundRule.rule("ms_radio", SoundCatalog.Tier.RARE)
                .in(EnvContext.MINESHAFT)
                .at(SoundRule.Placement.FAR_OPEN, 9.0, 13.0)
                .ids(RADIO).vol(0.30, 0.42).pitch(0.95, 1.05).cd(1200)
                .build());

        // H. Bosque nocturno.

        r.add(SoundRule.rule("fn_twig", SoundCatalog.Tier.COMMON)
                .in(EnvContext.FOREST_NIGHT)
                .at(SoundRule.Placement.AROUND, 8.0, 14.0)
                .ids(TWIG).vol(0.40, 0.60).pitch(0.90, 1.10)
                .burst(1, 2, 6, 20).cd(90).build());

        // No forest rule calls echo(). fn_twig above has the lowest spacing floor of the file's
        // bursts, 6.
        r.add(SoundRule.rule("fn_leaves", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.FOREST_NIGHT)
                .at(SoundRule.Placement.BEHIND, 9.0, 14.0)
                .ids(LEAVES).vol(0.35, 0.50).pitch(0.90, 1.05).cd(240).build());

        r.add(SoundRule.rule("fn_steps", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.FOREST_NIGHT)
                .at(SoundRule.Placement.BEHIND, 10.0, 14.0)
                .ids("block.grass.step")
                .vol(0.30, 0.45).pitch(0.80, 0.90)
                .burst(3, 5, 9, 12).drift(0.4).cd(300)
                .scene(SoundRule.Shape.STEPS_AWAY, 1, 1).build());

        r.add(SoundRule.rule("fn_whisper", SoundCatalog.Tier.UNCOMMON)
                .in(EnvContext.FOREST_NIGHT)
                .at(SoundRule.Placement.FAR_OPEN, 12.0, 15.0)
                .ids(WHISPER).vol(0.25, 0.38).pitch(0.90, 1.05).cd(480)
                .scene(SoundRule.Shape.RECEDE, 2, 3).build());

        // fn_knock has the highest pitch bounds of the knock rules, 1.00 to 1.15.
        r.add(SoundRule.rule("fn_knock", SoundCatalog.Tier.RARE)
                .in(EnvContext.FOREST_NIGHT)
                .at(SoundRule.Placement.FAR_OPEN, 11.0, 15.0)
                .ids(KNOCK).vol(0.30, 0.45).pitch(1.00, 1.15).burst(2, 3, 20, 40)
                .cd(1200).scene(SoundRule.Shape.FADING, 2, 4).build());

        // fn_breath has the lowest volume floor of the rules written here, 0.16.
        r.add(SoundRule.rule("fn_breath", SoundCatalog.Tier.RARE)
                .in(EnvContext.FOREST_NIGHT)
                .at(SoundRule.Placement.BEHIND, 5.0, 7.0)
                .ids(BREATH).vol(0.16, 0.25).pitch(0.90, 1.05).cd(1200).build());

        // fn_cry is placed between 13 and 15, the highest distance floor written here.
        r.add(SoundRule.rule("fn_cry", SoundCatalog.Tier.RARE)
                .in(EnvContext.FOREST_NIGHT)
                .at(SoundRule.Placement.FAR_OPEN, 13.0, 15.0)
                .ids(CRY).vol(0.20, 0.30).pitch(0.90, 1.00).cd(1800)
                .scene(SoundRule.Shape.RECEDE, 1, 3).build());

        // ═══════════════════════════════════════════════════════════
        //  Sonidos en la mirada (modo LOOK)
        // ═══════════════════════════════════════════════════════════

        r.add(SoundRule.rule("look_step", SoundCatalog.Tier.COMMON)
                .inMask(LOOKABLE).look()
                .ids("block.stone.step",
                        "block.deepslate.step")
                .vol(0.30, 0.40).pitch(0.80, 0.95).cd(120).build());

        // Look rules call look() and give no placement through at() or head().
        r.add(SoundRule.rule("look_pebble", SoundCatalog.Tier.COMMON)
                .inMask(LOOKABLE).look()
                .ids(PEBBLES).vol(0.30, 0.45).pitch(0.90, 1.10).cd(200).build());

        r.add(SoundRule.rule("look_whisper", SoundCatalog.Tier.UNCOMMON)
                .inMask(LOOKABLE).look()
                .ids(WHISPER).vol(0.25, 0.38).pitch(0.85, 1.00).cd(300)
                .echo().scene(SoundRule.Shape.RECEDE, 2, 3).build());

        r.add(SoundRule.rule("look_scrape", SoundCatalog.Tier.UNCOMMON)
                .inMask(LOOKABLE).look()
                .ids(SCRAPE).vol(0.25, 0.38).pitch(0.90, 1.05).cd(300).build());

        r.add(SoundRule.rule("look_knock", SoundCatalog.Tier.UNCOMMON)
                .inMask(LOOKABLE).look()
                .ids(KNOCK).vol(0.30, 0.45).pitch(0.85, 1.00).cd(400)
                .scene(SoundRule.Shape.FADING, 2, 4).build());

        r.add(SoundRule.rule("look_breath", SoundCatalog.Tier.RARE)
                .inMask(LOOKABLE).look()
                .ids(BREATH).vol(0.19, 0.25).pitch(0.85, 1.00).cd(1500).build());

        // look_crawl uses UG rather than LOOKABLE and has the longest cd written here, 3600.
        r.add(SoundRule.rule("look_crawl", SoundCatalog.Tier.VERY_RARE)
                .inMask(UG).look()
                .ids(CRAWL).vol(0.25, 0.35).pitch(0.90, 1.00).cd(3600).build());

        // ALL is assigned only after every rule is added, so readers of the class never see a
        // partial table.
        ALL = List.copyOf(r);
        // Each key maps to its rule through Function.identity(); the map is unmodifiable, and a
        // null key or rule also throws during initialization.
        BY_KEY = ALL.stream().collect(Collectors.toUnmodifiableMap(
                SoundRule::key, Function.identity()));
    }

    /**
     * Convierte una entrada del catálogo a su SoundRule de ejecución.
     * Modo RELATIVE → en la cabeza del jugador; cualquier otro modo →
     * AROUND entre la distancia mínima y máxima de la entrada.
     */
    static SoundRule fromCatalog(SoundCatalog.Entry e) {
        // Every catalog rule gets the UG mask and generic(), whatever the entry holds; the other
        // values pass through unchanged, so an entry with cooldownSec 300 yields cd(300).
        SoundRule.B b = SoundRule.rule(e.key(), e.tier())
                .inMask(UG)
                .ids(e.ids().toArray(String[]::new))
                .vol(e.volMin(), e.volMax())
                .pitch(e.pitchMin(), e.pitchMax())
                .burst(e.burstMin(), e.burstMax(), e.spacingMin(), e.spacingMax())
                .drift(e.drift())
                .cd(e.cooldownSec())
                .generic();
        // Only RELATIVE selects head(); any other mode value falls to AROUND with the entry's
        // distance bounds.
        if (e.mode() == SoundCatalog.Mode.RELATIVE) {
            b.head();
        } else {
            b.at(SoundRule.Placement.AROUND, e.distMin(), e.distMax());
        }
        // Each flag is applied only when true, so a false flag leaves the builder's default in
        // place.
        if (e.sequence()) b.sequence();
        if (e.track()) b.track();
        if (e.warden()) b.warden();
        // build() comes last, after the placement choice and the flags.
        return b.build();
    }

    /** IDs de evento referenciados por las reglas, sin repetir. */
    public static List<String> allIds() {
        // Returns a new mutable list on each call, in first-seen order; contains is a linear scan,
        // so the cost grows with the square of the number of distinct ids.
        List<String> out = new ArrayList<>();
        for (SoundRule r : ALL) {
            // A rule's main ids come before its layers. For g_presence, PRESENCE is checked first,
            // and RUMBLE is skipped if an earlier rule such as g_rumble already added it.
            for (String id : r.ids()) if (!out.contains(id)) out.add(id);
            for (String id : r.layers()) if (!out.contains(id)) out.add(id);
        }
        // The result can differ from CUSTOM_EVENTS: it includes inline ids such as
        // block.gravel.fall and leaves out any mod event that no rule or layer names.
        return out;
    }
}
