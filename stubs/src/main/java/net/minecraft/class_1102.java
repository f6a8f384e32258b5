// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/AbstractSoundInstance); not Minecraft itself.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected class_1111 field_5444; // sound
    protected final class_3419 category;
    protected final class_2960 id;
    protected float field_5442; // volume
    protected float field_5441; // pitch
    protected double field_5439; // x
    protected double field_5450; // y
    protected double field_5449; // z
    protected boolean field_5446; // repeat
    protected int field_5451; // repeatDelay
    protected class_1113.class_1114 field_5440; // attenuationType
    protected boolean field_18936; // relative
    protected final class_5819 random;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this(sound.method_14833(), category, random);
    }

    protected class_1102(class_2960 soundId, class_3419 category, class_5819 random) {
        this.id = soundId;
        this.category = category;
        this.random = random;
        this.field_5442 = 1.0F;
        this.field_5441 = 1.0F;
        this.field_5440 = class_1113.class_1114.field_5476;
    }

    @Override public class_2960 method_4775() { return id; } // getId
    /** Looks the event up and picks this play's sound from it (the missing sound when the event has none). */
    @Override public class_1146 method_4783(class_1144 p0) { // getSoundSet
        class_1146 set = p0.method_4869(id);
        field_5444 = set == null ? class_1144.MISSING_SOUND : set.method_4887(random);
        return set;
    }
    @Override public class_3419 method_4774() { return category; } // getCategory
    @Override public float method_4781() { return field_5442 * (field_5444 == null ? 1.0F : field_5444.volume(random)); } // getVolume
    @Override public float method_4782() { return field_5441 * (field_5444 == null ? 1.0F : field_5444.pitch(random)); } // getPitch
    @Override public double method_4784() { return field_5439; } // getX
    @Override public double method_4779() { return field_5450; } // getY
    @Override public double method_4778() { return field_5449; } // getZ
}
