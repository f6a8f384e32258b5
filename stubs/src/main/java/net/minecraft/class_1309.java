// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/LivingEntity); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

public abstract class class_1309 extends class_1297 implements class_9460 {
    private final Map<class_6880<class_1320>, Double> attributes = new HashMap<>();
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    private float lastDamageTaken;
    private boolean dead;
    private class_1309 attacker;
    private int lastAttackedTime;
    private class_2338 sleepingPosition;
    private class_1799 activeItemStack = class_1799.field_8037;
    private class_1268 activeHand = class_1268.field_5808;
    private int itemUseTimeLeft;
    private float movementSpeed;
    protected boolean field_6282; // jumping
    public float field_6250; // forwardSpeed
    public int field_6213; // deathTime

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132.class_5133 b = FabricDefaultAttributeRegistry.get(type);
        if (b == null && type != null) b = type.vanillaAttributes;
        if (b == null) b = method_26827();
        attributes.putAll(b.method_26866().values());
        this.health = method_6063();
        this.field_6241 = method_36454();
    }
    public float field_6220; // prevBodyYaw
    public int field_6235; // hurtTime
    public float field_6241; // headYaw
    public boolean field_6252; // handSwinging
    public int field_6254; // maxHurtTime
    public float field_6259; // prevHeadYaw
    public int field_6279; // handSwingTicks
    public float field_6283; // bodyYaw

    public static class_5132.class_5133 method_26827() { // createLivingAttributes
        return class_5132.method_26861().method_26867(class_5134.field_23716).method_26867(class_5134.field_23718)
                .method_26867(class_5134.field_23719).method_26867(class_5134.field_23724).method_26867(class_5134.field_47761);
    }

    // ---- attributes
    public double method_26826(class_6880<class_1320> attribute) { // getAttributeBaseValue
        Double v = attributes.get(attribute);
        return v != null ? v : attribute.comp_349().method_6169();
    }
    public double method_26825(class_6880<class_1320> attribute) { // getAttributeValue
        double v = method_26826(attribute);
        // Only slowness changes a value here, cutting speed by 15% per level: at level II, 0.25 ×
        // 0.7 = 0.175. Minecraft applies every attribute modifier, including other effects and
        // armor from worn items.
        if (attribute == class_5134.field_23719) {
            class_1293 slow = effects.get(class_1294.field_5909);
            if (slow != null) v *= 1.0 - 0.15 * (slow.method_5578() + 1);
        }
        return attribute.comp_349().method_6165(v);
    }
    @Override
    protected double stepHeight() { return method_26825(class_5134.field_47761); }

    // ---- health, damage and death
    public float method_6032() { return health; } // getHealth
    public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(method_6063(), health)); } // setHealth
    public float method_6063() { return (float) method_26825(class_5134.field_23716); } // getMaxHealth
    public void method_6025(float amount) { if (health > 0.0F) method_6033(health + amount); } // heal
    public boolean method_29504() { return health <= 0.0F; } // isDead
    @Override
    public boolean method_5805() { return !method_31481() && health > 0.0F; } // isAlive
    @Override public boolean method_5863() { return !method_31481(); } // canHit
    public class_1309 method_6065() { return attacker; } // getAttacker
    public void method_6015(class_1309 attacker) { // setAttacker
        this.attacker = attacker;
        this.lastAttackedTime = field_6012;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) { // damage
        if (method_37908().field_9236 || method_5679(source) || method_29504()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        if (source.method_48789(class_8111.IS_FIRE) && method_6059(class_1294.field_5918)) return false;
        if (method_6113()) method_18400();
        boolean fresh = true;
        if (field_6008 > 10) {
            if (amount <= lastDamageTaken) return false;
            applyDamage(source, amount - lastDamageTaken);
            lastDamageTaken = amount;
            fresh = false;
        } else {
            lastDamageTaken = amount;
            field_6008 = 20;
            applyDamage(source, amount);
            field_6254 = 10;
            field_6235 = 10;
        }
        class_1297 by = source.method_5529();
        if (by instanceof class_1309 living) method_6015(living);
        if (fresh && by != null) {
            double dx = by.method_23317() - method_23317(), dz = by.method_23321() - method_23321();
            method_6005(0.4, dx, dz);
        }
        if (method_29504()) {
            playSound(method_6002());
            method_6078(source);
        } else if (fresh) {
            playSound(method_6011(source));
        }
        return true;
    }
    @Override
    public void method_5768() { // kill
        method_5643(method_48923().method_51847(), Float.MAX_VALUE);
    }
    private void applyDamage(class_1282 source, float amount) {
        // Matches Minecraft's armor formula only at zero toughness. For armor 10 and 8 damage,
        // max(2, 10 − 4) = 6 armor counts, so 8 × (1 − 6/25) = 6.08. Toughness, protection
        // enchantments and absorption are not applied.
        if (!source.method_48789(class_8111.BYPASSES_ARMOR)) {
            float armor = (float) method_26825(class_5134.field_23724);
            float f = Math.max(armor / 5.0F, armor - 4.0F * amount / 8.0F);
            amount *= 1.0F - Math.min(20.0F, f) / 25.0F;
        }
        class_1293 res = effects.get(class_1294.field_5907);
        if (res != null && !source.method_48789(class_8103.field_42242)) {
            amount = Math.max(amount * (25 - (res.method_5578() + 1) * 5) / 25.0F, 0.0F);
        }
        if (amount > 0.0F) method_6033(health - amount);
    }
    public void method_6005(double strength, double x, double z) { // takeKnockback
        strength *= 1.0 - method_26825(class_5134.field_23718);
        if (strength <= 0.0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-4) return;
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2.0 - x / len * strength, method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351,
                v.field_1350 / 2.0 - z / len * strength);
    }
    public void method_6078(class_1282 source) { // onDeath
        if (method_31481() || dead) return;
        dead = true;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        method_16077(source, source.method_5529() instanceof class_1657);
    }
    protected void method_16077(class_1282 source, boolean causedByPlayer) { // dropLoot
    }
    protected void method_6108() { // updatePostDeath
        if (++field_6213 >= 20 && !method_31481()) method_5650(class_1297.class_5529.field_26998);
    }
    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) { // handleFallDamage
        if (method_6059(class_1294.field_5906)) return false;
        // A fixed three-block safe fall is used here. Minecraft reads the safe fall distance and
        // fall damage multiplier attributes instead.
        int dmg = (int) Math.ceil((fallDistance - 3.0F) * damageMultiplier);
        if (dmg <= 0) return false;
        method_5643(source, dmg);
        return true;
    }

    // ---- sounds
    protected class_3414 method_6002() { return null; } // getDeathSound
    protected class_3414 method_6011(class_1282 source) { return null; } // getHurtSound
    public float method_6017() { return (field_5974.method_43057() - field_5974.method_43057()) * 0.2F + 1.0F; } // getSoundPitch
    protected float method_6107() { return 1.0F; } // getSoundVolume
    protected class_3419 soundCategory() { return this instanceof class_1569 ? class_3419.field_15251 : class_3419.field_15256; }
    private void playSound(class_3414 sound) {
        if (sound != null && !method_5701()) {
            method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), sound, soundCategory(), method_6107(), method_6017());
        }
    }

    // ---- status effects
    public boolean method_6092(class_1293 effect) { return method_37222(effect, null); } // addStatusEffect
    public boolean method_37222(class_1293 effect, class_1297 source) { // addStatusEffect
        class_1293 had = effects.get(effect.method_5579());
        if (had == null) {
            effects.put(effect.method_5579(), effect);
            return true;
        }
        return had.upgrade(effect);
    }
    public boolean method_6059(class_6880<class_1291> effect) { return effects.containsKey(effect); } // hasStatusEffect
    public boolean method_6016(class_6880<class_1291> effect) { return effects.remove(effect) != null; } // removeStatusEffect
    public boolean method_6012() { // clearStatusEffects
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }
    public Collection<class_1293> method_6026() { return effects.values(); } // getStatusEffects
    protected void method_6050() { // tickStatusEffects
        Iterator<class_1293> it = effects.values().iterator();
        List<class_1293> active = new ArrayList<>();
        while (it.hasNext()) {
            class_1293 e = it.next();
            if (e.tick()) active.add(e);
            else it.remove();
        }
        for (class_1293 e : active) applyEffect(e);
    }
    private void applyEffect(class_1293 e) {
        class_6880<class_1291> type = e.method_5579();
        int amp = e.method_5578();
        // Only regeneration, saturation and slow falling act here. Regeneration heals one health
        // every 50 >> amplifier ticks, so every 25 ticks at level II. Poison, wither and other
        // effects do nothing each tick, unlike in Minecraft.
        if (type == class_1294.field_5924) {
            int every = 50 >> amp;
            if ((every <= 0 || e.method_5584() % every == 0) && health < method_6063()) method_6025(1.0F);
        } else if (type == class_1294.field_5922 && this instanceof class_1657 p && !method_37908().field_9236) {
            p.method_7344().method_7585(amp + 1, 1.0F);
        } else if (type == class_1294.field_5906) {
            field_6017 = 0.0F;
        }
    }

    // ---- equipment and hands
    @Override
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); } // getEquippedStack
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); } // equipStack
    public class_1799 method_5998(class_1268 hand) { return method_6118(handSlot(hand)); } // getStackInHand
    public void method_6122(class_1268 hand, class_1799 stack) { method_5673(handSlot(hand), stack); } // setStackInHand
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); } // getMainHandStack
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); } // getOffHandStack
    private static class_1304 handSlot(class_1268 hand) { return hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171; }

    // ---- using items
    public class_1799 method_6030() { return activeItemStack; } // getActiveItem
    public boolean method_6115() { return !activeItemStack.method_7960(); } // isUsingItem
    public void method_6019(class_1268 hand) { // setCurrentHand
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) return;
        activeItemStack = stack;
        activeHand = hand;
        itemUseTimeLeft = stack.method_7909().method_7881(stack, this);
    }
    public void method_6021() { // clearActiveItem
        activeItemStack = class_1799.field_8037;
        itemUseTimeLeft = 0;
    }
    private void tickActiveItem() {
        if (!method_6115()) return;
        if (activeItemStack != method_5998(activeHand)) {
            method_6021();
        } else if (--itemUseTimeLeft <= 0 && !method_37908().field_9236) {
            class_1799 result = activeItemStack.method_7909().method_7861(activeItemStack, method_37908(), this);
            method_6021();
            method_6122(activeHand, result);
        }
    }

    // ---- sleeping
    public Optional<class_2338> method_18398() { return Optional.ofNullable(sleepingPosition); } // getSleepingPosition
    public boolean method_6113() { return sleepingPosition != null; } // isSleeping
    public void method_18403(class_2338 pos) { // sleep
        method_5848();
        class_2680 state = method_37908().method_8320(pos);
        if (state.method_26204() instanceof class_2244) {
            method_37908().method_8652(pos, state.method_11657(class_2244.field_9968, true), 3);
        }
        method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.6875, pos.method_10260() + 0.5);
        sleepingPosition = pos;
        method_18800(0, 0, 0);
        EntitySleepEvents.START_SLEEPING.invoker().onStartSleeping(this, pos);
    }
    public void method_18400() { // wakeUp
        class_2338 pos = sleepingPosition;
        if (pos == null) return;
        sleepingPosition = null;
        class_2680 state = method_37908().method_8320(pos);
        if (state.method_26204() instanceof class_2244) {
            method_37908().method_8652(pos, state.method_11657(class_2244.field_9968, false), 3);
        }
        class_1937 w = method_37908();
        // Takes the first of north, east, south and west that has a solid floor and two clear
        // cells, or else the bed top. Minecraft checks more spots around the bed, and Fabric's
        // STOP_SLEEPING event is not fired here.
        for (class_2350 d : new class_2350[]{class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039}) {
            class_2338 at = pos.method_10093(d);
            if (w.method_8320(at.method_10074()).method_51366() && !w.method_8320(at).method_51366() && !w.method_8320(at.method_10084()).method_51366()) {
                method_5814(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5);
                return;
            }
        }
        method_5814(pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5);
    }

    // ---- sight
    public boolean method_6057(class_1297 entity) { // canSee
        if (entity.method_37908() != method_37908()) return false;
        class_243 from = method_33571(), to = entity.method_33571();
        if (to.method_1022(from) > 128.0) return false;
        return method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this))
                .method_17783() == class_239.class_240.field_1333;
    }
    public boolean method_18395(class_1309 target) { // canTarget
        if (target instanceof class_1657 p) {
            if (method_37908().method_8407() == class_1267.field_5801 || p.method_31549().field_7480 || p.method_7325()) return false;
        }
        return target.method_5805();
    }

    // ---- movement
    public boolean method_6101() { // isClimbing
        if (method_7325()) return false;
        // Climbing is decided by block id here rather than by Minecraft's climbable block tag. As
        // a result, an open trapdoor over a ladder does not count.
        class_2960 id = class_7923.field_41175.method_10221(method_37908().method_8320(method_24515()).method_26204());
        return id != null && (id.method_12832().equals("ladder") || id.method_12832().endsWith("vines") || id.method_12832().equals("vine")
                || id.method_12832().equals("scaffolding"));
    }
    public boolean method_6128() { return false; } // isFallFlying (no elytra in the stand-in)
    public float method_6029() { return movementSpeed; } // getMovementSpeed
    public void method_6125(float speed) { movementSpeed = speed; } // setMovementSpeed
    public void method_6043() { // jump
        class_243 v = method_18798();
        // The jump speed is fixed at 0.42 here. Minecraft scales it by the jump strength attribute
        // and the block's jump factor, and adds jump boost.
        method_18800(v.field_1352, 0.42, v.field_1350);
        if (method_5624()) {
            double r = Math.toRadians(method_36454());
            method_5762(-Math.sin(r) * 0.2, 0, Math.cos(r) * 0.2);
        }
    }
    @Override
    public float method_5791() { return field_6241; } // getHeadYaw
    @Override
    public void method_5847(float headYaw) { field_6241 = headYaw; } // setHeadYaw
    @Override
    public void method_5636(float bodyYaw) { field_6283 = bodyYaw; } // setBodyYaw

    @Override
    public void method_5773() { // tick
        super.method_5773();
        tickActiveItem();
        if (field_6252 && ++field_6279 >= 6) {
            field_6252 = false;
            field_6279 = 0;
        }
        method_6007();
        float dx = (float) (method_23317() - field_6014), dz = (float) (method_23321() - field_5969);
        if (dx * dx + dz * dz > 0.0025F) field_6283 = method_36454();
        float d = class_3532.method_15393(field_6241 - field_6283);
        if (d > 75.0F) field_6283 = field_6241 - 75.0F;
        if (d < -75.0F) field_6283 = field_6241 + 75.0F;
    }
    @Override
    public void method_5670() { // baseTick
        field_6220 = field_6283;
        field_6259 = field_6241;
        super.method_5670();
        if (field_6235 > 0) field_6235--;
        if (field_6008 > 0) field_6008--;
        if (method_29504() && method_37908() instanceof class_3218) method_6108();
        method_6050();
        if (attacker != null && (!attacker.method_5805() || field_6012 - lastAttackedTime > 100)) attacker = null;
    }
    public void method_6007() { // tickMovement
        if (method_29504() || method_6113()) {
            field_6282 = false;
            field_6250 = 0;
        } else if (!method_37908().field_9236) {
            method_6023();
        }
        if (field_6282 && method_24828()) method_6043();
        if (!method_6113()) method_6091(field_6250);
    }
    protected void method_6023() { // tickNewAi
    }
    /** One step of walking: the forward input along the yaw, then the move, gravity and friction. */
    public void method_6091(float forward) { // travel
        class_243 v = method_18798();
        if (forward != 0.0F) {
            // In the air the input is a fifth of the movement speed here. Minecraft uses a fixed
            // 0.02 for mobs without a player rider, and on the ground divides by the cube of the
            // block's slipperiness.
            double speed = method_24828() ? method_6029() : method_6029() * 0.2;
            double r = Math.toRadians(method_36454());
            v = v.method_1031(-Math.sin(r) * forward * speed, 0, Math.cos(r) * forward * speed);
        }
        if (method_6101() && (field_5976 || field_6282)) v = new class_243(v.field_1352, 0.2, v.field_1350);
        method_18799(v);
        moveBy(v.field_1352, v.field_1351, v.field_1350);
        v = method_18798();
        double g = method_5740() ? 0.0 : v.field_1351 <= 0.0 && method_6059(class_1294.field_5906) ? 0.01 : 0.08;
        // Friction assumes ordinary blocks: 0.6 × 0.91 = 0.546 on the ground and 0.91 in the air.
        // Minecraft uses the slipperiness of the block below, so ice slides further, and it moves
        // entities through water and lava by other rules.
        double f = method_24828() ? 0.546 : 0.91;
        double vy = (v.field_1351 - g) * 0.98;
        if (method_6101()) vy = Math.max(vy, -0.15);
        method_18800(v.field_1352 * f, vy, v.field_1350 * f);
    }
    public boolean method_6082(double x, double y, double z, boolean particleEffects) { // teleport
        // particleEffects is ignored and a spot in liquid is accepted here. Minecraft rejects
        // spots whose box holds fluid and, when asked, shows the teleport particles.
        class_1937 w = method_37908();
        class_2338 pos = class_2338.method_49637(x, y, z);
        int bottom = w.method_31607();
        while (pos.method_10264() > bottom && !w.method_8320(pos.method_10074()).method_51366()) pos = pos.method_10074();
        if (pos.method_10264() <= bottom) return false;
        double w2 = method_17681() / 2.0;
        double ny = pos.method_10264();
        if (collides(x - w2, ny, z - w2, x + w2, ny + method_17682(), z + w2)) return false;
        method_5859(x, ny, z);
        if (this instanceof class_1308 mob) mob.method_5942().method_6340();
        return true;
    }

    // ---- NBT
    @Override
    protected void method_5652(class_2487 nbt) { // writeCustomDataToNbt
        super.method_5652(nbt);
        putTree(nbt, "Health", health);
        nbt.method_10569("HurtTime", field_6235);
        nbt.method_10569("DeathTime", field_6213);
        if (!effects.isEmpty()) {
            List<Object> list = new ArrayList<>();
            for (class_1293 e : effects.values()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", e.method_5579().method_55840());
                m.put("amplifier", e.method_5578());
                m.put("duration", e.method_5584());
                list.add(m);
            }
            putTree(nbt, "active_effects", list);
        }
        if (sleepingPosition != null) {
            nbt.method_10569("SleepingX", sleepingPosition.method_10263());
            nbt.method_10569("SleepingY", sleepingPosition.method_10264());
            nbt.method_10569("SleepingZ", sleepingPosition.method_10260());
        }
        // Equipment goes into one compound keyed by slot name here, while Minecraft's mobs save
        // ArmorItems and HandItems lists.
        if (!equipment.isEmpty()) {
            class_2487 eq = new class_2487();
            equipment.forEach((slot, stack) -> {
                if (!stack.method_7960()) eq.method_10566(slot.method_15434(), stack.method_57358(null));
            });
            nbt.method_10566("equipment", eq);
        }
    }
    @Override
    protected void method_5749(class_2487 nbt) { // readCustomDataFromNbt
        super.method_5749(nbt);
        Object h = getTree(nbt, "Health");
        // The saved value is assigned as is, without the clamp to max health that Minecraft's load
        // applies through setHealth.
        if (h != null) health = (float) num(h);
        field_6235 = nbt.method_10550("HurtTime");
        field_6213 = nbt.method_10550("DeathTime");
        Object list = getTree(nbt, "active_effects");
        if (list instanceof List<?> l) {
            for (Object o : l) {
                Map<?, ?> m = (Map<?, ?>) o;
                class_6880<class_1291> type = class_7923.field_41174.method_55841(class_2960.method_12829(String.valueOf(m.get("id")))).orElse(null);
                if (type != null) effects.put(type, new class_1293(type, (int) num(m.get("duration")), (int) num(m.get("amplifier"))));
            }
        }
        sleepingPosition = nbt.method_10545("SleepingX")
                ? new class_2338(nbt.method_10550("SleepingX"), nbt.method_10550("SleepingY"), nbt.method_10550("SleepingZ")) : null;
        if (nbt.method_10545("equipment")) {
            class_2487 eq = nbt.method_10562("equipment");
            for (class_1304 slot : class_1304.values()) {
                if (eq.method_10545(slot.method_15434())) equipment.put(slot, class_1799.method_57359(null, eq.method_10562(slot.method_15434())));
            }
        }
    }
}
