// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/Uniform); not Minecraft itself.
package net.minecraft;

public class class_278 {
    public void method_35657(float p0, float p1, float p2, float p3) { throw new UnsupportedOperationException("TODO"); } // set
}
