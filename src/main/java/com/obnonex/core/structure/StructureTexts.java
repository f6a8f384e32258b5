package com.obnonex.core.structure;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Translation keys for the letters and signs of the two houses.
 */
public final class StructureTexts {

    private StructureTexts() {}

    /** Lines per letter. */
    public static final int LETTER_LINES = 4;

    /** Letter ids and their counts. */
    public static final Map<String, Integer> LETTERS = new LinkedHashMap<>();
    static {
        // LinkedHashMap keeps insertion order, so iteration runs tom, guilberte, oficina, quarto.
        LETTERS.put("tom", 2);
        LETTERS.put("guilberte", 2);
        LETTERS.put("oficina", 1);
        LETTERS.put("quarto", 1);
    }

    public static String letterTitle(String id, int n) {
        // For example, letterTitle("tom", 2) gives penumbra.carta.tom.2.titulo.
        return "penumbra.carta." + id + "." + n + ".titulo";
    }

    public static String letterLine(String id, int n, int line) {
        return "penumbra.carta." + id + "." + n + "." + line;
    }

    /** Sign key prefixes of the two houses. */
    public static final String[] SIGNS = {
            "penumbra.casa.tom.placa.",
            "penumbra.casa.guilberte.placa.",
    };
}
