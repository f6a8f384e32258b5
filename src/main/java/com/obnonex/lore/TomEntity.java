/*
 * Defines Tom's reflection as a lore spirit. The constructor calls `method_5971` on every
 * instance, `method_30948` returns false so other entities do not collide with it, and
 * `createAttributes` starts from the mob defaults and overrides four attribute values.
 */
package com.obnonex.lore;

/** O reflexo de Tom, um espírito da lore. */
public final class TomEntity extends LoreSpirit {


    public TomEntity(net.minecraft.class_1299<? extends TomEntity> type, net.minecraft.class_1937 world) {
        super(type, world);
        this.method_5971();
    }

    /** Sem colisão sólida com outras entidades. */
    @Override
    public boolean method_30948() {
        return false;
    }

    public static net.minecraft.class_5132.class_5133 createAttributes() {
        return net.minecraft.class_1308.method_26828()
            .method_26868(net.minecraft.class_5134.field_23716, 20.0)
            .method_26868(net.minecraft.class_5134.field_23719, 0.32)
            .method_26868(net.minecraft.class_5134.field_23717, 48.0)
            .method_26868(net.minecraft.class_5134.field_47761, 1.0);
    }
}
