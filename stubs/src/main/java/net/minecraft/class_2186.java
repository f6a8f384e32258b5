// Stand-in for Minecraft 1.21.1 (net/minecraft/command/argument/EntityArgumentType); not Minecraft itself.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;

/** A player argument: a name, @a, @p or @s, read into an EntitySelector and resolved when the command runs. */
public class class_2186 implements ArgumentType<class_2300> {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type"));
    private static final SimpleCommandExceptionType EXPECTED = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));

    private final boolean single;

    private class_2186(boolean single) {
        this.single = single;
    }

    public static class_2186 method_9308() { // players
        return new class_2186(false);
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException { // getPlayers
        List<class_3222> found = context.getArgument(name, class_2300.class).method_9813(context.getSource());
        if (found.isEmpty()) throw class_2300.NOT_FOUND.create();
        return found;
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException { // parse (brigadier's name)
        int start = reader.getCursor();
        class_2300 selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Only @a, @p and @s pass, and any text right after the letter, such as a bracketed
            // option list, fails. Minecraft also reads @e, @r and bracketed options.
            if ((kind != 'a' && kind != 'p' && kind != 's') || (reader.canRead() && reader.peek() != ' ')) {
                reader.setCursor(start);
                throw UNKNOWN.createWithContext(reader);
            }
            selector = new class_2300(kind, null);
        } else {
            String player = reader.readUnquotedString();
            if (player.isEmpty()) throw EXPECTED.createWithContext(reader);
            selector = new class_2300((char) 0, player);
        }
        if (single && selector.allowsMany()) {
            reader.setCursor(start);
            throw class_2300.TOO_MANY.createWithContext(reader);
        }
        return selector;
    }
}
