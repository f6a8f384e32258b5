// Stand-in for Minecraft 1.21.1 (net/minecraft/potion/Potion); not Minecraft itself.
package net.minecraft;

import java.util.List;

/** A potion kind: its name and the effects drinking it gives. */
public class class_1842 {
    private final String baseName;
    private final List<class_1293> effects;

    public class_1842(String baseName, class_1293... effects) {
        this.baseName = baseName;
        this.effects = List.of(effects);
    }
    public String method_55839() { return baseName; } // getBaseName
    public List<class_1293> method_8049() { return effects; } // getEffects
}
