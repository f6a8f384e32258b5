// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.Codec); not the library itself.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/** Turns a value into a plain tree and back; formats (DynamicOps) convert the tree. */
public interface Codec<A> {
    /**
     * DataFixerUpper's Codec has no write or read: it encodes and decodes through DynamicOps and
     * reports failure as a DataResult. This stub's codecs instead pass through a plain Java object
     * tree and throw on a bad tree.
     */
    Object write(A value);

    /** Reads a value from the tree; throws IllegalArgumentException on a malformed tree. */
    A read(Object tree);

    Codec<Integer> INT = number(Number::intValue);
    Codec<Long> LONG = number(Number::longValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);
    Codec<Boolean> BOOL = of(b -> b, t -> {
        if (t instanceof Boolean b) return b;
        if (t instanceof Number n) return n.intValue() != 0;
        throw new IllegalArgumentException("not a boolean: " + t);
    });
    Codec<String> STRING = of(s -> s, t -> {
        if (t instanceof String s) return s;
        throw new IllegalArgumentException("not a string: " + t);
    });

    static <N extends Number> Codec<N> number(Function<Number, N> cast) {
        return of(n -> n, t -> {
            if (t instanceof Number n) return cast.apply(n);
            throw new IllegalArgumentException("not a number: " + t);
        });
    }

    /**
     * DataFixerUpper's Codec.of takes an Encoder and a Decoder, whereas this one takes two plain
     * functions over the tree.
     */
    static <A> Codec<A> of(Function<A, Object> writer, Function<Object, A> reader) {
        return new Codec<>() {
            @Override
            public Object write(A value) {
                return writer.apply(value);
            }

            @Override
            public A read(Object tree) {
                return reader.apply(tree);
            }
        };
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromTree(write(value)));
        } catch (RuntimeException e) {
            return DataResult.error(e.getMessage());
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read(ops.toTree(input)));
        } catch (RuntimeException e) {
            return DataResult.error(e.getMessage());
        }
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public A decode(Map<String, Object> map) {
                if (!map.containsKey(name)) throw new IllegalArgumentException("missing field " + name);
                return self.read(map.get(name));
            }

            @Override
            public void encode(A value, Map<String, Object> map) {
                map.put(name, self.write(value));
            }
        };
    }

    /** A field that reads as {@code fallback} when absent or malformed. */
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return optionalFieldOf(name).xmap(o -> o.orElse(fallback), Optional::ofNullable);
    }

    /** A field that reads as empty when absent or malformed. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public Optional<A> decode(Map<String, Object> map) {
                if (!map.containsKey(name)) return Optional.empty();
                try {
                    return Optional.of(self.read(map.get(name)));
                } catch (IllegalArgumentException e) {
                    return Optional.empty();
                }
            }

            @Override
            public void encode(Optional<A> value, Map<String, Object> map) {
                value.ifPresent(v -> map.put(name, self.write(v)));
            }
        };
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(write(a));
            return out;
        }, tree -> {
            List<A> out = new ArrayList<>();
            if (tree != null && tree.getClass().isArray()) {
                for (int i = 0; i < java.lang.reflect.Array.getLength(tree); i++) out.add(read(java.lang.reflect.Array.get(tree, i)));
                return out;
            }
            if (!(tree instanceof List<?> l)) throw new IllegalArgumentException("not a list: " + tree);
            for (Object o : l) out.add(read(o));
            return out;
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> write(from.apply(b)), tree -> to.apply(read(tree)));
    }
}
