// Stand-in for Mojang's brigadier (com.mojang.brigadier.arguments.FloatArgumentType); not the library itself.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

/** A float argument within [minimum, maximum]. */
public class FloatArgumentType implements ArgumentType<Float> {
    private static final DynamicCommandExceptionType OUT_OF_RANGE = new DynamicCommandExceptionType(m -> new LiteralMessage(String.valueOf(m)));

    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float value = reader.readFloat();
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            // Brigadier throws its built-in floatTooLow or floatTooHigh exception types here,
            // while this stub throws one private type for both, so checking the exception's type
            // finds neither.
            throw OUT_OF_RANGE.createWithContext(reader, value < minimum
                    ? "Float must not be less than " + minimum + ", found " + value
                    : "Float must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}
