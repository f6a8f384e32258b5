// Stand-in for Minecraft 1.21.1 (net/minecraft/network/packet/s2c/play/EntityVelocityUpdateS2CPacket); not Minecraft itself.
package net.minecraft;

/** Sets an entity's velocity on the client: the entity id and its velocity when the packet was made. */
public class class_2743 implements class_2596 {
    private final int entityId;
    private final double velocityX, velocityY, velocityZ;

    public class_2743(class_1297 entity) {
        class_243 v = entity.method_18798();
        this.entityId = entity.method_5628();
        this.velocityX = v.field_1352;
        this.velocityY = v.field_1351;
        this.velocityZ = v.field_1350;
    }

    public int method_11818() { return entityId; } // getEntityId
    public double method_11815() { return velocityX; } // getVelocityX
    public double method_11816() { return velocityY; } // getVelocityY
    public double method_11819() { return velocityZ; } // getVelocityZ
}
