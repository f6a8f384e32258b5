// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/data/DataTracker); not Minecraft itself.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Values by TrackedData, declared through the Builder; a change tells the owner. */
public class class_2945 {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final class_9221 trackedEntity;
    private final Map<Integer, Entry<?>> entries;

    private class_2945(class_9221 trackedEntity, Map<Integer, Entry<?>> entries) {
        this.trackedEntity = trackedEntity;
        this.entries = entries;
    }

    public <T> void method_12778(class_2940<T> key, T value) { // set
        Entry<T> e = entry(key);
        if (!Objects.equals(e.value, value)) {
            // Keeps no dirty flag, so nothing here marks the value for sending as Minecraft does.
            e.value = value;
            trackedEntity.method_5674(key);
        }
    }

    public <T> T method_12789(class_2940<T> key) { // get
        return entry(key).value;
    }

    @SuppressWarnings("unchecked")
    private <T> Entry<T> entry(class_2940<T> key) {
        Entry<?> e = entries.get(key.id());
        if (e == null || e.key != key) throw new IllegalArgumentException("Unknown tracked data " + key + " for " + trackedEntity);
        return (Entry<T>) e;
    }

    /**
     * Unlike Minecraft, which throws once an id passes 254, this stub hands out ids with no upper
     * limit.
     */
    public static <T> class_2940<T> method_12791(Class<? extends class_9221> entityClass, class_2941<T> handler) { // registerData
        synchronized (LAST_ID) {
            int id;
            if (LAST_ID.containsKey(entityClass)) {
                id = LAST_ID.get(entityClass) + 1;
            } else {
                id = 0;
                for (Class<?> c = entityClass.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (LAST_ID.containsKey(c)) {
                        id = LAST_ID.get(c) + 1;
                        break;
                    }
                }
            }
            LAST_ID.put(entityClass, id);
            return new class_2940<>(id, handler);
        }
    }

    private static final class Entry<T> {
        final class_2940<T> key;
        T value;

        Entry(class_2940<T> key, T value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class class_9222 { // net/minecraft/entity/data/DataTracker$Builder
        private final class_9221 entity;
        private final Map<Integer, Entry<?>> entries = new LinkedHashMap<>();

        public class_9222(class_9221 entity) {
            this.entity = entity;
        }

        public <T> class_2945.class_9222 method_56912(class_2940<T> key, T value) { // add
            if (entries.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id " + key.id() + " in " + entity.getClass().getName());
            entries.put(key.id(), new Entry<>(key, value));
            return this;
        }

        /**
         * Builds even when some ids in the range were never added, which Minecraft's builder
         * rejects by throwing.
         */
        public class_2945 method_56911() { // build
            return new class_2945(entity, entries);
        }
    }
}
