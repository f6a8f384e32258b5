// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/WorldRenderer); not Minecraft itself.
package net.minecraft;

public class class_761 implements AutoCloseable {
    /** Chunk sections are not rebuilt here: nothing is cached to redo. */
    public void method_18146(int p0, int p1, int p2, int p3, int p4, int p5) { } // scheduleBlockRenders
    /** Packed light at a block: the world's sky and block light, the block light raised to the state's own luminance. */
    public static int method_23793(class_1920 p0, class_2680 p1, class_2338 p2) { // getLightmapCoordinates
        int sky = p0.method_8314(class_1944.field_9284, p2);
        int block = Math.max(p0.method_8314(class_1944.field_9282, p2), p1.method_26213());
        return class_765.method_23687(block, sky);
    }
    @Override
    public void close() { }
}
