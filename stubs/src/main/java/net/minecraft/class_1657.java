// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/player/PlayerEntity); not Minecraft itself.
package net.minecraft;

import com.mojang.datafixers.util.Either;

/**
 * A player: profile, inventory (its hands and armor are the inventory's slots), abilities, hunger, experience
 * and the sleep timer. Game mode, messages and permissions are the server player's (class_3222) hooks.
 */
public abstract class class_1657 extends class_1309 {
    private final com.mojang.authlib.GameProfile gameProfile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager = new class_1702();
    private int sleepTimer;
    public int field_7520; // experienceLevel
    public int field_7495; // totalExperience
    public float field_7510; // experienceProgress

    public class_1657(class_1937 world, class_2338 pos, float yaw, com.mojang.authlib.GameProfile gameProfile) {
        super(class_1299.field_6097, world);
        this.gameProfile = gameProfile;
        method_5826(gameProfile.getId());
        if (pos != null) method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
        this.field_7498 = new class_1723();
        this.field_7512 = field_7498;
    }
    public class_1723 field_7498; // playerScreenHandler
    public class_1703 field_7512; // currentScreenHandler
    protected static final class_2940<Byte> field_7518 = class_2945.method_12791(class_1657.class, class_2943.field_13319); // PLAYER_MODEL_PARTS

    public static class_5132.class_5133 method_7318() { // createPlayerAttributes
        // Adds only movement speed; Minecraft's player attributes also include attack damage,
        // attack speed, luck and the block and entity interaction ranges.
        return class_1309.method_26827().method_26868(class_5134.field_23719, 0.1F);
    }
    @Override
    protected void method_5693(class_2945.class_9222 builder) { // initDataTracker
        super.method_5693(builder);
        builder.method_56912(field_7518, (byte) 0);
    }

    public com.mojang.authlib.GameProfile method_7334() { return gameProfile; } // getGameProfile
    @Override
    public class_2561 method_5477() { return class_2561.method_43470(gameProfile.getName()); } // getName
    public class_1661 method_31548() { return inventory; } // getInventory
    public class_1656 method_31549() { return abilities; } // getAbilities
    public class_1702 method_7344() { return hungerManager; } // getHungerManager
    /**
     * Fixed at false here, as is the spectator check below; in Minecraft both follow the player's
     * game mode.
     */
    public boolean method_7337() { return false; } // isCreative
    @Override
    public boolean method_7325() { return false; } // isSpectator
    public void method_7353(class_2561 message, boolean overlay) { // sendMessage
    }
    public void method_7355() { // sendAbilitiesUpdate
    }
    @Override
    public float method_5751() { return method_5715() ? 1.27F : 1.62F; } // getStandingEyeHeight
    @Override
    public boolean method_5679(class_1282 source) { // isInvulnerableTo
        // Minecraft also makes players immune to drowning, fall, fire and freezing damage when the
        // matching game rules turn those off; this stub does not.
        return super.method_5679(source) || abilities.field_7480 && !source.method_48789(class_8103.field_42242);
    }
    public boolean method_7332(boolean ignoreHunger) { // canConsume
        return abilities.field_7480 || ignoreHunger || hungerManager.method_7587();
    }
    public boolean method_31550() { // isUsingSpyglass
        return method_6115() && method_6030().method_31574(class_1802.field_27070);
    }

    // ---- equipment is the inventory
    @Override
    public class_1799 method_6118(class_1304 slot) { // getEquippedStack
        switch (slot) {
            case field_6173: return inventory.method_7391();
            case field_6171: return inventory.field_7544.get(0);
            case field_48824: return class_1799.field_8037;
            default: return inventory.field_7548.get(slot.method_5927());
        }
    }
    @Override
    public void method_5673(class_1304 slot, class_1799 stack) { // equipStack
        switch (slot) {
            case field_6173: inventory.field_7547.set(inventory.field_7545, stack); break;
            case field_6171: inventory.field_7544.set(0, stack); break;
            case field_48824: break;
            default: inventory.field_7548.set(slot.method_5927(), stack);
        }
    }

