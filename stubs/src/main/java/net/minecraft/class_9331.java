// Stand-in for Minecraft 1.21.1 (net/minecraft/component/ComponentType); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.Codec;

/** A kind of data component; its codec (null = not saved) writes the value as a plain tree. */
public interface class_9331<T> {
    Codec<T> method_57875(); // getCodec

    class_9139<? super class_9129, T> method_58912(); // getPacketCodec

    static <T> class_9331.class_9332<T> method_57873() { return new class_9332<>(); } // builder

    class class_9332<T> { // net/minecraft/component/ComponentType$Builder
        private Codec<T> codec;
        private class_9139<? super class_9129, T> packetCodec;

        /**
         * With no packet codec set, the built type keeps null here. Minecraft instead derives one
         * from the codec, and fails when neither codec is set.
         */
        public class_9331<T> method_57880() { return new Impl<>(codec, packetCodec); } // build

        public class_9331.class_9332<T> method_57881(Codec<T> codec) { this.codec = codec; return this; } // codec

        public class_9331.class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) { this.packetCodec = packetCodec; return this; } // packetCodec
    }

    final class Impl<T> implements class_9331<T> {
        private final Codec<T> codec;
        private final class_9139<? super class_9129, T> packetCodec;

        private Impl(Codec<T> codec, class_9139<? super class_9129, T> packetCodec) {
            this.codec = codec;
            this.packetCodec = packetCodec;
        }

        @Override public Codec<T> method_57875() { return codec; }
        @Override public class_9139<? super class_9129, T> method_58912() { return packetCodec; }

        @Override
        public String toString() {
            class_2960 id = class_7923.field_49658.method_10221(this);
            return id == null ? "ComponentType[unregistered]" : id.toString();
        }
    }
}
