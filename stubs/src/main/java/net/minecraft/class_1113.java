// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/SoundInstance); not Minecraft itself.
package net.minecraft;

public interface class_1113 {
    static class_5819 method_43221() { return class_5819.method_43047(); } // createRandom
    class_2960 method_4775(); // getId
    class_1146 method_4783(class_1144 p0); // getSoundSet
    class_3419 method_4774(); // getCategory
    default boolean method_4785() { return false; } // shouldAlwaysPlay
    float method_4781(); // getVolume
    float method_4782(); // getPitch (the host prints it)
    double method_4784(); // getX
    double method_4779(); // getY
    double method_4778(); // getZ
    enum class_1114 { // net/minecraft/client/sound/SoundInstance$AttenuationType
        field_5478, // NONE
        field_5476; // LINEAR
    }
}
