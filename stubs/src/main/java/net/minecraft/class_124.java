// Stand-in for Minecraft 1.21.1 (net/minecraft/util/Formatting); not Minecraft itself.
package net.minecraft;

public enum class_124 {
    field_1074("black", '0', 0x000000), // BLACK
    field_1058("dark_blue", '1', 0x0000AA), // DARK_BLUE
    field_1077("dark_green", '2', 0x00AA00), // DARK_GREEN
    field_1062("dark_aqua", '3', 0x00AAAA), // DARK_AQUA
    field_1079("dark_red", '4', 0xAA0000), // DARK_RED
    field_1064("dark_purple", '5', 0xAA00AA), // DARK_PURPLE
    field_1065("gold", '6', 0xFFAA00), // GOLD
    field_1080("gray", '7', 0xAAAAAA), // GRAY
    field_1063("dark_gray", '8', 0x555555), // DARK_GRAY
    field_1078("blue", '9', 0x5555FF), // BLUE
    field_1060("green", 'a', 0x55FF55), // GREEN
    field_1075("aqua", 'b', 0x55FFFF), // AQUA
    field_1061("red", 'c', 0xFF5555), // RED
    field_1076("light_purple", 'd', 0xFF55FF), // LIGHT_PURPLE
    field_1054("yellow", 'e', 0xFFFF55), // YELLOW
    field_1068("white", 'f', 0xFFFFFF), // WHITE
    field_1051("obfuscated", 'k', null), // OBFUSCATED
    field_1067("bold", 'l', null), // BOLD
    field_1055("strikethrough", 'm', null), // STRIKETHROUGH
    field_1073("underline", 'n', null), // UNDERLINE
    field_1056("italic", 'o', null), // ITALIC
    field_1070("reset", 'r', null); // RESET

    private final String name;
    private final char code;
    private final Integer color;

    class_124(String name, char code, Integer color) {
        this.name = name;
        this.code = code;
        this.color = color;
    }

    public Integer method_532() { return color; } // getColorValue
    public boolean method_543() { return color != null; } // isColor
    public String method_537() { return name; } // getName

    /**
     * This stub matches the name exactly and case-sensitively, and a null name throws. Minecraft
     * lowercases both sides and strips non-letters, so it also finds "DARK_BLUE", and it gives
     * null for a null name.
     */
    public static class_124 method_533(String name) { // byName
        for (class_124 f : values()) if (f.name.equals(name)) return f;
        return null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
