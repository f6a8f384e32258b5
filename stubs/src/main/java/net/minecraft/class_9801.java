// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/BuiltBuffer); not Minecraft itself.
package net.minecraft;

/** The vertices a builder ended with: draw mode, format and count (no GPU memory behind it). */
public class class_9801 implements AutoCloseable {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private final int vertexCount;
    private boolean closed;

    class_9801(class_293.class_5596 mode, class_293 format, int vertexCount) {
        this.mode = mode;
        this.format = format;
        this.vertexCount = vertexCount;
    }

    public class_293.class_5596 mode() { return mode; }
    public class_293 format() { return format; }
    public int vertexCount() { return vertexCount; }
    @Override
    public void close() { closed = true; }
}
