// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/WorldRenderer); not Minecraft itself.
package net.minecraft;

public class class_761 implements AutoCloseable {
    public void method_18146(int p0, int p1, int p2, int p3, int p4, int p5) { throw new UnsupportedOperationException("TODO"); } // scheduleBlockRenders
    public static int method_23793(class_1920 p0, class_2680 p1, class_2338 p2) { throw new UnsupportedOperationException("TODO"); } // getLightmapCoordinates
    @Override
    public void close() { throw new UnsupportedOperationException("TODO"); }
}
