// Part of the console host that stands in for the game launcher (see README); not Minecraft.
package host;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5219;
import net.minecraft.class_7923;

/**
 * Stands in for the game launcher: loads the mod (Fabric's main entrypoints), starts an integrated server with
 * its three worlds and the player {@code Dev}, and runs console lines as that player. Tests drive it through
 * {@link #start()} and {@link #run(String)}; what a player would notice is printed through {@link Out}.
 */
public final class ConsoleHost {
    public static final String DEV = "Dev";
    private static final double REACH = 4.5;
    private static final String USAGE = "usage: /command | tick [N] | join NAME | as NAME LINE | use [x y z] | break x y z | hit | sleep"
            + " | press LABEL | key NAME [ticks] | config | set LABEL = VALUE | quit";

    /** The client half of the host plugs in here (see {@link ClientHost}). */
    public interface ClientHalf {
        /** Runs {@code command} as a client command of {@code player}'s client; false if none matches. */
        boolean runCommand(class_3222 player, String command);

        /** Runs a client line ({@code press}, {@code key}, {@code config} ...); false if it is not one. */
        boolean runLine(class_3222 player, String line);

        /** {@code player} has joined the server (its client, if it has one here, joins too). */
        default void joined(class_3222 player) {
        }

        /** The client leaves (the host quits). */
        default void left() {
        }

        /** One client tick, after the server's. */
        default void tick() {
        }

        /** A console line has been run. */
        default void afterLine() {
        }

        /** The client side of using the item in {@code hand} (before the server's). */
        default class_1269 useItem(class_3222 player, class_1268 hand) {
            return class_1269.field_5811;
        }

        /** The client side of using the block {@code hit} points at (before the server's). */
        default class_1269 useBlock(class_3222 player, class_1268 hand, class_3965 hit) {
            return class_1269.field_5811;
        }

        /** The server broke the block at {@code pos} for {@code player}; it was {@code state}. */
        default void afterBreak(class_3222 player, class_2338 pos, class_2680 state) {
        }
    }

    private static boolean launched;
    private final class_1132 server;
    private final Payloads payloads;
    private ClientHalf client;
    private boolean stopped;

    private ConsoleHost(class_1132 server, Payloads payloads) {
        this.server = server;
        this.payloads = payloads;
    }

