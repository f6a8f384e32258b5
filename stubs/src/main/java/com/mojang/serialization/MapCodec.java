// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.MapCodec); not the library itself.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Reads and writes a value as entries of a map (one field, or a whole record). */
public abstract class MapCodec<A> {
    public abstract A decode(Map<String, Object> map);

    public abstract void encode(A value, Map<String, Object> map);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(this, getter);
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public B decode(Map<String, Object> map) {
                return to.apply(self.decode(map));
            }

            @Override
            public void encode(B value, Map<String, Object> map) {
                self.encode(from.apply(value), map);
            }
        };
    }

    /** The codec of a whole map holding these entries. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public Object write(A value) {
                Map<String, Object> map = new LinkedHashMap<>();
                self.encode(value, map);
                return map;
            }

            @Override
            @SuppressWarnings("unchecked")
            public A read(Object tree) {
                // A non-map throws here, where DataFixerUpper's codec gives an error DataResult.
                if (!(tree instanceof Map)) throw new IllegalArgumentException("not a map: " + tree);
                return self.decode((Map<String, Object>) tree);
            }
        };
    }
}
