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

    /**
     * Places the model at the entity (turned by the body yaw, tipped over while dying, flipped into model space),
     * poses it with setAngles, draws the body in the layer getRenderLayer picks, then each feature.
     */
    public void method_4054(T p0, float p1, float p2, class_4587 p3, class_4597 p4, int p5) { // render (LivingEntity overload)
        p3.method_22903();
        float bodyYaw = class_3532.method_17821(p2, p0.field_6220, p0.field_6283);
        float headYaw = class_3532.method_15393(class_3532.method_17821(p2, p0.field_6259, p0.field_6241) - bodyYaw);
        float headPitch = p0.method_5695(p2);
        float animationProgress = p0.field_6012 + p2;
        method_4058(p0, p3, animationProgress, bodyYaw, p2, 1.0F);
        p3.method_22905(-1.0F, -1.0F, 1.0F);
        method_4042(p0, p3, p2);
        p3.method_46416(0.0F, -1.501F, 0.0F);
        float limbDistance = 0.0F, limbAngle = 0.0F;
        if (p0.method_5805()) {
            double dx = p0.method_23317() - p0.field_6014, dz = p0.method_23321() - p0.field_5969;
            limbDistance = Math.min(1.0F, (float) Math.sqrt(dx * dx + dz * dz) * 4.0F);
            limbAngle = (p0.field_6039 + (p0.field_5973 - p0.field_6039) * p2) / 0.6F;
        }
        field_4737.method_2819(p0, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        boolean visible = !p0.method_5767();
        class_310 client = class_310.method_1551();
        boolean translucent = !visible && client != null && client.field_1724 != null && client.field_1724.method_7325();
        class_1921 layer = method_24302(p0, visible, translucent, false);
        if (layer != null) {
            int overlay = class_4608.method_23624(0.0F, p0.field_6235 > 0 || p0.field_6213 > 0);
            field_4737.method_2828(p3, p4.getBuffer(layer), p5, overlay, translucent ? 0x26FFFFFF : -1);
        }
        if (!p0.method_7325())
            for (class_3887<T, M> feature : features)
                feature.method_4199(p3, p4, p5, p0, limbAngle, limbDistance, p2, animationProgress, headYaw, headPitch);
        p3.method_22909();
        super.method_3936(p0, p1, p2, p3, p4, p5);
    }
    /** Turns the model to the body yaw and, while dying, tips it over by getLyingAngle. */
    protected void method_4058(T p0, class_4587 p1, float p2, float p3, float p4, float p5) { // setupTransforms (entity, matrices, animationProgress, bodyYaw, tickDelta, scale)
        if (!p0.method_6113()) p1.method_22907(class_7833.field_40716.rotationDegrees(180.0F - p3));
        if (p0.field_6213 > 0) {
            float tip = (float) Math.sqrt(Math.max(0.0F, (p0.field_6213 + p4 - 1.0F) / 20.0F * 1.6F));
            p1.method_22907(class_7833.field_40718.rotationDegrees(Math.min(1.0F, tip) * method_4039(p0)));
        }
    }
    protected void method_4042(T p0, class_4587 p1, float p2) { } // scale
    protected float method_4039(T p0) { return 90.0F; } // getLyingAngle
    /** The body layer: the model's own for a visible entity, translucent when only seen through, else none. */
    protected class_1921 method_24302(T p0, boolean p1, boolean p2, boolean p3) { // getRenderLayer
        class_2960 texture = method_3931(p0);
        if (p2) return class_1921.method_23689(texture);
        if (p1) return field_4737.method_23500(texture);
        return null;
    }
}
