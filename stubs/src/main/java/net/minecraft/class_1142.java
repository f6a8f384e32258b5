// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/MusicTracker); not Minecraft itself.
package net.minecraft;

public class class_1142 {
    private class_1113 field_5574; // current
    public void method_18669() { throw new UnsupportedOperationException("TODO"); } // tick
    public void method_4858(class_5195 p0) { throw new UnsupportedOperationException("TODO"); } // play
    public void method_4859() { throw new UnsupportedOperationException("TODO"); } // stop
}
