// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/SoundManager); not Minecraft itself.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The client's sounds. Sound events come from {@code assets/<ns>/sounds.json} on the classpath (and the game's own
 * events, every {@code minecraft:} id). Playing one prints {@code sound <id> vol=<v> pitch=<p>}; a sound then plays until it is
 * stopped or, when it ticks, until it says it is done. Unknown events and silent sounds are not played.
 */
public class class_1144 {
    /** What an event without a usable entry plays. */
    public static final class_1111 MISSING_SOUND = new class_1111(class_2960.method_60656("empty"), r -> 1.0F, r -> 1.0F, 1,
            class_1111.class_1112.field_5474, false, false, 16);
    private final class_315 options;
    private final Map<String, Map<class_2960, class_1146>> byNamespace = new HashMap<>();
    private final Map<class_2960, class_1146> gameEvents = new HashMap<>();
    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);
    private final Set<class_1113> playing = new LinkedHashSet<>();
    private final Map<class_1113, Integer> delayed = new LinkedHashMap<>();

    public class_1144(class_315 options) {
        this.options = options;
    }

    public void method_4865(class_3419 p0, float p1) { volumes.put(p0, p1); } // updateSoundVolume

    public class_1146 method_4869(class_2960 p0) { // get
        class_1146 set = events(p0.method_12836()).get(p0);
        // the game's sounds.json lists every vanilla event, registered or not
        if (set != null || !class_7923.field_41172.method_10250(p0) && !"minecraft".equals(p0.method_12836())) return set;
        return gameEvents.computeIfAbsent(p0, id -> new class_1146(this, List.of(new class_1111(id, r -> 1.0F, r -> 1.0F, 1,
                class_1111.class_1112.field_5474, false, false, 16))));
    }

    public void method_4870(class_1113 p0) { // stop
        playing.remove(p0);
        delayed.remove(p0);
    }

    public void method_4872(class_1113 p0, int p1) { // play (delayed)
        if (p1 <= 0) method_4873(p0);
        else delayed.put(p0, p1);
    }

    public void method_4873(class_1113 p0) { // play
        class_1146 set = p0.method_4783(this);
        if (set == null || p0 instanceof class_1117 t && t.method_4793()) return;
        if (gain(p0) <= 0.0F && !p0.method_4785()) return;
        playing.add(p0);
        host.Out.line("sound " + p0.method_4775() + " vol=" + p0.method_4781() + " pitch=" + p0.method_4782());
    }

    public boolean method_4877(class_1113 p0) { return playing.contains(p0) || delayed.containsKey(p0); } // isPlaying

    public void method_4881() { // stopAll
        playing.clear();
        delayed.clear();
    }

    /** A client tick: (unless paused) moving sounds tick and leave when done, delayed sounds start when due. */
    public void tick(boolean paused) {
        if (paused) return;
        for (class_1113 s : new ArrayList<>(playing)) {
            if (!(s instanceof class_1117 t)) continue;
            if (!t.method_4793()) t.method_16896();
            if (t.method_4793()) playing.remove(s);
        }
        List<class_1113> due = new ArrayList<>();
        delayed.replaceAll((s, ticks) -> ticks - 1);
        delayed.entrySet().removeIf(e -> e.getValue() <= 0 && due.add(e.getKey()));
        for (class_1113 s : due) method_4873(s);
    }

    // the volume the listener would hear: the sound's, times its category's and the master volume
    private float gain(class_1113 s) {
        float v = Math.max(0.0F, Math.min(1.0F, s.method_4781())) * categoryVolume(s.method_4774());
        return s.method_4774() == class_3419.field_15250 ? v : v * categoryVolume(class_3419.field_15250);
    }

    private float categoryVolume(class_3419 c) {
        Float v = volumes.get(c);
        return v != null ? v : options.method_1630(c);
    }

    // the events of a namespace's sounds.json (read once)
    private Map<class_2960, class_1146> events(String ns) {
        return byNamespace.computeIfAbsent(ns, n -> {
            Map<class_2960, class_1146> out = new HashMap<>();
            try (InputStream in = class_1144.class.getClassLoader().getResourceAsStream("assets/" + n + "/sounds.json")) {
                if (in == null) return out;
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                    List<class_1111> sounds = new ArrayList<>();
                    JsonObject ev = e.getValue().getAsJsonObject();
                    if (ev.has("sounds")) for (JsonElement s : ev.getAsJsonArray("sounds")) sounds.add(entry(s));
                    out.put(class_2960.method_60655(n, e.getKey()), new class_1146(this, sounds));
                }
            } catch (java.io.IOException | RuntimeException ex) {
                throw new IllegalStateException("bad assets/" + n + "/sounds.json: " + ex, ex);
            }
            return out;
        });
    }

    private static class_1111 entry(JsonElement s) {
        if (s.isJsonPrimitive()) return new class_1111(class_2960.method_60654(s.getAsString()), r -> 1.0F, r -> 1.0F, 1,
                class_1111.class_1112.field_5474, false, false, 16);
        JsonObject o = s.getAsJsonObject();
        float volume = o.has("volume") ? o.get("volume").getAsFloat() : 1.0F;
        float pitch = o.has("pitch") ? o.get("pitch").getAsFloat() : 1.0F;
        boolean event = o.has("type") && "event".equals(o.get("type").getAsString());
        return new class_1111(class_2960.method_60654(o.get("name").getAsString()), r -> volume, r -> pitch,
                o.has("weight") ? o.get("weight").getAsInt() : 1,
                event ? class_1111.class_1112.field_5473 : class_1111.class_1112.field_5474,
                o.has("stream") && o.get("stream").getAsBoolean(), o.has("preload") && o.get("preload").getAsBoolean(),
                o.has("attenuation_distance") ? o.get("attenuation_distance").getAsInt() : 16);
    }
}
