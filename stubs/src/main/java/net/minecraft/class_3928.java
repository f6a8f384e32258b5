// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/world/LevelLoadingScreen); not Minecraft itself.
package net.minecraft;

public class class_3928 extends class_437 {
    public class_3928(class_3953 progressProvider) {
        super(class_2561.method_43470(""));
    }

    @Override
    public void method_25394(class_332 p0, int p1, int p2, float p3) { throw new UnsupportedOperationException("TODO"); } // render
    public static void method_17538(class_332 p0, class_3953 p1, int p2, int p3, int p4, int p5) { throw new UnsupportedOperationException("TODO"); } // drawChunkMap (context, progressProvider, centerX, centerY, pixelSize, pixelMargin)
}
