// Stand-in for Minecraft 1.21.1 (net/minecraft/client/resource/language/I18n); not Minecraft itself.
package net.minecraft;

public class class_1074 {
    private class_1074() {
    }

    public static String method_4662(String key, Object... args) { throw new UnsupportedOperationException("TODO"); } // translate
    public static boolean method_4663(String p0) { throw new UnsupportedOperationException("TODO"); } // hasTranslation
}
