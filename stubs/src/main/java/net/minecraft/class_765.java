// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/LightmapTextureManager); not Minecraft itself.
package net.minecraft;

/** The packing of light levels into lightmap coordinates: block level in bits 4..7, sky level in bits 20..23. */
public class class_765 {
    public static int method_23687(int p0, int p1) { return p0 << 4 | p1 << 20; } // pack (block, sky)
    public static int method_24186(int p0) { return (p0 & 0xFFFF) >> 4; } // getBlockLightCoordinates
    public static int method_24187(int p0) { return p0 >> 20 & 0xFFFF; } // getSkyLightCoordinates
}
