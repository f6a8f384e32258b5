// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/entity/EntityRenderDispatcher); not Minecraft itself.
package net.minecraft;

public class class_898 {
    public <E extends class_1297> void method_3954(E p0, double p1, double p2, double p3, float p4, float p5, class_4587 p6, class_4597 p7, int p8) { throw new UnsupportedOperationException("TODO"); } // render
}
