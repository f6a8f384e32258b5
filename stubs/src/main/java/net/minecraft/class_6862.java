// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/tag/TagKey); not Minecraft itself.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A tag's identity. Members: values declared in code with {@link #add} (vanilla tags, by the area that creates the
 * tagged constants) plus ids listed in {@code data/<ns>/tags/<registry path>/<path>.json} on the classpath.
 */
public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327) { // registry, id
    private static final Map<class_6862<?>, Set<Object>> VALUES = new ConcurrentHashMap<>();
    private static final Map<class_6862<?>, Set<class_2960>> FILE_IDS = new ConcurrentHashMap<>();

    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) { return new class_6862<>(registry, id); } // of

    /** Declares values as members of this tag; returns the tag. */
    @SafeVarargs
    public final class_6862<T> add(T... values) {
        Set<Object> set = VALUES.computeIfAbsent(this, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        Collections.addAll(set, values);
        return this;
    }

    /** Whether {@code value} is a member: declared with add, or its registry id is listed in the tag's data file. */
    public boolean contains(T value) {
        Set<Object> set = VALUES.get(this);
        if (set != null && set.contains(value)) return true;
        Set<class_2960> ids = ids();
        if (ids.isEmpty()) return false;
        class_2960 id = idOf(value);
        return id != null && ids.contains(id);
    }

    /** The member ids listed in the tag's data files (nested #tags expanded). */
    public Set<class_2960> ids() {
        return FILE_IDS.computeIfAbsent(this, k -> load(new LinkedHashSet<>()));
    }

    /** The values declared with add. */
    @SuppressWarnings("unchecked")
    public Set<T> values() {
        Set<Object> set = VALUES.get(this);
        return set == null ? Set.of() : Set.copyOf((Set<T>) (Set<?>) set);
    }

    @SuppressWarnings("unchecked")
    private class_2960 idOf(T value) {
        class_2378<T> r = (class_2378<T>) class_7923.byRegistryId(comp_326.method_29177());
        if (r == null) r = class_5455.INSTANCE.method_30530(comp_326);
        return r.method_29113(value).map(class_5321::method_29177).orElse(null);
    }

    private Set<class_2960> load(Set<class_6862<?>> seen) {
        Set<class_2960> out = new LinkedHashSet<>();
        if (!seen.add(this)) return out;
        String path = "data/" + comp_327.method_12836() + "/tags/" + comp_326.method_29177().method_12832() + "/" + comp_327.method_12832() + ".json";
        try {
            java.util.Enumeration<java.net.URL> urls = class_6862.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    if (root.getAsJsonObject().has("replace") && root.getAsJsonObject().get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : root.getAsJsonObject().getAsJsonArray("values")) {
                        String s = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (s.startsWith("#")) out.addAll(new class_6862<T>(comp_326, class_2960.method_60654(s.substring(1))).load(seen));
                        else out.add(class_2960.method_60654(s));
                    }
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            throw new IllegalStateException("Bad tag file " + path, e);
        }
        return out;
    }

    @Override
    public String toString() {
        return "TagKey[" + comp_326.method_29177() + " / " + comp_327 + "]";
    }
}
