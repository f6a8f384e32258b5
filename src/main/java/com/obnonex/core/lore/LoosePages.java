package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The loose sheets: eleven pages scattered across the structures, collected into a
 * bitmask.
 *
 * Pure and testable.
 */
public final class LoosePages {

    private LoosePages() {
    }

    /** Number of loose pages. */
    public static final int COUNT = 11;

    /** The places the sheets rest in. */
    public enum Place {
        TOM_HOUSE("casa_tom"),
        GUI_HOUSE("casa_guilberte"),
        /**
         * GUI_CAVE shares its structure with GUI_HOUSE, so structure does not identify a place.
         * Use id() instead.
         */
        GUI_CAVE("casa_guilberte"),
        FORTRESS_HUB("fortaleza"),
        FORTRESS_WORKSHOP("fortaleza"),
        FORTRESS_BEDROOM("fortaleza"),
        FORTRESS_BALCONY("fortaleza"),
        OBSERVATORY_BRIDGE("observatorio"),
        OBSERVATORY_BALCONY("observatorio");

        /** The structure this place belongs to. */
        public final String structure;

        Place(String structure) {
            this.structure = structure;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** A page and the place its sheet rests. */
    public record Spot(int page, Place place) {
    }

    /** Where each page lies, in page order. */
    public static final List<Spot> SPOTS = List.of(
            new Spot(1, Place.TOM_HOUSE),
            new Spot(2, Place.GUI_CAVE),
            new Spot(3, Place.FORTRESS_WORKSHOP),
            new Spot(4, Place.TOM_HOUSE),
            new Spot(5, Place.GUI_HOUSE),
            new Spot(6, Place.FORTRESS_BEDROOM),
            new Spot(7, Place.FORTRESS_BALCONY),
            new Spot(8, Place.FORTRESS_HUB),
            new Spot(9, Place.FORTRESS_BALCONY),
            new Spot(10, Place.OBSERVATORY_BRIDGE),
            new Spot(11, Place.OBSERVATORY_BALCONY));

    /** 1..{@link #COUNT}. Rejects anything else. */
    public static boolean valid(int page) {
        return page >= 1 && page <= COUNT;
    }

    /** The place a page is hidden in, by page number; null if invalid. */
    public static Place placeOf(int page) {
        // SPOTS must stay in page order because page N is read at index N-1.
        return valid(page) ? SPOTS.get(page - 1).place() : null;
    }

    /** Pages whose sheet lies in a given place. */
    public static List<Integer> pagesIn(Place place) {
        // The result is ascending because SPOTS is in page order. TOM_HOUSE gives [1, 4].
        List<Integer> out = new ArrayList<>();
        for (Spot s : SPOTS) {
            if (s.place() == place) {
                out.add(s.page());
            }
        }
        return out;
    }

    /** The book id of a page. */
    public static String bookId(int page) {
        // The page number is not validated here.
        return "pagina_solta_" + page;
    }

    /** The page of a sheet's book id, or 0 for any id that is not one. */
    public static int pageOf(String bookId) {
        // Ids that are not loose pages are rejected before parsing. A suffix out of range, such as
        // 0 or 12, also gives 0, which is never a valid page.
        if (!LoreBookData.isLoosePage(bookId)) {
            return 0;
        }
        try {
            int n = Integer.parseInt(bookId.substring("pagina_solta_".length()));
            return valid(n) ? n : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- Page bits ----
    // The collection is a bitmask; bit N-1 = page N.

    /** Bit for a page; 0 for anything invalid. */
    public static int bit(int page) {
        // Page 1 is bit 1 and page 11 is 1 << 10 = 1024.
        return valid(page) ? 1 << (page - 1) : 0;
    }

    public static boolean has(int bits, int page) {
        return valid(page) && (bits & bit(page)) != 0;
    }

    public static int count(int bits) {
        // Bits above page 11 are ignored in the count.
        return Integer.bitCount(bits & ((1 << COUNT) - 1));
    }

    /** {@code 0b0000_0111_1111_1111} — all 11 bits. */
    public static final int ALL = (1 << COUNT) - 1;

    public static boolean complete(int bits) {
        // Extra high bits do not affect completeness.
        return (bits & ALL) == ALL;
    }

    /** The pages still missing, ascending. */
    public static List<Integer> missing(int bits) {
        List<Integer> out = new ArrayList<>();
        for (int i = 1; i <= COUNT; i++) {
            if (!has(bits, i)) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * The outcome of opening a sheet, decided from the bitmask alone: the new mask,
     * whether the page was newly stored, and how many pages are held now.
     */
    public record Result(int bits, boolean added, int count) {
    }

    /**
     * Opens one sheet. An invalid or already-collected page changes nothing
     * ({@code added == false}); a new one returns the mask with that bit set, so the
     * caller just stores it. Re-opening is harmless and never double-counts.
     */
    public static Result collect(int bits, int page) {
        // Stray high bits are stripped here, so storing the returned mask drops them.
        bits &= ALL;
        if (!valid(page) || has(bits, page)) {
            return new Result(bits, false, count(bits));
        }
        // Pages 1 and 3 (0b101) plus page 2 give 0b111, with a count of 3.
        int now = bits | bit(page);
        return new Result(now, true, count(now));
    }

    /** "3, 7, 9" — the given pages, or "-" when there are none. */
    public static String list(List<Integer> pages) {
        if (pages.isEmpty()) {
            return "-";
        }
        List<String> s = new ArrayList<>();
        for (int p : pages) {
            s.add(Integer.toString(p));
        }
        return String.join(", ", s);
    }

    /** The hint key for a page. */
    public static String hintKey(int page) {
        return "penumbra.caderno.dica." + page;
    }

    /** The terror hint key for a page. */
    public static String terrorHintKey(int page) {
        return "penumbra.caderno.dica.terror." + page;
    }

    /** Every lang key this feature's strings depend on. */
    public static final List<String> KEYS = List.of(
            "item.penumbra.caderno",
            "item.penumbra.caderno.tip",
            "block.penumbra.folha_solta",
            "penumbra.caderno.guardada",
            "penumbra.caderno.ja",
            "penumbra.caderno.completo",
            "penumbra.caderno.capa",
            "penumbra.caderno.faltando",
            "penumbra.cmd.lore.status.pages",
            "penumbra.cmd.lore.pages");
}
