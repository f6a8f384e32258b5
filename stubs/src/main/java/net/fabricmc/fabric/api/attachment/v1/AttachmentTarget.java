// Stand-in for Fabric API (net.fabricmc.fabric.api.attachment.v1.AttachmentTarget); not Fabric API itself.
package net.fabricmc.fabric.api.attachment.v1;

import net.fabricmc.fabric.impl.attachment.AttachmentStore;

/**
 * Something that carries attachments. In the game Fabric adds this to Minecraft's Entity; the Entity
 * stand-in implements it, and the values live in {@link AttachmentStore}.
 */
public interface AttachmentTarget {
    /** The value of {@code type} here, or null when none is set. */
    default <A> A getAttached(AttachmentType<A> type) {
        return AttachmentStore.get(this, type);
    }

    /** Sets (or with null removes) the value of {@code type} here; returns the previous value. */
    default <A> A setAttached(AttachmentType<A> type, A value) {
        return AttachmentStore.set(this, type, value);
    }
}
