// Part of the console host that stands in for the game launcher (see README); not Minecraft.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * The few game commands the host offers itself (operators only, like the game's): {@code tp [target] x y z [yaw pitch]},
 * {@code time set N}, {@code setblock x y z state}, {@code give id [count]}; and, in the forms the mod's showcase sends,
 * {@code fill x1 y1 z1 x2 y2 z2 state}, {@code kill <selector>}, {@code forceload add x1 z1 x2 z2} and
 * {@code execute [in <dim>] [facing entity <selector> feet|eyes] run <command>}. Coordinates may be {@code ~} or {@code ~N}
 * (relative to the source), and for tp {@code ^L ^U ^F} (left, up, forward along the source's facing).
 */
final class HostCommands {
    /**
     * Each command takes everything after its name as one greedy string, which its handler splits
     * on whitespace, so unlike the game's commands none of them offers per-argument suggestions,
     * and errors come only as this exception's plain message.
     */
    private static final DynamicCommandExceptionType BAD = new DynamicCommandExceptionType(m -> new LiteralMessage(String.valueOf(m)));

    private HostCommands() {
    }

    static void register(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("tp").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("args", StringArgumentType.greedyString()).executes(c -> tp(c.getSource(), args(c)))));
        d.register(class_2170.method_9247("time").requires(s -> s.method_9259(2))
                .then(class_2170.method_9247("set").then(class_2170.method_9244("args", StringArgumentType.greedyString())
                        .executes(c -> time(c.getSource(), args(c))))));
        d.register(class_2170.method_9247("setblock").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("args", StringArgumentType.greedyString()).executes(c -> setblock(c.getSource(), args(c)))));
        d.register(class_2170.method_9247("give").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("args", StringArgumentType.greedyString()).executes(c -> give(c.getSource(), args(c)))));
        d.register(class_2170.method_9247("fill").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("args", StringArgumentType.greedyString()).executes(c -> fill(c.getSource(), args(c)))));
        d.register(class_2170.method_9247("kill").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("args", StringArgumentType.greedyString()).executes(c -> kill(c.getSource(), args(c)))));
        d.register(class_2170.method_9247("forceload").requires(s -> s.method_9259(2))
                .then(class_2170.method_9247("add").then(class_2170.method_9244("args", StringArgumentType.greedyString())
                        .executes(c -> forceload(c.getSource(), args(c))))));
        d.register(class_2170.method_9247("execute").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("args", StringArgumentType.greedyString()).executes(c -> execute(d, c.getSource(), args(c)))));
    }

    private static String[] args(CommandContext<class_2168> c) {
        return StringArgumentType.getString(c, "args").trim().split("\\s+");
    }

    private static int tp(class_2168 src, String[] a) throws CommandSyntaxException {
        int i = 0;
        List<class_3222> targets;
        // Unlike the game's tp, targets here can only be players, and the teleport-to-entity forms
        // (tp destination, tp target destination) are not offered: one or two words end in the
        // usage error.
        if (a.length == 4 || a.length == 6) {
            targets = class_2186.method_9308().parse(new StringReader(a[0])).method_9813(src);
            if (targets.isEmpty()) throw BAD.create("No player was found");
            i = 1;
        } else {
            targets = List.of(src.method_9207());
        }
        if (a.length - i != 3 && a.length - i != 5) throw BAD.create("Usage: /tp [target] x y z [yaw pitch]");
        class_243 at = src.method_9222();
        // whole numbers for x and z mean the block's center, as in the game
        class_243 to = a[i].startsWith("^") ? local(src, a[i], a[i + 1], a[i + 2])
                : new class_243(coord(a[i], at.field_1352) + center(a[i]), coord(a[i + 1], at.field_1351),
                        coord(a[i + 2], at.field_1350) + center(a[i + 2]));
        double x = to.field_1352, y = to.field_1351, z = to.field_1350;
        for (class_3222 p : targets) {
            float yaw = a.length - i == 5 ? (float) coord(a[i + 3], p.method_36454()) : p.method_36454();
            float pitch = a.length - i == 5 ? (float) coord(a[i + 4], p.method_36455()) : p.method_36455();
            p.method_14251(src.method_9225(), x, y, z, yaw, pitch);
            src.method_9226(() -> class_2561.method_43470("Teleported " + p.method_5477().getString() + " to " + x + ", " + y + ", " + z), true);
        }
        return targets.size();
    }

    private static int time(class_2168 src, String[] a) throws CommandSyntaxException {
        // Only a plain number is taken, cut to a whole tick count; the game's named times such as
        // day or night and suffixes such as 1d are refused here.
        if (a.length != 1) throw BAD.create("Usage: /time set N");
        long t = (long) number(a[0]);
        for (class_3218 w : src.method_9211().method_3738()) w.method_29199(t);
        src.method_9226(() -> class_2561.method_43470("Set the time to " + t), true);
        return 1;
    }

    private static int setblock(class_2168 src, String[] a) throws CommandSyntaxException {
        // Exactly four words: the game's optional trailing mode (replace, keep or destroy) is not
        // accepted.
        if (a.length != 4) throw BAD.create("Usage: /setblock x y z state");
        class_2338 pos = blockPos(src, a);
        class_2680 state = class_2259.method_41957(class_7923.field_41175.method_46771(), a[3], false).comp_622();
        if (!src.method_9225().method_8501(pos, state)) throw BAD.create("Could not set the block");
        src.method_9226(() -> class_2561.method_43470("Changed the block at " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()), true);
        return 1;
    }

    private static int give(class_2168 src, String[] a) throws CommandSyntaxException {
        // The game's give names its target players first; here the item always goes to the source,
        // which must be a player.
        if (a.length != 1 && a.length != 2) throw BAD.create("Usage: /give id [count]");
        class_3222 p = src.method_9207();
        class_2960 id = class_2960.method_12829(a[0]);
        class_1792 item = id == null ? null : class_7923.field_41178.method_55841(id).map(class_6880::comp_349).orElse(null);
        if (item == null) throw BAD.create("Unknown item '" + a[0] + "'");
        int count = a.length == 2 ? (int) number(a[1]) : 1;
        class_1799 stack = new class_1799(item, count);
        String name = stack.method_7964().getString();
        if (!p.method_31548().method_7394(stack) && !stack.method_7960()) p.method_7328(stack, false);
        src.method_9226(() -> class_2561.method_43470("Gave " + count + " [" + name + "] to " + p.method_5477().getString()), true);
        return 1;
    }

    private static int fill(class_2168 src, String[] a) throws CommandSyntaxException {
        // Exactly seven words, so the game's fill modes such as hollow, outline or replace are not
        // taken, and there is no cap on the volume, unlike the game's block limit.
        if (a.length != 7) throw BAD.create("Usage: /fill x1 y1 z1 x2 y2 z2 state");
        class_2338 p1 = blockPos(src, a), p2 = blockPos(src, Arrays.copyOfRange(a, 3, 6));
        class_2680 state = class_2259.method_41957(class_7923.field_41175.method_46771(), a[6], false).comp_622();
        int n = 0;
        for (int x = Math.min(p1.method_10263(), p2.method_10263()); x <= Math.max(p1.method_10263(), p2.method_10263()); x++) {
            for (int y = Math.min(p1.method_10264(), p2.method_10264()); y <= Math.max(p1.method_10264(), p2.method_10264()); y++) {
                for (int z = Math.min(p1.method_10260(), p2.method_10260()); z <= Math.max(p1.method_10260(), p2.method_10260()); z++) {
                    if (src.method_9225().method_8501(new class_2338(x, y, z), state)) n++;
                }
            }
        }
        if (n == 0) throw BAD.create("No blocks were filled");
        int filled = n;
        src.method_9226(() -> class_2561.method_43470("Successfully filled " + filled + " block(s)"), true);
        return n;
    }

    private static int kill(class_2168 src, String[] a) throws CommandSyntaxException {
        // The game's kill with no selector kills the source itself; here exactly one selector is
        // required.
        if (a.length != 1) throw BAD.create("Usage: /kill <selector>");
        List<class_1297> found = entities(src, a[0]);
        if (found.isEmpty()) throw BAD.create("No entity was found");
        for (class_1297 e : found) e.method_5768();
        src.method_9226(() -> class_2561.method_43470("Killed " + found.size() + " entities"), true);
        return found.size();
    }

    private static int forceload(class_2168 src, String[] a) throws CommandSyntaxException {
        if (a.length != 4) throw BAD.create("Usage: /forceload add x1 z1 x2 z2");
        class_243 at = src.method_9222();
        int x1 = (int) Math.floor(coord(a[0], at.field_1352)) >> 4, z1 = (int) Math.floor(coord(a[1], at.field_1350)) >> 4;
        int x2 = (int) Math.floor(coord(a[2], at.field_1352)) >> 4, z2 = (int) Math.floor(coord(a[3], at.field_1350)) >> 4;
        for (int cx = Math.min(x1, x2); cx <= Math.max(x1, x2); cx++) {
            for (int cz = Math.min(z1, z2); cz <= Math.max(z1, z2); cz++) src.method_9225().forceChunk(cx, cz);
        }
        // The count is the whole area in chunks, including any already force loaded, and there is
        // no 256-chunk cap as in the game.
        int n = (Math.abs(x2 - x1) + 1) * (Math.abs(z2 - z1) + 1);
        src.method_9226(() -> class_2561.method_43470("Marked " + n + " chunk(s) to be force loaded"), true);
        return n;
    }

    /** {@code in <dim>} and {@code facing entity <selector> feet|eyes} change the source, then {@code run} runs the rest. */
    private static int execute(CommandDispatcher<class_2168> d, class_2168 src, String[] a) throws CommandSyntaxException {
        int i = 0;
        // Only the in and facing entity subcommands are known; any other one, such as as, at or
        // positioned, ends in the usage error.
        while (i < a.length && !a[i].equals("run")) {
            if (a[i].equals("in") && i + 1 < a.length) {
                class_3218 world = null;
                for (class_3218 w : src.method_9211().method_3738()) {
                    if (w.method_27983().method_29177().equals(class_2960.method_60654(a[i + 1]))) world = w;
                }
                if (world == null) throw BAD.create("Unknown dimension '" + a[i + 1] + "'");
                src = src.at(world, src.yaw(), src.pitch());
                i += 2;
            } else if (a[i].equals("facing") && i + 3 < a.length && a[i + 1].equals("entity")) {
                List<class_1297> found = entities(src, a[i + 2]);
                if (found.isEmpty()) throw BAD.create("No entity was found");
                class_1297 e = found.get(0);
                class_243 d3 = (a[i + 3].equals("eyes") ? e.method_33571() : e.method_19538()).method_1020(src.method_9222());
                float yaw = (float) Math.toDegrees(Math.atan2(-d3.field_1352, d3.field_1350));
                float pitch = (float) -Math.toDegrees(Math.atan2(d3.field_1351, d3.method_37267()));
                src = src.at(src.method_9225(), yaw, pitch);
                i += 4;
            } else {
                throw BAD.create("Usage: /execute [in <dim>] [facing entity <selector> feet|eyes] run <command>");
            }
        }
        if (i + 1 >= a.length) throw BAD.create("Usage: /execute ... run <command>");
        return d.execute(String.join(" ", Arrays.copyOfRange(a, i + 1, a.length)), src);
    }

    /** Players (name, @a, @p), @s, or @e[type=...,sort=nearest,limit=N] over every world, as the game does without a distance. */
    private static List<class_1297> entities(class_2168 src, String sel) throws CommandSyntaxException {
        if (!sel.startsWith("@e")) return new ArrayList<>(class_2186.method_9308().parse(new StringReader(sel)).method_9813(src));
        Map<String, String> opt = new HashMap<>();
        if (sel.length() > 4) {
            // Options other than type, sort and limit (distance, tag, name and so on) are parsed
            // into the map but never applied, so such a selector can match more entities than it
            // would in the game.
            for (String kv : sel.substring(3, sel.length() - 1).split(",")) opt.put(kv.split("=")[0], kv.split("=", 2)[1]);
        }
        List<class_1297> out = new ArrayList<>();
        for (class_3218 w : src.method_9211().method_3738()) {
            for (class_1297 e : w.getEntityList()) {
                class_2960 type = class_7923.field_41177.method_10221(e.method_5864());
                if (!opt.containsKey("type") || type.equals(class_2960.method_60654(opt.get("type")))) out.add(e);
            }
        }
        if ("nearest".equals(opt.get("sort"))) out.sort(Comparator.comparingDouble(e -> e.method_19538().method_1025(src.method_9222())));
        return opt.containsKey("limit") ? out.subList(0, Math.min(out.size(), (int) number(opt.get("limit")))) : out;
    }

    // ^left ^up ^forward from the source's position along its facing
    private static class_243 local(class_2168 src, String l, String u, String f) throws CommandSyntaxException {
        double yaw = Math.toRadians(src.yaw()), pitch = Math.toRadians(src.pitch());
        class_243 forward = new class_243(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        class_243 left = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
        return src.method_9222().method_1019(left.method_1021(coord(l.replace('^', '~'), 0)))
                .method_1019(forward.method_1036(left).method_1021(coord(u.replace('^', '~'), 0)))
                .method_1019(forward.method_1021(coord(f.replace('^', '~'), 0)));
    }

    static class_2338 blockPos(class_2168 src, String[] a) throws CommandSyntaxException {
        class_243 at = src.method_9222();
        return new class_2338((int) Math.floor(coord(a[0], at.field_1352)), (int) Math.floor(coord(a[1], at.field_1351)),
                (int) Math.floor(coord(a[2], at.field_1350)));
    }

    private static double center(String s) {
        return s.matches("-?\\d+") ? 0.5 : 0;
    }

    private static double coord(String s, double base) throws CommandSyntaxException {
        if (s.startsWith("~")) return base + (s.length() == 1 ? 0 : number(s.substring(1)));
        return number(s);
    }

    private static double number(String s) throws CommandSyntaxException {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw BAD.create("Expected a number: " + s);
        }
    }
}
