// Stand-in for Minecraft 1.21.1 (net/minecraft/registry/DynamicRegistryManager); not Minecraft itself.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public interface class_5455 extends class_7225.class_7874 {
    /**
     * The one registry manager of the running game: static registries plus data-driven ones, created on first use
     * (painting variants filled from the mods' {@code data/<ns>/painting_variant/*.json}, as the game loads its data packs).
     */
    class_5455 INSTANCE = new Impl();

    <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key); // get

    final class Impl implements class_5455 {
        private final Map<class_2960, class_2378<?>> dynamic = new LinkedHashMap<>();

        private Impl() {
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public synchronized <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
            class_2378<?> r = class_7923.byRegistryId(key.method_29177());
            // A key that is neither a static registry nor already created gets a new registry
            // here, unlike Minecraft, whose registry manager throws for a missing registry; of
            // these new registries, only the painting variant one is filled from data files, so
            // any other stays empty.
            if (r == null) r = dynamic.computeIfAbsent(key.method_29177(), id -> {
                class_2378.Simple created = new class_2378.Simple((class_5321) key, null, false);
                if (key.equals(class_7924.field_41209)) dataFiles("painting_variant").forEach((name, o) -> created.register(name,
                        new class_1535(o.get("width").getAsInt(), o.get("height").getAsInt(), class_2960.method_60654(o.get("asset_id").getAsString()))));
                return created;
            });
            return (class_2378<E>) r;
        }

        /** The JSON files {@code data/<ns>/<dir>/<path>.json} of every mod, by id {@code <ns>:<path>}. */
        static Map<class_2960, JsonObject> dataFiles(String dir) {
            Map<class_2960, JsonObject> out = new LinkedHashMap<>();
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                Path data = mod.findPath("data").orElse(null);
                if (data == null) continue;
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path ns : (Iterable<Path>) namespaces::iterator) {
                        Path folder = ns.resolve(dir);
                        if (!Files.isDirectory(folder)) continue;
                        try (Stream<Path> files = Files.list(folder)) {
                            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json")).sorted()::iterator) {
                                String name = f.getFileName().toString();
                                try (Reader r = Files.newBufferedReader(f)) {
                                    out.put(class_2960.method_60655(ns.getFileName().toString().replace("/", ""), name.substring(0, name.length() - 5)),
                                            JsonParser.parseReader(r).getAsJsonObject());
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return out;
        }

        @Override
        public <V> class_6903<V> method_57093(com.mojang.serialization.DynamicOps<V> delegate) { return new class_6903<>(delegate, this); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef) {
            return (class_7225.class_7226<T>) method_30530(registryRef).method_46771();
        }
    }
}
