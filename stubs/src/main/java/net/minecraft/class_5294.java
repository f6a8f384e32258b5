// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/DimensionEffects); not Minecraft itself.
package net.minecraft;

/** How a dimension looks; only the End brightens its lighting. */
public abstract class class_5294 {
    private static final class_5294 OVERWORLD = new class_5294(false) { };
    private static final class_5294 NETHER = new class_5294(false) { };
    private static final class_5294 END = new class_5294(true) { };
    private final boolean brightenLighting;

    protected class_5294(boolean brightenLighting) {
        this.brightenLighting = brightenLighting;
    }

    /** The effects of a world by its dimension key. */
    public static class_5294 of(class_5321<class_1937> world) {
        return world == class_1937.field_25180 ? NETHER : world == class_1937.field_25181 ? END : OVERWORLD;
    }

    public boolean method_28114() { return brightenLighting; } // shouldBrightenLighting
}
