// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/block/BlockRenderManager); not Minecraft itself.
package net.minecraft;

public class class_776 {
    /** Block models are not rebuilt here: nothing is drawn. */
    public void method_3353(class_2680 p0, class_4587 p1, class_4597 p2, int p3, int p4) { } // renderBlockAsEntity
}
