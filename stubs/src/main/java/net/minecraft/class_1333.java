// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ai/control/LookControl); not Minecraft itself.
package net.minecraft;

/** Turns a mob's head (head yaw and pitch) toward a point, a limited number of degrees per tick. */
public class class_1333 {
    protected final class_1308 entity;
    private float maxYawChange, maxPitchChange;
    private int lookAtTimer;
    private double x, y, z;

    public class_1333(class_1308 entity) {
        this.entity = entity;
    }

    public void method_6226(class_1297 target, float maxYawChange, float maxPitchChange) { // lookAt
        double ty = target instanceof class_1309 ? target.method_23320() : target.method_23318() + target.method_17682() / 2.0;
        method_6230(target.method_23317(), ty, target.method_23321(), maxYawChange, maxPitchChange);
    }

    public void method_6230(double x, double y, double z, float maxYawChange, float maxPitchChange) { // lookAt
        this.x = x;
        this.y = y;
        this.z = z;
        this.maxYawChange = maxYawChange;
        this.maxPitchChange = maxPitchChange;
        this.lookAtTimer = 2;
    }

    /**
     * Unlike Minecraft's look control, this tick never levels the pitch first and never limits
     * head yaw to the body's maximum head rotation while the mob is navigating.
     */
    public void method_6231() { // tick
        if (lookAtTimer > 0) {
            lookAtTimer--;
            double dx = x - entity.method_23317(), dy = y - entity.method_23320(), dz = z - entity.method_23321();
            double h = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dy) > 1.0E-5 || h > 1.0E-5) {
                float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
                float pitch = (float) -Math.toDegrees(Math.atan2(dy, h));
                entity.field_6241 = turn(entity.field_6241, yaw, maxYawChange);
                entity.method_36457(turn(entity.method_36455(), pitch, maxPitchChange));
            }
        } else {
            entity.field_6241 = turn(entity.field_6241, entity.field_6283, 10.0F);
        }
    }

    private static float turn(float from, float to, float max) {
        float d = class_3532.method_15393(to - from);
        return from + Math.max(-max, Math.min(max, d));
    }
}
