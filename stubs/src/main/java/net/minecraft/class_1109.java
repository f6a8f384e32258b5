// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/PositionedSoundInstance); not Minecraft itself.
package net.minecraft;

/** A sound played once at a place, or (master) on the listener's ears with no fall-off. */
public class class_1109 extends class_1102 {
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random, double x, double y, double z) {
        super(sound, category, random);
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.field_5439 = x;
        this.field_5450 = y;
        this.field_5449 = z;
    }

    public static class_1109 method_4757(class_3414 p0, float p1, float p2) { // master (sound, pitch, volume)
        class_1109 s = new class_1109(p0, class_3419.field_15250, p2, p1, class_1113.method_43221(), 0.0, 0.0, 0.0);
        s.field_5440 = class_1113.class_1114.field_5478;
        s.field_18936 = true;
        return s;
    }

    public static class_1109 method_4758(class_3414 p0, float p1) { return method_4757(p0, p1, 0.25F); } // master (sound, pitch)
}
