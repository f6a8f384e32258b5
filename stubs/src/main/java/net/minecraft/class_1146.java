// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/WeightedSoundSet); not Minecraft itself.
package net.minecraft;

public class class_1146 {
    public class_1111 method_4887(class_5819 p0) { throw new UnsupportedOperationException("TODO"); } // getSound
}
