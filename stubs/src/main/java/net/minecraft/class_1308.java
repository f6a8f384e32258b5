// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/mob/MobEntity); not Minecraft itself.
package net.minecraft;

/**
 * A mob: target, persistence, look control and navigation. Each server tick (after the living base tick):
 * despawn check, mobTick, navigation (steers the move target), then the walk toward it and the look control.
 */
public abstract class class_1308 extends class_1309 implements class_8152, class_9817 {
    private final class_1408 navigation;
    private final class_1333 lookControl;
    private class_1309 target;
    private boolean persistent;
    private boolean aiDisabled;
    private boolean attacking;
    private double moveX, moveY, moveZ, moveSpeed;
    private boolean moving;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.lookControl = new class_1333(this);
        this.navigation = method_5965(world);
        if (world != null && !world.field_9236) method_5959();
    }
    /**
     * Every mob starts with 5 experience points here. In Minecraft this field starts at 0, and
     * hostile mobs set 5 in their own constructor.
     */
    public int field_6194 = 5; // experiencePoints

    public static class_5132.class_5133 method_26828() { // createMobAttributes
        return class_1309.method_26827().method_26868(class_5134.field_23717, 16.0);
    }
    public class_1408 method_5942() { return navigation; } // getNavigation
    protected class_1408 method_5965(class_1937 world) { // createNavigation
        return new class_1408(this, world) {
        };
    }
    public class_1333 method_5988() { return lookControl; } // getLookControl
    protected void method_5959() { // initGoals
    }
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData) { // initialize
        return entityData;
    }
    public float method_5944(class_7 nodeType) { return nodeType.method_11(); } // getPathfindingPenalty

    // ---- persistence and despawn
    public boolean method_5947() { return persistent; } // isPersistent
    public void method_5971() { persistent = true; } // setPersistent
    public boolean method_5974(double distanceSquared) { return true; } // canImmediatelyDespawn
    public void method_5982() { // checkDespawn
        class_1937 w = method_37908();
        if (this instanceof class_1569 && w.method_8407() == class_1267.field_5801) {
            method_31472();
            return;
        }
        if (persistent) return;
        double nearest = -1.0;
        for (class_1657 p : w.method_18456()) {
            double d = p.method_5858(this);
            if (!p.method_7325() && (nearest < 0 || d < nearest)) nearest = d;
        }
        // Only the immediate despawn beyond 128 blocks is modelled. Minecraft also despawns idle
        // mobs at random once they are over 32 blocks from the nearest player.
        if (nearest > 128.0 * 128.0 && method_5974(nearest)) method_31472();
    }

    // ---- target
    public void method_5977(boolean aiDisabled) { this.aiDisabled = aiDisabled; } // setAiDisabled
    public void method_5980(class_1309 target) { this.target = target; } // setTarget
    @Override
    public class_1309 method_5968() { return target; } // getTarget
    public boolean method_6510() { return attacking; } // isAttacking
    protected class_3414 method_5994() { return null; } // getAmbientSound
    @Override
    public boolean method_60953() { return false; } // isLeashed (no leads in the stand-in)

    // ---- movement
    /** Where the navigation wants to go this tick, and how fast (a multiplier of the movement speed attribute). */
    public void moveTo(double x, double y, double z, double speed) {
        moveX = x;
        moveY = y;
        moveZ = z;
        moveSpeed = speed;
        moving = true;
    }

    protected void method_5958() { // mobTick
    }

    @Override
    protected void method_6023() { // tickNewAi
        method_5982();
        if (method_31481() || aiDisabled) return;
        if (target != null && !target.method_5805()) target = null;
        // Here mobTick runs before navigation and no goal selectors tick. Minecraft ticks the
        // goals, then navigation, then mobTick, then the move, look and jump controls.
        method_5958();
        if (method_31481()) return;
        navigation.method_6360();
        if (moving) {
            moving = false;
            double dx = moveX - method_23317(), dz = moveZ - method_23321();
            if (dx * dx + dz * dz > 2.5E-7) {
                float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
                method_36456(method_36454() + Math.max(-90.0F, Math.min(90.0F, class_3532.method_15393(yaw - method_36454()))));
                float speed = (float) (moveSpeed * method_26825(class_5134.field_23719));
                method_6125(speed);
                field_6250 = speed;
                if (method_24828() && field_5976 && stepHeight() < 1.0 && !method_6101()) method_6043();
            } else {
                field_6250 = 0;
            }
        } else {
            field_6250 = 0;
        }
        lookControl.method_6231();
    }

    // ---- NBT
    @Override
    protected void method_5652(class_2487 nbt) { // writeCustomDataToNbt
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
        if (aiDisabled) nbt.method_10556("NoAI", true);
    }
    @Override
    protected void method_5749(class_2487 nbt) { // readCustomDataFromNbt
        super.method_5749(nbt);
        persistent = nbt.method_10577("PersistenceRequired");
        aiDisabled = nbt.method_10577("NoAI");
    }
}
