// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/SoundManager); not Minecraft itself.
package net.minecraft;

public class class_1144 {
    public void method_4865(class_3419 p0, float p1) { throw new UnsupportedOperationException("TODO"); } // updateSoundVolume
    public class_1146 method_4869(class_2960 p0) { throw new UnsupportedOperationException("TODO"); } // get
    public void method_4870(class_1113 p0) { throw new UnsupportedOperationException("TODO"); } // stop
    public void method_4872(class_1113 p0, int p1) { throw new UnsupportedOperationException("TODO"); } // play (delayed)
    public void method_4873(class_1113 p0) { throw new UnsupportedOperationException("TODO"); } // play
    public boolean method_4877(class_1113 p0) { throw new UnsupportedOperationException("TODO"); } // isPlaying
    public void method_4881() { throw new UnsupportedOperationException("TODO"); } // stopAll
}
