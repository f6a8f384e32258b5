// Stand-in for Minecraft 1.21.1 (net/minecraft/client/resource/language/LanguageManager); not Minecraft itself.
package net.minecraft;

public class class_1076 {
    private String language = "en_us";

    public String method_4669() { return language; } // getLanguage
}
