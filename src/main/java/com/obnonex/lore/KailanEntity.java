package com.obnonex.lore;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

/**
 * Kailan, a lore entity bound to one owning player. She stands still, looks at
 * her owner, plays the synced act, and vanishes when the owner is gone or her
 * time is up.
 */
public final class KailanEntity extends class_1588 {

    /**
     * These ids are the values stored in the synced ACT field, so both sides must agree on every
     * number.
     */
    public static final int IDLE = 0;
    public static final int WATCH = 1;
    public static final int ASK = 2;
    public static final int STRIKE = 3;
    public static final int PUSH = 4;
    public static final int REACH = 5;
    public static final int STEAL = 6;
    public static final int GUARD = 7;
    public static final int KNEEL = 8;
    public static final int TOUCH = 9;
    public static final int TILT_BACK = 10;

    /** Current act id, synced to clients. */
    private static final class_2940<Integer> ACT = class_2945.method_12791(KailanEntity.class,
            class_2943.field_13327);

    private UUID owner;
    /** Age in ticks at which the current act began. */
    public int actSince;
    /** Age in ticks at which she vanishes; -1 for none. */
    public int leaveAt = -1;
    public boolean shy;

    public KailanEntity(class_1299<? extends KailanEntity> type, class_1937 world) {
        super(type, world);
        this.field_6194 = 0;
        this.method_5971();
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 80.0)
                .method_26868(class_5134.field_23719, 0.0)
                .method_26868(class_5134.field_23717, 64.0)
                .method_26868(class_5134.field_23718, 1.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // ACT starts at IDLE, so act() has a value before any act is set.
        builder.method_56912(ACT, IDLE);
    }

    @Override
    public void method_5674(class_2940<?> data) {
        super.method_5674(data);
        // This runs for every tracked value change, so a client that receives a new act also
        // restarts its own actSince.
        if (ACT.equals(data)) {
            this.actSince = this.field_6012;
        }
    }

    /**
     * Setting the act it already has does nothing, so repeated calls don't reset actSince and
     * restart the act.
     */
    public void setAct(int act) {
        if (act() != act) {
            this.field_6011.method_12778(ACT, act);
            this.actSince = this.field_6012;
        }
    }

    public int act() {
        return this.field_6011.method_12789(ACT);
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public UUID owner() {
        return this.owner;
    }

    @Override
    protected void method_5959() {
        // No goals.
    }

    @Override
    protected void method_5958() {
        super.method_5958();

        // The owner lookup happens only in a server world, so on a client the tick ends after the
        // base tick.
        if (!(this.method_37908() instanceof class_3218 world)) {
            return;
        }
        class_3222 player = this.owner == null ? null : world.method_8503().method_3760().method_14602(this.owner);
        if (player == null || player.method_37908() != world) {
            // Owner is offline or in another world: leave after a short grace period.
            if (this.field_6012 > 40) {
                // This compares total age, not time since the owner left. Once she is older than
                // 40 ticks, she vanishes on the first tick the owner is missing. A null owner ends
                // the same way.
                this.vanish();
            }
            return;
        }

        if (this.act() != KNEEL && this.act() != STEAL && this.act() != REACH) {
            // Keep looking at the owner, except during acts that need their own head pose.
            this.method_5988().method_6226(player, 20.0F, 20.0F);
        }

        // A leaveAt of -1 disables the timed exit. Any value at or below the current age triggers
        // it on this tick.
        if (this.leaveAt >= 0 && this.field_6012 >= this.leaveAt) {
            this.vanish();
        }
    }

    /** Removes her with particles and a teleport sound. */
    public void vanish() {
        // An entity already removed is skipped, so the particles and sound play once even if
        // several paths call vanish.
        if (this.method_31481()) {
            return;
        }
        if (this.method_37908() instanceof class_3218 world) {
            world.method_14199(class_2398.field_11214, this.method_23317(), this.method_23318() + 1.8,
                    this.method_23321(), 50, 0.4, 1.4, 0.4, 0.6);
            world.method_43128(null, this.method_23317(), this.method_23318() + 1.5, this.method_23321(),
                    LoreServer.own("kailan_teleport"), class_3419.field_15251, 0.7F, 1.0F);
        }
        this.method_31472();
    }

    /** Searches down from `from`, at most `depth` blocks, for a position with solid ground below and
     * three blocks of air. null if none is found. */
    static class_2338 ground(class_3218 world, class_2338 from, int depth) {
        class_2338.class_2339 cursor = from.method_25503();
        // At most depth positions are tested, starting at from itself. For example, depth 3 from
        // y=70 tests 70, 69 and 68.
        for (int i = 0; i < depth; i++, cursor.method_10100(0, -1, 0)) {
            // The search stops at the world's lowest Y, so the block below is never looked up
            // outside the world.
            if (cursor.method_10264() <= world.method_31607()) {
                return null;
            }
            if (world.method_8320(cursor.method_10074()).method_26212(world, cursor.method_10074())
                    && world.method_8320(cursor).method_26215()
                    && world.method_8320(cursor.method_10084()).method_26215()
                    && world.method_8320(cursor.method_10086(2)).method_26215()) {
                // An immutable copy is returned because the cursor keeps being mutated.
                return cursor.method_10062();
            }
        }
        return null;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Only damage that bypasses invulnerability hurts her; a hit from a player makes her vanish.
        if (source.method_48789(class_8103.field_42242)) {
            return super.method_5643(source, amount);
        }
        // She vanishes only on the server and only when the attacker is a player. Every other hit
        // that doesn't bypass invulnerability returns false and has no effect.
        if (!this.method_37908().field_9236 && source.method_5529() instanceof class_1657) {
            this.vanish();
        }
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5680(class_3222 spectator) {
        return true;
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        return false;
    }

    @Override
    public boolean method_5974(double distanceSquared) {
        return false;
    }

    @Override
    public boolean method_31746() {
        return false;
    }

    @Override
    protected class_3414 method_5994() {
        return null; // no ambient sound
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_14797;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14608;
    }

    @Override
    public float method_6017() {
        return 0.55F;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The owner is written only when set. A load without the key leaves owner null, which
        // makes her vanish after 40 ticks of age.
        if (this.owner != null) {
            nbt.method_25927("PenumbraOwner", this.owner);
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.owner = nbt.method_25928("PenumbraOwner") ? nbt.method_25926("PenumbraOwner") : null;
    }
}
