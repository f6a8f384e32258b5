/*
 * Turns a sound id and a playback pitch into a wait time in game ticks, using a fixed table of
 * clip lengths in seconds. ticks first normalizes the id and looks it up in SECONDS. It then
 * converts seconds to ticks at 20 per second, divided by the clamped pitch, and reports a miss
 * with the UNKNOWN value. ticksOr calls ticks and swaps that value for one the caller supplies.
 * The only shared state is the table, built once when the class initializes and never changed
 * afterwards, so calls need no set-up and no particular order.
 */
package com.obnonex.core;

import java.util.Map;

/**
 * Length (in seconds) of every sound the mod can call.
 *
 * <p><b>How to keep this true:</b> when you drop a new .ogg in, add one line here. Until you do,
 * {@link #ticksOr} falls back to the caller's default.
 */
public final class SoundLengths {
    /**
     * Blocks instantiation, so the class is used only through its static members, and every caller
     * reads the one shared table.
     */
    private SoundLengths() {}

    /** Sentinel meaning "this sound has no entry yet, use the caller's default". */
    public static final int UNKNOWN = -1;

    /**
     * Keys are full namespaced ids matched by exact, case-sensitive string equality, so an entry
     * only counts if it is spelled exactly as the key that ticks builds. Map.ofEntries rejects a
     * duplicate key with IllegalArgumentException and a null key or value with
     * NullPointerException. Either one fails class initialization, so the first use of
     * SoundLengths throws ExceptionInInitializerError and later uses throw NoClassDefFoundError.
     * The map is unmodifiable, so put or remove throws UnsupportedOperationException. Its
     * iteration order is unspecified, so the section grouping below is only for readers. The field
     * is package-private, so same-package code can read raw seconds without going through ticks.
     */
    static final Map<String, Double> SECONDS = Map.ofEntries(
            // ===== EXISTING SOUNDS =====
            Map.entry("penumbra:whisper", 4.94),
            Map.entry("penumbra:breath", 2.0),
            Map.entry("penumbra:drag", 1.57),
            Map.entry("penumbra:scrape", 1.93),
            Map.entry("penumbra:crawler_crack", 0.80),
            Map.entry("penumbra:crawler_crawl", 1.46),
            Map.entry("penumbra:cry", 1.99),
            Map.entry("penumbra:knock", 2.10),
            Map.entry("penumbra:crawler_shriek", 2.00),
            Map.entry("penumbra:hum", 1.92),
            Map.entry("penumbra:tinnitus", 5.00),
            Map.entry("penumbra:cut_light", 2.81),
            Map.entry("penumbra:cut_hug", 3.00),
            Map.entry("penumbra:cut_transform", 6.00),
            Map.entry("penumbra:cut_create_items", 3.06),
            Map.entry("penumbra:cut_vanish", 4.21),
            
            // ===== C1 DIALOGUES =====
            Map.entry("penumbra:voice_tom_01", 3.95),
            Map.entry("penumbra:voice_gui_01", 6.77),
            Map.entry("penumbra:voice_tom_02", 5.71),
            Map.entry("penumbra:voice_gui_02", 3.96),
            Map.entry("penumbra:voice_tom_03", 2.90),
            Map.entry("penumbra:voice_both_01", 3.22),
            Map.entry("penumbra:voice_tom_04", 5.25),
            
            // ===== C1 EVENTS & AMBIENCES =====
            Map.entry("penumbra:kev_latch", 1.96),
            Map.entry("penumbra:kev_release_water", 3.00),
            Map.entry("penumbra:dean_ambient", 4.85),
            Map.entry("penumbra:kailan_teleport", 1.97),
            Map.entry("penumbra:portal_awaken", 6.87),
            Map.entry("penumbra:ending_freeze", 6.00),
            Map.entry("penumbra:jumpscare", 2.00),
            Map.entry("penumbra:jumpscare_gui", 3.52),
            Map.entry("penumbra:jumpscare_dean", 3.52),
            Map.entry("penumbra:jumpscare_kailan", 3.52),
            Map.entry("penumbra:jumpscare_tom", 3.52),
            Map.entry("penumbra:jumpscare_kev", 3.52),
            Map.entry("penumbra:menu_signal_loss", 2.00),
            Map.entry("penumbra:kev_teleport", 1.81),
            Map.entry("penumbra:kev_chirp", 2.00),
            Map.entry("penumbra:kev_sniff", 2.00),
            
            // ===== CUTSCENE 2 =====
            Map.entry("penumbra:cut2_lava_hush", 4.98),
            Map.entry("penumbra:cut2_kneel", 1.30),
            Map.entry("penumbra:cut2_heal", 4.28),
            Map.entry("penumbra:cut2_forge", 4.82),
            Map.entry("penumbra:title_sting", 3.56),
            Map.entry("penumbra:chapter_end", 4.63),
            Map.entry("penumbra:journal_update", 2.00),
            Map.entry("penumbra:cut2_bed", 20.77),

            // ===== DEAN STUFF & CHIPS =====
            Map.entry("penumbra:dean_sigh_far", 4.08),
            Map.entry("penumbra:dean_sigh_near", 3.50),
            Map.entry("penumbra:dean_sigh_kev", 3.61),
            Map.entry("penumbra:dean_sigh_memory_bedroom", 4.14),
            Map.entry("penumbra:dean_sigh_memory_workshop", 4.15),
            Map.entry("penumbra:dean_sigh_memory_balcony", 3.87),
            Map.entry("penumbra:dean_sigh_rare", 4.18),
            Map.entry("penumbra:dean_v_breath_burnt", 3.02),
            Map.entry("penumbra:dean_v_scream", 2.19),
            Map.entry("penumbra:dean_v_sob_01", 1.38),
            Map.entry("penumbra:dean_v_sob_02", 1.82),
            Map.entry("penumbra:dean_v_laugh_01", 6.10),

            // ===== DEAN IDLES & MONOLOGUES =====
            Map.entry("penumbra:dean_w01", 0.73),
            Map.entry("penumbra:dean_w02", 1.40),
            Map.entry("penumbra:dean_w03", 2.03),
            Map.entry("penumbra:dean_m01", 4.07),
            Map.entry("penumbra:dean_m02", 2.08),
            Map.entry("penumbra:dean_m03", 4.73),
            Map.entry("penumbra:dean_m04", 3.06),
            Map.entry("penumbra:dean_m05", 4.63),
            Map.entry("penumbra:dean_m06", 4.69),
            Map.entry("penumbra:dean_m07", 2.10),
            Map.entry("penumbra:dean_m08", 4.32),
            Map.entry("penumbra:dean_m09", 4.57),
            Map.entry("penumbra:dean_m10", 4.94),
            Map.entry("penumbra:dean_m11", 3.41),

            // ===== KEV IDLES & MONOLOGUES =====
            Map.entry("penumbra:kev_m01", 5.37),
            Map.entry("penumbra:kev_m02", 4.05),
            Map.entry("penumbra:kev_m03", 4.77),
            Map.entry("penumbra:kev_m04", 2.14),
            Map.entry("penumbra:kev_m05", 2.91),
            Map.entry("penumbra:kev_m06", 2.90),

            // ===== KEV MEMORY LOGS =====
            Map.entry("penumbra:kev_01", 4.83), Map.entry("penumbra:kev_02", 2.83),
            Map.entry("penumbra:kev_03", 6.66), Map.entry("penumbra:kev_04", 2.89),
            Map.entry("penumbra:kev_05", 3.53), Map.entry("penumbra:kev_06", 2.54),
            Map.entry("penumbra:kev_07", 4.26), Map.entry("penumbra:kev_08", 1.62),
            Map.entry("penumbra:kev_09", 3.35), Map.entry("penumbra:kev_10", 6.19),
            Map.entry("penumbra:kev_11", 6.27), Map.entry("penumbra:kev_12", 5.61),
            Map.entry("penumbra:kev_13", 3.12), Map.entry("penumbra:kev_14", 2.86),
            Map.entry("penumbra:kev_15", 2.56), Map.entry("penumbra:kev_16", 2.56),
            Map.entry("penumbra:kev_17", 3.00),

            // ===== KEV IDLES =====
            Map.entry("penumbra:kev_v_giggle", 4.92), Map.entry("penumbra:kev_v_gasp", 1.26),
            Map.entry("penumbra:kev_v_chirp", 1.02), Map.entry("penumbra:kev_v_hum", 5.24),
            Map.entry("penumbra:kev_v_sniffle_01", 0.62), Map.entry("penumbra:kev_v_hup", 1.89),
            Map.entry("penumbra:kev_v_shh", 1.71),

            // ===== TOM IDLES / VENTS =====
            Map.entry("penumbra:tom_v_whisper_breath", 1.10),

            // ===== COMBAT BLOCKS =====
            Map.entry("penumbra:memory_found", 3.69),
            Map.entry("penumbra:memory_end", 3.71),
            Map.entry("penumbra:crevice_whoosh", 1.77),
            Map.entry("penumbra:dean_appear", 1.94),
            Map.entry("penumbra:dean_disappear", 1.72),
            Map.entry("penumbra:dean_catch_hit", 1.00),
            Map.entry("penumbra:kev_call_mobs", 3.00),
            Map.entry("penumbra:kev_reveal_wall", 2.48),
            Map.entry("penumbra:affection_up", 2.00),

            // ===== MEMORY & WORLD & HOUSES =====
            Map.entry("penumbra:map_given", 2.00),
            Map.entry("penumbra:mem_piston_click", 0.91),
            Map.entry("penumbra:mem_chain_snap", 2.00),
            Map.entry("penumbra:mem_anvil_muffled", 0.88),
            Map.entry("penumbra:mem_tinnitus", 3.81),
            Map.entry("penumbra:mem_scratch_wall", 3.00),
            Map.entry("penumbra:memory_ambient_loop", 20.00),
            Map.entry("penumbra:fortress_ambience_loop", 30.00),

            // ===== CUTSCENE 2 (DEAN) =====
            Map.entry("penumbra:c2_freeze", 3.00),
            Map.entry("penumbra:c2_mobs_vanish", 3.16),
            Map.entry("penumbra:c2_peace_swell", 5.54),
            Map.entry("penumbra:c2_dean_01", 0.84), Map.entry("penumbra:c2_dean_02", 2.55),
            Map.entry("penumbra:c2_dean_03", 5.00), Map.entry("penumbra:c2_dean_04", 1.59),
            Map.entry("penumbra:c2_dean_05", 3.26), Map.entry("penumbra:c2_dean_06", 3.58),
            Map.entry("penumbra:c2_dean_07", 3.28), Map.entry("penumbra:c2_dean_08", 4.60),

            // ===== CUTSCENE 2 (KEV) =====
            Map.entry("penumbra:c2_kev_01", 3.36), Map.entry("penumbra:c2_kev_02", 6.72),
            Map.entry("penumbra:c2_kev_03", 4.76), Map.entry("penumbra:c2_kev_04", 4.72),
            Map.entry("penumbra:c2_kev_05", 3.81), Map.entry("penumbra:c2_kev_06", 3.11),
            Map.entry("penumbra:c2_kev_07", 4.89), Map.entry("penumbra:c2_kev_08", 5.62),
            
            // ===== CUTSCENE 2 (BOTH) =====
            Map.entry("penumbra:c2_both_01", 0.75),

            // ===== TOM (BB COMBAT & EQUALIZERS) =====
            Map.entry("penumbra:tom_e01", 4.52), Map.entry("penumbra:tom_e02", 5.96),
            Map.entry("penumbra:tom_e03", 2.58), Map.entry("penumbra:tom_e04", 5.16),
            Map.entry("penumbra:tom_e05", 3.26), Map.entry("penumbra:tom_e06", 2.78),
            Map.entry("penumbra:tom_e07", 0.80), Map.entry("penumbra:tom_s01", 1.22),
            Map.entry("penumbra:tom_s02", 1.37), Map.entry("penumbra:tom_s03", 1.00),
            Map.entry("penumbra:tom_s04", 1.12), Map.entry("penumbra:tom_s05", 1.75),
            Map.entry("penumbra:tom_s06", 1.94), Map.entry("penumbra:tom_s07", 2.46),
            Map.entry("penumbra:tom_s08", 3.07), Map.entry("penumbra:tom_s09", 3.88),

            // ===== TOM IDLES & BOSSES =====
            Map.entry("penumbra:tom_v_laugh_big", 7.06),
            Map.entry("penumbra:tom_v_laugh_big_echo", 7.03),
            Map.entry("penumbra:tom_v_snicker", 3.94),
            Map.entry("penumbra:tom_v_snicker_ghost", 4.15),
            Map.entry("penumbra:tom_v_laugh_far", 4.16),
            Map.entry("penumbra:tom_v_laugh_sob", 6.20),
            Map.entry("penumbra:tom_v_gasp", 1.90),
            Map.entry("penumbra:tom_v_hum", 2.72),

            // ===== GUI (BB COMBAT & EQUALIZERS) =====
            Map.entry("penumbra:gui_e01", 2.43), Map.entry("penumbra:gui_e02", 1.76),
            Map.entry("penumbra:gui_e03", 3.03), Map.entry("penumbra:gui_e04", 5.33),
            Map.entry("penumbra:gui_e05", 4.28), Map.entry("penumbra:gui_e06", 2.32),
            Map.entry("penumbra:gui_e07", 3.64), Map.entry("penumbra:gui_s01", 1.24),
            Map.entry("penumbra:gui_s02", 2.81), Map.entry("penumbra:gui_s03", 1.78),
            Map.entry("penumbra:gui_s04", 2.56), Map.entry("penumbra:gui_s05", 2.06),
            Map.entry("penumbra:gui_s06", 1.63), Map.entry("penumbra:gui_s07", 1.79),
            Map.entry("penumbra:gui_s08", 2.88),

            // ===== GUI IDLES =====
            Map.entry("penumbra:gui_v_scream", 1.69), Map.entry("penumbra:gui_v_laugh_shy", 1.62),
            Map.entry("penumbra:gui_v_laugh_shy_echo", 1.62), Map.entry("penumbra:gui_v_gasp", 0.50),
            Map.entry("penumbra:gui_v_sob", 1.25), Map.entry("penumbra:gui_v_wheeze", 1.66),
            Map.entry("penumbra:gui_v_whimper", 1.37),

            // ===== HOUSES =====
            Map.entry("penumbra:house_bucket_prank", 2.00),
            Map.entry("penumbra:house_trapdoor", 2.00),
            Map.entry("penumbra:house_torch_out", 1.97),
            Map.entry("penumbra:cave_drip_loop", 20.00),
            Map.entry("penumbra:hidden_brick_door", 2.59),
            Map.entry("penumbra:mem_line_tension", 3.00),

            // ===== TOM HOUSES & GUI HOUSES =====
            Map.entry("penumbra:tom_h01", 5.33), Map.entry("penumbra:tom_h02", 1.67),
            Map.entry("penumbra:tom_h03", 5.21), Map.entry("penumbra:tom_h04", 4.09),
            Map.entry("penumbra:tom_h05", 4.33), Map.entry("penumbra:tom_h06", 1.01),
            Map.entry("penumbra:tom_h07", 3.12), Map.entry("penumbra:tom_h08", 3.18),
            Map.entry("penumbra:tom_h09", 5.47), Map.entry("penumbra:tom_h10", 1.44),
            Map.entry("penumbra:tom_h11", 5.68), Map.entry("penumbra:tom_h12", 3.78),
            Map.entry("penumbra:tom_h13", 3.47), Map.entry("penumbra:tom_h14", 5.68),
            Map.entry("penumbra:tom_h15", 2.69),

            Map.entry("penumbra:gui_h01", 1.13), Map.entry("penumbra:gui_h02", 3.19),
            Map.entry("penumbra:gui_h03", 2.67), Map.entry("penumbra:gui_h04", 3.41),
            Map.entry("penumbra:gui_h05", 2.30), Map.entry("penumbra:gui_h06", 2.92),
            Map.entry("penumbra:gui_h07", 3.00), Map.entry("penumbra:gui_h08", 4.72),
            Map.entry("penumbra:gui_h09", 2.40), Map.entry("penumbra:gui_h10", 6.73),
            Map.entry("penumbra:gui_h11", 1.32), Map.entry("penumbra:gui_h12", 1.66),
            Map.entry("penumbra:gui_h13", 2.90), Map.entry("penumbra:gui_h14", 1.35),
            Map.entry("penumbra:gui_h15", 4.82),

            Map.entry("penumbra:tom_v_sputter", 7.09),
            Map.entry("penumbra:tom_v_laugh_warm", 4.05),
            Map.entry("penumbra:gui_v_laugh_open", 8.00),

            // ===== EXTRAS =====
            Map.entry("penumbra:voice_c1x_tom_01", 2.74), Map.entry("penumbra:voice_c1x_gui_01", 1.84),
            Map.entry("penumbra:voice_c1x_tom_02", 2.75), Map.entry("penumbra:house_crank", 2.00),
            Map.entry("penumbra:house_line_twang", 0.49), Map.entry("penumbra:house_armor_pop", 1.88),
            Map.entry("penumbra:house_reel_catch", 2.91), Map.entry("penumbra:house_rope_uncoil", 1.93),
            Map.entry("penumbra:house_cauldron_dunk", 2.90), Map.entry("penumbra:house_switch_clunk", 1.00),
            Map.entry("penumbra:house_lamp_fizzle", 1.89),

            // ===== KAI MEMORIES / CUTSCENE 3 =====
            Map.entry("penumbra:kai_m01", 4.01), Map.entry("penumbra:kai_m02", 6.24), Map.entry("penumbra:kai_m03", 4.34),
            Map.entry("penumbra:kai_m04", 3.78), Map.entry("penumbra:kai_m05", 4.86), Map.entry("penumbra:kai_m06", 3.98),
            Map.entry("penumbra:kai_m07", 3.65), Map.entry("penumbra:kai_m08", 4.84), Map.entry("penumbra:kai_m09", 5.07),
            Map.entry("penumbra:kai_m10", 4.91), Map.entry("penumbra:kai_m11", 3.10), Map.entry("penumbra:kai_m12", 1.03),
            Map.entry("penumbra:kai_m13", 4.85), Map.entry("penumbra:kai_m14", 2.91), Map.entry("penumbra:kai_m15", 3.63),
            Map.entry("penumbra:kai_m16", 4.86), Map.entry("penumbra:kai_m17", 3.88), Map.entry("penumbra:kai_m18", 4.80),
            Map.entry("penumbra:kai_m19", 3.72), Map.entry("penumbra:kai_m20", 0.76),

            Map.entry("penumbra:kai_e01", 6.40), Map.entry("penumbra:kai_e02", 1.76), Map.entry("penumbra:kai_e03", 2.23),
            Map.entry("penumbra:kai_e04", 3.60), Map.entry("penumbra:kai_e05", 1.79), Map.entry("penumbra:kai_e06", 3.71),

            Map.entry("penumbra:kai_s01", 1.05), Map.entry("penumbra:kai_s02", 3.24), Map.entry("penumbra:kai_s03", 1.67),
            Map.entry("penumbra:kai_s04", 1.01), Map.entry("penumbra:kai_s05", 2.77), Map.entry("penumbra:kai_s06", 1.11),
            Map.entry("penumbra:kai_s07", 0.97), Map.entry("penumbra:kai_s08", 1.24), Map.entry("penumbra:kai_s09", 1.39),
            Map.entry("penumbra:kai_s10", 2.38), Map.entry("penumbra:kai_s11", 2.45), Map.entry("penumbra:kai_s12", 1.75),
            Map.entry("penumbra:kai_s13", 1.90), Map.entry("penumbra:kai_s14", 3.24), Map.entry("penumbra:kai_s15", 2.84),
            Map.entry("penumbra:kai_s16", 2.54), Map.entry("penumbra:kai_s17", 0.95), Map.entry("penumbra:kai_s18", 0.63),
            Map.entry("penumbra:kai_s19", 0.79), Map.entry("penumbra:kai_s20", 1.51), Map.entry("penumbra:kai_s21", 2.00),
            Map.entry("penumbra:kai_s22", 0.68), Map.entry("penumbra:kai_s23", 3.60), Map.entry("penumbra:kai_s24", 2.67),
            Map.entry("penumbra:kai_s25", 2.92), Map.entry("penumbra:kai_s26", 4.00), Map.entry("penumbra:kai_s27", 1.40),
            Map.entry("penumbra:kai_s28", 3.62), Map.entry("penumbra:kai_s29", 1.48), Map.entry("penumbra:kai_s30", 1.36),
            Map.entry("penumbra:kai_s31", 1.66), Map.entry("penumbra:kai_s32", 1.65), Map.entry("penumbra:kai_s33", 2.86),
            Map.entry("penumbra:kai_s34", 3.21), Map.entry("penumbra:kai_s35", 3.42), Map.entry("penumbra:kai_s36", 0.86),
            Map.entry("penumbra:kai_s37", 2.50), Map.entry("penumbra:kai_s38", 3.62), Map.entry("penumbra:kai_s39", 1.98),
            Map.entry("penumbra:kai_s40", 2.78), Map.entry("penumbra:kai_s41", 2.70), Map.entry("penumbra:kai_s42", 2.52),
            Map.entry("penumbra:kai_s43", 2.64), Map.entry("penumbra:kai_s44", 2.11), Map.entry("penumbra:kai_s45", 3.33),
            Map.entry("penumbra:kai_s46", 1.75),

            Map.entry("penumbra:kai_j01", 1.05), Map.entry("penumbra:kai_j02", 1.10),

            Map.entry("penumbra:c3_kai_01", 2.46), Map.entry("penumbra:c3_kai_02", 3.18), Map.entry("penumbra:c3_kai_03", 6.42),
            Map.entry("penumbra:c3_kai_04", 5.81), Map.entry("penumbra:c3_kai_05", 5.85), Map.entry("penumbra:c3_kai_06", 8.56),
            Map.entry("penumbra:c3_kai_07", 6.03), Map.entry("penumbra:c3_kai_08", 5.32), Map.entry("penumbra:c3_kai_09", 2.63),
            Map.entry("penumbra:c3_kai_10", 1.63), Map.entry("penumbra:c3_kai_11", 3.14), Map.entry("penumbra:c3_kai_12", 3.94),
            Map.entry("penumbra:c3_kai_13", 2.05), Map.entry("penumbra:c3_kai_14", 3.55),

            Map.entry("penumbra:c3_tom_01", 3.92), Map.entry("penumbra:c3_tom_02", 2.75), Map.entry("penumbra:c3_tom_03", 5.34),
            Map.entry("penumbra:c3_tom_04", 4.44), Map.entry("penumbra:c3_tom_05", 3.88), Map.entry("penumbra:c3_tom_06", 5.75),

            Map.entry("penumbra:c3_gui_01", 5.07), Map.entry("penumbra:c3_gui_02", 4.30), Map.entry("penumbra:c3_gui_03", 4.03),
            Map.entry("penumbra:c3_gui_04", 2.06),

            Map.entry("penumbra:c3_kev_01", 4.10), Map.entry("penumbra:c3_kev_02", 3.79), Map.entry("penumbra:c3_kev_03", 4.25),
            Map.entry("penumbra:c3_kev_04", 2.13), Map.entry("penumbra:c3_kev_05", 2.33),

            Map.entry("penumbra:c3_dean_01", 3.57), Map.entry("penumbra:c3_dean_02", 3.88), Map.entry("penumbra:c3_dean_03", 5.15),
            Map.entry("penumbra:c3_dean_04", 3.25), Map.entry("penumbra:c3_dean_05", 3.42), Map.entry("penumbra:c3_all_01", 1.37),
            Map.entry("penumbra:c3_all_02", 1.07),

            Map.entry("penumbra:kai_v_laugh_soft_01", 5.90), Map.entry("penumbra:kai_v_laugh_soft_02", 4.40),
            Map.entry("penumbra:kai_v_laugh_low", 6.47), Map.entry("penumbra:kai_v_sigh_happy_01", 1.10),
            Map.entry("penumbra:kai_v_sigh_01", 2.77), Map.entry("penumbra:kai_v_breath_pumpkin_01", 3.78),
            Map.entry("penumbra:kai_v_breath_deep_01", 2.42), Map.entry("penumbra:kai_v_gasp_01", 0.76),
            Map.entry("penumbra:kai_v_breath_ender_01", 3.31), Map.entry("penumbra:kai_v_breath_ender_02", 2.97),
            Map.entry("penumbra:kai_v_breath_ender_03", 3.33), Map.entry("penumbra:kai_v_chitter_01", 5.40),
            Map.entry("penumbra:kai_v_chitter_02", 4.65), Map.entry("penumbra:kai_v_chitter_03", 8.00),
            Map.entry("penumbra:kai_v_whimper_ender_01", 2.01), Map.entry("penumbra:kai_v_scream_death", 2.17),
            Map.entry("penumbra:kai_v_scream_jump_01", 1.22), Map.entry("penumbra:kai_v_scream_jump_02", 0.93),

            Map.entry("penumbra:kai_memory_found", 4.00), Map.entry("penumbra:kai_memory_end", 3.41),
            Map.entry("penumbra:kai_memory_ambient_loop", 20.00), Map.entry("penumbra:kai_window_wind", 6.00),
            Map.entry("penumbra:kai_scratch_stone", 3.00), Map.entry("penumbra:kai_chalk_write", 3.00),
            Map.entry("penumbra:kai_paint_scrape", 2.00), Map.entry("penumbra:kai_telescope_turn", 1.65),
            Map.entry("penumbra:kai_pumpkin_set", 1.00), Map.entry("penumbra:kai_ghost_dragon_pass", 5.70),
            Map.entry("penumbra:kai_dragon_eye", 2.00), Map.entry("penumbra:kai_white_hush", 6.00),
            Map.entry("penumbra:kailan_appear_soft", 2.00), Map.entry("penumbra:kailan_stare_static", 2.00),
            Map.entry("penumbra:white_freeze_rise", 3.00), Map.entry("penumbra:world_freeze_stop", 2.00),
            Map.entry("penumbra:freeze_room_tone", 20.00), Map.entry("penumbra:five_arrive", 5.00),
            Map.entry("penumbra:kailan_half_shift", 3.00), Map.entry("penumbra:egg_appear", 1.60),
            Map.entry("penumbra:white_freeze_full", 3.00), Map.entry("penumbra:text_float_in", 2.00),
            Map.entry("penumbra:choice_appear", 2.00), Map.entry("penumbra:choice_select", 1.00),
            Map.entry("penumbra:egg_give", 2.57), Map.entry("penumbra:egg_keep", 2.98),
            Map.entry("penumbra:kailan_heal", 4.00), Map.entry("penumbra:c3_ascend", 5.00),
            Map.entry("penumbra:kailan_shadow_return", 3.00), Map.entry("penumbra:credits_stutter", 2.00),
            Map.entry("penumbra:credits_rewind", 6.00), Map.entry("penumbra:final_jumpscare_stinger", 1.00),
            Map.entry("penumbra:credits_music", 104.11),

            // ===== UNIFIED HORROR SOUNDS =====
            Map.entry("penumbra:tension_drone", 16.00), Map.entry("penumbra:tension_heart", 8.00),
            Map.entry("penumbra:cave_breath", 12.00), Map.entry("penumbra:tension_hush", 2.60),
            Map.entry("penumbra:fake_arrow_whiz", 0.70)
    );

