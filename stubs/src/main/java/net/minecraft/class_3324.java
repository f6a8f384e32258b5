// Stand-in for Minecraft 1.21.1 (net/minecraft/server/PlayerManager); not Minecraft itself.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.attachment.AttachmentStore;

/** The players on the server (in join order, by name, by UUID) and the operator levels. */
public class class_3324 {
    private final net.minecraft.server.MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, class_3222> byUuid = new HashMap<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();

    public class_3324(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() { // getPlayerList
        return players;
    }

    public class_3222 method_14566(String name) { // getPlayer
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public class_3222 method_14602(UUID uuid) { // getPlayer
        return byUuid.get(uuid);
    }

    public int method_14574() { // getCurrentPlayerCount
        return players.size();
    }

    /** Makes {@code profile} an operator at {@code level} (0 removes it). */
    public void setOpLevel(GameProfile profile, int level) {
        if (level > 0) opLevels.put(profile.getId(), level);
        else opLevels.remove(profile.getId());
    }

    public int getOpLevel(GameProfile profile) {
        return opLevels.getOrDefault(profile.getId(), 0);
    }

    /** A player connected: listed, put into its world, then Fabric's JOIN. */
    public void onPlayerConnect(class_3222 player) {
        players.add(player);
        byUuid.put(player.method_5667(), player);
        player.method_51469().addPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, ServerPlayNetworking.getSender(player), server);
    }

    /** A player's connection closed: Fabric's DISCONNECT, then out of its world and of the list. */
    public void remove(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        player.method_51469().removePlayer(player);
        players.remove(player);
        byUuid.remove(player.method_5667());
    }

    /**
     * Replaces {@code player} by a new entity at its spawn point (on its bed if still there, else the overworld spawn): after death
     * ({@code alive} false) or when coming back from the End. Attachments are carried over as Fabric does.
     */
    public class_3222 method_14556(class_3222 player, boolean alive) { // respawnPlayer
        player.method_51469().removePlayer(player);
        class_3218 world = server.method_3847(player.method_26281());
        class_2338 at = player.method_26280();
        boolean bed = world != null && at != null && world.method_8320(at).method_26204() instanceof class_2244;
        if (bed) {
            at = at.method_10084();
        } else {
            world = server.method_30002();
            at = world.method_43126();
        }
        class_3222 fresh = new class_3222(server, world, player.method_7334());
        fresh.field_13987 = player.field_13987;
        fresh.field_13987.field_14140 = fresh;
        fresh.field_13974.changeGameMode(player.field_13974.method_14257());
        if (bed) fresh.method_26284(player.method_26281(), player.method_26280(), 0.0F, false, false);
        AttachmentStore.copy(player, fresh, !alive);
        fresh.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, 0.0F, 0.0F);
        players.set(players.indexOf(player), fresh);
        byUuid.put(fresh.method_5667(), fresh);
        world.addPlayer(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, fresh, alive);
        return fresh;
    }
}
