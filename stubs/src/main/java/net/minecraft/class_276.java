// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/Framebuffer); not Minecraft itself.
package net.minecraft;

/** A render target: its size, object and colour texture names, filter. No GPU behind it. */
public class class_276 {
    public int field_1482; // textureWidth
    public int field_1481; // textureHeight
    public int field_1476 = -1; // fbo
    public int field_1483 = 9728; // texFilter (GL_NEAREST)
    private int colorAttachment = -1;

    public class_276() {
    }

    public void method_1235(boolean p0) { } // beginWrite
    public int method_30277() { return colorAttachment; } // getColorAttachment
    public void method_58226(int p0) { field_1483 = p0; } // setTexFilter
}
