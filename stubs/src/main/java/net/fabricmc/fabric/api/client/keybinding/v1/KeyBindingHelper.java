// Stand-in for Fabric API (net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper); not Fabric API itself.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

/** Adds the mod's key bindings to the game's; the host presses them. */
public final class KeyBindingHelper {
    private static final List<class_304> KEYS = new ArrayList<>();

    private KeyBindingHelper() {}

    /** Adds {@code key} and returns it. */
    public static synchronized class_304 registerKeyBinding(class_304 key) {
        KEYS.add(key);
        return key;
    }

    /** Host: the bindings registered so far, in order. */
    public static synchronized List<class_304> registered() {
        return List.copyOf(KEYS);
    }
}
