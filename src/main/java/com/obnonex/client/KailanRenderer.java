package com.obnonex.client;

import com.obnonex.client.rig.KailanRig;
import com.obnonex.lore.KailanEntity;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/**
 * Kailan in the world: the shared {@link KailanBody} in her ender skin, posed from the synced act
 * and turning her head toward where the entity looks. No shadow, and nothing in the shader shadow pass
 * or while she is invisible.
 */
final class KailanRenderer extends class_897<KailanEntity> {
    /** The faint glow shell she always carries. */
    static final float GLOW = 0.2f;

    KailanRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.field_4673 = 0f;
        this.field_4672 = 0f;
    }

    @Override
    public void method_3936(KailanEntity e, float yaw, float tickDelta, class_4587 matrices,
                            class_4597 consumers, int light) {
        if (GlimpseRenderer.IrisShadow.active() || e.method_5767()) return;
        float body = class_3532.method_17821(tickDelta, e.field_6220, e.field_6283);
        float head = class_3532.method_17821(tickDelta, e.field_6259, e.field_6241);
        float t = e.field_6012 + tickDelta;
        int act = e.act();
        KailanBody b = KailanBody.get();
        b.pose(mode(act), t, t - e.actSince, act == KailanEntity.ASK ? 1f : 0f,
                (float) Math.toRadians(class_3532.method_15393(head - body)));
        b.draw(matrices, consumers, KailanRig.SKIN, KailanRig.EYES, light, body, 1f, GLOW);
        super.method_3936(e, yaw, tickDelta, matrices, consumers, light);
    }

    /** The body mode that acts out each act. */
    static KailanBody.Mode mode(int act) {
        return switch (act) {
            case KailanEntity.ASK -> KailanBody.Mode.TALK;
            case KailanEntity.STRIKE, KailanEntity.PUSH, KailanEntity.REACH, KailanEntity.STEAL,
                 KailanEntity.TOUCH -> KailanBody.Mode.HOLD;
            case KailanEntity.GUARD -> KailanBody.Mode.HUG;
            case KailanEntity.KNEEL -> KailanBody.Mode.KNEEL;
            case KailanEntity.TILT_BACK -> KailanBody.Mode.LOOK_UP;
            default -> KailanBody.Mode.IDLE; // IDLE, WATCH
        };
    }

    @Override
    public class_2960 method_3931(KailanEntity entity) {
        return KailanRig.SKIN;
    }
}
