// Stand-in for Minecraft 1.21.1 (net/minecraft/world/chunk/ChunkManager); not Minecraft itself.
package net.minecraft;

public abstract class class_2802 {
    public abstract boolean method_12123(int p0, int p1); // isChunkLoaded
    public abstract class_2818 method_21730(int p0, int p1); // getWorldChunk
}
