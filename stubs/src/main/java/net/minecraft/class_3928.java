// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/world/LevelLoadingScreen); not Minecraft itself.
package net.minecraft;

/** Shown while the integrated server prepares the spawn area. */
public class class_3928 extends class_437 {
    private final class_3953 progressProvider;

    public class_3928(class_3953 progressProvider) {
        super(class_2561.method_43473());
        this.progressProvider = progressProvider;
    }

    @Override public boolean method_25422() { return false; } // shouldCloseOnEsc

    @Override
    public void method_25394(class_332 p0, int p1, int p2, float p3) { // render
        super.method_25394(p0, p1, p2, p3);
        method_17538(p0, progressProvider, field_22789 / 2, field_22790 / 2 + 30, 2, 0);
    }

    public static void method_17538(class_332 p0, class_3953 p1, int p2, int p3, int p4, int p5) { } // drawChunkMap (context, progressProvider, centerX, centerY, pixelSize, pixelMargin)
}
