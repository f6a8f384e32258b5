// Stand-in for Minecraft 1.21.1 (net/minecraft/client/texture/NativeImage); not Minecraft itself.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** An image in memory; colours are ABGR ints (red in the low byte), as the game keeps them. */
public final class class_1011 implements AutoCloseable {
    private final class_1011.class_1012 format;
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * The useStb argument is ignored and each pixel takes one int whatever the format, whereas the
     * game allocates native memory sized by the format's channel count and picks the allocator by
     * useStb.
     */
    public class_1011(class_1011.class_1012 format, int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(java.io.InputStream p0) throws java.io.IOException { // read
        BufferedImage src = ImageIO.read(p0);
        if (src == null) throw new IOException("Could not load image: not a readable PNG");
        class_1011 img = new class_1011(class_1011.class_1012.field_4997, src.getWidth(), src.getHeight(), false);
        for (int y = 0; y < img.height; y++)
            for (int x = 0; x < img.width; x++) {
                int argb = src.getRGB(x, y);
                img.pixels[y * img.width + x] = (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
            }
        return img;
    }
    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        return y * width + x;
    }
    public int method_4315(int p0, int p1) { return pixels[index(p0, p1)]; } // getColor
    public void method_4305(int p0, int p1, int p2) { pixels[index(p0, p1)] = p2; } // setColor
    @Override
    public void close() { pixels = null; }

    public enum class_1012 { // net/minecraft/client/texture/NativeImage$Format
        field_4997; // RGBA
    }
}
