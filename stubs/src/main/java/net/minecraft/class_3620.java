// Stand-in for Minecraft 1.21.1 (net/minecraft/block/MapColor); not Minecraft itself.
package net.minecraft;

/** A map colour: its id and RGB. */
public class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0, 0x000000); // CLEAR
    public static final class_3620 field_15986 = new class_3620(2, 0xF7E9A3); // PALE_YELLOW
    public static final class_3620 field_16005 = new class_3620(6, 0xA7A7A7); // IRON_GRAY
    public static final class_3620 field_15996 = new class_3620(13, 0x8F7748); // OAK_TAN
    public static final class_3620 field_16025 = new class_3620(14, 0xFFFCF5); // OFF_WHITE
    public static final class_3620 field_15987 = new class_3620(15, 0xD87F33); // ORANGE
    public static final class_3620 field_16010 = new class_3620(18, 0xE5E533); // YELLOW
    public static final class_3620 field_15984 = new class_3620(25, 0x334CB2); // BLUE
    public static final class_3620 field_15977 = new class_3620(26, 0x664C33); // BROWN
    public static final class_3620 field_16009 = new class_3620(29, 0x191919); // BLACK
    public static final class_3620 field_15994 = new class_3620(30, 0xFAEE4D); // GOLD

    public final int id;
    public final int color;

    private class_3620(int id, int color) {
        this.id = id;
        this.color = color;
    }
}
