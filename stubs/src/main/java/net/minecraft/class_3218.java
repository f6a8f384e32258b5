// Stand-in for Minecraft 1.21.1 (net/minecraft/server/world/ServerWorld); not Minecraft itself.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;

/**
 * A dimension of the server: its players, entities ticked each tick, saved states, chunks loaded around players
 * and the structures placed in it (findable by tag). Time, weather and rules are the save's, shared by dimensions.
 */
public class class_3218 extends class_1937 implements class_5281 {
    /** Chunks within this many chunks of a player are loaded. */
    static final int VIEW_DISTANCE = 8;
    /** Overworld chunks within this many chunks of the spawn stay loaded. */
    static final int SPAWN_CHUNK_RADIUS = 2;

    private final net.minecraft.server.MinecraftServer server;
    private final boolean ownsClock;
    private final long seed;
    private final List<class_3222> players = new ArrayList<>();
    private final class_3215 chunkManager;
    private final class_26 persistentStateManager;
    private final class_5138 structureAccessor = new class_5138(this);
    private final Long2ObjectOpenHashMap<Map<class_3195, class_3449>> starts = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<Map<class_3195, LongSet>> references = new Long2ObjectOpenHashMap<>();
    private final Long2LongOpenHashMap forced = new Long2LongOpenHashMap();
    private LongOpenHashSet loadedChunks = new LongOpenHashSet();
    private final LongOpenHashSet generated = new LongOpenHashSet();

    public class_3218(net.minecraft.server.MinecraftServer server, class_5321<class_1937> key) {
        super(key, false, server.method_27728() != null ? server.method_27728().method_27859() : new class_5268("world"));
        this.server = server;
        this.ownsClock = key == field_25179 || server.method_27728() == null;
        this.seed = server.method_27728() != null ? server.method_27728().getSeed() : 0L;
        this.chunkManager = new class_3215(this);
        Path dir = server.getSaveDir();
        if (dir != null) {
            if (key == field_25180) dir = dir.resolve("DIM-1");
            else if (key == field_25181) dir = dir.resolve("DIM1");
            dir = dir.resolve("data");
        }
        this.persistentStateManager = new class_26(dir, method_30349());
    }

    @Override
    public net.minecraft.server.MinecraftServer method_8503() { return server; } // getServer
    @Override
    public long method_8412() { return seed; } // getSeed
    public class_26 method_17983() { return persistentStateManager; } // getPersistentStateManager
    public class_3215 method_14178() { return chunkManager; } // getChunkManager
    public class_5138 method_27056() { return structureAccessor; } // getStructureAccessor
    public void method_29199(long p0) { store.properties.timeOfDay = p0; } // setTimeOfDay
    public void method_8554(class_2338 pos, float angle) { store.properties.spawnPos = pos.method_10062(); store.properties.spawnAngle = angle; } // setSpawnPos
    public void method_27910(int p0, int p1, boolean p2, boolean p3) { // setWeather
        class_5268 p = store.properties;
        p.clearWeatherTime = p0;
        p.rainTime = p1;
        p.thunderTime = p1;
        p.raining = p2;
        p.thundering = p3;
    }

    // ---- ticking

    /** time +1 (overworld), chunks loaded around players, then each entity of a copy of the list; frozen: players only. */
    public void method_18765(java.util.function.BooleanSupplier shouldKeepTicking) { // tick
        boolean frozen = server.method_54833() != null && server.method_54833().method_54754();
        if (!frozen && ownsClock) tickTime();
        updateLoadedChunks();
        for (class_1297 e : new ArrayList<>(entities)) {
            if (e.method_31481() || frozen && !(e instanceof class_1657)) continue;
            e.method_5773();
            if (!e.method_31481()) collideBlocks(e);
        }
        for (class_1297 e : new ArrayList<>(entities)) if (e.method_31481()) dropEntity(e, true);
    }

    // ---- players and entities

    @Override
    public List<class_3222> method_18456() { return new ArrayList<>(players); } // getPlayers

    /** A player enters this world (join, respawn, dimension change): no spawn line. */
    public void addPlayer(class_3222 player) {
        if (!addEntity(player)) return;
        players.add(player);
        chunkManager.field_17254.track(player);
    }

    /** A player leaves this world (disconnect, respawn, dimension change): no remove line. */
    public void removePlayer(class_3222 player) {
        dropEntity(player, false);
    }

