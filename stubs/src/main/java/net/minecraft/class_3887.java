// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/entity/feature/FeatureRenderer); not Minecraft itself.
package net.minecraft;

public abstract class class_3887<T extends class_1297, M extends class_583<T>> {
    private final class_3883<T, M> context;

    public class_3887(class_3883<T, M> context) {
        this.context = context;
    }

    public M method_17165() { return context.method_4038(); } // getContextModel
    public abstract void method_4199(class_4587 p0, class_4597 p1, int p2, T p3, float p4, float p5, float p6, float p7, float p8, float p9); // render (matrices, consumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch)
}
