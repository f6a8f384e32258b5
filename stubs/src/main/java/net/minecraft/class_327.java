// Stand-in for Minecraft 1.21.1 (net/minecraft/client/font/TextRenderer); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A fixed-width font: every shown character is 6 px wide, lines 9 px high; formatting codes take no room. */
public class class_327 {
    private static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9; // fontHeight

    public int method_1727(String p0) { // getWidth
        if (p0 == null) return 0;
        int n = 0;
        for (int i = 0; i < p0.length(); i++) {
            if (p0.charAt(i) == '\u00a7' && i + 1 < p0.length()) i++;
            else n++;
        }
        return n * CHAR_WIDTH;
    }

    public int method_27525(class_5348 p0) { return method_1727(p0.getString()); } // getWidth
    public int method_30880(class_5481 p0) { return method_1727(p0.text()); } // getWidth

    public String method_27523(String p0, int p1) { // trimToWidth
        int w = 0;
        for (int i = 0; i < p0.length(); i++) {
            if (p0.charAt(i) == '\u00a7' && i + 1 < p0.length()) {
                i++;
                continue;
            }
            if ((w += CHAR_WIDTH) > p1) return p0.substring(0, i);
        }
        return p0;
    }

    public List<class_5481> method_1728(class_5348 text, int width) { // wrapLines
        List<class_5481> out = new ArrayList<>();
        for (String line : wrap(text.getString(), width)) out.add(class_5481.of(line));
        return out;
    }

    /** Breaks {@code s} into lines at most {@code width} px wide: at line breaks, between words, inside overlong words. */
    private List<String> wrap(String s, int width) {
        List<String> lines = new ArrayList<>();
        for (String para : s.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                String sep = line.length() > 0 ? " " : "";
                if (method_1727(line + sep + word) <= width) {
                    line.append(sep).append(word);
                    continue;
                }
                if (line.length() > 0) lines.add(line.toString());
                line.setLength(0);
                while (method_1727(word) > width) {
                    String head = method_27523(word, Math.max(width, CHAR_WIDTH));
                    if (head.isEmpty()) head = word.substring(0, 1);
                    lines.add(head);
                    word = word.substring(head.length());
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
