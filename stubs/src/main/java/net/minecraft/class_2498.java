// Stand-in for Minecraft 1.21.1 (net/minecraft/sound/BlockSoundGroup); not Minecraft itself.
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11533 = named("metal", 1.0F, 1.5F); // METAL
    public static final class_2498 field_11537 = named("glass", 1.0F, 1.0F); // GLASS
    public static final class_2498 field_11543 = named("wool", 1.0F, 1.0F); // WOOL
    public static final class_2498 field_11544 = named("stone", 1.0F, 1.0F); // STONE
    public static final class_2498 field_11547 = named("wood", 1.0F, 1.0F); // WOOD
    public static final class_2498 field_27204 = named("copper", 1.0F, 1.0F); // COPPER

    private final float volume, pitch;
    private final class_3414 breakSound, stepSound, placeSound, hitSound;

    /**
     * The fallSound argument is dropped in this stub, unlike Minecraft, whose sound group keeps it
     * and returns it from its fall-sound getter.
     */
    public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 stepSound, class_3414 placeSound, class_3414 hitSound, class_3414 fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
    }

    /** The group of the vanilla sounds block.&lt;material&gt;.break/step/place/hit/fall. */
    public static class_2498 named(String material, float volume, float pitch) {
        String p = "block." + material + ".";
        return new class_2498(volume, pitch, class_3417.of(p + "break"), class_3417.of(p + "step"), class_3417.of(p + "place"), class_3417.of(p + "hit"), class_3417.of(p + "fall"));
    }

    public class_3414 method_10594() { return stepSound; } // getStepSound
    public class_3414 method_10595() { return breakSound; } // getBreakSound
    public class_3414 method_10596() { return hitSound; } // getHitSound
    public float method_10597() { return volume; } // getVolume
    public class_3414 method_10598() { return placeSound; } // getPlaceSound
    public float method_10599() { return pitch; } // getPitch
}
