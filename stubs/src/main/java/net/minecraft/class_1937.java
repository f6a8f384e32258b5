// Stand-in for Minecraft 1.21.1 (net/minecraft/world/World); not Minecraft itself.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * A dimension: generated terrain (y=-64 bedrock, -63..59 stone, 60..62 dirt, 63 grass block, air above) with the
 * changed blocks kept in a map, block entities, entities, time, weather and light computed from the blocks.
 * A client world may view another world's blocks (its own changes stay on top, visual only).
 */
public abstract class class_1937 implements class_1936, AutoCloseable {
    public static final class_5321<class_1937> field_25179 = key("overworld"); // OVERWORLD
    public static final class_5321<class_1937> field_25180 = key("the_nether"); // NETHER
    public static final class_5321<class_1937> field_25181 = key("the_end"); // END
    public class_5819 field_9229; // random
    public boolean field_9236; // isClient

    private final class_5321<class_1937> registryKey;
    private final class_2874 dimension;
    final Store store;
    private final Long2ObjectOpenHashMap<class_2680> overlay;
    protected final List<class_1297> entities = new ArrayList<>();
    private final Int2ObjectOpenHashMap<class_1297> entitiesById = new Int2ObjectOpenHashMap<>();
    private final Map<UUID, class_1297> entitiesByUuid = new HashMap<>();
    private final Long2ObjectOpenHashMap<class_2818> chunks = new Long2ObjectOpenHashMap<>();
    private final class_8109 damageSources = new class_8109();

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60656(path));
    }

    /** A world of its own, whose time, weather, spawn and rules live in {@code properties} (may be shared). */
    protected class_1937(class_5321<class_1937> registryKey, boolean isClient, class_5268 properties) {
        this(registryKey, isClient, new Store(properties), null);
    }

    /** A view of {@code viewed}'s blocks, block entities, time and weather; block changes made here stay here. */
    protected class_1937(class_5321<class_1937> registryKey, boolean isClient, class_1937 viewed) {
        this(registryKey, isClient, viewed.store, new Long2ObjectOpenHashMap<>());
        viewed.store.views.add(this);
    }

    private class_1937(class_5321<class_1937> registryKey, boolean isClient, Store store, Long2ObjectOpenHashMap<class_2680> overlay) {
        this.registryKey = registryKey;
        this.dimension = class_2874.of(registryKey);
        this.field_9236 = isClient;
        // Seeded from the hash of the key's path, so each run draws the same numbers; the game's
        // world random has no such fixed seed.
        this.field_9229 = class_5819.method_43049(registryKey.method_29177().hashCode());
        this.store = store;
        this.overlay = overlay;
    }

    // ---- positions and terrain

    static long pack(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    static int unpackX(long p) { return (int) (p >> 38); }

    static int unpackY(long p) { return (int) (p << 52 >> 52); }

    static int unpackZ(long p) { return (int) (p << 26 >> 38); }

    static long chunkKey(int cx, int cz) {
        return (long) cx << 32 | (cz & 0xFFFFFFFFL);
    }

    /** The generated block at height {@code y}. */
    static class_2680 terrain(int y) {
        if (y < -64 || y > 63) return class_2246.field_10124.method_9564();
        if (y == -64) return class_2246.BEDROCK.method_9564();
        if (y <= 59) return class_2246.field_10340.method_9564();
        if (y <= 62) return class_2246.field_10566.method_9564();
        return class_2246.GRASS_BLOCK.method_9564();
    }

    /** The blocks, block entities and clock of a dimension (shared with the worlds that view it). */
    static final class Store {
        final Long2ObjectOpenHashMap<class_2680> blocks = new Long2ObjectOpenHashMap<>();
        final Long2ObjectOpenHashMap<LongOpenHashSet> sections = new Long2ObjectOpenHashMap<>();
        final Long2ObjectOpenHashMap<LongOpenHashSet> emitters = new Long2ObjectOpenHashMap<>();
        final Long2IntOpenHashMap columnTop = new Long2IntOpenHashMap();
        final Long2ObjectOpenHashMap<class_2586> blockEntities = new Long2ObjectOpenHashMap<>();
        final List<class_1937> views = new ArrayList<>();
        final class_5268 properties;

        Store(class_5268 properties) {
            this.properties = properties;
        }

        class_2680 get(int x, int y, int z) {
            class_2680 s = blocks.get(pack(x, y, z));
            return s != null ? s : terrain(y);
        }

        void put(int x, int y, int z, class_2680 state) {
            long p = pack(x, y, z);
            long section = pack(x >> 4, y >> 4, z >> 4);
            long chunk = chunkKey(x >> 4, z >> 4);
            if (state == terrain(y)) {
                blocks.remove(p);
                LongOpenHashSet s = sections.get(section);
                if (s != null) s.remove(p);
            } else {
                blocks.put(p, state);
                sections.computeIfAbsent(section, k -> new LongOpenHashSet()).add(p);
                long column = chunkKey(x, z);
                if (!columnTop.containsKey(column) || columnTop.get(column) < y) columnTop.put(column, y);
            }
            if (state.method_26213() > 0) emitters.computeIfAbsent(chunk, k -> new LongOpenHashSet()).add(p);
            else {
                LongOpenHashSet e = emitters.get(chunk);
                if (e != null) e.remove(p);
            }
        }

        /** The highest y that may hold a non-terrain block in this column. */
        int top(int x, int z) {
            long column = chunkKey(x, z);
            return Math.max(63, columnTop.containsKey(column) ? columnTop.get(column) : 63);
        }
    }

    // ---- blocks

    @Override
    public class_2680 method_8320(class_2338 pos) { // getBlockState
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        if (method_31601(y)) return class_2246.field_10124.method_9564();
        if (overlay != null) {
            class_2680 s = overlay.get(pack(x, y, z));
            if (s != null) return s;
        }
        return store.get(x, y, z);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) { // getBlockEntity
        return store.blockEntities.get(pack(pos.method_10263(), pos.method_10264(), pos.method_10260()));
    }

    public boolean method_8501(class_2338 p0, class_2680 p1) { return method_8652(p0, p1, 3); } // setBlockState

    /** Stores the state (its block entity follows it) and prints the change. */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) { // setBlockState
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        if (method_31601(y)) return false;
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        long p = pack(x, y, z);
        if (overlay != null) {
            overlay.put(p, state);
        } else {
            store.put(x, y, z, state);
            class_2586 be = store.blockEntities.get(p);
            if (be != null && (old.method_26204() != state.method_26204() || !state.method_31709())) {
                store.blockEntities.remove(p);
                be = null;
            }
            if (be != null) be.setCachedState(state);
            else if (state.method_31709()) {
                be = state.method_26204().createBlockEntity(pos.method_10062(), state);
                if (be != null) {
                    be.setWorld(this);
                    store.blockEntities.put(p, be);
                }
            }
            for (class_1937 view : store.views) view.overlay.remove(p);
        }
        host.Out.line("block " + x + " " + y + " " + z + " " + state);
        return true;
    }

    @Override
    public boolean method_22352(class_2338 pos, boolean drop) { // breakBlock
        // The drop flag is ignored, so nothing drops; the game's breakBlock also drops loot when
        // it is true and sends the block-broken world event.
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        class_3610 fluid = state.method_26227();
        class_2680 left = fluid.method_15769() ? class_2246.field_10124.method_9564()
                : class_2246.byPath(fluid.method_15772().toString().substring("minecraft:".length())).method_9564();
        class_2498 sounds = state.method_26231();
        if (sounds != null) method_8396(null, pos, sounds.method_10595(), class_3419.field_15245, (sounds.method_10597() + 1.0F) / 2.0F, sounds.method_10599() * 0.8F);
        return method_8652(pos, left, 3);
    }

    /**
     * Both are empty here; the game notifies world listeners and runs the block's synced event.
     */
    public void method_8413(class_2338 p0, class_2680 p1, class_2680 p2, int p3) { } // updateListeners
    public void method_8427(class_2338 p0, class_2248 p1, int p2, int p3) { } // addSyncedBlockEvent

    /** Column scan: the first y above which nothing counts for {@code heightmap}. */
    @Override
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) { // getTopY
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int y = Math.min(store.top(x, z), method_31600() - 1); y >= method_31607(); y--) {
            if (heightmap.method_16402().test(method_8320(m.method_10103(x, y, z)))) return y + 1;
        }
        return method_31607();
    }

    // ---- light

    /** Nothing opaque above this cell in its column. */
    boolean skyOpen(int x, int y, int z) {
        class_2338.class_2339 m = new class_2338.class_2339();
        int top = store.top(x, z);
        for (int yy = y + 1; yy <= top; yy++) {
            m.method_10103(x, yy, z);
            if (method_8320(m).method_26216(this, m)) return false;
        }
        return true;
    }

    @Override
    public boolean method_8311(class_2338 pos) { // isSkyVisible
        return dimension.comp_642() && skyOpen(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    @Override
    public int method_8314(class_1944 type, class_2338 pos) { // getLightLevel
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        // Sky light is all or nothing here: 15 only with no opaque block anywhere above, and none
        // reaches under an overhang sideways as the game's light engine lets it.
        if (type == class_1944.field_9284) return dimension.comp_642() && skyOpen(x, y, z) ? 15 : 0;
        int best = 0;
        // Block light falls one level per step of Manhattan distance and passes through walls
        // here; the game's light engine stops it at opaque blocks.
        for (int cx = (x - 15) >> 4; cx <= (x + 15) >> 4; cx++) {
            for (int cz = (z - 15) >> 4; cz <= (z + 15) >> 4; cz++) {
                LongOpenHashSet e = store.emitters.get(chunkKey(cx, cz));
                if (e == null) continue;
                for (long p : e) {
                    int d = Math.abs(unpackX(p) - x) + Math.abs(unpackY(p) - y) + Math.abs(unpackZ(p) - z);
                    if (d >= 15) continue;
                    int level = store.get(unpackX(p), unpackY(p), unpackZ(p)).method_26213() - d;
                    if (level > best) best = level;
                }
            }
        }
        return best;
    }

    @Override
    public int method_22339(class_2338 pos) { // getLightLevel
        return Math.max(method_8314(class_1944.field_9284, pos) - getAmbientDarkness(), method_8314(class_1944.field_9282, pos));
    }

    /** How much the sky light is dimmed by the hour and the weather (0 at noon, 11 at night). */
    public int getAmbientDarkness() {
        double d = 1.0 - (Math.cos(method_30274(1.0F) * Math.PI * 2) * 2.0 + 0.5);
        d = Math.max(0.0, Math.min(1.0, d));
        d = 1.0 - (1.0 - d) * (1.0 - method_8430(1.0F) * 5.0 / 16.0) * (1.0 - method_8478(1.0F) * 5.0 / 16.0);
        return (int) (d * 11.0);
    }

    // ---- time, weather, dimension

    public class_5321<class_1937> method_27983() { return registryKey; } // getRegistryKey
    @Override
    public class_2874 method_8597() { return dimension; } // getDimension
    public long method_8510() { return store.properties.time; } // getTime
    public long method_8532() { return store.properties.timeOfDay; } // getTimeOfDay
    @Override
    public long getLunarTime() { return method_8532(); }
    /** Day: a world with sky light, time of day 0..12999. */
    public boolean method_8530() { return dimension.comp_642() && Math.floorMod(method_8532(), 24000L) < 13000L; } // isDay
    /**
     * Day and night follow the clock here; the game counts day only while ambient darkness is
     * below 4, so heavy thunder at noon already makes night.
     */
    public boolean method_23886() { return dimension.comp_642() && !method_8530(); } // isNight
    /**
     * Rain and thunder jump straight to 1 or 0 and the partial tick is ignored; the game fades
     * them in and out over several ticks.
     */
    public float method_8430(float p0) { return dimension.comp_642() && store.properties.raining ? 1.0F : 0.0F; } // getRainGradient
    public float method_8478(float p0) { return store.properties.thundering ? method_8430(p0) : 0.0F; } // getThunderGradient
    public boolean method_8419() { return method_8430(1.0F) > 0.2F; } // isRaining
    public boolean method_8546() { return method_8478(1.0F) > 0.9F; } // isThundering
    public class_2338 method_43126() { return store.properties.spawnPos; } // getSpawnPos
    public class_1928 method_8450() { return store.properties.method_146(); } // getGameRules
    @Override
    public class_1267 method_8407() { return store.properties.method_207(); } // getDifficulty
    @Override
    public class_5819 method_8409() { return field_9229; } // getRandom
    public class_8109 method_48963() { return damageSources; } // getDamageSources
    @Override
    public class_5455 method_30349() { return class_5455.INSTANCE; } // getRegistryManager
    /**
     * The position is ignored: one biome per dimension, where the game's biome varies from place
     * to place.
     */
    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) { return class_1972.of(registryKey); } // getBiome

    /** Advances the clock one tick (the time of day only while doDaylightCycle is on). */
    protected void tickTime() {
        class_5268 p = store.properties;
        p.time++;
        if (method_8450().method_8355(class_1928.field_19396)) p.timeOfDay++;
        // Weather here only runs down: rain and thunder stop when their counters reach zero but
        // never start again, whereas the game draws new random durations and toggles them.
        if (method_8450().method_8355(class_1928.field_19406)) {
            if (p.clearWeatherTime > 0) {
                p.clearWeatherTime--;
                p.raining = p.thundering = false;
            } else if (p.rainTime > 0 && --p.rainTime == 0) {
                p.raining = false;
            }
            if (p.thunderTime > 0 && --p.thunderTime == 0) p.thundering = false;
        }
    }

    // ---- chunks

    @Override
    public boolean method_8393(int cx, int cz) { return true; } // isChunkLoaded

    @Override
    public class_2791 method_8402(int cx, int cz, class_2806 status, boolean create) { // getChunk
        // The status is ignored, and as every chunk counts as loaded here a chunk is returned even
        // when create is false; the game can return null then.
        return create || method_8393(cx, cz) ? method_8497(cx, cz) : null;
    }

    public class_2818 method_8497(int chunkX, int chunkZ) { // getWorldChunk
        return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ), k -> new class_2818(this, new class_1923(chunkX, chunkZ)));
    }

    // ---- sounds, events, particles

    @Override
    public void method_8396(class_1657 player, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) { // playSound
        method_43128(player, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    public void method_43128(class_1657 p0, double p1, double p2, double p3, class_3414 p4, class_3419 p5, float p6, float p7) { // playSound
        // Only the id, volume and pitch are printed; position, category and the excluded player
        // are ignored, while the game sends the sound to nearby players.
        if (p4 != null) host.Out.line("sound " + p4.method_14833() + " vol=" + p6 + " pitch=" + p7);
    }

    public void method_8465(class_1657 source, double x, double y, double z, class_6880<class_3414> sound, class_3419 category, float volume, float pitch, long seed) { // playSound
        method_43128(source, x, y, z, sound.comp_349(), category, volume, pitch);
    }

    /** The events a player hears: the end portal frame being filled (1503) and the end portal opening (1038). */
    @Override
    public void syncWorldEvent(class_1657 player, int event, class_2338 pos, int data) {
        String sound = switch (event) {
            case 1503 -> "block.end_portal_frame.fill";
            case 1038 -> "block.end_portal.spawn";
            default -> null;
        };
        if (sound != null) method_8396(player, pos, class_4970.sound(sound), class_3419.field_15245, 1.0F, 1.0F);
    }

    public void method_8474(int p0, class_2338 p1, int p2) { syncWorldEvent(null, p0, p1, p2); } // syncGlobalEvent

    @Override
    public void method_8406(class_2394 p0, double p1, double p2, double p3, double p4, double p5, double p6) { } // addParticle

    // ---- entities

    @Override
    public boolean method_8649(class_1297 entity) { return addEntity(entity); } // spawnEntity

    /** Puts the entity in this world's lists; it leaves them when removed. */
    protected boolean addEntity(class_1297 entity) {
        // A duplicate network id is refused here; the game's server world refuses a duplicate UUID
        // instead.
        if (entity.method_31481() || entitiesById.containsKey(entity.method_5628())) return false;
        entities.add(entity);
        entitiesById.put(entity.method_5628(), entity);
        entitiesByUuid.put(entity.method_5667(), entity);
        entity.method_31744(reason -> dropEntity(entity, true));
        return true;
    }

    /** Takes the entity out of the lists; {@code removed}: it was removed from the game (not moved away). */
    protected boolean dropEntity(class_1297 entity, boolean removed) {
        if (entitiesById.get(entity.method_5628()) != entity) return false;
        entitiesById.remove(entity.method_5628());
        entitiesByUuid.remove(entity.method_5667());
        entities.remove(entity);
        return true;
    }

    /** The entities in this world (not removed), as a copy. */
    public List<class_1297> getEntityList() {
        List<class_1297> out = new ArrayList<>(entities.size());
        for (class_1297 e : entities) if (!e.method_31481()) out.add(e);
        return out;
    }

    public class_1297 method_8469(int p0) { // getEntityById
        class_1297 e = entitiesById.get(p0);
        return e == null || e.method_31481() ? null : e;
    }

    public class_1297 entityByUuid(UUID uuid) {
        class_1297 e = entitiesByUuid.get(uuid);
        return e == null || e.method_31481() ? null : e;
    }

    @Override
    public List<? extends class_1657> method_18456() { // getPlayers
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_1657 p && !e.method_31481()) out.add(p);
        return out;
    }

    @Override
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) { // getOtherEntities
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e != except && !e.method_31481() && e.method_5829().method_994(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) { // getEntitiesByClass
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (entityClass.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box) && predicate.test(entityClass.cast(e))) out.add(entityClass.cast(e));
        }
        return out;
    }

    /** The blocks an entity's box touches get their collision hook (pressure of feet, pages picked up ...). */
    protected void collideBlocks(class_1297 entity) {
        class_238 b = entity.method_5829().method_1011(1.0E-7);
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int x = (int) Math.floor(b.field_1323); x <= (int) Math.floor(b.field_1320); x++)
            for (int y = (int) Math.floor(b.field_1322); y <= (int) Math.floor(b.field_1325); y++)
                for (int z = (int) Math.floor(b.field_1321); z <= (int) Math.floor(b.field_1324); z++) {
                    if (entity.method_31481() || method_31601(y)) continue;
                    m.method_10103(x, y, z);
                    method_8320(m).onEntityCollision(this, m.method_10062(), entity);
                }
    }

    @Override
    public void close() {
        store.views.remove(this);
    }
}
