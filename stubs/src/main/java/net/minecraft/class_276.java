// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/Framebuffer); not Minecraft itself.
package net.minecraft;

/** A render target: its size, object and colour texture names (handed out in order), filter. No GPU behind it. */
public class class_276 {
    private static int nextName = 1;
    public int field_1482; // textureWidth
    public int field_1481; // textureHeight
    public int field_1476 = -1; // fbo
    public int field_1483 = 9728; // texFilter (GL_NEAREST)
    private int colorAttachment = -1;

    public class_276() {
    }

    public class_276(int width, int height) {
        method_1234(width, height, false);
    }

    /** Sets the size, creating the buffer's names the first time. */
    public void method_1234(int p0, int p1, boolean p2) { // resize (width, height, getError)
        field_1482 = p0;
        field_1481 = p1;
        if (field_1476 < 0) {
            field_1476 = nextName++;
            colorAttachment = nextName++;
        }
    }
    public void method_1235(boolean p0) { } // beginWrite
    public int method_30277() { return colorAttachment; } // getColorAttachment
    public void method_58226(int p0) { field_1483 = p0; } // setTexFilter
}
