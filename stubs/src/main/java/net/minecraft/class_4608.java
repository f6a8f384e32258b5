// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/OverlayTexture); not Minecraft itself.
package net.minecraft;

/** Overlay coordinates: u the white flash (0..15), v the red hurt tint (3 hurt, 10 none). */
public class class_4608 {
    public static final int field_21444 = method_23625(0, 10); // DEFAULT_UV

    public static int method_23625(int u, int v) { return u | v << 16; } // packUv
    public static int method_23624(float whiteOverlay, boolean hurt) { return method_23625((int) (whiteOverlay * 15.0F), hurt ? 3 : 10); } // getUv
}
