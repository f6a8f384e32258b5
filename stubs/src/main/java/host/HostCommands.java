// Part of the console host that stands in for the game launcher (see README); not Minecraft.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.List;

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
 * {@code time set N}, {@code setblock x y z state}, {@code give id [count]}. Coordinates may be {@code ~} or {@code ~N}
 * (relative to the source).
 */
final class HostCommands {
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
    }

    private static String[] args(CommandContext<class_2168> c) {
        return StringArgumentType.getString(c, "args").trim().split("\\s+");
    }

    private static int tp(class_2168 src, String[] a) throws CommandSyntaxException {
        int i = 0;
        List<class_3222> targets;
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
        double x = coord(a[i], at.field_1352) + center(a[i]), y = coord(a[i + 1], at.field_1351), z = coord(a[i + 2], at.field_1350) + center(a[i + 2]);
        for (class_3222 p : targets) {
            float yaw = a.length - i == 5 ? (float) coord(a[i + 3], p.method_36454()) : p.method_36454();
            float pitch = a.length - i == 5 ? (float) coord(a[i + 4], p.method_36455()) : p.method_36455();
            p.method_14251(src.method_9225(), x, y, z, yaw, pitch);
            src.method_9226(() -> class_2561.method_43470("Teleported " + p.method_5477().getString() + " to " + x + ", " + y + ", " + z), true);
        }
        return targets.size();
    }

    private static int time(class_2168 src, String[] a) throws CommandSyntaxException {
        if (a.length != 1) throw BAD.create("Usage: /time set N");
        long t = (long) number(a[0]);
        for (class_3218 w : src.method_9211().method_3738()) w.method_29199(t);
        src.method_9226(() -> class_2561.method_43470("Set the time to " + t), true);
        return 1;
    }

    private static int setblock(class_2168 src, String[] a) throws CommandSyntaxException {
        if (a.length != 4) throw BAD.create("Usage: /setblock x y z state");
        class_2338 pos = blockPos(src, a);
        class_2680 state = class_2259.method_41957(class_7923.field_41175.method_46771(), a[3], false).comp_622();
        if (!src.method_9225().method_8501(pos, state)) throw BAD.create("Could not set the block");
        src.method_9226(() -> class_2561.method_43470("Changed the block at " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()), true);
        return 1;
    }

    private static int give(class_2168 src, String[] a) throws CommandSyntaxException {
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
