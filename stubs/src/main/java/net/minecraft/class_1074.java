// Stand-in for Minecraft 1.21.1 (net/minecraft/client/resource/language/I18n); not Minecraft itself.
package net.minecraft;

/** Translations of the game's language (en_us): the language files of every namespace on the classpath. */
public class class_1074 {
    private class_1074() {
    }

    public static String method_4662(String key, Object... args) { // translate
        String pattern = class_2588.translation(key);
        return class_2588.format(pattern != null ? pattern : key, args);
    }

    public static boolean method_4663(String p0) { return class_2588.translation(p0) != null; } // hasTranslation
}
