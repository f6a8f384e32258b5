// Stand-in for Minecraft 1.21.1 (net/minecraft/client/texture/NativeImage); not Minecraft itself.
package net.minecraft;

public final class class_1011 implements AutoCloseable {
    private final class_1011.class_1012 format;
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(class_1011.class_1012 format, int width, int height, boolean useStb) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(java.io.InputStream p0) throws java.io.IOException { throw new UnsupportedOperationException("TODO"); } // read
    public int method_4315(int p0, int p1) { throw new UnsupportedOperationException("TODO"); } // getColor
    public void method_4305(int p0, int p1, int p2) { throw new UnsupportedOperationException("TODO"); } // setColor
    @Override
    public void close() { throw new UnsupportedOperationException("TODO"); }

    public enum class_1012 { // net/minecraft/client/texture/NativeImage$Format
        field_4997; // RGBA
    }
}
