// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/entity/LivingEntityRenderer); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected M field_4737; // model
    protected final List<class_3887<T, M>> features = new ArrayList<>();

    public class_922(class_5617.class_5618 ctx, M model, float shadowRadius) {
        super(ctx);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    protected final boolean method_4046(class_3887<T, M> p0) { return features.add(p0); } // addFeature
    @Override
    public M method_4038() { return field_4737; } // getModel
    @Override
    public void method_3936(T p0, float p1, float p2, class_4587 p3, class_4597 p4, int p5) { method_4054(p0, p1, p2, p3, p4, p5); } // render
    public void method_4054(T p0, float p1, float p2, class_4587 p3, class_4597 p4, int p5) { throw new UnsupportedOperationException("TODO"); } // render (LivingEntity overload)
    protected void method_4058(T p0, class_4587 p1, float p2, float p3, float p4, float p5) { throw new UnsupportedOperationException("TODO"); } // setupTransforms (entity, matrices, animationProgress, bodyYaw, tickDelta, scale)
    protected void method_4042(T p0, class_4587 p1, float p2) { throw new UnsupportedOperationException("TODO"); } // scale
    protected float method_4039(T p0) { throw new UnsupportedOperationException("TODO"); } // getLyingAngle
    protected class_1921 method_24302(T p0, boolean p1, boolean p2, boolean p3) { throw new UnsupportedOperationException("TODO"); } // getRenderLayer
}
