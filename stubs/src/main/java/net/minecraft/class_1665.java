// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/projectile/PersistentProjectileEntity); not Minecraft itself.
package net.minecraft;

import java.util.UUID;

/** An arrow-like projectile: flies by its velocity under gravity until it sticks in a block. */
public abstract class class_1665 extends class_1297 implements class_8046 {
    private UUID ownerUuid;
    private boolean inGround;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
    }
    @Override
    public class_1297 method_24921() { // getOwner
        return ownerUuid == null || !(method_37908() instanceof class_3218 sw) ? null : sw.method_14190(ownerUuid);
    }
    @Override
    public void method_5773() { // tick
        super.method_5773();
        if (inGround) return;
        class_243 v = method_18798();
        moveBy(v.field_1352, v.field_1351, v.field_1350);
        if (field_5976 || method_24828() || field_5992) {
            inGround = true;
            method_18799(class_243.field_1353);
        } else {
            method_18800(v.field_1352 * 0.99, v.field_1351 * 0.99 - 0.05, v.field_1350 * 0.99);
        }
    }
}
