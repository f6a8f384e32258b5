// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/Entity); not Minecraft itself.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.impl.attachment.AttachmentStore;

/**
 * A plain entity whose movement, fire, removal and NBT work from its own fields and the world's
 * block states, and whose teleport into another world rebuilds it from its NBT. Subclasses hook in
 * through protected methods that do nothing here (data tracker, custom NBT, step sound, damage),
 * which the tick, move and save paths call.
 */
public abstract class class_1297 implements class_1275, class_5568, class_2165, class_9221, net.fabricmc.fabric.api.attachment.v1.AttachmentTarget {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();
    private int id = CURRENT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final class_1299<?> type;
    private class_1937 world;
    private double x, y, z;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch;
    private boolean onGround;
    private class_1297.class_5529 removalReason;
    private class_2561 customName;
    private boolean customNameVisible, invisible, silent, noGravity, invulnerable, sneaking, sprinting, swimming;
    private int fireTicks = -1;
    private class_1297 vehicle;
    private java.util.function.Consumer<class_1297.class_5529> changeListener;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.field_5974 = class_5819.method_43047();
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.method_56911();
    }
    public boolean field_5960; // noClip
    public double field_5969; // prevZ
    public float field_5973; // horizontalSpeed
    public class_5819 field_5974; // random
    public boolean field_5976; // horizontalCollision
    public float field_5982; // prevYaw
    public float field_5994; // distanceTraveled
    public int field_6008; // timeUntilRegen
    public class_2945 field_6011; // dataTracker
    public int field_6012; // age
    public double field_6014; // prevX
    public float field_6017; // fallDistance
    public double field_6036; // prevY
    public boolean field_6037; // velocityModified
    public float field_6039; // prevHorizontalSpeed
    public float field_6004; // prevPitch
    public boolean field_5992; // verticalCollision

    // ---- identity, type, world
    @Override
    public int method_5628() { return id; } // getId
    public void method_5838(int id) { this.id = id; } // setId
    @Override
    public UUID method_5667() { return uuid; } // getUuid
    public void method_5826(UUID uuid) { this.uuid = uuid; } // setUuid
    public String method_5845() { return uuid.toString(); } // getUuidAsString
    public class_1299<?> method_5864() { return type; } // getType
    public class_1937 method_37908() { return world; } // getWorld
    /** Host/world: moves this entity object into another world (dimension change). */
    public void method_51502(class_1937 world) { this.world = world; } // setWorld
    public net.minecraft.server.MinecraftServer method_5682() { return world.method_8503(); } // getServer
    public class_8109 method_48923() { return world.method_48963(); } // getDamageSources
    @Override
    public boolean method_31746() { return type == null || type.saveable(); } // shouldSave

    // ---- position and rotation
    public class_243 method_19538() { return new class_243(x, y, z); } // getPos
    public double method_23317() { return x; } // getX
    public double method_23318() { return y; } // getY
    public double method_23321() { return z; } // getZ
    public int method_31477() { return class_3532.method_15357(x); } // getBlockX
    public int method_31478() { return class_3532.method_15357(y); } // getBlockY
    public int method_31479() { return class_3532.method_15357(z); } // getBlockZ
    @Override
    public class_2338 method_24515() { return new class_2338(method_31477(), method_31478(), method_31479()); } // getBlockPos
    public class_1923 method_31476() { return new class_1923(method_24515()); } // getChunkPos
    public class_2338 method_23312() { return new class_2338(method_31477(), class_3532.method_15357(y - 1.0E-5), method_31479()); } // getSteppingPos
    public class_2680 method_25936() { return world.method_8320(method_23312()); } // getSteppingBlockState
    public void method_23327(double x, double y, double z) { this.x = x; this.y = y; this.z = z; } // setPos
    public void method_5814(double x, double y, double z) { method_23327(x, y, z); } // setPosition
    public void method_33574(class_243 pos) { method_5814(pos.field_1352, pos.field_1351, pos.field_1350); } // setPosition
    public void method_22862() { // resetPosition
        field_6014 = x; field_6036 = y; field_5969 = z;
        field_5982 = yaw; field_6004 = pitch;
    }
    public void method_5808(double x, double y, double z, float yaw, float pitch) { // refreshPositionAndAngles
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        method_22862();
    }
    public void method_5859(double x, double y, double z) { // requestTeleport
        method_5808(x, y, z, yaw, pitch);
    }
    /** Into another world when the target's world differs: a copy made from this entity's NBT replaces it there. */
    public class_1297 method_5731(class_5454 target) { // teleportTo
        class_3218 dest = target.comp_2820();
        class_243 p = target.comp_2821();
        if (dest == world) {
            method_5808(p.field_1352, p.field_1351, p.field_1350, target.comp_2823(), target.comp_2824());
            method_18799(target.comp_2822());
            return this;
        }
        class_1297 copy = type.method_5883(dest);
        if (copy == null) return null;
        copy.method_5651(method_5647(new class_2487()));
        AttachmentStore.copy(this, copy, false);
        copy.method_5808(p.field_1352, p.field_1351, p.field_1350, target.comp_2823(), target.comp_2824());
        copy.method_18799(target.comp_2822());
        method_5650(class_1297.class_5529.field_27002);
        dest.method_8649(copy);
        return copy;
    }
    public class_243 method_30950(float tickDelta) { // getLerpedPos
        return new class_243(field_6014 + (x - field_6014) * tickDelta, field_6036 + (y - field_6036) * tickDelta, field_5969 + (z - field_5969) * tickDelta);
    }
    public float method_36454() { return yaw; } // getYaw
    public float method_36455() { return pitch; } // getPitch
    public void method_36456(float yaw) { if (Float.isFinite(yaw)) this.yaw = yaw; } // setYaw
    public void method_36457(float pitch) { if (Float.isFinite(pitch)) this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch % 360.0F)); } // setPitch
    public float method_5705(float tickDelta) { return tickDelta == 1.0F ? yaw : field_5982 + (yaw - field_5982) * tickDelta; } // getYaw
    public float method_5695(float tickDelta) { return tickDelta == 1.0F ? pitch : field_6004 + (pitch - field_6004) * tickDelta; } // getPitch
    public float method_5791() { return 0.0F; } // getHeadYaw
    public void method_5847(float headYaw) { } // setHeadYaw
    public void method_5636(float bodyYaw) { } // setBodyYaw
    public class_243 method_5720() { return rotationVector(pitch, yaw); } // getRotationVector
    public class_243 method_5828(float tickDelta) { return rotationVector(method_5695(tickDelta), method_5705(tickDelta)); } // getRotationVec
    protected static class_243 rotationVector(float pitch, float yaw) {
        double f = Math.toRadians(pitch), g = Math.toRadians(-yaw);
        double cg = Math.cos(g), sg = Math.sin(g), cf = Math.cos(f), sf = Math.sin(f);
        return new class_243(sg * cf, -sf, cg * cf);
    }
    public class_2350 method_5735() { // getHorizontalFacing
        switch (class_3532.method_15357(yaw / 90.0 + 0.5) & 3) {
            case 0: return class_2350.field_11035;
            case 1: return class_2350.field_11039;
            case 2: return class_2350.field_11043;
            default: return class_2350.field_11034;
        }
    }

    // ---- size and eyes
    protected class_4048 dimensions() { return type.method_18386(); }
    public float method_17682() { return dimensions().comp_2185(); } // getHeight
    public float method_17681() { return dimensions().comp_2184(); } // getWidth
    public float method_5751() { return dimensions().comp_2188(); } // getStandingEyeHeight
    public double method_23320() { return y + method_5751(); } // getEyeY
    public class_243 method_33571() { return new class_243(x, method_23320(), z); } // getEyePos
    public class_243 method_5836(float tickDelta) { // getCameraPosVec
        class_243 p = method_30950(tickDelta);
        return new class_243(p.field_1352, p.field_1351 + method_5751(), p.field_1350);
    }
    @Override
    public class_238 method_5829() { return dimensions().method_30757(method_19538()); } // getBoundingBox

    // ---- distances
    public double method_5707(class_243 pos) { // squaredDistanceTo
        double dx = x - pos.field_1352, dy = y - pos.field_1351, dz = z - pos.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }
    public double method_5858(class_1297 other) { return method_5707(other.method_19538()); } // squaredDistanceTo
    public float method_5739(class_1297 other) { return (float) Math.sqrt(method_5858(other)); } // distanceTo

    // ---- velocity and movement
    public class_243 method_18798() { return velocity; } // getVelocity
    public void method_18799(class_243 velocity) { this.velocity = velocity; } // setVelocity
    public void method_18800(double x, double y, double z) { method_18799(new class_243(x, y, z)); } // setVelocity
    public void method_5762(double dx, double dy, double dz) { // addVelocity
        method_18800(velocity.field_1352 + dx, velocity.field_1351 + dy, velocity.field_1350 + dz);
    }
    public boolean method_24828() { return onGround; } // isOnGround
    public void method_24830(boolean onGround) { this.onGround = onGround; } // setOnGround

    /** Moves by the given offset, stopped by blocks that block movement; steps up to the step height on the ground. */
    protected void moveBy(double dx, double dy, double dz) {
        if (field_5960) {
            method_5814(x + dx, y + dy, z + dz);
            return;
        }
        double w = method_17681() / 2.0, h = method_17682();
        double ox = x, oy = y, oz = z;
        double ny = y;
        boolean landed = false;
        if (dy < 0) {
            double target = y + dy;
            while (ny > target) {
                double next = Math.max(target, ny - 0.9);
                if (collides(x - w, next, z - w, x + w, next + h, z + w)) {
                    ny = Math.min(ny, Math.floor(next) + 1.0);
                    landed = true;
                    break;
                }
                ny = next;
            }
        } else if (dy > 0) {
            double target = y + dy;
            while (ny < target) {
                double next = Math.min(target, ny + 0.9);
                if (collides(x - w, next, z - w, x + w, next + h, z + w)) {
                    ny = Math.max(ny, Math.floor(next + h) - h);
                    break;
                }
                ny = next;
            }
        }
        field_5992 = ny != y + dy;
        if (field_5992) velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
        double nx = x + dx, nz = z + dz;
        boolean blockedX = collides(nx - w, ny, z - w, nx + w, ny + h, z + w);
        double cx = blockedX ? x : nx;
        boolean blockedZ = collides(cx - w, ny, nz - w, cx + w, ny + h, nz + w);
        if ((blockedX || blockedZ) && (onGround || landed)) {
            double sy = Math.floor(ny + 1.0E-6) + 1.0;
            if (sy - ny <= stepHeight() + 1.0E-6 && !collides(x - w, sy, z - w, x + w, sy + h, z + w)
                    && !collides(nx - w, sy, nz - w, nx + w, sy + h, nz + w)) {
                ny = sy;
                blockedX = blockedZ = false;
            }
        }
        field_5976 = blockedX || blockedZ;
        method_5814(blockedX ? x : nx, ny, blockedZ ? z : nz);
        if (blockedX) velocity = new class_243(0, velocity.field_1351, velocity.field_1350);
        if (blockedZ) velocity = new class_243(velocity.field_1352, velocity.field_1351, 0);
        onGround = landed || (dy <= 0 && collides(x - w, y - 0.01, z - w, x + w, y, z + w));
        double moved = Math.sqrt((x - ox) * (x - ox) + (z - oz) * (z - oz));
        field_5973 += (float) moved * 0.6F;
        field_5994 += (float) moved;
        if (onGround && moved > 0 && !silent && field_5994 > nextStep) {
            nextStep = field_5994 + 1.0F;
            class_2338 below = method_23312();
            method_5712(below, world.method_8320(below));
        }
        if (onGround) {
            if (field_6017 > 0) method_5747(field_6017, 1.0F, world.method_48963().method_48827());
            field_6017 = 0;
        } else if (y < oy) {
            field_6017 += (float) (oy - y);
        }
    }
    private float nextStep = 1.0F;

    protected double stepHeight() { return 0.0; }

    /** Whether any block cell touched by the box blocks movement. */
    protected boolean collides(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        int x0 = class_3532.method_15357(minX + 1.0E-7), x1 = class_3532.method_15357(maxX - 1.0E-7);
        int y0 = class_3532.method_15357(minY + 1.0E-7), y1 = class_3532.method_15357(maxY - 1.0E-7);
        int z0 = class_3532.method_15357(minZ + 1.0E-7), z1 = class_3532.method_15357(maxZ - 1.0E-7);
        for (int bx = x0; bx <= x1; bx++) {
            for (int by = y0; by <= y1; by++) {
                for (int bz = z0; bz <= z1; bz++) {
                    if (world.method_8320(new class_2338(bx, by, bz)).method_51366()) return true;
                }
            }
        }
        return false;
    }

    /**
     * Empty here, where Minecraft plays the stepped-on block's step sound.
     */
    protected void method_5712(class_2338 pos, class_2680 state) { // playStepSound
    }

    // ---- flags
    public boolean method_5715() { return sneaking; } // isSneaking
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; } // setSneaking
    /**
     * Mirrors the sneaking flag, where Minecraft checks for the crouching pose.
     */
    public boolean method_18276() { return sneaking; } // isInSneakingPose
    public boolean method_5624() { return sprinting; } // isSprinting
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; } // setSprinting
    public boolean method_5681() { return swimming; } // isSwimming
    public boolean method_5767() { return invisible; } // isInvisible
    public void method_5648(boolean invisible) { this.invisible = invisible; } // setInvisible
    public boolean method_5701() { return silent; } // isSilent
    public void method_5803(boolean silent) { this.silent = silent; } // setSilent
    public boolean method_5740() { return noGravity; } // hasNoGravity
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; } // setNoGravity
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; } // setInvulnerable
    public boolean method_30948() { return false; } // isCollidable
    public boolean method_5810() { return false; } // isPushable
    public boolean method_5863() { return false; } // canHit
    public boolean method_5732() { return true; } // isAttackable
    public boolean method_7325() { return false; } // isSpectator
    public boolean method_5680(class_3222 spectator) { return true; } // canBeSpectated
    public boolean method_5765() { return vehicle != null; } // hasVehicle
    /**
     * Only forgets the vehicle, where Minecraft also takes the entity out of the vehicle's
     * passenger list.
     */
    public void method_5848() { vehicle = null; } // stopRiding

    // ---- water
    public boolean method_5799() { // isTouchingWater
        return world.method_8316(method_24515()).method_15767(class_3486.field_15517);
    }
    public boolean method_5869() { // isSubmergedInWater
        return world.method_8316(class_2338.method_49637(x, method_23320() - 0.11, z)).method_15767(class_3486.field_15517);
    }

    // ---- fire
    public int method_20802() { return fireTicks; } // getFireTicks
    public void method_20803(int fireTicks) { this.fireTicks = fireTicks; } // setFireTicks
    /**
     * Counts fire ticks alone, where Minecraft reports false for fire-immune entities.
     */
    public boolean method_5809() { return fireTicks > 0; } // isOnFire
    /**
     * Leaves a negative count as it is, where Minecraft sets the fire ticks to 0.
     */
    public void method_5646() { fireTicks = Math.min(fireTicks, 0); } // extinguish
    public boolean method_5753() { return type != null && type.fireImmune(); } // isFireImmune
    public boolean method_5862() { return method_5809() && !method_7325(); } // doesRenderOnFire

    // ---- names
    public void method_5665(class_2561 name) { this.customName = name; } // setCustomName
    public void method_5880(boolean visible) { this.customNameVisible = visible; } // setCustomNameVisible
    @Override
    public class_2561 method_5477() { // getName
        return customName != null ? customName : class_2561.method_43471(type.method_5882());
    }

    // ---- commands and messages
    public boolean method_5687(int level) { return method_5691() >= level; } // hasPermissionLevel
    protected int method_5691() { return 0; } // getPermissionLevel
    public class_2168 method_5671() { // getCommandSource
        return new class_2168(this, method_19538(), yaw, pitch, world instanceof class_3218 sw ? sw : null, method_5691(),
                method_5477().getString(), method_5682(), this);
    }
    @Override
    public void method_43496(class_2561 message) { // sendMessage
    }

    // ---- removal and damage
    public boolean method_31481() { return removalReason != null; } // isRemoved
    public boolean method_5805() { return !method_31481(); } // isAlive
    public void method_5650(class_1297.class_5529 reason) { // remove
        if (removalReason != null) return;
        removalReason = reason;
        if (changeListener != null) changeListener.accept(reason);
    }
    /** World: told once when this entity is removed, with the reason (the world drops it from its lists and prints). */
    public void method_31744(java.util.function.Consumer<class_1297.class_5529> listener) { // setChangeListener
        this.changeListener = listener;
    }
    public void method_31472() { method_5650(class_1297.class_5529.field_26999); } // discard
    public void method_5768() { method_5650(class_1297.class_5529.field_26998); } // kill
    /**
     * Minecraft also counts sources from creative players, and fire or fall damage the entity is
     * immune to.
     */
    public boolean method_5679(class_1282 source) { // isInvulnerableTo
        return method_31481() || invulnerable && !source.method_48789(class_8103.field_42242);
    }
    public boolean method_5643(class_1282 source, float amount) { // damage
        return false;
    }
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) { // handleFallDamage
        return false;
    }

    // ---- ticking
    public void method_5773() { // tick
        method_5670();
    }
    /**
     * Handles only fire, water and the void, where Minecraft's base tick also covers portals, lava
     * and freezing.
     */
    public void method_5670() { // baseTick
        method_22862();
        field_6039 = field_5973;
        field_6012++;
        if (fireTicks > 0) {
            if (method_5753()) {
                fireTicks = Math.max(0, fireTicks - 4);
            } else {
                if (fireTicks % 20 == 0) method_5643(world.method_48963().method_48817(), 1.0F);
                fireTicks--;
            }
        }
        if (method_5799()) method_5646();
        swimming = sprinting && method_5799() && method_5869();
        if (y < world.method_31607() - 64) method_5825();
    }
    protected void method_5825() { // tickInVoid
        method_31472();
    }
    /** Falls and slides by the velocity like a plain object (items, crystals). */
    protected void applyGravityAndMove(double gravity, double drag) {
        if (!noGravity) method_18800(velocity.field_1352, velocity.field_1351 - gravity, velocity.field_1350);
        moveBy(velocity.field_1352, velocity.field_1351, velocity.field_1350);
        double f = onGround ? 0.6 * drag : drag;
        method_18800(velocity.field_1352 * f, velocity.field_1351 * drag, velocity.field_1350 * f);
    }

    // ---- data tracker
    protected void method_5693(class_2945.class_9222 builder) { // initDataTracker
    }

    // ---- NBT
    public class_2487 method_5647(class_2487 nbt) { // writeNbt
        putTree(nbt, "Pos", List.of(x, y, z));
        putTree(nbt, "Motion", List.of(velocity.field_1352, velocity.field_1351, velocity.field_1350));
        putTree(nbt, "Rotation", List.of(yaw, pitch));
        putTree(nbt, "FallDistance", field_6017);
        nbt.method_10569("Fire", fireTicks);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("Invulnerable", invulnerable);
        nbt.method_25927("UUID", uuid);
        if (customName != null) putTree(nbt, "CustomName", class_2561.CODEC.write(customName));
        if (customNameVisible) nbt.method_10556("CustomNameVisible", true);
        if (silent) nbt.method_10556("Silent", true);
        if (noGravity) nbt.method_10556("NoGravity", true);
        Map<String, Object> attached = AttachmentStore.write(this);
        if (!attached.isEmpty()) putTree(nbt, "fabric:attachments", attached);
        method_5652(nbt);
        return nbt;
    }
    /**
     * Takes motion as stored, where Minecraft zeroes any component above 10 in magnitude and
     * throws on a non-finite position or rotation.
     */
    public void method_5651(class_2487 nbt) { // readNbt
        List<?> pos = (List<?>) getTree(nbt, "Pos");
        if (pos != null) method_5814(num(pos.get(0)), num(pos.get(1)), num(pos.get(2)));
        List<?> motion = (List<?>) getTree(nbt, "Motion");
        if (motion != null) method_18800(num(motion.get(0)), num(motion.get(1)), num(motion.get(2)));
        List<?> rot = (List<?>) getTree(nbt, "Rotation");
        if (rot != null) {
            method_36456((float) num(rot.get(0)));
            method_36457((float) num(rot.get(1)));
        }
        method_22862();
        Object fall = getTree(nbt, "FallDistance");
        if (fall != null) field_6017 = (float) num(fall);
        fireTicks = nbt.method_10545("Fire") ? nbt.method_10550("Fire") : fireTicks;
        onGround = nbt.method_10577("OnGround");
        invulnerable = nbt.method_10577("Invulnerable");
        if (nbt.method_25928("UUID")) uuid = nbt.method_25926("UUID");
        customName = nbt.method_10545("CustomName") ? class_2561.CODEC.read(getTree(nbt, "CustomName")) : null;
        customNameVisible = nbt.method_10577("CustomNameVisible");
        silent = nbt.method_10577("Silent");
        noGravity = nbt.method_10577("NoGravity");
        @SuppressWarnings("unchecked")
        Map<String, Object> attached = (Map<String, Object>) getTree(nbt, "fabric:attachments");
        if (attached != null) AttachmentStore.read(this, attached);
        method_5749(nbt);
    }
    protected void method_5652(class_2487 nbt) { // writeCustomDataToNbt
    }
    protected void method_5749(class_2487 nbt) { // readCustomDataFromNbt
    }
    static void putTree(class_2487 nbt, String key, Object tree) {
        nbt.method_10566(key, class_2509.field_11560.fromTree(tree));
    }
    static Object getTree(class_2487 nbt, String key) {
        return nbt.method_10545(key) ? class_2509.field_11560.toTree(nbt.method_10580(key)) : null;
    }
    static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    @Override
    public String toString() {
        String w = world == null ? "~NULL~" : String.valueOf(world.method_27983().method_29177());
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, l='%s', x=%.2f, y=%.2f, z=%.2f]",
                getClass().getSimpleName(), method_5477().getString(), id, w, x, y, z);
    }

    public enum class_5529 { // net/minecraft/entity/Entity$RemovalReason
        field_26998, // KILLED
        field_26999, // DISCARDED
        field_27002; // CHANGED_DIMENSION
    }
}
