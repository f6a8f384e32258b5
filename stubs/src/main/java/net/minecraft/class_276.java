// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/Framebuffer); not Minecraft itself.
package net.minecraft;

public class class_276 {
    public int field_1482; // textureWidth
    public int field_1481; // textureHeight
    public int field_1476; // fbo
    public int field_1483; // texFilter
    public void method_1235(boolean p0) { throw new UnsupportedOperationException("TODO"); } // beginWrite
    public int method_30277() { throw new UnsupportedOperationException("TODO"); } // getColorAttachment
    public void method_58226(int p0) { throw new UnsupportedOperationException("TODO"); } // setTexFilter
}
