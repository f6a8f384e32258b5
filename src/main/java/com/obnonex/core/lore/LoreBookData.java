package com.obnonex.core.lore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A lore book as data: how its JSON is read, checked and interpreted.
 *
 * <p><b>Format.</b> A page is a tagged entry in {@code paginas}:
 * <pre>
 * { "texto": "..." }
 * { "texto": "...", "rasgo": "top" }    torn          top|bottom|corner|left|right|half
 * { "texto": "...", "mancha": "cafe" }  stain         cafe|agua|tinta
 * { "texto": "...", "queimado": true }  burnt hole
 * { "faltando": true }                  torn away, carries no text
 * { "texto": "...", "escondida": true } hidden page
 * </pre>
 * Several may be combined. The book itself also needs {@code papel}
 * (1..{@link #PAPER_VARIANTS}), {@code cor_papel} and {@code cor_tinta} (#RRGGBB).
 */
public final class LoreBookData {

    /** Where a page lost a corner or strip. */
    public enum Tear {
        TOP, BOTTOM, CORNER, LEFT, RIGHT, HALF;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Which liquid stained the page. */
    public enum Stain {
        CAFE, AGUA, TINTA;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * One page of a book.
     *
     * @param tear    where the page is torn, or null
     * @param stain   what stained the page, or null
     * @param burnt   the page has a burnt hole
     * @param missing the sheet is torn away and carries no text
     */
    public record Page(String text, Tear tear, Stain stain, boolean burnt, boolean missing) {}

    /** Tells whether the hidden pages of a book id are unlocked; locked by default. */
    public static volatile Predicate<String> unlockHidden = in -> false;

    public static final String START = "tom_e_guilberte";
    public static final List<String> BOOKS = List.of("tom_e_guilberte", "tom", "guilberte", "kev", "dean", "fortaleza",
            "kailan", "kailan_cartas");
    public static final String LOOSE_PREFIX = "pagina_solta_";
    public static final int LOOSE_PAGES = 11;
    // Number of paper textures a book can pick from.
    public static final int PAPER_VARIANTS = 3;
    // The language ids books are provided in.
    public static final List<String> LANGS = List.of("pt_br", "en_us");

    public final int paper;
    public final int paperColor;
    public final int inkColor;
    public final List<Page> pages;
    /** Page indices hidden from a normal reader; empty in most books. */
    public final Set<Integer> hidden;

    private LoreBookData(int paper, int paperColor, int inkColor, List<Page> pages, Set<Integer> hidden) {
        this.paper = paper;
        this.paperColor = paperColor;
        this.inkColor = inkColor;
        // Copied once here, so a book's page list and hidden set cannot be changed after
        // construction.
        this.pages = List.copyOf(pages);
        this.hidden = Set.copyOf(hidden);
    }

    /**
     * The pages a reader gets to see. A normal reader is never shown a hidden
     * page: it shows up neither in the words nor as a blank leaf.
     */
    public List<Page> pages(boolean unlocked) {
        // Returns the stored list itself; only the filtered case builds a new list.
        if (unlocked || hidden.isEmpty()) return pages;
        List<Page> out = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            // Indices in hidden are positions in the full list, so filtering must walk the full
            // list and not a filtered one.
            if (!hidden.contains(i)) out.add(pages.get(i));
        }
        return out;
    }

    /** Every book id, among the books and the loose pages. */
    public static List<String> allIds() {
        List<String> ids = new ArrayList<>(BOOKS);
        // Loose pages are numbered from 1, so ids run from "pagina_solta_1" to "pagina_solta_11"
        // and come after BOOKS.
        for (int i = 1; i <= LOOSE_PAGES; i++) ids.add(LOOSE_PREFIX + i);
        return ids;
    }

    public static boolean isLoosePage(String id) {
        return id != null && id.startsWith(LOOSE_PREFIX);
    }

    /** A placeholder book with a single burnt page. */
    public static LoreBookData blank() {
        // Paper 1 lies inside 1..PAPER_VARIANTS, and with nothing hidden the book reads the same
        // locked or unlocked.
        return new LoreBookData(1, 0xE6D9B9, 0x2C241C,
            List.of(new Page("...", null, null, true, false)), Set.of());
    }

    public static LoreBookData parse(JsonObject json) {
        // Validation runs first because the reads below call getAsString and valueOf without
        // guards. Every problem reaches the exception together, joined by "; ".
        List<String> errors = validate(json);
        if (!errors.isEmpty()) {
            throw new IllegalArgumentException(String.join("; ", errors));
        }

        List<Page> pages = new ArrayList<>();
        Set<Integer> hidden = new HashSet<>();
        for (JsonElement element : json.getAsJsonArray("paginas")) {
            JsonObject page = element.getAsJsonObject();
            // Taken before the add, so the index is the position this page gets in pages.
            if (bool(page, "escondida")) hidden.add(pages.size());
            boolean missing = bool(page, "faltando");
            pages.add(new Page(
                missing ? "" : page.get("texto").getAsString(),
                page.has("rasgo") ? Tear.valueOf(page.get("rasgo").getAsString().toUpperCase(Locale.ROOT)) : null,
                page.has("mancha") ? Stain.valueOf(page.get("mancha").getAsString().toUpperCase(Locale.ROOT)) : null,
                bool(page, "queimado"),
                missing));
        }
        return new LoreBookData(
            json.get("papel").getAsInt(),
            color(json.get("cor_papel").getAsString()),
            color(json.get("cor_tinta").getAsString()),
            pages, hidden);
    }

    /** Collects every error in the file at once. */
    public static List<String> validate(JsonObject json) {
        List<String> err = new ArrayList<>();
        if (!json.has("papel") || !json.get("papel").isJsonPrimitive()) {
            err.add("papel missing");
        } else {
            int v = json.get("papel").getAsInt();
            if (v < 1 || v > PAPER_VARIANTS) err.add("papel must be 1.." + PAPER_VARIANTS);
        }
        for (String key : new String[]{"cor_papel", "cor_tinta"}) {
            if (!json.has(key) || !validColor(json.get(key).getAsString())) {
                err.add(key + " must be #RRGGBB");
            }
        }
        // The per-page checks need the array, so they are skipped when it is absent or empty.
        if (!json.has("paginas") || !json.get("paginas").isJsonArray() || json.getAsJsonArray("paginas").isEmpty()) {
            err.add("paginas missing or empty");
            return err;
        }
        // Page numbers in messages count from 1, the way an author reads the file.
        int n = 0;
        for (JsonElement raw : json.getAsJsonArray("paginas")) {
            n++;
            if (!raw.isJsonObject()) { err.add("page " + n + " is not an object"); continue; }
            JsonObject p = raw.getAsJsonObject();
            for (String key : p.keySet()) {
                if (!List.of("texto", "rasgo", "mancha", "queimado", "faltando", "escondida")
                        .contains(key)) err.add("page " + n + ": unknown tag " + key);
            }
            boolean missing = p.has("faltando") && p.get("faltando").getAsBoolean();
            // A blank texto counts as absent, and a missing page may not carry texto at all.
            if (!missing && (!p.has("texto") || p.get("texto").getAsString().isBlank())) {
                err.add("page " + n + ": texto missing");
            }
            if (missing && p.has("texto")) err.add("page " + n + ": a missing page has no text");
            if (p.has("rasgo") && !enumHas(Tear.values(), p.get("rasgo").getAsString())) {
                err.add("page " + n + ": bad rasgo");
            }
            if (p.has("mancha") && !enumHas(Stain.values(), p.get("mancha").getAsString())) {
                err.add("page " + n + ": bad mancha");
            }
            if (p.has("queimado") && !isBool(p.get("queimado"))) err.add("page " + n + ": queimado must be true/false");
            if (p.has("faltando") && !isBool(p.get("faltando"))) err.add("page " + n + ": faltando must be true/false");
            if (p.has("escondida") && !isBool(p.get("escondida"))) err.add("page " + n + ": escondida must be true/false");
        }
        return err;
    }

    /**
     * Case-insensitive, to match parse, which upper-cases with Locale.ROOT before valueOf. So
     * "Top" and "top" both pass.
     */
    private static boolean enumHas(Enum<?>[] values, String s) {
        for (Enum<?> v : values) if (v.name().equalsIgnoreCase(s)) return true;
        return false;
    }

    /** A flag must be a JSON boolean, not a string or number. */
    private static boolean isBool(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean();
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    static boolean validColor(String s) {
        return s != null && s.matches("#[0-9A-Fa-f]{6}");
    }

    static int color(String s) {
        // Drops the leading '#', so "#2C241C" becomes 0x2C241C. Callers must check validColor
        // first.
        return Integer.parseInt(s.substring(1), 16);
    }

    /**
     * A stable seed per page of every book, so a page's wear and tear is the
     * same on every render.
     */
    public static long seed(String id, int page) {
        // Mixes every character in order, then the page number. Long multiplication wraps, so the
        // same id and page always give the same seed.
        long h = 1125899906842597L;
        for (int i = 0; i < id.length(); i++) h = h * 31 + id.charAt(i);
        h = h * 0x9E3779B97F4A7C15L + page * 0xBF58476D1CE4E5B9L;
        return h;
    }
}
