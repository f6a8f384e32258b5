// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/VertexConsumer); not Minecraft itself.
package net.minecraft;

public interface class_4588 {
    class_4588 method_22912(float p0, float p1, float p2); // vertex
    class_4588 method_22913(float p0, float p1); // texture
    class_4588 method_22915(float p0, float p1, float p2, float p3); // color
    default class_4588 method_22918(org.joml.Matrix4f p0, float p1, float p2, float p3) { throw new UnsupportedOperationException("TODO"); } // vertex (transformed)
}
