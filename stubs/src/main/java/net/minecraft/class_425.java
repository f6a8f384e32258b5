// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/SplashOverlay); not Minecraft itself.
package net.minecraft;

/** The resource-reload splash drawn over the game; the host reloads nothing, so it keeps its starting state. */
public class class_425 {
    private float field_17770; // progress
    private long field_17771 = -1L; // reloadCompleteTime
    private long field_18220 = -1L; // reloadStartTime
    private final boolean field_18219; // reloading

    public class_425(boolean reloading) {
        this.field_18219 = reloading;
    }

    public void method_25394(class_332 p0, int p1, int p2, float p3) { } // render
    private static int method_35732(int p0, int p1) { return p0 & 0xFFFFFF | p1 << 24; } // withAlpha (color, alpha)
    private void method_18103(class_332 p0, int p1, int p2, int p3, int p4, float p5) { } // renderProgressBar
}
