// Stand-in for Minecraft 1.21.1 (net/minecraft/particle/SimpleParticleType); not Minecraft itself.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    protected class_2400(boolean alwaysSpawn) {
        super(alwaysSpawn);
    }

    @Override
    public class_2396<?> method_10295() { return this; } // getType
}