    /**
     * Length in TICKS for the given sound id at the given pitch, or {@link #UNKNOWN} if untracked.
     * Ids without a namespace are looked up under "minecraft:"; the result is never below 4 ticks.
     */
    public static int ticks(String id, float pitch) {
        // A colon anywhere in the id counts as a namespace, so "penumbra:whisper" is used
        // unchanged while "whisper" becomes "minecraft:whisper". Every key in SECONDS carries the
        // penumbra namespace, so with this table a bare id finds nothing and ends as UNKNOWN; to
        // get a real length, callers pass the full "penumbra:" id. A null id throws
        // NullPointerException at the contains call, before any lookup happens.
        Double s = SECONDS.get(id.contains(":") ? id : "minecraft:" + id);
        // A miss returns the sentinel rather than a guessed length. The sentinel, -1, can never be
        // confused with a real result, because the next step floors every tracked length at 4
        // ticks. So a caller can test for UNKNOWN, or for any negative value, and know the sound
        // is untracked. ticksOr depends on exactly this separation to decide when to use its
        // fallback.
        if (s == null) return UNKNOWN;
        // Seconds become ticks at 20 per second and are then divided by the pitch. The pitch is
        // floored at 0.5, so a zero, negative or very low pitch cannot push the divisor toward
        // zero or flip the sign; at most the length doubles. "penumbra:whisper", 4.94 s, gives
        // 98.8, rounded to 99, at pitch 1.0; 49.4 → 49 at pitch 2.0; and 197.6 → 198 at pitch
        // 0.25, since the divisor is raised to 0.5. "penumbra:crawler_crack", 0.80 s, at pitch 5.0
        // gives 3.2 → 3, raised to 4. A NaN pitch makes the quotient NaN, which Math.round turns
        // into 0, so the result is 4.
        return Math.max(4, (int) Math.round(s * 20.0 / Math.max(0.5f, pitch)));
    }

    /**
     * Like {@link #ticks} but never fails: if the sound is untracked, returns the caller's default.
     */
    public static int ticksOr(String id, float pitch, int fallback) {
        // All lookup and scaling go through ticks, so the namespace rule, the pitch clamp at 0.5
        // and the 4-tick floor apply to every tracked sound here exactly as they do there.
        int t = ticks(id, pitch);
        // The fallback is returned exactly as given, with no pitch scaling and no 4-tick floor, so
        // a default of 0 or a negative number reaches the caller unchanged. Passing UNKNOWN itself
        // as the fallback makes this behave like ticks. A tracked sound ignores the fallback
        // entirely: ticksOr("penumbra:hum", 1.0f, 40) yields 1.92 × 20 = 38.4, rounded to 38, not
        // 40. ticksOr("hum", 1.0f, 40) yields 40, because "minecraft:hum" has no entry.
        return t == UNKNOWN ? fallback : t;
    }
}
