// Stand-in for Fabric API (net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry); not Fabric API itself.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.fabricmc.fabric.impl.attachment.AttachmentStore;
import net.minecraft.class_2960;

/** Makes and registers attachment types. */
public final class AttachmentRegistry {
    private AttachmentRegistry() {}

    public static <A> Builder<A> builder() {
        return new Builder<>();
    }

    /** Options of a type being made. */
    public static final class Builder<A> {
        private Codec<A> codec;
        private boolean copyOnDeath;
        private Supplier<A> initializer;

        private Builder() {}

        /**
         * Saves the value with {@code codec}. The builder takes its value type from the codec, so a chain may
         * begin with a bare {@code builder()}.
         */
        @SuppressWarnings("unchecked")
        public <B> Builder<B> persistent(Codec<B> codec) {
            // Switching the value type is a stub liberty; Fabric API's persistent keeps the
            // builder's own type.
            Builder<B> self = (Builder<B>) this;
            self.codec = codec;
            return self;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        /** Makes the type and registers it under {@code id} (once per id). */
        public AttachmentType<A> buildAndRegister(class_2960 id) {
            AttachmentType<A> type = new Type<>(id, codec, initializer, copyOnDeath);
            AttachmentStore.register(type);
            return type;
        }
    }

    private record Type<A>(class_2960 identifier, Codec<A> persistenceCodec, Supplier<A> initializer,
                           boolean copyOnDeath) implements AttachmentType<A> {}
}
