// Stand-in for Minecraft 1.21.1 (net/minecraft/network/codec/PacketCodec); not Minecraft itself.
package net.minecraft;

public interface class_9139<B, V> extends class_9141<B, V> {
    void encode(B buf, V value); // encode (src never calls it)

    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> encoder, class_9141<B, V> decoder) { // of
        return new class_9139<>() {
            @Override
            public void encode(B buf, V value) {
                encoder.encode(value, buf);
            }

            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }
        };
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> codec1, java.util.function.Function<C, T1> from1, java.util.function.Function<T1, C> to) { // tuple
        return method_56438((v, b) -> { codec1.encode(b, from1.apply(v)); }, b -> to.apply(codec1.decode(b)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> codec1, java.util.function.Function<C, T1> from1, class_9139<? super B, T2> codec2, java.util.function.Function<C, T2> from2, java.util.function.BiFunction<T1, T2, C> to) { // tuple
        return method_56438((v, b) -> { codec1.encode(b, from1.apply(v)); codec2.encode(b, from2.apply(v)); }, b -> to.apply(codec1.decode(b), codec2.decode(b)));
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> codec1, java.util.function.Function<C, T1> from1, class_9139<? super B, T2> codec2, java.util.function.Function<C, T2> from2, class_9139<? super B, T3> codec3, java.util.function.Function<C, T3> from3, com.mojang.datafixers.util.Function3<T1, T2, T3, C> to) { // tuple
        return method_56438((v, b) -> { codec1.encode(b, from1.apply(v)); codec2.encode(b, from2.apply(v)); codec3.encode(b, from3.apply(v)); }, b -> to.apply(codec1.decode(b), codec2.decode(b), codec3.decode(b)));
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> codec1, java.util.function.Function<C, T1> from1, class_9139<? super B, T2> codec2, java.util.function.Function<C, T2> from2, class_9139<? super B, T3> codec3, java.util.function.Function<C, T3> from3, class_9139<? super B, T4> codec4, java.util.function.Function<C, T4> from4, com.mojang.datafixers.util.Function4<T1, T2, T3, T4, C> to) { // tuple
        return method_56438((v, b) -> { codec1.encode(b, from1.apply(v)); codec2.encode(b, from2.apply(v)); codec3.encode(b, from3.apply(v)); codec4.encode(b, from4.apply(v)); }, b -> to.apply(codec1.decode(b), codec2.decode(b), codec3.decode(b), codec4.decode(b)));
    }

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> codec1, java.util.function.Function<C, T1> from1, class_9139<? super B, T2> codec2, java.util.function.Function<C, T2> from2, class_9139<? super B, T3> codec3, java.util.function.Function<C, T3> from3, class_9139<? super B, T4> codec4, java.util.function.Function<C, T4> from4, class_9139<? super B, T5> codec5, java.util.function.Function<C, T5> from5, com.mojang.datafixers.util.Function5<T1, T2, T3, T4, T5, C> to) { // tuple
        return method_56438((v, b) -> { codec1.encode(b, from1.apply(v)); codec2.encode(b, from2.apply(v)); codec3.encode(b, from3.apply(v)); codec4.encode(b, from4.apply(v)); codec5.encode(b, from5.apply(v)); }, b -> to.apply(codec1.decode(b), codec2.decode(b), codec3.decode(b), codec4.decode(b), codec5.decode(b)));
    }

    static <B, C, T1, T2, T3, T4, T5, T6> class_9139<B, C> method_58025(class_9139<? super B, T1> codec1, java.util.function.Function<C, T1> from1, class_9139<? super B, T2> codec2, java.util.function.Function<C, T2> from2, class_9139<? super B, T3> codec3, java.util.function.Function<C, T3> from3, class_9139<? super B, T4> codec4, java.util.function.Function<C, T4> from4, class_9139<? super B, T5> codec5, java.util.function.Function<C, T5> from5, class_9139<? super B, T6> codec6, java.util.function.Function<C, T6> from6, com.mojang.datafixers.util.Function6<T1, T2, T3, T4, T5, T6, C> to) { // tuple
        return method_56438((v, b) -> { codec1.encode(b, from1.apply(v)); codec2.encode(b, from2.apply(v)); codec3.encode(b, from3.apply(v)); codec4.encode(b, from4.apply(v)); codec5.encode(b, from5.apply(v)); codec6.encode(b, from6.apply(v)); }, b -> to.apply(codec1.decode(b), codec2.decode(b), codec3.decode(b), codec4.decode(b), codec5.decode(b), codec6.decode(b)));
    }
}
