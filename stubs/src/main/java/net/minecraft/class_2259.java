// Stand-in for Minecraft 1.21.1 (net/minecraft/command/argument/BlockArgumentParser); not Minecraft itself.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a block state string {@code ns:id[prop=value,...]} into a state of the block registered under the id. An
 * unknown {@code minecraft:} id gets a plain block (registered under it) carrying the named properties, taken from
 * the game's property set (Properties) by name and value.
 */
public class class_2259 {
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_PROPERTY = new DynamicCommandExceptionType(p -> new LiteralMessage("Unknown property " + p));
    private static final DynamicCommandExceptionType BAD_VALUE = new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid property value " + v));
    private static final DynamicCommandExceptionType EXPECTED = new DynamicCommandExceptionType(c -> new LiteralMessage("Expected " + c));
    private static final ThreadLocal<class_2769<?>[]> PLAIN_PROPERTIES = new ThreadLocal<>();

    /** {@code registry} is the block registry's view; ids are looked up in Registries.BLOCK. */
    public static class_2259.class_7211 method_41957(class_7225<class_2248> registry, String string, boolean allowSnbt) throws CommandSyntaxException { // block
        // The registry argument is never read here, unlike the game, which looks ids up through
        // it.
        StringReader r = new StringReader(string);
        while (r.canRead() && isIdChar(r.peek())) r.skip();
        String id = string.substring(0, r.getCursor());
        class_2960 key = id.isEmpty() ? null : class_2960.method_12829(id);
        if (key == null) throw UNKNOWN_BLOCK.createWithContext(r, id);
        int propsAt = r.getCursor();
        Map<String, String> given = new LinkedHashMap<>();
        if (r.canRead() && r.peek() == '[') {
            r.skip();
            while (r.canRead() && r.peek() != ']') {
                String name = r.readUnquotedString();
                expect(r, '=');
                // A property named twice keeps its last value in this stub, while the game rejects
                // a repeated property.
                given.put(name, r.readUnquotedString());
                if (r.canRead() && r.peek() == ',') r.skip();
                else if (!r.canRead() || r.peek() != ']') throw EXPECTED.createWithContext(r, "',' or ']'");
            }
            expect(r, ']');
        }
        // Trailing SNBT is skipped unparsed here, while the game parses it into the result's NBT.
        if (allowSnbt && r.canRead() && r.peek() == '{') r.setCursor(string.length());
        if (r.canRead()) throw EXPECTED.createWithContext(r, "end of block state");
        StringReader at = new StringReader(string);
        at.setCursor(propsAt);
        class_2248 block = class_7923.field_41175.method_55841(key).map(class_6880::comp_349).orElse(null);
        // The game throws unknown block type for any unregistered id instead of making a block.
        if (block == null && key.method_12836().equals("minecraft")) block = plain(key, given, at);
        if (block == null) throw UNKNOWN_BLOCK.createWithContext(at, key);
        class_2680 state = block.method_9564();
        for (Map.Entry<String, String> e : given.entrySet()) {
            class_2769<?> property = block.method_9595().getProperty(e.getKey());
            if (property == null) throw UNKNOWN_PROPERTY.createWithContext(at, key + "[" + e.getKey() + "]");
            state = with(state, property, e.getValue(), at);
        }
        return new class_7211(state);
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value, StringReader r) throws CommandSyntaxException {
        T v = property.parse(value);
        if (v == null) throw BAD_VALUE.createWithContext(r, property.method_11899() + "=" + value);
        return state.method_11657(property, v);
    }

    // a plain block for an id the stand-in does not know, registered so the next lookup finds it
    private static synchronized class_2248 plain(class_2960 key, Map<String, String> given, StringReader r) throws CommandSyntaxException {
        class_2248 known = class_7923.field_41175.method_55841(key).map(class_6880::comp_349).orElse(null);
        if (known != null) return known;
        List<class_2769<?>> props = new ArrayList<>();
        for (Map.Entry<String, String> e : given.entrySet()) {
            class_2769<?> p = standardProperty(e.getKey(), e.getValue());
            if (p == null) throw UNKNOWN_PROPERTY.createWithContext(r, key + "[" + e.getKey() + "=" + e.getValue() + "]");
            props.add(p);
        }
        PLAIN_PROPERTIES.set(props.toArray(new class_2769<?>[0]));
        try {
            return class_2378.method_10230(class_7923.field_41175, key, new Plain());
        } finally {
            PLAIN_PROPERTIES.remove();
        }
    }

    // the first property of the game's set with this name that accepts the value
    private static class_2769<?> standardProperty(String name, String value) {
        for (Field f : class_2741.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !class_2769.class.isAssignableFrom(f.getType())) continue;
            try {
                class_2769<?> p = (class_2769<?>) f.get(null);
                if (p != null && p.method_11899().equals(name) && p.parse(value) != null) return p;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private static final class Plain extends class_2248 {
        Plain() {
            super(class_4970.class_2251.method_9637());
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { // appendProperties
            builder.method_11667(PLAIN_PROPERTIES.get());
        }
    }

    private static void expect(StringReader r, char c) throws CommandSyntaxException {
        if (!r.canRead() || r.peek() != c) throw EXPECTED.createWithContext(r, "'" + c + "'");
        r.skip();
    }

    private static boolean isIdChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == ':' || c == '/';
    }

    /**
     * Holds only the state, while the game's result also carries the parsed property map and the
     * NBT.
     */
    public record class_7211(class_2680 comp_622) { // net/minecraft/command/argument/BlockArgumentParser$BlockResult (blockState)
    }
}
