// Stand-in for Minecraft 1.21.1 (net/minecraft/server/MinecraftServer); not Minecraft itself.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2806;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3953;
import net.minecraft.class_5219;
import net.minecraft.class_5268;
import net.minecraft.class_5321;
import net.minecraft.class_8599;
import net.minecraft.class_8915;

/**
 * The game server: its three worlds (overworld, nether, end), players, commands and tick loop. Tasks handed to
 * {@link #execute} run at the start of the next tick. Saves under {@code <save dir>} (run/world).
 */
public abstract class MinecraftServer implements class_8599, java.util.concurrent.Executor, class_2165 {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_8915 tickManager = new class_8915();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3953 progress = new class_3953(11);
    private final Path saveDir;
    private final class_5219 saveProperties;
    private class_2170 commandManager;
    private boolean running;

    protected MinecraftServer(Path saveDir, class_5219 saveProperties) {
        this.saveDir = saveDir;
        this.saveProperties = saveProperties;
    }

    /** Builds the command tree (mods register theirs), the worlds and the spawn area, then SERVER_STARTED. */
    public void start() {
        commandManager = new class_2170();
        for (class_5321<class_1937> key : List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181)) {
            worlds.put(key, new class_3218(this, key));
        }
        class_3218 overworld = method_30002();
        method_27901(overworld, saveProperties.method_27859(), false, false);
        class_1923 spawn = new class_1923(overworld.method_43126());
        progress.method_17669(spawn);
        int r = (progress.method_17678() - 1) / 2;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                progress.method_17670(new class_1923(spawn.field_9181 + x, spawn.field_9180 + z), class_2806.field_12803);
            }
        }
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One game tick: queued tasks, each world (a frozen world ticks its players only), then END_SERVER_TICK. */
    public void method_3748(BooleanSupplier shouldKeepTicking) { // tick
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (class_3218 world : worlds.values()) world.method_18765(shouldKeepTicking);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** SERVER_STOPPING, players disconnected, worlds saved, SERVER_STOPPED. */
    public void stop() {
        if (!running) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : new ArrayList<>(playerManager.method_14571())) playerManager.remove(p);
        method_3723(false, true, true);
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** Writes every world's persistent states under the save directory. */
    public boolean method_3723(boolean suppressLogs, boolean flush, boolean force) { // save
        for (class_3218 world : worlds.values()) world.method_17983().method_125();
        return true;
    }

    public Path getSaveDir() {
        return saveDir;
    }

    /** Console output: feedback to the server itself. */
    @Override
    public void method_43496(class_2561 message) { // sendMessage
        host.Out.line("chat Server: " + message.getString());
    }

    public boolean method_19466(com.mojang.authlib.GameProfile profile) { // isHost
        return false;
    }

    public class_5219 method_27728() { // getSaveProperties
        return saveProperties;
    }

    public class_3218 method_30002() { // getOverworld
        return worlds.get(class_1937.field_25179);
    }

    public class_2170 method_3734() { // getCommandManager
        return commandManager;
    }

    public Iterable<class_3218> method_3738() { // getWorlds
        return worlds.values();
    }

    public class_3324 method_3760() { // getPlayerManager
        return playerManager;
    }

    public abstract boolean method_3816(); // isDedicated

    public class_3218 method_3847(class_5321<class_1937> key) { // getWorld
        return worlds.get(key);
    }

    public abstract boolean method_3860(); // isRemote

    public class_8915 method_54833() { // getTickManager
        return tickManager;
    }

    @Override
    public int method_3788() { // getCurrentPlayerCount
        return playerManager.method_14574();
    }

    // MinecraftServerSpawnMixin target "setupSpawn"; intermediary number recalled, not in mc-names.tsv.
    /** Puts the world spawn on the surface above (0, 0). The bonus chest (the flag the mixin changes) is not placed. */
    private static void method_27901(class_3218 world, class_5268 worldProperties, boolean bonusChest, boolean debugWorld) { // setupSpawn
        if (debugWorld) return;
        world.method_8554(world.method_8598(class_2902.class_2903.field_13203, new class_2338(0, 0, 0)), 0.0F);
    }

    @Override
    public void execute(Runnable task) { // execute (the server thread's executor)
        tasks.add(task);
    }
}
