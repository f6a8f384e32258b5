package com.obnonex.core.lore;

import java.util.List;

/**
 * Kailan's characteristic blocks and their states — pure, testable constants.
 * Block ids and property keys must stay exactly as written so the states keep
 * matching the memories.
 */
public final class KailanProps {

    private KailanProps() {
    }

    // ---- Block IDs ----
    public static final String FIRST_BLOCK = "penumbra:kailan_first_block";
    public static final String WINDOW = "penumbra:painted_window";
    public static final String RULES = "penumbra:rules_wall";
    public static final String TELESCOPE = "penumbra:kailan_telescope";
    public static final String PUMPKIN = "penumbra:kailan_pumpkin";
    public static final String STAR_MAP = "penumbra:star_map_wall";

    public static final List<String> BLOCKS = List.of(
            FIRST_BLOCK,
            WINDOW,
            RULES,
            TELESCOPE,
            PUMPKIN,
            STAR_MAP);

    // ---- Property keys ----
    public static final String STATE = "estado";

    public static final String PART = "parte";
    public static final String DIRECTION = "direcao";

    public static final String LIT = "aceso";

    // ---- Memory levels ----
    public static final int TODAY = 0;
    public static final int MEMORY = 1;
    public static final int TODAY_GLOW = 2;
    public static final int SIMPLE_STATES = 3;

    // ---- Telescope and pumpkin ----
    public static final int SCOPE_TODAY = 0;
    public static final int SCOPE_MEMORY = 1;
    public static final int SCOPE_GLOW = 2;
    public static final int SCOPE_EGG = 3;
    /**
     * This is a count of states, one past SCOPE_EGG, not a state itself.
     */
    public static final int SCOPE_STATES = 4;

    /** Alignment points around the horizon. Direction 0 faces north. */
    public static final int DIRECTIONS = 8;

    // ---- Painted window ----
    public static final int WINDOW_TODAY = 0;
    public static final int WINDOW_FRESH = 1;
    public static final int WINDOW_HOLE = 2;
    public static final int WINDOW_EYES = 3;
    public static final int WINDOW_GLOW = 4;
    public static final int WINDOW_STATES = 5;

    /**
     * With width 2, part = row * 2 + column, which is why the hole part 3 is row 1, column 1.
     */
    public static final int WINDOW_W = 2;
    public static final int WINDOW_H = 3;
    /** The hole part (2x3, indices 0-5): 3 = middle of the right column. */
    public static final int WINDOW_HOLE_PART = 3;

    // ---- Rules wall ----
    public static final int RULES_FOUR = 0;

    public static final int RULES_WRITING_1 = 1;
    public static final int RULES_WRITING_3 = 3;
    public static final int RULES_FIVE = 4;
    public static final int RULES_STRUCK = 5;
    public static final int RULES_STATES = 6;

    public static final int RULES_W = 3;
    public static final int RULES_H = 2;

    // ---- Star map ----
    public static final int STAR_W = 6;
    public static final int STAR_H = 3;

    // ---- Memory predicates ----

    /** True for the scope states that show the memory: memory and egg. */
    public static boolean level(int scopeState) {
        return scopeState == SCOPE_MEMORY || scopeState == SCOPE_EGG;
    }

    // ---- Orientation ----

    /**
     * Snaps a horizontal vector (where Kailan lies from the scope) to the nearest
     * alignment point. Direction 0 = north (-Z), growing clockwise.
     */
    public static int direction(double dx, double dz) {
        // A zero vector has no bearing, so it falls back to north.
        if (dx == 0 && dz == 0) {
            return 0;
        }
        // With north as -Z, atan2(dx, -dz) gives a compass bearing that grows clockwise. East
        // (dx=1, dz=0) gives 90°, so 90/45 = 2; south (dz=1) gives 180°, so 4.
        double deg = Math.toDegrees(Math.atan2(dx, -dz));
        // floorMod wraps negative steps: west (-90°) rounds to -2, which becomes 6. Both +180° and
        // -180° land on 4.
        return Math.floorMod((int) Math.round(deg / 45.0), DIRECTIONS);
    }

    /** Rotates an alignment point by the given number of quarter turns of the block. */
    public static int rotate(int direction, int quarters) {
        // Each quarter turn is two of the eight points. For example, direction 7 turned once gives
        // 9 mod 8 = 1.
        return Math.floorMod(direction + 2 * quarters, DIRECTIONS);
    }

    /** Mirrors an alignment point across the block's vertical plane. */
    public static int mirror(int direction, boolean flipZ) {
        // With flipZ, 4 - d swaps north and south (0↔4) and keeps east at 2. Without it, 8 - d
        // swaps east and west (2↔6) and keeps north at 0.
        return Math.floorMod((flipZ ? 4 : 8) - direction, DIRECTIONS);
    }

    /** How many rules the wall shows in the given state: 5 from RULES_FIVE on, else 4. */
    public static int rulesShown(int state) {
        // Only RULES_FIVE (4) and RULES_STRUCK (5) reach five rules.
        return state >= RULES_FIVE ? 5 : 4;
    }

    /** Part index inside a rectangular block of the given width. */
    public static int part(int column, int row, int width) {
        // Parts are numbered row by row. No bounds are checked, so the column must stay below the
        // width.
        return row * width + column;
    }

    /** Horizontal mirror: the part that occupies the mirrored position. */
    public static int mirrorPart(int part, int width) {
        int row = part / width;
        int col = part % width;
        // The row stays the same and the column is reflected. On the 2-wide window, part 3 (row 1,
        // column 1) maps to part 2.
        return row * width + (width - 1 - col);
    }

    // ---- Memory levels: which fixtures "lose their light" ----

    /** Block keys per memory level. */
    public static final List<List<String>> MEMORY_PROPS = List.of(
            List.of(FIRST_BLOCK),
            List.of(WINDOW, RULES),
            List.of(TELESCOPE, PUMPKIN));

    // ---- Paintings (names and sizes in blocks) ----

    public record Painting(String id, int w, int h) {
    }

    /**
     * w and h are in blocks, as the header says.
     */
    public static final List<Painting> PAINTINGS = List.of(
            new Painting("kailan_dragon_1", 1, 1),
            new Painting("kailan_dragon_2", 2, 2),
            new Painting("kailan_dragon_3", 2, 2),
            new Painting("kailan_dragon_4", 3, 2),
            new Painting("kailan_gui_drawing", 1, 1),
            new Painting("kailan_five", 2, 1));
}