    /** Adds the entity, prints {@code spawn <type> #<id> at x y z} and tells Fabric's ENTITY_LOAD listeners. */
    @Override
    public boolean method_8649(class_1297 entity) { // spawnEntity
        if (entity instanceof class_3222 p) {
            addPlayer(p);
            return true;
        }
        if (!addEntity(entity)) return false;
        chunkManager.field_17254.track(entity);
        host.Out.line(String.format(Locale.ROOT, "spawn %s #%d at %.1f %.1f %.1f", typeId(entity), entity.method_5628(),
                entity.method_23317(), entity.method_23318(), entity.method_23321()));
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    @Override
    protected boolean dropEntity(class_1297 entity, boolean removed) {
        if (!super.dropEntity(entity, removed)) return false;
        players.remove(entity);
        chunkManager.field_17254.untrack(entity);
        if (removed && !(entity instanceof class_3222)) host.Out.line("remove " + typeId(entity) + " #" + entity.method_5628());
        return true;
    }

    private static class_2960 typeId(class_1297 entity) {
        return class_7923.field_41177.method_10221(entity.method_5864());
    }

    public class_1297 method_14190(java.util.UUID p0) { return entityByUuid(p0); } // getEntity

    /** The entities a type filter (an entity type) accepts, tested with the predicate. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> List<? extends T> method_18198(class_5575<class_1297, T> filter, java.util.function.Predicate<? super T> predicate) { // getEntitiesByType
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e.method_31481()) continue;
            if (filter instanceof class_1299<?> type && e.method_5864() != type) continue;
            if (predicate.test((T) e)) out.add((T) e);
        }
        return out;
    }

    public List<class_1510> method_18776() { // getAliveEnderDragons
        List<class_1510> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_1510 d && d.method_5805()) out.add(d);
        return out;
    }

    /** Particles draw nothing here; returns how many players of this world are within 32 blocks. */
    public int method_14199(class_2394 p0, double p1, double p2, double p3, int p4, double p5, double p6, double p7, double p8) { // spawnParticles
        int n = 0;
        for (class_3222 p : players) if (p.method_5707(new class_243(p1, p2, p3)) <= 32 * 32) n++;
        return n;
    }

    /** Whether the player (of this world, within 32 blocks, or 512 when forced) would get the particles. */
    public boolean method_14166(class_3222 p0, class_2394 p1, boolean p2, double p3, double p4, double p5, int p6, double p7, double p8, double p9, double p10) { // spawnParticles
        double range = p2 ? 512 : 32;
        return p0.method_51469() == this && p0.method_5707(new class_243(p3, p4, p5)) <= range * range;
    }

    // ---- chunks

    @Override
    public boolean method_8393(int cx, int cz) { // isChunkLoaded
        for (class_3222 p : players) {
            int pcx = (int) Math.floor(p.method_23317()) >> 4, pcz = (int) Math.floor(p.method_23321()) >> 4;
            if (Math.abs(pcx - cx) <= VIEW_DISTANCE && Math.abs(pcz - cz) <= VIEW_DISTANCE) return true;
        }
        if (method_27983() == field_25179) {
            class_2338 s = method_43126();
            if (Math.abs((s.method_10263() >> 4) - cx) <= SPAWN_CHUNK_RADIUS && Math.abs((s.method_10260() >> 4) - cz) <= SPAWN_CHUNK_RADIUS) return true;
        }
        return forced.get(chunkKey(cx, cz)) > method_8510();
    }

    /** Keeps the chunk loaded for good (the host's {@code forceload add}). */
    public void forceChunk(int cx, int cz) {
        forced.put(chunkKey(cx, cz), Long.MAX_VALUE);
    }

    /** Gives the chunk even when unloaded if {@code create} (it then stays loaded for 15 seconds). */
    @Override
    public class_2791 method_8402(int cx, int cz, class_2806 status, boolean create) { // getChunk
        if (create) {
            forced.put(chunkKey(cx, cz), method_8510() + 300);
            generate(cx, cz);
        }
        return super.method_8402(cx, cz, status, create);
    }

    /** Fires CHUNK_LOAD for the chunks that became loaded since the last tick. */
    private void updateLoadedChunks() {
        LongOpenHashSet now = new LongOpenHashSet();
        List<int[]> centres = new ArrayList<>();
        for (class_3222 p : players) centres.add(new int[]{(int) Math.floor(p.method_23317()) >> 4, (int) Math.floor(p.method_23321()) >> 4, VIEW_DISTANCE});
        if (method_27983() == field_25179) centres.add(new int[]{method_43126().method_10263() >> 4, method_43126().method_10260() >> 4, SPAWN_CHUNK_RADIUS});
        for (int[] c : centres) {
            for (int x = c[0] - c[2]; x <= c[0] + c[2]; x++) for (int z = c[1] - c[2]; z <= c[1] + c[2]; z++) now.add(chunkKey(x, z));
        }
        forced.long2LongEntrySet().removeIf(e -> e.getLongValue() <= method_8510());
        now.addAll(forced.keySet());
        for (long k : now) {
            if (loadedChunks.contains(k)) continue;
            generate((int) (k >> 32), (int) k);
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, method_8497((int) (k >> 32), (int) k));
        }
        loadedChunks = now;
    }

