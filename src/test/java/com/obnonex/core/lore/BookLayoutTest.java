/*
 * Checks BookLayout.wrap against a fake width measure: each wrapped line must fit LINE_WIDTH, the
 * words must keep their order, a blank paragraph line must survive, and a word with no break point
 * must be cut without losing characters.
 */
package com.obnonex.core.lore;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.ToIntFunction;

import org.junit.jupiter.api.Test;

class BookLayoutTest {

    /** The stand-in text renderer's measure: 6 px a character. */
    private static final ToIntFunction<String> WIDTH = s -> 6 * s.length();

    @Test
    void wrapsAtWordsWithinThePage() {
        String text = "o caderno tem as folhas gastas e a tinta borrada de quem escreveu no escuro\n\nfim";
        List<String> lines = BookLayout.wrap(text, WIDTH);
        for (String l : lines) assertTrue(WIDTH.applyAsInt(l) <= BookLayout.LINE_WIDTH, l);
        // Both sides collapse runs of spaces, so only the words and their order are compared, not
        // where the breaks fall.
        assertEquals(text.replace("\n", " ").replaceAll(" +", " "), String.join(" ", lines).replaceAll(" +", " ").trim());
        assertEquals("", lines.get(lines.size() - 2), "a blank line stays");
        assertEquals("fim", lines.get(lines.size() - 1));

        // Sixty letters with no space give the wrapper nowhere to break, so it has to split the
        // word; joining the pieces must give all 60 back.
        List<String> cut = BookLayout.wrap("x".repeat(60), WIDTH);
        assertTrue(cut.size() > 1, "a word longer than the line is cut");
        assertEquals(60, String.join("", cut).length());
    }
}
