// Stand-in for Mojang's brigadier (com.mojang.brigadier.exceptions.CommandSyntaxException); not the library itself.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command that could not be parsed or run; may point at a place in the input. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT = 10;

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, followed by where it happened when known: {@code ... at position 4: abc d<--[HERE]}. */
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString()
                : message.getString() + " at position " + cursor + ": " + context;
    }

    /** Up to ten characters of input before the error, then a marker; null without a position. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        return (at > CONTEXT ? "..." : "") + input.substring(Math.max(0, at - CONTEXT), at) + "<--[HERE]";
    }

    public int getCursor() {
        return cursor;
    }
}