    // ---- structures

    Map<class_3195, class_3449> startsAt(int cx, int cz) {
        Map<class_3195, class_3449> m = starts.get(chunkKey(cx, cz));
        return m == null ? Map.of() : m;
    }

    Map<class_3195, LongSet> referencesAt(int cx, int cz) {
        Map<class_3195, LongSet> m = references.get(chunkKey(cx, cz));
        return m == null ? Map.of() : m;
    }

    /** Every structure start placed in this world. */
    public List<class_3449> structureStarts() {
        List<class_3449> out = new ArrayList<>();
        for (Map<class_3195, class_3449> m : starts.values()) out.addAll(m.values());
        return out;
    }

    /** The structure of {@code data/<ns>/worldgen/structure/<path>.json}, decoded and registered on first use. */
    private static class_3195 structure(class_2960 id) {
        class_2378<class_3195> registry = class_5455.INSTANCE.method_30530(class_7924.field_41246);
        return registry.method_55841(id).map(class_6880::comp_349).orElseGet(() -> {
            String path = "data/" + id.method_12836() + "/worldgen/structure/" + id.method_12832() + ".json";
            try (InputStream in = class_3218.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) throw new IllegalArgumentException("No structure " + id);
                Object tree = tree(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) tree;
                class_7151<?> type = class_7923.field_41147.method_10223(class_2960.method_60654((String) map.get("type")));
                if (type == null) throw new IllegalArgumentException("Unknown structure type " + map.get("type"));
                class_3195 structure = type.codec().decode(map);
                registry.register(id, structure);
                return structure;
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    private static Object tree(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) m.put(en.getKey(), tree(en.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(tree(x));
            return l;
        }
        var p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsNumber() : p.getAsString();
    }

    /** A structure set of the data packs with random_spread placement: one start per region of spacing x spacing chunks. */
    private record StructureSet(List<class_2960> structures, List<Integer> weights, int spacing, int separation, int salt) {
        private static List<StructureSet> all;

        static synchronized List<StructureSet> all() {
            if (all == null) {
                all = new ArrayList<>();
                for (JsonObject o : class_5455.Impl.dataFiles("worldgen/structure_set").values()) {
                    JsonObject placement = o.getAsJsonObject("placement");
                    if (!placement.get("type").getAsString().endsWith("random_spread")) continue;
                    List<class_2960> ids = new ArrayList<>();
                    List<Integer> weights = new ArrayList<>();
                    for (JsonElement e : o.getAsJsonArray("structures")) {
                        ids.add(class_2960.method_60654(e.getAsJsonObject().get("structure").getAsString()));
                        weights.add(e.getAsJsonObject().has("weight") ? e.getAsJsonObject().get("weight").getAsInt() : 1);
                    }
                    all.add(new StructureSet(ids, weights, placement.get("spacing").getAsInt(), placement.get("separation").getAsInt(),
                            placement.get("salt").getAsInt()));
                }
            }
            return all;
        }

        /** The start chunk of the region holding chunk (cx, cz) and the structure drawn for it, both fixed by the seed. */
        Map.Entry<class_2960, class_1923> start(long seed, int cx, int cz) {
            int rx = Math.floorDiv(cx, spacing), rz = Math.floorDiv(cz, spacing);
            java.util.Random r = new java.util.Random(seed ^ salt ^ rx * 0x9E3779B97F4A7C15L ^ rz * 0xC2B2AE3D27D4EB4FL);
            class_1923 at = new class_1923(rx * spacing + r.nextInt(spacing - separation), rz * spacing + r.nextInt(spacing - separation));
            int pick = r.nextInt(weights.stream().mapToInt(Integer::intValue).sum()), i = 0;
            while (pick >= weights.get(i)) pick -= weights.get(i++);
            return Map.entry(structures.get(i), at);
        }
    }

    /** The structure a set starts at {@code start}, or null when the biome there does not allow it. */
    private class_3195 planned(Map.Entry<class_2960, class_1923> start) {
        class_3195 structure = structure(start.getKey());
        class_1923 c = start.getValue();
        return structure.allows(method_23753(new class_2338(c.method_33940(), 64, c.method_33942()))) ? structure : null;
    }

    /** Generates the chunk once: the structure sets whose start falls here place their structure. */
    private void generate(int cx, int cz) {
        if (!generated.add(chunkKey(cx, cz))) return;
        for (StructureSet set : StructureSet.all()) {
            Map.Entry<class_2960, class_1923> start = set.start(seed, cx, cz);
            if (start.getValue().field_9181 != cx || start.getValue().field_9180 != cz) continue;
            class_3195 structure = planned(start);
            if (structure != null) place(structure, start.getValue());
        }
    }

    /**
     * Generates {@code structure} at the chunk: its position and pieces, each piece built, the start kept for the
     * chunk (and referenced from the chunks its box covers). Null when the structure declines.
     */
    private class_3449 place(class_3195 structure, class_1923 chunkPos) {
        class_5819 random = class_5819.method_43049(seed ^ chunkPos.field_9181 * 341873128712L ^ chunkPos.field_9180 * 132897987541L);
        class_3195.class_7149 context = new class_3195.class_7149(chunkManager.method_12129(), chunkManager.method_41248(), random, chunkPos, this);
        Optional<class_3195.class_7150> position = structure.method_38676(context);
        if (position.isEmpty()) return null;
        class_6626 collector = new class_6626();
        position.get().generator().accept(collector);
        class_6624 pieces = collector.method_38714();
        if (pieces.comp_132().isEmpty()) return null;
        class_3449 start = new class_3449(structure, chunkPos, 0, pieces);
        long startKey = chunkKey(chunkPos.field_9181, chunkPos.field_9180);
        starts.computeIfAbsent(startKey, k -> new LinkedHashMap<>()).put(structure, start);
        class_3341 box = start.getBoundingBox();
        for (int cx = box.method_35415() >> 4; cx <= box.method_35418() >> 4; cx++) {
            for (int cz = box.method_35417() >> 4; cz <= box.method_35420() >> 4; cz++) {
                references.computeIfAbsent(chunkKey(cx, cz), k -> new LinkedHashMap<>()).computeIfAbsent(structure, k -> new LongOpenHashSet()).add(class_1923.method_8331(chunkPos.field_9181, chunkPos.field_9180));
            }
        }
        for (class_3443 piece : pieces.comp_132()) {
            piece.method_14931(this, structureAccessor, chunkManager.method_12129(), random, class_3341.method_14665(), chunkPos, position.get().getPosition());
        }
        return start;
    }

    /**
     * The nearest start of a structure in the tag within {@code radius} chunks: placed ones, and those the structure
     * sets give (generated or not); its chunk's corner, or null.
     */
    public class_2338 method_8487(class_6862<class_3195> structureTag, class_2338 pos, int radius, boolean skipReferencedStructures) { // locateStructure
        int pcx = pos.method_10263() >> 4, pcz = pos.method_10260() >> 4;
        class_2338 best = null;
        long bestD = Long.MAX_VALUE;
        for (class_3449 s : structureStarts()) {
            if (!structureTag.contains(s.getStructure())) continue;
            int dx = s.method_34000().field_9181 - pcx, dz = s.method_34000().field_9180 - pcz;
            if (Math.max(Math.abs(dx), Math.abs(dz)) > radius) continue;
            long d = (long) dx * dx + (long) dz * dz;
            if (d < bestD) {
                bestD = d;
                best = new class_2338(s.method_34000().method_8326(), s.getBoundingBox().method_35416(), s.method_34000().method_8328());
            }
        }
        for (StructureSet set : StructureSet.all()) {
            for (int rx = Math.floorDiv(pcx - radius, set.spacing()); rx <= Math.floorDiv(pcx + radius, set.spacing()); rx++) {
                for (int rz = Math.floorDiv(pcz - radius, set.spacing()); rz <= Math.floorDiv(pcz + radius, set.spacing()); rz++) {
                    Map.Entry<class_2960, class_1923> start = set.start(seed, rx * set.spacing(), rz * set.spacing());
                    class_3195 structure = planned(start);
                    int dx = start.getValue().field_9181 - pcx, dz = start.getValue().field_9180 - pcz;
                    if (structure == null || !structureTag.contains(structure) || Math.max(Math.abs(dx), Math.abs(dz)) > radius) continue;
                    long d = (long) dx * dx + (long) dz * dz;
                    if (d < bestD) {
                        bestD = d;
                        best = new class_2338(start.getValue().method_8326(), 0, start.getValue().method_8328());
                    }
                }
            }
        }
        return best;
    }

    /** The placed start of a structure in the tag whose pieces hold {@code pos}, or null. */
    class_3449 structureContaining(class_2338 pos, class_6862<class_3195> tag) {
        for (class_3449 s : structureStarts()) {
            if (!tag.contains(s.getStructure()) || !s.getBoundingBox().method_14662(pos)) continue;
            for (class_3443 piece : s.method_14963()) if (piece.method_14935().method_14662(pos)) return s;
        }
        return null;
    }
}
