package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * How a lore book page is laid out: word wrap to the page's text width, and the wear that
 * derives from the page seed (texture variants, ink offsets), so a page always looks the same.
 */
public final class BookLayout {

    private BookLayout() {}

    /** Text width in pixels: the 180px page less the 22px margin on each side. */
    public static final int LINE_WIDTH = 136;
    /** Texture variants per tear kind ({@code tear_<kind>_1..}) and per stain ({@code stain_<kind>_1..}). */
    public static final int TEAR_VARIANTS = 3, STAIN_VARIANTS = 3;

    /** Ink offset and strength of one line. */
    public record Ink(int dx, int dy, float alpha) {}

    /**
     * Wraps at spaces to {@link #LINE_WIDTH}; a newline starts a new line (an empty one stays
     * empty), and a word too long for a line is cut.
     */
    public static List<String> wrap(String text, ToIntFunction<String> width) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.trim().split(" +")) {
                if (word.isEmpty()) continue;
                String next = line.length() == 0 ? word : line + " " + word;
                if (width.applyAsInt(next) <= LINE_WIDTH) {
                    line.setLength(0);
                    line.append(next);
                    continue;
                }
                if (line.length() > 0) out.add(line.toString());
                line.setLength(0);
                // a word wider than the line goes in pieces
                while (width.applyAsInt(word) > LINE_WIDTH) {
                    int cut = 1;
                    while (cut < word.length() && width.applyAsInt(word.substring(0, cut + 1)) <= LINE_WIDTH) cut++;
                    out.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            out.add(line.toString());
        }
        return out;
    }

    /** 1..TEAR_VARIANTS. */
    public static int tearVariant(long seed) {
        return 1 + (int) Long.remainderUnsigned(mix(seed ^ 0x7EA5L), TEAR_VARIANTS);
    }

    /** 1..STAIN_VARIANTS. */
    public static int stainVariant(long seed) {
        return 1 + (int) Long.remainderUnsigned(mix(seed ^ 0x57A1L), STAIN_VARIANTS);
    }

    /** A line's hand-written wobble: dx -1..1, dy -1..1 (mostly 0), alpha 0.78..1. */
    public static Ink lineInk(long seed, int line) {
        long h = mix(seed + (line + 1) * 0x9E3779B97F4A7C15L);
        int dx = (int) Long.remainderUnsigned(h, 3) - 1;
        int r = (int) ((h >>> 8) & 7);
        int dy = r == 0 ? -1 : r == 7 ? 1 : 0;
        float alpha = 0.78F + 0.22F * ((h >>> 16) & 0xFFFF) / 65535F;
        return new Ink(dx, dy, alpha);
    }

    /** SplitMix64 finaliser. */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
