// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/VertexBuffer); not Minecraft itself.
package net.minecraft;

public class class_291 implements AutoCloseable {
    public class_291(class_291.class_8555 usage) {
    }

    public void method_1353() { throw new UnsupportedOperationException("TODO"); } // bind
    public static void method_1354() { throw new UnsupportedOperationException("TODO"); } // unbind
    public void method_1352(class_9801 p0) { throw new UnsupportedOperationException("TODO"); } // upload
    public void method_35665() { throw new UnsupportedOperationException("TODO"); } // draw
    @Override
    public void close() { throw new UnsupportedOperationException("TODO"); }

    public enum class_8555 { // net/minecraft/client/gl/VertexBuffer$Usage
        field_44793, // STATIC
        field_44794; // DYNAMIC
    }
}
