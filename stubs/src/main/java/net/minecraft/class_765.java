// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/LightmapTextureManager); not Minecraft itself.
package net.minecraft;

/**
 * The 16x16 light table (block light across, sky light down) and the packing of light levels into
 * lightmap coordinates: block level in bits 4..7, sky level in bits 20..23.
 */
public class class_765 implements AutoCloseable {
    private final class_1043 texture;
    private final class_1011 field_4133; // image
    private final class_310 field_4137; // client

    public class_765(class_757 renderer, class_310 client) {
        this.field_4137 = client;
        this.field_4133 = new class_1011(class_1011.class_1012.field_4997, 16, 16, false);
        this.texture = new class_1043(field_4133);
    }

    public static int method_23687(int p0, int p1) { return p0 << 4 | p1 << 20; } // pack (block, sky)
    public static int method_24186(int p0) { return (p0 & 0xFFFF) >> 4; } // getBlockLightCoordinates
    public static int method_24187(int p0) { return p0 >> 20 & 0xFFFF; } // getSkyLightCoordinates

    /** Brightness of a light level (0..15) on a curve that keeps low levels dark. */
    private static float brightness(int level) {
        float f = level / 15.0F;
        return f / (4.0F - 3.0F * f);
    }

    /** Refills the table from the world's sky brightness and the gamma option, then uploads it (no GPU here). */
    public void method_3313(float p0) { // update (delta)
        class_638 world = field_4137.field_1687;
        if (world == null) return;
        float sky = world.method_8597().comp_642() ? world.method_23783(1.0F) : 0.0F;
        boolean bright = world.method_28103().method_28114();
        float gamma = field_4137.field_1690.method_42473().method_41753().floatValue();
        for (int s = 0; s < 16; s++) {
            for (int b = 0; b < 16; b++) {
                float v = Math.max(brightness(b), brightness(s) * sky);
                if (bright) v = 0.25F + 0.75F * v;
                float lifted = 1.0F - (1.0F - v) * (1.0F - v) * (1.0F - v) * (1.0F - v);
                v = Math.min(1.0F, Math.max(0.0F, v + (lifted - v) * gamma));
                int c = Math.round(v * 255.0F);
                field_4133.method_4305(b, s, 0xFF000000 | c << 16 | c << 8 | c);
            }
        }
        texture.method_4524();
    }
    @Override
    public void close() { texture.close(); }
}
