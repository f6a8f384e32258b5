// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ItemEntity); not Minecraft itself.
package net.minecraft;

import java.util.UUID;

/** A dropped stack: falls and slides, can be picked up once its delay is over, despawns after five minutes. */
public class class_1542 extends class_1297 implements class_8046 {
    private static final int NEVER_DESPAWN_AGE = -32768;
    private class_1799 stack = class_1799.field_8037;
    private int itemAge;
    private int pickupDelay;
    private int health = 5;
    private UUID thrower;
    private UUID owner;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(world, x, y, z, stack, world.field_9229.method_43058() * 0.2 - 0.1, 0.2, world.field_9229.method_43058() * 0.2 - 0.1);
    }
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack, double velocityX, double velocityY, double velocityZ) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        method_18800(velocityX, velocityY, velocityZ);
        method_36456(field_5974.method_43057() * 360.0F);
        method_6979(stack);
    }
    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }
    public class_1799 method_6983() { return stack; } // getStack
    public void method_6979(class_1799 stack) { this.stack = stack; } // setStack
    public void method_35190() { itemAge = NEVER_DESPAWN_AGE; } // setNeverDespawn
    public void method_48349(UUID owner) { this.owner = owner; } // setOwner
    public void method_48350(class_1297 thrower) { this.thrower = thrower == null ? null : thrower.method_5667(); } // setThrower
    @Override
    public class_1297 method_24921() { // getOwner
        return owner == null || !(method_37908() instanceof class_3218 sw) ? null : sw.method_14190(owner);
    }
    public void method_6982(int pickupDelay) { this.pickupDelay = pickupDelay; } // setPickupDelay
    public void method_6988() { pickupDelay = 10; } // setToDefaultPickupDelay

    @Override
    public void method_5773() { // tick
        if (stack.method_7960()) {
            method_31472();
            return;
        }
        super.method_5773();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        // Only gravity and drag act here; Minecraft's dropped items also float up in water and
        // lava and merge with matching stacks nearby.
        applyGravityAndMove(0.04, 0.98);
        if (itemAge != NEVER_DESPAWN_AGE) itemAge++;
        if (!method_37908().field_9236 && itemAge >= 6000) method_31472();
    }

    /** A player touched it: into their inventory when the delay is over and it is theirs to take. */
    public void method_5694(class_1657 player) { // onPlayerCollision
        if (method_37908().field_9236 || pickupDelay > 0 || method_31481()) return;
        if (owner != null && !owner.equals(player.method_5667())) return;
        int count = stack.method_7947();
        // Minecraft also plays the pickup animation and counts the pickup statistic here; this
        // stub does neither.
        if (player.method_31548().method_7394(stack) && stack.method_7960()) {
            method_31472();
        } else if (stack.method_7947() < count) {
            method_6979(stack);
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) { // damage
        if (method_5679(source)) return false;
        // Any damage counts here; in Minecraft a nether star ignores explosions and fire-resistant
        // items ignore fire before health drops.
        health -= (int) amount;
        if (health <= 0) method_5650(class_1297.class_5529.field_26998);
        return true;
    }

    @Override
    protected void method_5652(class_2487 nbt) { // writeCustomDataToNbt
        nbt.method_10569("Age", itemAge);
        nbt.method_10569("PickupDelay", pickupDelay);
        nbt.method_10569("Health", health);
        if (thrower != null) nbt.method_25927("Thrower", thrower);
        if (owner != null) nbt.method_25927("Owner", owner);
        if (!stack.method_7960()) nbt.method_10566("Item", stack.method_57358(null));
    }
    @Override
    protected void method_5749(class_2487 nbt) { // readCustomDataFromNbt
        itemAge = nbt.method_10550("Age");
        pickupDelay = nbt.method_10550("PickupDelay");
        if (nbt.method_10545("Health")) health = nbt.method_10550("Health");
        thrower = nbt.method_25928("Thrower") ? nbt.method_25926("Thrower") : null;
        owner = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
        stack = nbt.method_10545("Item") ? class_1799.method_57359(null, nbt.method_10562("Item")) : class_1799.field_8037;
        if (stack.method_7960()) method_31472();
    }
}
