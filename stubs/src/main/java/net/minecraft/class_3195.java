// Stand-in for Minecraft 1.21.1 (net/minecraft/world/gen/structure/Structure); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Keeps a structure's shared worldgen fields as a raw map, which allows checks biomes against,
 * while subclasses give the start position and the piece generator.
 */
public abstract class class_3195 {
    /** The common worldgen fields (biomes, step, spawn_overrides, terrain_adaptation), kept as read. */
    private static final MapCodec<class_3195.class_7302> CONFIG = new MapCodec<>() {
        @Override
        public class_3195.class_7302 decode(Map<String, Object> map) {
            Map<String, Object> fields = new LinkedHashMap<>();
            for (String k : new String[]{"biomes", "step", "spawn_overrides", "terrain_adaptation"}) if (map.containsKey(k)) fields.put(k, map.get(k));
            return new class_3195.class_7302(fields);
        }

        @Override
        public void encode(class_3195.class_7302 value, Map<String, Object> map) {
            map.putAll(value.fields);
        }
    };

    protected final class_3195.class_7302 config;

    protected class_3195(class_3195.class_7302 config) {
        this.config = config;
    }

    protected abstract Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context); // getStructurePosition

    /** At the chunk's centre, on the surface {@code heightmap} gives. */
    protected static Optional<class_3195.class_7150> method_41612(class_3195.class_7149 context, class_2902.class_2903 heightmap, Consumer<class_6626> generator) { // getStructurePosition
        int x = context.comp_568().method_33940(), z = context.comp_568().method_33942();
        int y = context.comp_562().method_20402(x, z, heightmap, context.comp_569(), context.comp_564());
        return Optional.of(new class_3195.class_7150(new class_2338(x, y, z), generator));
    }

    public abstract class_7151<?> method_41618(); // getType

    /** Whether the structure may start in {@code biome}: its "biomes" field is a tag ({@code #id}), an id or a list of ids. */
    boolean allows(class_6880<class_1959> biome) {
        Object b = config.fields.get("biomes");
        if (b instanceof String s && s.startsWith("#")) return class_6862.method_40092(class_7924.field_41236, class_2960.method_60654(s.substring(1))).contains(biome.comp_349());
        java.util.List<?> ids = b instanceof java.util.List<?> l ? l : java.util.List.of(String.valueOf(b));
        return biome.method_40230().map(k -> ids.contains(k.method_29177().toString())).orElse(false);
    }

    public static <S extends class_3195> RecordCodecBuilder<S, class_3195.class_7302> method_42697(RecordCodecBuilder.Instance<S> instance) { // configCodecBuilder
        return CONFIG.forGetter(s -> s.config);
    }

    public static <S extends class_3195> MapCodec<S> method_42699(Function<class_3195.class_7302, S> constructor) { // createCodec
        return RecordCodecBuilder.mapCodec(i -> i.group(method_42697(i)).apply(i, constructor));
    }

    /**
     * Carries five of Minecraft's context components; its registry manager, biome source, template
     * manager, seed and biome predicate are absent here.
     */
    public record class_7149(class_2794 comp_562, class_7138 comp_564, class_5819 comp_566, class_1923 comp_568, class_5539 comp_569) { // net/minecraft/world/gen/structure/Structure$Context (chunkGenerator, noiseConfig, random, chunkPos, world)
    }

    public static final class class_7150 { // net/minecraft/world/gen/structure/Structure$StructurePosition
        private final class_2338 position;
        private final Consumer<class_6626> generator;

        public class_7150(class_2338 position, Consumer<class_6626> generator) {
            this.position = position;
            this.generator = generator;
        }

        public class_2338 getPosition() { return position; }

        /** Adds the structure's pieces to the collector. */
        public Consumer<class_6626> generator() { return generator; }
    }

    /**
     * Holds the decoded fields as an unmodifiable map, whereas Minecraft's Config is a record of
     * typed biomes, spawn overrides, generation step and terrain adaptation.
     */
    public static final class class_7302 { // net/minecraft/world/gen/structure/Structure$Config
        private final Map<String, Object> fields;

        public class_7302(Map<String, Object> fields) {
            this.fields = Map.copyOf(fields);
        }
    }
}
