// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/Uniform); not Minecraft itself.
package net.minecraft;

/** A shader input holding the values last set on it. */
public class class_278 {
    protected float[] values = new float[4];

    public void method_35657(float p0, float p1, float p2, float p3) { values = new float[] {p0, p1, p2, p3}; } // set
    public float[] values() { return values.clone(); }
}
