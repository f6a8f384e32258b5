// Stand-in for Minecraft 1.21.1 (net/minecraft/util/DyeColor); not Minecraft itself.
package net.minecraft;

public enum class_1767 implements class_3542 {
    field_7952, // WHITE
    field_7946, // ORANGE
    field_7958, // MAGENTA
    field_7951, // LIGHT_BLUE
    field_7947, // YELLOW
    field_7961, // LIME
    field_7954, // PINK
    field_7944, // GRAY
    field_7967, // LIGHT_GRAY
    field_7955, // CYAN
    field_7945, // PURPLE
    field_7966, // BLUE
    field_7957, // BROWN
    field_7942, // GREEN
    field_7964, // RED
    field_7963; // BLACK
    private static final String[] NAMES = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    public String method_15434() { return NAMES[ordinal()]; } // asString

    public static class_1767 method_7793(String name, class_1767 fallback) { // byName
        for (class_1767 c : values()) if (c.method_15434().equals(name)) return c;
        return fallback;
    }
}
