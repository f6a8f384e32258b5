// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/LightmapTextureManager); not Minecraft itself.
package net.minecraft;

public class class_765 implements AutoCloseable {
    private final class_1043 texture;
    private final class_1011 field_4133; // image
    private final class_310 field_4137; // client

    public class_765(class_757 renderer, class_310 client) {
        this.field_4137 = client;
        this.field_4133 = new class_1011(class_1011.class_1012.field_4997, 16, 16, false);
        this.texture = new class_1043(field_4133);
    }

    public static int method_23687(int p0, int p1) { throw new UnsupportedOperationException("TODO"); } // pack (block, sky)
    public static int method_24186(int p0) { throw new UnsupportedOperationException("TODO"); } // getBlockLightCoordinates
    public static int method_24187(int p0) { throw new UnsupportedOperationException("TODO"); } // getSkyLightCoordinates
    public void method_3313(float p0) { throw new UnsupportedOperationException("TODO"); } // update (delta)
    @Override
    public void close() { throw new UnsupportedOperationException("TODO"); }
}