    public static void main(String[] args) throws IOException {
        ConsoleHost host = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped && (line = in.readLine()) != null; ) host.run(line);
        host.quit();
    }

    /** Starts with the game directory {@code run}. */
    public static ConsoleHost start() {
        return start(Path.of("run"));
    }

    /** Loads the mods once per process (as the game does at launch), then starts a new server in {@code gameDir}. */
    public static synchronized ConsoleHost start(Path gameDir) {
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(gameDir);
        if (!launched) {
            launched = true;
            class_7923.bootstrap();
            loader.getConfigDir();
            for (ModInitializer m : loader.getEntrypoints("main", ModInitializer.class)) m.onInitialize();
            CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> HostCommands.register(dispatcher));
            ClientHost.launch(loader);
        }
        GameProfile dev = profile(DEV);
        class_1132 server = new class_1132(gameDir.resolve("world"), new class_5219("world"), dev);
        Payloads payloads = new Payloads(server);
        ServerPlayNetworking.setTransport(payloads);
        server.start();
        ConsoleHost host = new ConsoleHost(server, payloads);
        host.client = ClientHost.attach(host);
        class_3218 overworld = server.method_30002();
        class_2338 spawn = overworld.method_43126();
        host.connect(dev, 4, overworld, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        return host;
    }

    // offline-mode identity: the UUID follows from the name
    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private void connect(GameProfile profile, int opLevel, class_3218 world, double x, double y, double z) {
        server.method_3760().setOpLevel(profile, opLevel);
        class_3222 p = new class_3222(server, world, profile);
        p.method_5808(x, y, z, 0.0F, 0.0F);
        server.method_3760().onPlayerConnect(p);
        if (client != null) client.joined(p);
    }

    public class_1132 server() {
        return server;
    }

    public Payloads payloads() {
        return payloads;
    }

    /** The joined player called {@code name}, or null. */
    public class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    /** Runs one console line as {@code Dev}. */
    public void run(String line) {
        run(player(DEV), line);
        if (client != null && !stopped) client.afterLine();
    }

    private void run(class_3222 p, String line) {
        line = line.trim();
        if (line.isEmpty() || stopped) return;
        String[] w = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                if (client == null || !client.runCommand(p, line.substring(1))) {
                    server.method_3734().method_44252(p.method_5671(), line);
                }
                return;
            }
            switch (w[0]) {
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "join" -> join(w);
                case "as" -> as(w, line);
                case "use" -> use(p, w);
                case "break" -> {
                    class_2338 pos = pos(w);
                    class_2680 state = p.method_51469().method_8320(pos);
                    if (!p.field_13974.tryBreakBlock(pos)) Out.line("break: nothing to break there");
                    else if (client != null) client.afterBreak(p, pos, state);
                }
                case "hit" -> hit(p);
                case "sleep" -> sleep(p);
                case "quit" -> quit();
                default -> {
                    if (client == null || !client.runLine(p, line)) Out.line(USAGE);
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Out.line(USAGE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Out.line("error: " + e);
        }
    }

    /** Runs {@code n} ticks: the server's, where a player found dead respawns (as if the respawn button was pressed), then the client's. */
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            server.method_3748(() -> true);
            net.minecraft.class_156.advance(50_000_000L);
            for (class_3222 p : new ArrayList<>(server.method_3760().method_14571())) {
                if (p.method_29504()) server.method_3760().method_14556(p, false);
            }
            if (client != null) client.tick();
        }
    }

    private void join(String[] w) {
        if (player(w[1]) != null) {
            Out.line("join: " + w[1] + " is already here");
            return;
        }
        class_3222 dev = player(DEV);
        server.openToLan();
        connect(profile(w[1]), 0, dev.method_51469(), dev.method_23317() + 1, dev.method_23318(), dev.method_23321());
    }

    private void as(String[] w, String line) {
        class_3222 other = player(w[1]);
        if (other == null) {
            Out.line("as: no player " + w[1]);
            return;
        }
        String[] parts = line.split("\\s+", 3);
        if (parts.length == 3) run(other, parts[2]);
    }

    /** Main hand, then (if nothing came of it) the off hand; the client's side of each goes first, as in the game. */
    private void use(class_3222 p, String[] w) {
        class_3965 hit = null;
        if (w.length > 1) {
            class_2338 pos = pos(w);
            hit = new class_3965(class_243.method_24953(pos), facing(p.method_33571(), pos), pos, false);
        }
        for (class_1268 hand : new class_1268[]{class_1268.field_5808, class_1268.field_5810}) {
            class_1269 onClient = client == null ? class_1269.field_5811 : hit == null ? client.useItem(p, hand) : client.useBlock(p, hand, hit);
            class_1269 onServer = hit == null ? p.field_13974.interactItem(hand) : p.field_13974.interactBlock(hand, hit);
            if (onServer != class_1269.field_5811 || onClient.method_23665()) return;
        }
    }

    private static class_2338 pos(String[] w) {
        return new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    // the face of the block at pos turned toward the eye
    private static class_2350 facing(class_243 eye, class_2338 pos) {
        class_243 d = eye.method_1020(class_243.method_24953(pos));
        double ax = Math.abs(d.field_1352), ay = Math.abs(d.field_1351), az = Math.abs(d.field_1350);
        if (ay >= ax && ay >= az) return d.field_1351 > 0 ? class_2350.field_11036 : class_2350.field_11033;
        if (ax >= az) return d.field_1352 > 0 ? class_2350.field_11034 : class_2350.field_11039;
        return d.field_1350 > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    /** Attacks the nearest entity on the look ray within reach (blocks in the way stop the ray). */
    private void hit(class_3222 p) {
        class_3218 world = p.method_51469();
        class_243 eye = p.method_33571();
        class_243 end = eye.method_1019(p.method_5828(1.0F).method_1021(REACH));
        class_3965 block = world.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
        double best = block.method_17783() == class_239.class_240.field_1332 ? eye.method_1022(block.method_17784()) / REACH : 1.0;
        class_1297 target = null;
        for (class_1297 e : world.method_8333(p, new class_238(eye, end).method_1014(1.0), e -> e.method_5863() && !e.method_7325())) {
            double t = enter(e.method_5829(), eye, end);
            if (t >= 0 && t <= best) {
                best = t;
                target = e;
            }
        }
        if (target == null) {
            Out.line("hit: nothing in reach");
            return;
        }
        if (AttackEntityCallback.EVENT.invoker().interact(p, world, class_1268.field_5808, target, null) != class_1269.field_5811) return;
        target.method_5643(p.method_48923().method_48802(p), 1.0F);
    }

    // fraction of the segment a-b where it enters the box, or -1 if it misses it
    private static double enter(class_238 box, class_243 a, class_243 b) {
        double lo = 0, hi = 1;
        double[] from = {a.field_1352, a.field_1351, a.field_1350};
        double[] d = {b.field_1352 - a.field_1352, b.field_1351 - a.field_1351, b.field_1350 - a.field_1350};
        double[] min = {box.field_1323, box.field_1322, box.field_1321};
        double[] max = {box.field_1320, box.field_1325, box.field_1324};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-9) {
                if (from[i] < min[i] || from[i] > max[i]) return -1;
                continue;
            }
            double t1 = (min[i] - from[i]) / d[i], t2 = (max[i] - from[i]) / d[i];
            lo = Math.max(lo, Math.min(t1, t2));
            hi = Math.min(hi, Math.max(t1, t2));
            if (lo > hi) return -1;
        }
        return lo;
    }

    /** Lies down in the nearest bed within 8 blocks; a refusal shows on the action bar as the game does. */
    private void sleep(class_3222 p) {
        class_3218 world = p.method_51469();
        class_2338 at = p.method_24515();
        class_2338 bed = null;
        for (int dx = -8; dx <= 8; dx++) {
            for (int dy = -8; dy <= 8; dy++) {
                for (int dz = -8; dz <= 8; dz++) {
                    class_2338 q = at.method_10069(dx, dy, dz);
                    class_2680 s = world.method_8320(q);
                    if (s.method_26204() instanceof class_2244 && s.method_11654(class_2244.field_9967) == class_2742.field_12560
                            && (bed == null || q.method_10262(at) < bed.method_10262(at))) bed = q;
                }
            }
        }
        if (bed == null) {
            Out.line("sleep: no bed within 8 blocks");
            return;
        }
        p.method_7269(bed).ifLeft(reason -> {
            String key = switch (reason) {
                case field_7529 -> "block.minecraft.bed.no_sleep";
                case field_7530 -> "block.minecraft.bed.too_far_away";
                case field_7531 -> "block.minecraft.bed.obstructed";
                case field_7533 -> "block.minecraft.bed.not_safe";
                default -> null;
            };
            if (key != null) p.method_7353(class_2561.method_43471(key), true);
        });
    }

    /** Stops the server (SERVER_STOPPING, players leave, save, SERVER_STOPPED). */
    public void quit() {
        if (stopped) return;
        stopped = true;
        if (client != null) client.left();
        server.stop();
    }
}
