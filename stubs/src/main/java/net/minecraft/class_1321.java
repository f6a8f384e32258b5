// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/passive/TameableEntity); not Minecraft itself.
package net.minecraft;

import java.util.UUID;

public abstract class class_1321 extends class_1429 implements class_8046 {
    private UUID ownerUuid;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }
    public boolean method_6171(class_1309 entity) { return entity == method_24921(); } // isOwner
    /**
     * Tamed here just means an owner is set; in Minecraft tamed is its own tracked flag.
     */
    public boolean method_6181() { return ownerUuid != null; } // isTamed
    @Override
    public class_1309 method_24921() { // getOwner
        return ownerUuid == null ? null : method_37908().method_18470(ownerUuid);
    }
    @Override
    protected void method_5652(class_2487 nbt) { // writeCustomDataToNbt
        super.method_5652(nbt);
        if (ownerUuid != null) nbt.method_25927("Owner", ownerUuid);
    }
    @Override
    protected void method_5749(class_2487 nbt) { // readCustomDataFromNbt
        super.method_5749(nbt);
        ownerUuid = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
    }
}
