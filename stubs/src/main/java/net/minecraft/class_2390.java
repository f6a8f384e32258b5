// Stand-in for Minecraft 1.21.1 (net/minecraft/particle/DustParticleEffect); not Minecraft itself.
package net.minecraft;

public class class_2390 implements class_2394 {
    private final org.joml.Vector3f color;
    private final float scale;

    public class_2390(org.joml.Vector3f color, float scale) {
        this.color = color;
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }
    @Override
    public class_2396<?> method_10295() { return class_2398.field_11212; } // getType
    public org.joml.Vector3f method_33283() { return color; } // getColor
    public float method_33284() { return scale; } // getScale
}
