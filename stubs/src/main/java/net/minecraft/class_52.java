// Stand-in for Minecraft 1.21.1 (net/minecraft/loot/LootTable); not Minecraft itself.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;

/**
 * Pools of weighted entries. Tables load once, by key, from {@code data/<ns>/loot_table/<path>.json} on the classpath
 * (a missing file is an empty table); Fabric's MODIFY listeners get each one as a builder before it is built.
 */
public class class_52 {
    private static final Map<class_5321<class_52>, class_52> LOADED = new ConcurrentHashMap<>();
    private final List<class_55> pools;

    private class_52(List<class_55> pools) {
        this.pools = List.copyOf(pools);
    }

    /** The stacks one roll of every pool gives. */
    public List<class_1799> roll(java.util.Random random) {
        List<class_1799> out = new ArrayList<>();
        for (class_55 pool : pools) pool.roll(random, out::add);
        return out;
    }

    public static class_52 get(class_5321<class_52> key, class_7225.class_7874 registries) {
        class_52 table = LOADED.get(key);
        if (table == null) {
            table = load(key, registries);
            LOADED.putIfAbsent(key, table);
        }
        return LOADED.get(key);
    }

    private static class_52 load(class_5321<class_52> key, class_7225.class_7874 registries) {
        class_2960 id = key.method_29177();
        class_52.class_53 builder = new class_52.class_53();
        String path = "data/" + id.method_12836() + "/loot_table/" + id.method_12832() + ".json";
        boolean found = false;
        try (InputStream in = class_52.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                found = true;
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (root.has("pools")) for (JsonElement p : root.getAsJsonArray("pools")) builder.method_336(pool(p.getAsJsonObject()));
            }
        } catch (java.io.IOException | RuntimeException e) {
            throw new IllegalStateException("Bad loot table " + path, e);
        }
        LootTableSource source = !found || "minecraft".equals(id.method_12836()) ? LootTableSource.VANILLA : LootTableSource.MOD;
        LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, source, registries);
        return builder.method_338();
    }

    private static class_55.class_56 pool(JsonObject p) {
        class_55.class_56 pool = class_55.method_347().method_352(number(p.get("rolls")));
        if (p.has("entries")) for (JsonElement e : p.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
            // Entries of types not ending in item, such as tags, nested tables and groups, are
            // skipped, and conditions and functions are never read, so a count-setting function
            // has no effect here, unlike the game.
            if (!type.endsWith("item")) continue;
            class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(entry.get("name").getAsString()));
            class_85.class_86 b = class_77.method_411(item);
            if (entry.has("weight")) b.method_437(entry.get("weight").getAsInt());
            pool.method_351(b);
        }
        return pool;
    }

    /**
     * Only constants and min/max ranges follow the game; a missing rolls value gives 1, and a
     * binomial or any other provider without min and max gives its value field or 1.
     */
    private static class_5658 number(JsonElement e) {
        if (e == null) return class_44.method_32448(1.0F);
        if (e.isJsonPrimitive()) return class_44.method_32448(e.getAsFloat());
        JsonObject o = e.getAsJsonObject();
        if (o.has("min") && o.has("max")) {
            float min = o.get("min").getAsFloat(), max = o.get("max").getAsFloat();
            return random -> min + random.nextFloat() * (max - min);
        }
        return class_44.method_32448(o.has("value") ? o.get("value").getAsFloat() : 1.0F);
    }

    public static class class_53 { // net/minecraft/loot/LootTable$Builder
        private final List<class_55> pools = new ArrayList<>();

        public class_52.class_53 method_336(class_55.class_56 p0) { pools.add(p0.method_355()); return this; } // pool
        public class_52 method_338() { return new class_52(pools); } // build
    }
}
