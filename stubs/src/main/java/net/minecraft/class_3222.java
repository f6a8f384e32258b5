// Stand-in for Minecraft 1.21.1 (net/minecraft/server/network/ServerPlayerEntity); not Minecraft itself.
package net.minecraft;

import com.mojang.datafixers.util.Either;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;

/** A connected player on the server: its connection, game mode, spawn point, stats and permission level. */
public class class_3222 extends class_1657 {
    private final net.minecraft.server.MinecraftServer server;
    private final class_3442 stats;
    private class_2338 spawnPointPosition;
    private class_5321<class_1937> spawnPointDimension = class_1937.field_25179;
    public class_3225 field_13974; // interactionManager
    public class_3244 field_13987; // networkHandler

    public class_3222(net.minecraft.server.MinecraftServer server, class_3218 world, com.mojang.authlib.GameProfile profile) {
        super(world, world.method_43126(), 0.0F, profile);
        this.server = server;
        this.stats = new class_3442();
        this.field_13974 = new class_3225(this);
        this.field_13987 = new class_3244(server, this);
    }

    public class_3218 method_51469() { // getServerWorld
        return (class_3218) method_37908();
    }

    public class_3442 method_14248() { // getStatHandler
        return stats;
    }

    @Override
    public void method_5773() { // tick
        super.method_5773();
        class_3445<?> sinceRest = class_3468.field_15419.method_14956(class_3468.field_15429);
        if (method_6113()) stats.method_15023(this, sinceRest, 0);
        else stats.method_15022(this, sinceRest, 1);
    }

    /** Moves the player to {@code world} (another dimension too) at the given place and facing. */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) { // teleport
        class_3218 origin = method_51469();
        if (world == origin) {
            field_13987.method_14363(x, y, z, yaw, pitch);
            return;
        }
        origin.removePlayer(this);
        method_51502(world);
        method_5808(x, y, z, yaw, pitch);
        world.addPlayer(this);
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, world);
    }

    public class_2338 method_26280() { // getSpawnPointPosition
        return spawnPointPosition;
    }

    public class_5321<class_1937> method_26281() { // getSpawnPointDimension
        return spawnPointDimension;
    }

    /** Sets (or, with a null position, clears) where the player respawns. */
    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) { // setSpawnPoint
        spawnPointPosition = pos;
        spawnPointDimension = pos == null ? class_1937.field_25179 : dimension;
    }

    public boolean method_7336(class_1934 mode) { // changeGameMode
        return field_13974.changeGameMode(mode);
    }

    @Override
    public boolean method_7337() { // isCreative
        return field_13974.method_14257() == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() { // isSpectator
        return field_13974.method_14257() == class_1934.field_9219;
    }

    /** The operator level the server gives this player (0 when not an operator). */
    @Override
    public int method_5691() { // getPermissionLevel
        return server.method_3760().getOpLevel(method_7334());
    }

    @Override
    public void method_43496(class_2561 message) { // sendMessage
        method_7353(message, false);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) { // sendMessage
        host.Out.line((overlay ? "actionbar " : "chat ") + method_5477().getString() + ": " + message.getString());
    }

    /**
     * Lies down in the bed at {@code pos}: Fabric's ALLOW_SLEEPING first, then the game's checks (overworld only,
     * within reach, night, no monster near); on success the bed becomes the spawn point.
     */
    @Override
    public Either<class_1657.class_1658, class_3902> method_7269(class_2338 pos) { // trySleep
        class_1657.class_1658 refused = EntitySleepEvents.ALLOW_SLEEPING.invoker().allowSleep(this, pos);
        if (refused != null) return Either.left(refused);
        if (method_6113() || !method_5805()) return Either.left(class_1657.class_1658.field_7532);
        class_3218 world = method_51469();
        if (world.method_27983() != class_1937.field_25179) return Either.left(class_1657.class_1658.field_7528);
        class_243 center = class_243.method_24953(pos);
        if (Math.abs(method_23317() - center.field_1352) > 3 || Math.abs(method_23318() - center.field_1351) > 2
                || Math.abs(method_23321() - center.field_1350) > 3) return Either.left(class_1657.class_1658.field_7530);
        method_26284(world.method_27983(), pos, method_36454(), false, true);
        if (world.method_8530()) return Either.left(class_1657.class_1658.field_7529);
        if (!method_7337()) {
            class_238 near = new class_238(pos).method_1009(8, 5, 8);
            if (!world.method_8390(class_1588.class, near, e -> e.method_5805()).isEmpty())
                return Either.left(class_1657.class_1658.field_7533);
        }
        return super.method_7269(pos);
    }
}
