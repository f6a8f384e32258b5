// Stand-in for Mojang's brigadier (com.mojang.brigadier.CommandDispatcher); not the library itself.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A command tree that parses and runs lines. Tokens are separated by single spaces; at each node the
 * literal children are tried first, then the arguments (whose type reads the next token, a greedy string
 * the rest). Nodes whose requirement fails for the source are invisible. The deepest node reached at the
 * end of the input runs its command; when no path works, the error that got furthest is thrown.
 */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType INCORRECT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a top-level command; one already there under the same name is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses {@code input} (without a leading slash) and runs the matching command for {@code source}. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandSyntaxException[] furthest = new CommandSyntaxException[1];
        Match<S> match = walk(root, new StringReader(input), source, new LinkedHashMap<>(), furthest);
        if (match == null) throw furthest[0];
        return match.command.run(new CommandContext<>(source, input, match.arguments));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {}

    private Match<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                          CommandSyntaxException[] furthest) {
        if (!reader.canRead()) {
            keep(furthest, UNKNOWN.createWithContext(reader));
            return null;
        }
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) candidates.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) candidates.add(child);
        boolean read = false;
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(reader);
            } catch (CommandSyntaxException e) {
                // a word that is none of the literals is reported once below, not per literal
                if (!(child instanceof LiteralCommandNode)) keep(furthest, e);
                continue;
            }
            read = true;
            if (!reader.canRead()) {
                if (child.getCommand() != null) return new Match<>(child.getCommand(), args);
                keep(furthest, UNKNOWN.createWithContext(reader));
                continue;
            }
            reader.skip();
            Match<S> deeper = walk(child, reader, source, args, furthest);
            if (deeper != null) return deeper;
        }
        if (!read && (furthest[0] == null || furthest[0].getCursor() < start)) {
            reader.setCursor(start);
            keep(furthest, (node == root ? UNKNOWN : INCORRECT).createWithContext(reader));
        }
        return null;
    }

    private static void keep(CommandSyntaxException[] furthest, CommandSyntaxException e) {
        if (furthest[0] == null || e.getCursor() >= furthest[0].getCursor()) furthest[0] = e;
    }
}
