// Stand-in for Minecraft 1.21.1 (net/minecraft/text/Style); not Minecraft itself.
package net.minecraft;

import java.util.Objects;

/** Immutable text style: colour (rgb, and the Formatting it came from) and the bold/italic/... flags (null = unset). */
public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null); // EMPTY

    private final Integer color;
    private final class_124 colorName;
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;

    private class_2583(Integer color, class_124 colorName, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color;
        this.colorName = colorName;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    /**
     * A formatting that is not a colour returns this style unchanged in this stub; Minecraft's
     * withColor maps such a formatting to no colour and so clears the current one.
     */
    public class_2583 method_10977(class_124 p0) { // withColor
        return p0 == null ? new class_2583(null, null, bold, italic, underlined, strikethrough, obfuscated)
                : p0.method_543() ? new class_2583(p0.method_532(), p0, bold, italic, underlined, strikethrough, obfuscated) : this;
    }
    public class_2583 method_36139(int rgb) { return new class_2583(rgb & 0xFFFFFF, null, bold, italic, underlined, strikethrough, obfuscated); } // withColor
    public class_2583 method_10982(Boolean v) { return new class_2583(color, colorName, v, italic, underlined, strikethrough, obfuscated); } // withBold
    public class_2583 method_10978(Boolean p0) { return new class_2583(color, colorName, bold, p0, underlined, strikethrough, obfuscated); } // withItalic
    public class_2583 method_30938(Boolean v) { return new class_2583(color, colorName, bold, italic, v, strikethrough, obfuscated); } // withUnderline
    public class_2583 method_36140(Boolean v) { return new class_2583(color, colorName, bold, italic, underlined, v, obfuscated); } // withStrikethrough
    public class_2583 method_36141(Boolean v) { return new class_2583(color, colorName, bold, italic, underlined, strikethrough, v); } // withObfuscated

    public class_2583 method_10958(class_124 f) { // withFormatting
        return switch (f) {
            case field_1070 -> field_24360;
            case field_1067 -> method_10982(true);
            case field_1056 -> method_10978(true);
            case field_1073 -> method_30938(true);
            case field_1055 -> method_36140(true);
            case field_1051 -> method_36141(true);
            default -> method_10977(f);
        };
    }

    public Integer colorRgb() { return color; }
    public class_124 colorFormatting() { return colorName; }
    public boolean method_10967() { return equals(field_24360); } // isEmpty

    Boolean flag(int i) { return switch (i) { case 0 -> bold; case 1 -> italic; case 2 -> underlined; case 3 -> strikethrough; default -> obfuscated; }; }

    class_2583 withFlag(int i, Boolean v) {
        return switch (i) { case 0 -> method_10982(v); case 1 -> method_10978(v); case 2 -> method_30938(v); case 3 -> method_36140(v); default -> method_36141(v); };
    }

    static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold) && Objects.equals(s.italic, italic)
                && Objects.equals(s.underlined, underlined) && Objects.equals(s.strikethrough, strikethrough) && Objects.equals(s.obfuscated, obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        return "Style{color=" + (colorName != null ? colorName.method_537() : color) + ", bold=" + bold + ", italic=" + italic
                + ", underlined=" + underlined + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
