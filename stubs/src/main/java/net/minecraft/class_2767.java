// Stand-in for Minecraft 1.21.1 (net/minecraft/network/packet/s2c/play/PlaySoundS2CPacket); not Minecraft itself.
package net.minecraft;

public class class_2767 implements class_2596 {
    private final class_6880<class_3414> sound;
    private final double y;
    private final float volume, pitch;
    private final long seed;

    /**
     * Drops category, x and z, which Minecraft keeps; y stays exact, not rounded to eighths.
     */
    public class_2767(class_6880<class_3414> sound, class_3419 category, double x, double y, double z, float volume, float pitch, long seed) {
        this.sound = sound;
        this.y = y;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    public class_6880<class_3414> method_11460() { return sound; } // getSound
    public float method_11463() { return volume; } // getVolume
    public float method_11462() { return pitch; } // getPitch
    public double y() { return y; }
    public long seed() { return seed; }

    @Override
    public String toString() {
        return "sound " + sound.comp_349().method_14833() + " vol=" + volume + " pitch=" + pitch;
    }
}
