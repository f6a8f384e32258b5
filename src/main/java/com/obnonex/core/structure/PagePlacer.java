package com.obnonex.core.structure;

import com.obnonex.core.lore.LoosePages;

/**
 * Places loose pages in blueprints. Each page gets its own palette glyph so
 * the page number travels with the block.
 */
public final class PagePlacer {

    private PagePlacer() {}

    public static final String BLOCK = "penumbra:folha_solta";

    private static final char FIRST = '\u2460';

    /** Glyph (①, ②, …) of a page. */
    public static char glyph(int page) {
        // Page 1 maps to U+2460. Page 161 would reach U+2500, the first panel char used by
        // ObservatoryPlan.
        return (char) (FIRST + page - 1);
    }

    /** Inverse, 0 if it is not a valid page glyph. */
    public static int pageOf(char c) {
        // Chars below FIRST give an n of zero or less. LoosePages.valid decides what is rejected.
        int n = c - FIRST + 1;
        return LoosePages.valid(n) ? n : 0;
    }

    /** Marker name for a page's position. */
    public static String marker(int page) {
        return "folha_" + page;
    }

    /** Place a loose page at the position and register its marker. */
    public static void put(Blueprint b, int x, int y, int z, int page, String facing) {
        // Validation comes before the palette entry is registered, so an invalid page leaves the
        // blueprint untouched.
        if (!LoosePages.valid(page)) throw new IllegalArgumentException("page " + page);
        char c = glyph(page);
        b.block(c, BLOCK + "[facing=" + facing + ",page=" + page + "]");
        b.set(x, y, z, c);
        b.marker(marker(page), x, y, z);
    }
}
