// Stand-in for Minecraft 1.21.1 (net/minecraft/particle/DustParticleEffect); not Minecraft itself.
package net.minecraft;

public class class_2390 implements class_2394 {
    public class_2390(org.joml.Vector3f color, float scale) {
    }
    @Override
    public class_2396<?> method_10295() { return class_2398.field_11212; } // getType
}