    // ---- items
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) { // dropItem
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_6982(40);
        if (retainOwnership) item.method_48350(this);
        class_243 look = method_5720();
        item.method_18800(look.field_1352 * 0.3, look.field_1351 * 0.3 + 0.1, look.field_1350 * 0.3);
        method_37908().method_8649(item);
        return item;
    }
    @Override
    protected void method_16077(class_1282 source, boolean causedByPlayer) { // dropLoot: the inventory
        // Drops every stack whatever the keepInventory game rule says and leaves the slots filled;
        // Minecraft skips the drop when that rule is on and empties each slot it drops.
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 s = inventory.method_5441(i);
            if (!s.method_7960()) {
                class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), s);
                item.method_6982(40);
                method_37908().method_8649(item);
            }
        }
    }

    // ---- experience
    public int method_7349() { // getNextLevelExperience
        return field_7520 >= 30 ? 112 + (field_7520 - 30) * 9 : field_7520 >= 15 ? 37 + (field_7520 - 15) * 5 : 7 + field_7520 * 2;
    }
    public void method_7255(int experience) { // addExperience
        field_7510 += (float) experience / method_7349();
        field_7495 = Math.max(0, field_7495 + experience);
        while (field_7510 < 0.0F) {
            float f = field_7510 * method_7349();
            if (field_7520 > 0) {
                field_7520--;
                field_7510 = 1.0F + f / method_7349();
            } else {
                field_7520 = 0;
                field_7510 = 0.0F;
            }
        }
        while (field_7510 >= 1.0F) {
            field_7510 = (field_7510 - 1.0F) * method_7349();
            field_7520++;
            field_7510 /= method_7349();
        }
    }

    // ---- sleeping
    public com.mojang.datafixers.util.Either<class_1657.class_1658, class_3902> method_7269(class_2338 pos) { // trySleep
        method_18403(pos);
        sleepTimer = 0;
        return Either.right(class_3902.field_17274);
    }
    public void method_7358(boolean skipSleepTimer, boolean updateSleepingPlayers) { // wakeUp
        // The second argument is ignored here; in Minecraft it makes the server world recount its
        // sleeping players.
        super.method_18400();
        sleepTimer = skipSleepTimer ? 0 : 100;
    }
    @Override
    public void method_18400() { // wakeUp
        method_7358(true, true);
    }

    @Override
    public void method_5773() { // tick
        if (method_6113()) {
            if (++sleepTimer > 100) sleepTimer = 100;
            class_2338 bed = method_18398().orElse(null);
            if (!method_37908().field_9236 && (method_37908().method_8530() || bed == null
                    || !(method_37908().method_8320(bed).method_26204() instanceof class_2244))) {
                method_7358(false, true);
            }
        } else if (sleepTimer > 0 && ++sleepTimer >= 110) {
            sleepTimer = 0;
        }
        // Flying is imitated by turning gravity off; Minecraft keeps gravity on and damps vertical
        // speed while a flying player travels.
        if (abilities.field_7479 != method_5740()) method_5875(abilities.field_7479);
        super.method_5773();
        method_5847(method_36454());
        inventory.method_7381();
        if (!method_37908().field_9236 && !method_7325() && method_5805()) {
            double x = method_23317(), y = method_23318(), z = method_23321();
            class_238 reach = new class_238(x - 1.3, y - 0.5, z - 1.3, x + 1.3, y + method_17682() + 0.5, z + 1.3);
            // Only item entities are touched here; Minecraft runs player collision for every
            // entity in that box, such as experience orbs and arrows.
            for (class_1297 e : method_37908().method_8335(this, reach)) {
                if (e instanceof class_1542 item) item.method_5694(this);
            }
        }
    }

    // ---- NBT
    @Override
    protected void method_5652(class_2487 nbt) { // writeCustomDataToNbt
        super.method_5652(nbt);
        inventory.method_7384(nbt, "Inventory");
        nbt.method_10569("SelectedItemSlot", inventory.field_7545);
        nbt.method_10569("SleepTimer", sleepTimer);
        nbt.method_10569("XpLevel", field_7520);
        nbt.method_10569("XpTotal", field_7495);
        putTree(nbt, "XpP", field_7510);
        hungerManager.method_7582(nbt);
        // Writes four ability flags only; Minecraft's abilities tag also holds mayBuild, flySpeed
        // and walkSpeed.
        class_2487 ab = new class_2487();
        ab.method_10556("flying", abilities.field_7479);
        ab.method_10556("mayfly", abilities.field_7478);
        ab.method_10556("invulnerable", abilities.field_7480);
        ab.method_10556("instabuild", abilities.field_7477);
        nbt.method_10566("abilities", ab);
    }
    @Override
    protected void method_5749(class_2487 nbt) { // readCustomDataFromNbt
        super.method_5749(nbt);
        method_5826(gameProfile.getId());
        inventory.method_7397(nbt, "Inventory");
        inventory.field_7545 = nbt.method_10550("SelectedItemSlot");
        sleepTimer = nbt.method_10550("SleepTimer");
        field_7520 = nbt.method_10550("XpLevel");
        field_7495 = nbt.method_10550("XpTotal");
        Object p = getTree(nbt, "XpP");
        field_7510 = p == null ? 0.0F : (float) num(p);
        hungerManager.method_7584(nbt);
        if (nbt.method_10545("abilities")) {
            class_2487 ab = nbt.method_10562("abilities");
            abilities.field_7479 = ab.method_10577("flying");
            abilities.field_7478 = ab.method_10577("mayfly");
            abilities.field_7480 = ab.method_10577("invulnerable");
            abilities.field_7477 = ab.method_10577("instabuild");
        }
    }

    public enum class_1658 { // net/minecraft/entity/player/PlayerEntity$SleepFailureReason
        field_7528, // NOT_POSSIBLE_HERE
        field_7529, // NOT_POSSIBLE_NOW
        field_7530, // TOO_FAR_AWAY
        field_7531, // OBSTRUCTED (uncertain; SurviveServer refuses sleep with it on the final night)
        field_7532, // OTHER_PROBLEM
        field_7533; // NOT_SAFE
    }
}
