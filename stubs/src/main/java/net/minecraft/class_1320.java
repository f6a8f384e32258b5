// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/attribute/EntityAttribute); not Minecraft itself.
package net.minecraft;

public class class_1320 {
    private final double fallback;
    private final double min;
    private final double max;

    class_1320(String translationKey, double fallback, double min, double max) {
        this.fallback = fallback;
        this.min = min;
        this.max = max;
    }

    public double method_6169() { // getDefaultValue
        return fallback;
    }

    /**
     * Every attribute clamps here; in Minecraft the base class returns the value unchanged and
     * only clamped attributes clamp.
     */
    public double method_6165(double value) { // clamp
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }
}
