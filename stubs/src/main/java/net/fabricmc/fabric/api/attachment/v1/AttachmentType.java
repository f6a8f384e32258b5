// Stand-in for Fabric API (net.fabricmc.fabric.api.attachment.v1.AttachmentType); not Fabric API itself.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.class_2960;

/** A kind of data attached to game objects (here: entities), made by {@link AttachmentRegistry}. */
public interface AttachmentType<A> {
    class_2960 identifier();

    /** How the value is saved, or null when it is not saved. */
    Codec<A> persistenceCodec();

    default boolean isPersistent() {
        return persistenceCodec() != null;
    }

    /** Makes a default value, or null when there is none. */
    Supplier<A> initializer();

    /** Whether a player's value survives death (is copied to the respawned player). */
    boolean copyOnDeath();
}
