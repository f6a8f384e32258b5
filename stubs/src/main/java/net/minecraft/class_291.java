// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/VertexBuffer); not Minecraft itself.
package net.minecraft;

/** Keeps the last uploaded buffer's shape; binding and drawing have no GPU to act on. */
public class class_291 implements AutoCloseable {
    private static class_291 bound;
    private class_293.class_5596 mode;
    private class_293 format;
    private int vertexCount;
    private boolean closed;

    public class_291(class_291.class_8555 usage) {
    }

    public void method_1353() { bound = this; } // bind
    public static void method_1354() { bound = null; } // unbind
    public void method_1352(class_9801 p0) { // upload
        if (closed) throw new IllegalStateException("VertexBuffer is closed");
        mode = p0.mode();
        format = p0.format();
        vertexCount = p0.vertexCount();
        p0.close();
    }
    public void method_35665() { } // draw
    public int vertexCount() { return vertexCount; }
    @Override
    public void close() {
        closed = true;
        if (bound == this) bound = null;
    }

    public enum class_8555 { // net/minecraft/client/gl/VertexBuffer$Usage
        field_44793; // STATIC
    }
}
