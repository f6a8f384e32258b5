// Stand-in for Minecraft 1.21.1 (net/minecraft/client/option/KeyBinding); not Minecraft itself.
package net.minecraft;

public class class_304 implements Comparable<class_304> {
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    public boolean method_1436() { throw new UnsupportedOperationException("TODO"); } // wasPressed
    public boolean method_1417(int p0, int p1) { throw new UnsupportedOperationException("TODO"); } // matchesKey (keyCode, scanCode)
    public class_2561 method_16007() { throw new UnsupportedOperationException("TODO"); } // getBoundKeyLocalizedText

    @Override
    public int compareTo(class_304 o) { throw new UnsupportedOperationException("TODO"); }
}
