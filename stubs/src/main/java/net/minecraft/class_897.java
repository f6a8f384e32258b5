// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/entity/EntityRenderer); not Minecraft itself.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected float field_4673; // shadowRadius
    protected float field_4672 = 1.0F; // shadowOpacity

    protected class_897(class_5617.class_5618 ctx) {
    }

    /** The base draws only the name label, which has nothing to draw on here. */
    public void method_3936(T p0, float p1, float p2, class_4587 p3, class_4597 p4, int p5) { } // render (entity, yaw, tickDelta, matrices, consumers, light)
    public abstract class_2960 method_3931(T p0); // getTexture
}
