// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/WorldRenderer); not Minecraft itself.
package net.minecraft;

public class class_761 implements AutoCloseable {
    /** Chunk sections are not rebuilt here: nothing is cached to redo. */
    public void method_18146(int p0, int p1, int p2, int p3, int p4, int p5) { } // scheduleBlockRenders
    @Override
    public void close() { }
}
