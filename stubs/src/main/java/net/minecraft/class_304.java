// Stand-in for Minecraft 1.21.1 (net/minecraft/client/option/KeyBinding); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A named action bound to a key; presses are counted until wasPressed consumes them, and it is held while down. */
public class class_304 implements Comparable<class_304> {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private int timesPressed;
    private int heldTicks;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    public boolean method_1436() { // wasPressed
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1417(int p0, int p1) { // matchesKey (keyCode, scanCode)
        if (type == class_3675.class_307.field_1672) return false;
        return (type == class_3675.class_307.field_1671 ? p1 : p0) == code;
    }

    public class_2561 method_16007() { // getBoundKeyLocalizedText
        return class_2561.method_43470(type == class_3675.class_307.field_1672 ? "Button " + (code + 1) : class_3675.keyName(code));
    }

    public String getTranslationKey() { return translationKey; }

    /** Host: one press; the binding stays down for {@code ticks} client ticks. */
    public void press(int ticks) {
        timesPressed++;
        heldTicks = Math.max(heldTicks, Math.max(1, ticks));
    }

    /** A client tick went by: bindings whose time is up go back up. */
    public static void tickHeld() {
        for (class_304 k : ALL) if (k.heldTicks > 0) k.heldTicks--;
    }

    /** Every binding goes up and forgets its presses (a screen opened). */
    public static void unpressAll() {
        for (class_304 k : ALL) {
            k.timesPressed = 0;
            k.heldTicks = 0;
        }
    }

    @Override
    public int compareTo(class_304 o) {
        int c = class_1074.method_4662(category).compareTo(class_1074.method_4662(o.category));
        return c != 0 ? c : class_1074.method_4662(translationKey).compareTo(class_1074.method_4662(o.translationKey));
    }
}
