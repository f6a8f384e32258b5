// Stand-in for Fabric API (attachment storage behind net.fabricmc.fabric.api.attachment.v1); not Fabric API itself.
package net.fabricmc.fabric.impl.attachment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.class_2960;

/**
 * The registered attachment types and the values set on each target (held weakly, so a removed entity
 * takes its values with it). The host copies values to a respawned player and saves/loads them as a tree.
 */
public final class AttachmentStore {
    private static final Map<class_2960, AttachmentType<?>> TYPES = new LinkedHashMap<>();
    private static final Map<AttachmentTarget, Map<AttachmentType<?>, Object>> VALUES = new WeakHashMap<>();

    private AttachmentStore() {}

    public static synchronized void register(AttachmentType<?> type) {
        if (TYPES.containsKey(type.identifier())) {
            throw new IllegalArgumentException("attachment type " + type.identifier() + " is already registered");
        }
        TYPES.put(type.identifier(), type);
    }

    public static synchronized <A> A get(AttachmentTarget target, AttachmentType<A> type) {
        Map<AttachmentType<?>, Object> values = VALUES.get(target);
        @SuppressWarnings("unchecked")
        A value = values == null ? null : (A) values.get(type);
        return value;
    }

    public static synchronized <A> A set(AttachmentTarget target, AttachmentType<A> type, A value) {
        Map<AttachmentType<?>, Object> values = VALUES.computeIfAbsent(target, t -> new LinkedHashMap<>());
        @SuppressWarnings("unchecked")
        A previous = (A) (value == null ? values.remove(type) : values.put(type, value));
        return previous;
    }

    /** Host: gives {@code to} the values of {@code from}; after a death only the copy-on-death ones. */
    public static synchronized void copy(AttachmentTarget from, AttachmentTarget to, boolean death) {
        Map<AttachmentType<?>, Object> values = VALUES.get(from);
        if (values == null) return;
        for (Map.Entry<AttachmentType<?>, Object> e : values.entrySet()) {
            if (!death || e.getKey().copyOnDeath()) {
                VALUES.computeIfAbsent(to, t -> new LinkedHashMap<>()).put(e.getKey(), e.getValue());
            }
        }
    }

    /** Host: the persistent values of {@code target} as a plain tree, id string to the codec's tree. */
    public static synchronized Map<String, Object> write(AttachmentTarget target) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<AttachmentType<?>, Object> values = VALUES.get(target);
        if (values == null) return out;
        for (Map.Entry<AttachmentType<?>, Object> e : values.entrySet()) {
            if (e.getKey().isPersistent()) out.put(e.getKey().identifier().toString(), encode(e.getKey(), e.getValue()));
        }
        return out;
    }

    /** Host: sets on {@code target} the values in a tree made by {@link #write}; unknown ids are skipped. */
    public static synchronized void read(AttachmentTarget target, Map<String, Object> tree) {
        for (AttachmentType<?> type : TYPES.values()) {
            Object saved = tree.get(type.identifier().toString());
            if (saved != null && type.isPersistent()) {
                VALUES.computeIfAbsent(target, t -> new LinkedHashMap<>()).put(type, type.persistenceCodec().read(saved));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <A> Object encode(AttachmentType<A> type, Object value) {
        return type.persistenceCodec().write((A) value);
    }
}
