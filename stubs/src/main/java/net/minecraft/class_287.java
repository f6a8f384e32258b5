// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/BufferBuilder); not Minecraft itself.
package net.minecraft;

public class class_287 implements class_4588 {
    @Override public class_4588 method_22912(float p0, float p1, float p2) { throw new UnsupportedOperationException("TODO"); } // vertex
    @Override public class_4588 method_22913(float p0, float p1) { throw new UnsupportedOperationException("TODO"); } // texture
    @Override public class_4588 method_22915(float p0, float p1, float p2, float p3) { throw new UnsupportedOperationException("TODO"); } // color
    public class_9801 method_60800() { throw new UnsupportedOperationException("TODO"); } // end
}
