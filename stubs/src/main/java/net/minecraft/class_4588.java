// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/VertexConsumer); not Minecraft itself.
package net.minecraft;

import org.joml.Vector3f;

/** Takes vertices element by element: position, colour, texture, overlay, light, normal. */
public interface class_4588 {
    class_4588 method_22912(float p0, float p1, float p2); // vertex
    class_4588 method_1336(int p0, int p1, int p2, int p3); // color (red, green, blue, alpha)
    class_4588 method_22913(float p0, float p1); // texture
    class_4588 method_60796(int p0, int p1); // overlay (u, v)
    class_4588 method_22921(int p0, int p1); // light (u, v)
    class_4588 method_22914(float p0, float p1, float p2); // normal
    default class_4588 method_22915(float p0, float p1, float p2, float p3) { // color
        return method_1336((int) (p0 * 255.0F), (int) (p1 * 255.0F), (int) (p2 * 255.0F), (int) (p3 * 255.0F));
    }
    default class_4588 method_22918(org.joml.Matrix4f p0, float p1, float p2, float p3) { // vertex (transformed)
        Vector3f v = p0.transformPosition(p1, p2, p3, new Vector3f());
        return method_22912(v.x, v.y, v.z);
    }
}
