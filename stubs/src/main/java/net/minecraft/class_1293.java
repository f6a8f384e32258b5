// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/effect/StatusEffectInstance); not Minecraft itself.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean showParticles;
    private boolean showIcon;

    public class_1293(class_6880<class_1291> effect, int duration) {
        this(effect, duration, 0);
    }
    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }
    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }
    public class_1293(class_1293 instance) {
        this(instance.effect, instance.duration, instance.amplifier, instance.ambient, instance.showParticles, instance.showIcon);
    }

    public class_6880<class_1291> method_5579() { return effect; } // getEffectType
    public int method_5584() { return duration; } // getDuration
    public int method_5578() { return amplifier; } // getAmplifier
    public boolean method_48559() { return duration == -1; } // isInfinite

    /** Takes over a stronger or longer instance of the same effect; true when something changed. */
    boolean upgrade(class_1293 that) {
        boolean changed = false;
        // Unlike Minecraft, which keeps a weaker but longer instance hidden beneath a stronger
        // newcomer and falls back to it later, this stub simply drops the old duration.
        if (that.amplifier > amplifier) {
            amplifier = that.amplifier;
            duration = that.duration;
            changed = true;
        } else if (that.amplifier == amplifier && !method_48559() && (that.method_48559() || that.duration > duration)) {
            duration = that.duration;
            changed = true;
        }
        if (that.ambient != ambient || that.showParticles != showParticles || that.showIcon != showIcon) {
            ambient = that.ambient;
            showParticles = that.showParticles;
            showIcon = that.showIcon;
            changed = true;
        }
        return changed;
    }

    /** One tick: counts down; false once it ran out. */
    boolean tick() {
        // This stub only counts down. Minecraft's tick also applies the effect and advances any
        // hidden instance.
        if (method_48559()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect.method_55840() + " x " + (amplifier + 1) + ", Duration: " + (method_48559() ? "infinite" : duration);
    }
}
